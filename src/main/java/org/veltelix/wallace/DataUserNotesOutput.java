/*
 * Exports every user-notes row to the file that DataUserNotesInput reads, in the same record
 * layout: a zero-padded length, the separator, then collectionId, separator and notes. doWork
 * loads all rows into userNotesVector first, then writes them, putting a line break between
 * records but none after the last. The record count, or error21 on failure, goes to the log table,
 * and the worker always reports success.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class DataUserNotesOutput extends Worker {
    private static final String TAG = "DataUserNotesOutput";
    private final Context mContext;
    /**
     * Assigned at the start of doWork; outputLogEntry writes through it, so logging relies on
     * doWork having set it first.
     */
    private static ContentResolver cr;

    private Vector<UserNotes> userNotesVector;
    private UserNotes mUserNotes;

    class UserNotes {
        String collectionId;
        String userNotes;

        private UserNotes(String id, String notes) {
            collectionId = id;
            userNotes = notes;
        }

        protected String getCollectionId() {
            return collectionId;
        }

        protected String getUserNotes() {
            return userNotes;
        }
    }

    private static final String[] USER_NOTES_PROJECTION = new String[] {
            "collectionId",
            "userNotes"

    };

   public DataUserNotesOutput(Context context, WorkerParameters params) {
       super(context, params);

       mContext = context;
   }

    @Override
    public Result doWork() {
        BufferedWriter outputStream;

        // Starts with room for 8 rows and grows by 8.
        userNotesVector = new Vector<>(8, 8);

        String outputSeparator = MyImageMap.getParameter(DataContentProvider.P_SEPARATOR);
        String outputKey = mContext.getString(R.string.outputUserNotesTitle);

        cr = mContext.getContentResolver();
        Cursor cursor = cr.query(DataContentProvider.USER_NOTES_URI, USER_NOTES_PROJECTION, null,
                null, null);

        // check if data has been retrieved
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String collectionId = cursor.getString(0);
                String userNotes = cursor.getString(1);
                mUserNotes = new UserNotes(collectionId, userNotes);
                userNotesVector.add(mUserNotes);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        boolean isOK = true;
        int noNotesRecords = 0;

        try {
            // This is the same parameter the import reads. FileWriter without an append flag
            // truncates, so each export replaces that file.
            String outputFileName = MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE);
            outputStream = new BufferedWriter(new FileWriter(outputFileName));

            // An empty table leaves an empty file and logs a count of 0.
            for (int i = 0; i < userNotesVector.size(); i++) {
                String outputNotesLine;
                mUserNotes = userNotesVector.get(i);

                String collectionId = mUserNotes.getCollectionId();
                String userNotes = mUserNotes.getUserNotes();


                outputNotesLine = collectionId + outputSeparator + userNotes;
                // The length counts collectionId, separator and notes. With a one-character
                // separator, "A12" and "hello" give 3 + 1 + 5 = 9, written as "0009". A record of
                // 10000 characters or more gets a longer prefix, which the reader reads up to the
                // separator.
                String temString = String.format("%04d", outputNotesLine.length());
                String outputStr = temString + outputSeparator + outputNotesLine;
                outputStream.write(outputStr);
                noNotesRecords++;
                // Break only between records: the reader consumes exactly one character after each
                // record and stops at end of file.
                if (noNotesRecords < userNotesVector.size()) {
                    outputStream.newLine();
                }
            }

            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            String errMsg = String.format(mContext.getString(R.string.error21),
                    e.getMessage());
            outputLogEntry(outputKey, errMsg);
            isOK = false;
        }

        if (isOK) {
            String msgText = String.format(mContext.getString(R.string.message28),
                    noNotesRecords,
                    0);
            outputLogEntry(outputKey, msgText);
        }

        userNotesVector.clear();

        return Result.success();
    }

    /**
     * Unlike the input worker's version, this uses the static resolver set in doWork.
     */
    private void outputLogEntry(String processName, String logMsg) {
        Calendar date = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currentDateandTime = dateFormat.format(date.getTime());

        ContentValues values = new ContentValues();
        values.put("process", processName);
        values.put("message", logMsg);
        values.put("dateCreated", currentDateandTime);

        cr.insert(DataContentProvider.LOG_CONTENT_URI, values);

    }


}
