/*
 * Imports user notes from a text file into the user-notes table through the content resolver.
 * doWork first copies every existing (collectionId, userNotes) row into userNotesVector. It then
 * reads the file record by record and hands each collectionId and notes pair to
 * checkUserNotesData. That method either appends the new text, with a run stamp, to a cached row
 * and updates it, or inserts a new row; after a successful write it sets highlight on the content
 * rows with that collectionId. Counts and errors go to the log table through outputLogEntry, and
 * the worker reports success whatever happened.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class DataUserNotesInput extends Worker {
    private static final String TAG = "DataUserNotesInput";
    private final Context mContext;
    /**
     * Assigned in doWork before the first record is read; checkUserNotesData writes through it, so
     * it has no value until doWork has run.
     */
    private static ContentResolver cr;

    /**
     * Cache of the user-notes table, filled at the start of doWork and kept in step with each
     * write, so a collectionId seen twice in one file finds the text appended by its first record.
     * Cleared when doWork ends.
     */
    private Vector<UserNotes> userNotesVector;
    /**
     * Scratch reference shared by both methods; its value carries nothing from one call to the
     * next.
     */
    private UserNotes mUserNotes;
    /**
     * Built once per run, so every note appended in the same run carries the same braced stamp.
     */
    private String mCurrentDateandTime;
    private String mUserNotesFileName;
    private String mInputKey;
    private String mLineSeparator;
    private String mSeparator;

    /**
     * One cached row of the user-notes table; checkUserNotesData writes userNotes directly after
     * appending.
     */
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

    public DataUserNotesInput(Context context, WorkerParameters params) {
        super(context, params);

        mContext = context;
    }

    @Override
    public Result doWork() {
        int numberOfNotes;
        int numberOfErrs;
        BufferedReader inStream;
        boolean doMore = true;
        boolean isOK = true;
        String inDataLine;

        userNotesVector = new Vector<>(8, 8);

        // Hour and minute have no colon here, unlike the stamp written by outputLogEntry.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HHmm", Locale.getDefault());
        Date now = new Date();
        mCurrentDateandTime = "{" + dateFormat.format(now) + "}";
        // The same separator splits each record and joins the old notes, the stamp and the new
        // text.
        mSeparator = MyImageMap.getParameter(DataContentProvider.P_SEPARATOR);
        mLineSeparator = System.getProperty("line.separator");
        mInputKey = mContext.getString(R.string.inputUserNotesTitle);

        /*
         * Read the user notes entries currently in the database
         */

        cr = mContext.getContentResolver();
        // No selection, so every row of the user-notes table is read.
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

        numberOfNotes = 0;
        numberOfErrs = 0;
        // Length of the fixed part of each record's size prefix.
        final int NUMBER_TO_READ = 4;

        try {
            mUserNotesFileName = MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE);
            inStream = new BufferedReader(new FileReader(mUserNotesFileName));

            // each record: 4-digit length, one separator character, then the record data
            while (doMore) {
                char[] inSize = new char[NUMBER_TO_READ];
                inDataLine = "";
                int nextDataSize;
                int separatorPos;
                // Reads the four-digit length prefix, then read() takes the character after it:
                // further digits of a longer prefix, then the single separator. The loop stops
                // when fewer than 2 characters arrive or that character is end of file (-1) or
                // '\0'.
                int numberOfChar = inStream.read(inSize, 0, NUMBER_TO_READ);
                String temStr = String.valueOf(inSize);
                int nextChar = inStream.read();
                while (nextChar >= '0' && nextChar <= '9') {
                    temStr = temStr + (char) nextChar;
                    nextChar = inStream.read();
                }
                if (numberOfChar < 2 || nextChar <= 0) {
                    doMore = false;
                }
                else {
                    // Example: the characters "0009" followed by the separator give temStr "0009"
                    // and nextDataSize 9. If the prefix holds anything but digits, parseInt throws
                    // and the outer catch ends the whole import.
                    nextDataSize = Integer.parseInt(temStr);
                    char[] dataLineBuff = new char[nextDataSize];
                    numberOfChar = inStream.read(dataLineBuff, 0, nextDataSize);
                    if (numberOfChar > 0) {
                        inDataLine = String.valueOf(dataLineBuff);
                        // The search starts at index 1, so the collectionId is never empty.
                        // Example: with separator "|", the record "A12|hello" gives separatorPos
                        // 3, collectionId "A12" and notes "hello"; any later "|" stays inside the
                        // notes.
                        separatorPos = inDataLine.indexOf(mSeparator, 1);
                        String collectionId = inDataLine.substring(0, separatorPos);
                        String userNotes = inDataLine.substring(separatorPos + 1);
                        // Counts every record read, including those whose database write fails.
                        numberOfNotes++;
                        numberOfErrs = numberOfErrs + checkUserNotesData(numberOfNotes, collectionId, userNotes);
                    }
                    // Consumes the one character between records, where DataUserNotesOutput writes
                    // a line break; end of file here stops the loop.
                    numberOfChar = inStream.read();
                    if (numberOfChar < 0) {
                        doMore = false;
                    }
                }
            }

            inStream.close();
        } catch (Exception e) {
            String errMsg = String.format(mContext.getString(R.string.error20),
                    e.getMessage());
            outputLogEntry(mInputKey, errMsg);
            isOK = false;
        }

        if (isOK) {
            String msgText = String.format(mContext.getString(R.string.message27),
                    numberOfNotes,
                    numberOfErrs);
            outputLogEntry(mInputKey, msgText);
        }

        userNotesVector.clear();

        // Success is returned even after a failure, which shows only as a log entry.
        return Result.success();
    }

    /**
     * Returns 1 when a database call throws, else 0, so doWork can sum errors; numberOfNotes is
     * used only in the error text.
     */
    private int checkUserNotesData(int numberOfNotes, String collectionId, String notesData) {
        int returnValue = 0;

        try {
            boolean inDatabase = false;
            for (int i = 0; i < userNotesVector.size(); i++) {
                mUserNotes = userNotesVector.get(i);
                if (mUserNotes.getCollectionId().equals(collectionId)) {
                    inDatabase = true;

                    String existingData = mUserNotes.getUserNotes();
                    // Example: existing "old", separator "|" and new "new" give "old|{stamp}|new".
                    String updatedData = existingData + mSeparator + mCurrentDateandTime + mSeparator + notesData;
                    ContentValues values = new ContentValues();
                    values.put("userNotes", updatedData);

                    String whereClause = "collectionId = ? ";
                    String[] whereArgs = new String[1];
                    whereArgs[0] = collectionId;
                    int n = cr.update(DataContentProvider.USER_NOTES_URI, values, whereClause, whereArgs);
                    // Content rows are highlighted only when the user-notes row was actually
                    // updated.
                    if (n > 0) {
                        // update the content table
                        values = new ContentValues();
                        values.put("highlight", 1);
                        cr.update(DataContentProvider.CONTENT_URI, values, whereClause, whereArgs);
                    }
                    // The cache keeps the appended text, so a later record for the same
                    // collectionId is added after it. Only the first cached entry is used.
                    mUserNotes.userNotes = updatedData;
                    break;
                }
            }
            // A new row holds the notes as given, with no stamp before them.
            if (!inDatabase) {
                ContentValues values = new ContentValues();
                values.put("collectionId", collectionId);
                values.put("userNotes", notesData);

                Uri uri = cr.insert(DataContentProvider.USER_NOTES_URI, values);

                if (uri != null) {
                    // update the content table
                    values = new ContentValues();
                    values.put("highlight", 1);
                    String whereClause = "collectionId = ? ";
                    String[] whereArgs = new String[1];
                    whereArgs[0] = collectionId;
                    cr.update(DataContentProvider.CONTENT_URI, values, whereClause, whereArgs);

                    // Cached only after a successful insert, so a later record for the same
                    // collectionId takes the update branch.
                    mUserNotes = new UserNotes(collectionId, notesData);
                    userNotesVector.add(mUserNotes);
                }
            }

        } catch (Exception e) {
            String errMsg;
            // The message names the collectionId when one is known, otherwise the record number.
            if (collectionId != null) {
                errMsg = String.format(mContext.getString(R.string.error36),
                        collectionId,
                        e.getMessage());

            }
            else {
                errMsg = String.format(mContext.getString(R.string.error35),
                        numberOfNotes,
                        e.getMessage());

            }
            outputLogEntry(mInputKey, errMsg);
            returnValue = 1;
        }

        return returnValue;
    }

    /**
     * Writes one row to the log table through its own resolver, stamped with the current time in
     * the default time zone.
     */
    private void outputLogEntry(String processName, String logMsg) {
        ContentResolver cr = mContext.getContentResolver();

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
