/*
 * Brings the stored events, event dates and tickets into line with a text feed downloaded over
 * HTTP, running as a WorkManager background job. doWork first loads every stored row of the three
 * tables into vectors of snapshot objects whose flag starts false. It then reads a reference line
 * and the feed, routing each feed line by its leading row type to a parser. The parser updates a
 * changed row or inserts a missing one, fetching two images for a new event, and marks the
 * matching snapshot as seen. After the whole feed is read, deletion passes remove the images,
 * tickets, dates and events whose snapshots were never marked, and all progress and errors are
 * written to a log table through the shared content resolver.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class DataEventInput extends Worker {

    private static final String TAG = "DataEventInput";
    /**
     * Shared by every instance and reassigned by each constructor. All queries, inserts, updates
     * and deletes in this class go through it, so the constructor must run before doWork.
     */
    private static ContentResolver cr;
    private final Context mContext;

    /**
     * Column order here must match the PROJECTION_EVENT_* indexes below, which doWork passes to
     * Cursor.getString; reordering one without the other reads the wrong column.
     */
    private static final String[] EVENTS_PROJECTION = {
            "eventId",
            "eventTitle",
            "eventTextType",
            "eventDesc1",
            "eventDesc2",
            "eventDesc3",
            "eventDesc4"
    };

    private static final int PROJECTION_EVENT_ID = 0;
    private static final int PROJECTION_EVENT_TITLE = PROJECTION_EVENT_ID + 1;
    private static final int PROJECTION_EVENT_TEXT_TYPE = PROJECTION_EVENT_TITLE + 1;
    private static final int PROJECTION_EVENT_DESC1 = PROJECTION_EVENT_TEXT_TYPE + 1;
    private static final int PROJECTION_EVENT_DESC2 = PROJECTION_EVENT_DESC1 + 1;
    private static final int PROJECTION_EVENT_DESC3 = PROJECTION_EVENT_DESC2 + 1;
    private static final int PROJECTION_EVENT_DESC4 = PROJECTION_EVENT_DESC3 + 1;

    /**
     * Dates are keyed by eventId plus dateId, and the index constants below follow this order.
     */
    private static final String[] EVENT_DATE_PROJECTION = {
            "eventId",
            "dateId",
            "eventDate",
            "eventTimeStart",
            "eventTimeEnd"
    };

    private static final int PROJECTION_EVENT_DATE_ID = 0;
    private static final int PROJECTION_DATE_ID = PROJECTION_EVENT_DATE_ID + 1;
    private static final int PROJECTION_EVENT_DATE = PROJECTION_DATE_ID + 1;
    private static final int PROJECTION_TIME_START = PROJECTION_EVENT_DATE + 1;
    private static final int PROJECTION_TIME_END = PROJECTION_TIME_START + 1;

    /**
     * Tickets are keyed by eventId plus orderNo, and the index constants below follow this order.
     */
    private static final String[] EVENT_TICKET_PROJECTION = {
            "eventId",
            "orderNo",
            "ticketDesc",
            "ticketCost"
    };

    private static final int PROJECTION_EVENT_TICKET_ID = 0;
    private static final int PROJECTION_ORDER_NO = PROJECTION_EVENT_TICKET_ID + 1;
    private static final int PROJECTION_TICKET_DESC = PROJECTION_ORDER_NO + 1;
    private static final int PROJECTION_TICKET_COST = PROJECTION_TICKET_DESC + 1;

    /**
     * Only the two key columns are read, by fixed index 0 and 1 in checkEventImageDeletion, so the
     * image blob itself is never loaded.
     */
    private static final String[] IMAGE_PROJECTION = {
            "eventId",
            "imageType"
    };

    /**
     * Snapshots of the stored rows, filled at the start of doWork and searched linearly by the
     * check methods; the flag on each entry records whether this run's feed contained that row.
     */
    private Vector<Events> eventVector;
    private Vector<EventDate> eventDateVector;
    private Vector<EventTicket> eventTicketVector;
    /**
     * Scratch references reused by the loops and check methods; each assignment overwrites the
     * last, so they carry no state from one call to the next.
     */
    private Events mEvents;
    private EventDate mEventDate;
    private EventTicket mEventTicket;
    /**
     * Separator used both to split the row type from a feed line and between fields; it is read
     * from the parameters table at the start of each run.
     */
    private String mSeparator;
    private static String mInputDirName;
    private static String mImageDirName;
    private String mEventRefFileName;
    private String mEventFileName;
    /**
     * Reset at the start of doWork, then raised by the count each update returns and by one for
     * each successful insert.
     */
    private int mTotalInserts;
    private int mTotalUpdates;

    /**
     * Row-type prefixes that route a feed line to checkEventData, checkDateData or
     * checkTicketData; a line with any other prefix is read and counted but changes nothing.
     */
    protected static final String P_ROW_EVENT_TYPE = "01";
    protected static final String P_ROW_DATE_TYPE = "02";
    protected static final String P_ROW_TICKET_TYPE = "03";


    /**
     * Keeps the context for string resources and sets the shared resolver from the application
     * context.
     */
    public DataEventInput(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;
        cr = getApplicationContext().getContentResolver();
    }

    /**
     * Always returns success, so WorkManager never retries this job; network and parse failures
     * show up only as log entries.
     */
    @NonNull
    @Override
    public Result doWork() {

        // Initial capacity 8, growing by 4 elements each time a vector fills.
        eventVector = new Vector<>(8,4);
        eventDateVector = new Vector<>(8,4);
        eventTicketVector = new Vector<>(8,4);

        mSeparator = MyImageMap.getParameter(DataContentProvider.P_SEPARATOR);
        mInputDirName = MyImageMap.getParameter(DataContentProvider.P_INPUT_FILE_DIRECTORY);
        mImageDirName = MyImageMap.getParameter(DataContentProvider.P_IMAGE_FILE_DIRECTORY);

        mTotalInserts = 0;
        mTotalUpdates = 0;

        // Label stored as the process of every log entry written by this run.
        String oParamLabel = mContext.getString(R.string.inputEventsTitle);

        eventVector.clear();
        eventDateVector.clear();
        eventTicketVector.clear();

        // A null selection reads every row. A null cursor leaves the vector empty, and then every
        // feed row counts as new and is inserted.
        final Cursor eventCursor = cr.query(DataContentProvider.EVENT_CONTENT_URI, EVENTS_PROJECTION, null, null, null);

        if (eventCursor != null) {
            while (eventCursor.moveToNext()) {
                final String oEventID = eventCursor.getString(PROJECTION_EVENT_ID);
                final String oEventTitle = eventCursor.getString(PROJECTION_EVENT_TITLE);
                final String oEventTextType = eventCursor.getString(PROJECTION_EVENT_TEXT_TYPE);
                final String oEventDesc1 = eventCursor.getString(PROJECTION_EVENT_DESC1);
                final String oEventDesc2 = eventCursor.getString(PROJECTION_EVENT_DESC2);
                final String oEventDesc3 = eventCursor.getString(PROJECTION_EVENT_DESC3);
                final String oEventDesc4 = eventCursor.getString(PROJECTION_EVENT_DESC4);

                // Flag false means not yet seen in the feed; entries still false once the feed has
                // been read are deleted.
                mEvents = new Events(oEventID, oEventTitle,  oEventTextType, oEventDesc1,
                        oEventDesc2, oEventDesc3, oEventDesc4,false);
                eventVector.add(mEvents);
            }
        }
        if (eventCursor != null) {
            eventCursor.close();
        }

        final Cursor eventDateCursor = cr.query(DataContentProvider.EVENT_DATES_CONTENT_URI, EVENT_DATE_PROJECTION, null, null, null);

        if (eventDateCursor != null) {
            while (eventDateCursor.moveToNext()) {
                final String oEventID = eventDateCursor.getString(PROJECTION_EVENT_DATE_ID);
                final String oDateID = eventDateCursor.getString(PROJECTION_DATE_ID);
                final String oEventDate = eventDateCursor.getString(PROJECTION_EVENT_DATE);
                final String oTimeStart = eventDateCursor.getString(PROJECTION_TIME_START);
                final String oTimeEnd = eventDateCursor.getString(PROJECTION_TIME_END);

                mEventDate = new EventDate(oEventID, oDateID,  oEventDate, oTimeStart,
                        oTimeEnd, false);
                eventDateVector.add(mEventDate);
            }
        }

        if (eventDateCursor != null) {
            eventDateCursor.close();
        }

        final Cursor eventTicketCursor = cr.query(DataContentProvider.TICKET_CONTENT_URI, EVENT_TICKET_PROJECTION, null, null, null);

        if (eventTicketCursor != null) {
            while (eventTicketCursor.moveToNext()) {
                final String oEventID = eventTicketCursor.getString(PROJECTION_EVENT_TICKET_ID);
                final String oOrderNo = eventTicketCursor.getString(PROJECTION_ORDER_NO);
                final String oTicketDesc = eventTicketCursor.getString(PROJECTION_TICKET_DESC);
                final String oTicketCost = eventTicketCursor.getString(PROJECTION_TICKET_COST);

                mEventTicket = new EventTicket(oEventID, oOrderNo,  oTicketDesc, oTicketCost,
                        false);
                eventTicketVector.add(mEventTicket);
            }
        }

        if (eventTicketCursor != null) {
            eventTicketCursor.close();
        }

        // Set false by a failure fetching the reference file or the feed, which skips the later
        // steps and the summary log entry.
        boolean oContinueFlag = true;

        try {
            mEventRefFileName = "http://www.events-host.example/wallace/wallace_ref.txt" ;
            // Only the first line of the reference file is used, stored as the P_INPUT_EVENT_NO
            // parameter, and an empty file leaves that parameter unchanged. Any exception here,
            // such as no network, logs error19 and skips the feed download.
            InputStream EventRefIns = new URL(mEventRefFileName).openConnection().getInputStream();
            BufferedReader r1 = new BufferedReader(new InputStreamReader(EventRefIns, "UTF-8"));
            String oInData = r1.readLine();
            if (oInData != null) {
                MyImageMap.updateParameter(DataContentProvider.P_INPUT_EVENT_NO, oInData);
            }
            EventRefIns.close();
        }
        catch (Exception E) {
            outputLogEntry(oParamLabel, String.format(mContext.getString(R.string.error19),E.getMessage()));
            oContinueFlag = false;
        }

        int oTotalDataRowsInput = 0;
        int oTotalDataRowsChanged = 0;

        if (oContinueFlag) {
            // The run date is stored as yyyy-MM-dd once the reference file has been read, even if
            // the feed download below then fails.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String oUpdateDate = df.format(c.getTime());
            MyImageMap.updateParameter(DataContentProvider.P_INPUT_EVENT_DATE, oUpdateDate);

            try {
                mEventFileName = "http://www.events-host.example/wallace/wallace_events.txt";
                InputStream EventFileIns = new URL(mEventFileName).openConnection().getInputStream();
                BufferedReader r1 = new BufferedReader(new InputStreamReader(EventFileIns, "UTF-8"));
                String oInData;
                // oTotalDataRowsInput counts every line read, skipped ones included, and is the
                // row number the parsers put in their error messages.
                while ((oInData = r1.readLine()) != null) {
                    oTotalDataRowsInput++;
                    int oPointerStartPos = oInData.indexOf(mSeparator);
                    // A line without a separator, such as a blank line, is skipped like a line of
                    // an unknown row type.
                    if (oPointerStartPos < 0) {
                        continue;
                    }
                    // With separator "|", the line "02|E7|D1|x|y|z" gives row type "02" and data
                    // string "E7|D1|x|y|z".
                    String oRowType = oInData.substring(0, oPointerStartPos);
                    String oDataString = oInData.substring(oPointerStartPos + 1);
                    // Each parser returns 1 when its row failed and 0 otherwise, so the running
                    // total counts failed rows rather than changed ones.
                    int oTotalErrors = 0;
                    if (oRowType.equals(P_ROW_EVENT_TYPE)) {
                        oTotalErrors = checkEventData(oTotalDataRowsInput, oDataString, mSeparator);
                    } else {
                        if (oRowType.equals(P_ROW_DATE_TYPE)) {
                            oTotalErrors = checkDateData(oTotalDataRowsInput, oDataString, mSeparator);
                        } else {
                            if (oRowType.equals(P_ROW_TICKET_TYPE)) {
                                oTotalErrors = checkTicketData(oTotalDataRowsInput, oDataString, mSeparator);
                            }
                        }
                    }
                    oTotalDataRowsChanged = oTotalDataRowsChanged + oTotalErrors;
                }

                EventFileIns.close();

                // Deletion runs only after the whole feed has been read, because a row can be
                // judged absent only once every line has had the chance to mark it. Each pass
                // relies on the in-memory flags alone.
                int oTotalEventImageDeletions = checkEventImageDeletion();
                int oTotalEventTicketsDeletions = checkEventTicketDeletions();
                int oTotalEventDatesDeletions = checkEventDateDeletions();
                int oTotalEventDeletions = checkEventDeletions();

                // The deletion summary is logged only when at least one pass removed something.
                if (oTotalEventDeletions > 0 || oTotalEventDatesDeletions > 0 || oTotalEventTicketsDeletions > 0 || oTotalEventImageDeletions > 0) {
                    outputLogEntry(oParamLabel, String.format(mContext.getString(R.string.message19),
                            oTotalEventDeletions, oTotalEventDatesDeletions, oTotalEventTicketsDeletions, oTotalEventImageDeletions));
                }

            } catch (Exception E) {
                // A failure while reading the feed or during a deletion pass counts as one more
                // failed row and is reported with the number of lines read so far. Rows already
                // written by earlier lines stay written.
                oTotalDataRowsChanged++;
                outputLogEntry(oParamLabel, String.format(mContext.getString(R.string.error31),
                        oTotalDataRowsInput, E.getMessage()));
                oContinueFlag = false;
            }

        }

        // The summary reports lines read against failed rows.
        if (oContinueFlag) {
            outputLogEntry(oParamLabel, String.format(mContext.getString(R.string.message25),
                    oTotalDataRowsInput, oTotalDataRowsChanged));
        }

        // Empties the snapshot vectors at the end of the run.
        eventVector.clear();
        eventDateVector.clear();
        eventTicketVector.clear();

        return Result.success();
    }

    /**
     * Parses an event row of seven fields: id, title, text type and four descriptions, with the
     * last field taking everything after the sixth separator. With separator "|",
     * "E7|Show|T|a|b|c|d" gives id "E7" and description 4 "d", while "E7|Show|T|a|b|c|d|e" gives
     * description 4 "d|e". Returns 1 after logging when parsing, the database or image handling
     * throws, and 0 otherwise.
     */
    private int checkEventData (final int pTotalDataRows, final String pDataString, final String pSeparator) {

        int oRetVal = 0;
        String ODataId = null;

        try {
            int oEndPos = pDataString.indexOf(pSeparator);
            // If the data has no separator, indexOf gives -1 and substring throws before ODataId
            // is set, so the catch reports the row number (error32) rather than the id (error34).
            // With fewer than seven fields, the parse throws at the first missing separator.
            ODataId = pDataString.substring(0, oEndPos);

            int oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDataTitle = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDataTextType = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDataDesc1 = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDataDesc2 = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDataDesc3 = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            String oDataDesc4 = pDataString.substring(oStartPos);

            // Linear search of the snapshots. The first entry with the same id is marked seen and
            // compared field by field, and the stored row is updated only when some field differs.
            // A null stored field makes equals throw, which ends in the catch as a failed row.
            boolean oFoundFlag = false;
            for (int wLoop = 0; wLoop < eventVector.size(); wLoop++) {
                mEvents = eventVector.get(wLoop);
                if (mEvents.getEventId().equals(ODataId)) {
                    oFoundFlag = true;
                    mEvents.updateFlag(true);

                    if (!mEvents.getEventTitle().equals(oDataTitle) || !mEvents.getEventTextType().equals(oDataTextType)
                            || !mEvents.getEventDesc1().equals(oDataDesc1) || !mEvents.getEventDesc2().equals(oDataDesc2)
                            || !mEvents.getEventDesc3().equals(oDataDesc3) || !mEvents.getEventDesc4().equals(oDataDesc4)) {
                        ContentValues values = new ContentValues();
                        values.put("eventTitle", oDataTitle);
                        values.put("eventTextType", oDataTextType);
                        values.put("eventDesc1", oDataDesc1);
                        values.put("eventDesc2", oDataDesc2);
                        values.put("eventDesc3", oDataDesc3);
                        values.put("eventDesc4", oDataDesc4);

                        String[] selectionArgs = {ODataId};
                        String selection = "eventId = ? ";

                        // The selection binds the id to the single placeholder, and the provider's
                        // returned count is added to mTotalUpdates.
                        final int updatedRecordsCount = cr.update(DataContentProvider.EVENT_CONTENT_URI, values, selection, selectionArgs);
                        mTotalUpdates = mTotalUpdates + updatedRecordsCount;
                    }
                    break;
                }
            }

            // An id not found in the snapshots is inserted, and its snapshot is added with flag
            // true. That flag keeps it through the deletion passes, and a repeat of the id later
            // in the feed is then matched instead of being inserted twice.
            if (!oFoundFlag) {
                ContentValues values = new ContentValues();
                values.put("eventId", ODataId);
                values.put("eventTitle", oDataTitle);
                values.put("eventTextType", oDataTextType);
                values.put("eventDesc1", oDataDesc1);
                values.put("eventDesc2", oDataDesc2);
                values.put("eventDesc3", oDataDesc3);
                values.put("eventDesc4", oDataDesc4);

                Uri insertRecordURI = cr.insert(DataContentProvider.EVENT_CONTENT_URI, values);
                // On a null Uri nothing further is recorded for this id and no images are fetched.
                if (insertRecordURI != null) {
                    mEvents = new Events(ODataId, oDataTitle, oDataTextType, oDataDesc1, oDataDesc2,
                            oDataDesc3, oDataDesc4, true);
                    eventVector.add(mEvents);
                    mTotalInserts++;
                    // Two images are fetched for each new event, tagged "S" and "L", from
                    // addresses built from the id; checkEventImageDeletion keeps them because the
                    // new snapshot is flagged.
                    String oSmallImageFileName = "http://www.events-host.example/wallace/WC"+ODataId+"S.jpg";
                    String oTitleImageFileName = "http://www.events-host.example/wallace/WC"+ODataId+"L.jpg";
                    getImage(oSmallImageFileName, "S", ODataId);
                    getImage(oTitleImageFileName, "L", ODataId);
                }
            }
        } catch (Exception E) {
            String oErrorMessage;
            if (ODataId != null) {
                oErrorMessage = String.format(mContext.getString(R.string.error34),
                        ODataId, E.getMessage());
            }
            else {
                oErrorMessage = String.format(mContext.getString(R.string.error32),
                        pTotalDataRows, E.getMessage());
            }
            outputLogEntry(mContext.getString(R.string.inputEventsTitle), oErrorMessage);
            oRetVal = 1;
        }

        return oRetVal;
    }

    /**
     * Parses a date row of five fields: event id, date id, date, start time and end time, with the
     * last field taking the rest of the string. Any parse or database exception is logged as
     * error32 with the row number and returns 1.
     */
    private int checkDateData (final int pTotalDataRows, final String pDataString, final String pSeparator) {

        int oRetVal = 0;

        try {
            int oEndPos = pDataString.indexOf(pSeparator);
            String oDataId = pDataString.substring(0, oEndPos);

            int oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDateId = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDataDate = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oTimeStart = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            String oTimeEnd = pDataString.substring(oStartPos);

            boolean oFoundFlag = false;
            for (int wLoop = 0; wLoop < eventDateVector.size(); wLoop++) {
                mEventDate = eventDateVector.get(wLoop);
                // Entries match on event id and date id together. A stored (E7, D1) and a feed row
                // "E7|D2|..." do not match, so D2 is inserted and D1 stays unflagged unless its
                // own row also appears.
                if (mEventDate.getEventId().equals(oDataId) && mEventDate.getDateId().equals(oDateId)) {
                    oFoundFlag = true;
                    mEventDate.updateFlag(true);

                    if (!mEventDate.getEventDate().equals(oDataDate) || !mEventDate.getTimeStart().equals(oTimeStart)
                            || !mEventDate.getTimeEnd().equals(oTimeEnd)) {
                        ContentValues values = new ContentValues();
                        values.put("eventDate", oDataDate);
                        values.put("eventTimeStart", oTimeStart);
                        values.put("eventTimeEnd", oTimeEnd);

                        // The key values bind in the same order as the ? placeholders.
                        String[] selectionArgs = {oDataId, oDateId};
                        String selection = "eventId = ? AND dateId = ? ";

                        final int updatedRecordsCount = cr.update(DataContentProvider.EVENT_DATES_CONTENT_URI, values, selection, selectionArgs);
                        mTotalUpdates = mTotalUpdates + updatedRecordsCount;
                    }
                    break;
                }
            }

            if (!oFoundFlag) {
                ContentValues values = new ContentValues();
                values.put("eventId", oDataId);
                values.put("dateId", oDateId);
                values.put("eventDate", oDataDate);
                values.put("eventTimeStart", oTimeStart);
                values.put("eventTimeEnd", oTimeEnd);

                Uri insertRecordURI = cr.insert(DataContentProvider.EVENT_DATES_CONTENT_URI, values);
                if (insertRecordURI != null) {
                    mEventDate = new EventDate(oDataId, oDateId, oDataDate, oTimeStart, oTimeEnd, true);
                    eventDateVector.add(mEventDate);
                    mTotalInserts++;
                }
            }
        } catch (Exception E) {
            String oErrorMessage = String.format(mContext.getString(R.string.error32),
                    pTotalDataRows, E.getMessage());
            outputLogEntry(mContext.getString(R.string.inputEventsTitle), oErrorMessage);
            oRetVal = 1;
        }

        return oRetVal;
    }

    /**
     * Parses a ticket row of four fields: event id, order number, description and cost, with cost
     * taking the remainder, so "E7|1|Adult|5.00" gives cost "5.00". Matches on event id plus order
     * number, and failures are logged as error33 with the row number and return 1.
     */
    private int checkTicketData (final int pTotalDataRows, final String pDataString, final String pSeparator) {

        int oRetVal = 0;

        try {
            int oEndPos = pDataString.indexOf(pSeparator);
            String oDataId = pDataString.substring(0, oEndPos);

            int oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDataOrderNo = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            oEndPos = pDataString.indexOf(pSeparator, oStartPos);
            String oDataTicketDesc = pDataString.substring(oStartPos, oEndPos);

            oStartPos = oEndPos + 1;
            String oDataTicketCost = pDataString.substring(oStartPos);

            boolean oFoundFlag = false;
            for (int wLoop = 0; wLoop < eventTicketVector.size(); wLoop++) {
                mEventTicket = eventTicketVector.get(wLoop);
                if (mEventTicket.getEventId().equals(oDataId) && mEventTicket.getOrderNo().equals(oDataOrderNo)) {
                    oFoundFlag = true;
                    mEventTicket.updateFlag(true);

                    // Cost is compared as text, so a feed value "5.0" against a stored "5.00"
                    // counts as a change and triggers an update.
                    if (!mEventTicket.getTicketDesc().equals(oDataTicketDesc) || !mEventTicket.getTicketCost().equals(oDataTicketCost)) {
                        ContentValues values = new ContentValues();
                        values.put("ticketDesc", oDataTicketDesc);
                        values.put("ticketCost", oDataTicketCost);

                        String[] selectionArgs = {oDataId, oDataOrderNo};
                        String selection = "eventId = ? AND orderNo = ? ";

                        final int updatedRecordsCount = cr.update(DataContentProvider.TICKET_CONTENT_URI, values, selection, selectionArgs);
                        mTotalUpdates = mTotalUpdates + updatedRecordsCount;
                    }
                    break;
                }
            }

            if (!oFoundFlag) {
                ContentValues values = new ContentValues();
                values.put("eventId", oDataId);
                values.put("orderNo", oDataOrderNo);
                values.put("ticketDesc", oDataTicketDesc);
                values.put("ticketCost", oDataTicketCost);

                Uri insertRecordURI = cr.insert(DataContentProvider.TICKET_CONTENT_URI, values);
                if (insertRecordURI != null) {
                    mEventTicket = new EventTicket(oDataId, oDataOrderNo, oDataTicketDesc, oDataTicketCost, true);
                    eventTicketVector.add(mEventTicket);
                    mTotalInserts++;
                }
            }
        } catch (Exception E) {
            String oErrorMessage = String.format(mContext.getString(R.string.error33),
                    pTotalDataRows, E.getMessage());
            outputLogEntry(mContext.getString(R.string.inputEventsTitle), oErrorMessage);
            oRetVal = 1;
        }

        return oRetVal;
    }

    /**
     * Deletes each stored image whose event id has no snapshot flagged true, that is, images of
     * events absent from this run's feed. It reads the flags rather than the events table, so it
     * does not depend on checkEventDeletions having run. Returns the total number of rows deleted.
     */
    private int checkEventImageDeletion () {

        int oRetVal = 0;

        Cursor eventImageCursor = cr.query(DataContentProvider.IMAGES_CONTENT_URI, IMAGE_PROJECTION, null, null, null);

        if (eventImageCursor != null) {
            while (eventImageCursor.moveToNext()) {
                boolean oEventFound = false;

                final String oEventID = eventImageCursor.getString(0);
                final String oImageType = eventImageCursor.getString(1);

                for (int wLoop = 0; wLoop < eventVector.size(); wLoop++) {
                    // This local variable shadows the field, so the pass leaves mEvents unchanged.
                    Events mEvents = eventVector.get(wLoop);
                    if (mEvents.getEventId().equals(oEventID) && mEvents.getEventFlag()) {
                        oEventFound = true;
                        break;
                    }
                }

                if (!oEventFound) {
                    String[] selectionArgs = {oEventID, oImageType};
                    String selection = "eventId = ? AND imageType = ? ";

                    // Deletes by id and type together, so each cursor row removes only its own
                    // image row; a count of zero adds nothing.
                    final int deletedCount = cr.delete(DataContentProvider.IMAGES_CONTENT_URI, selection, selectionArgs);
                    if (deletedCount > 0) {
                        oRetVal = oRetVal + deletedCount;
                    }
                }
            }

            eventImageCursor.close();
        }

        return oRetVal;
    }

    /**
     * Deletes by id each event whose snapshot stayed unflagged. Matched rows and new inserts were
     * flagged, so only stored events missing from this feed are removed. Returns the sum of the
     * provider's delete counts.
     */
    private int checkEventDeletions () {

        int oRetVal = 0;

        for (int wLoop = 0; wLoop < eventVector.size(); wLoop++) {
            Events mEvents = eventVector.get(wLoop);
            if (!mEvents.getEventFlag()) {
                String[] selectionArgs = {mEvents.getEventId()};
                String selection = "eventId = ? ";

                final int deletedCount = cr.delete(DataContentProvider.EVENT_CONTENT_URI, selection, selectionArgs);
                oRetVal = oRetVal + deletedCount;
            }
        }

        return oRetVal;
    }

    /**
     * Deletes each unflagged date on its own event id and date id, so a date missing from the feed
     * is removed even while its event remains. Returns the summed delete counts.
     */
    private int checkEventDateDeletions () {

        int oRetVal = 0;

        for (int wLoop = 0; wLoop < eventDateVector.size(); wLoop++) {
            EventDate mEventDate = eventDateVector.get(wLoop);
            if (!mEventDate.getEventFlag()) {
                String[] selectionArgs = {mEventDate.getEventId(), mEventDate.getDateId()};
                String selection = "eventId = ? AND dateId = ? ";

                final int deletedCount = cr.delete(DataContentProvider.EVENT_DATES_CONTENT_URI, selection, selectionArgs);
                oRetVal = oRetVal + deletedCount;
            }
        }

        return oRetVal;
    }

    /**
     * Deletes each unflagged ticket on its own event id and order number, so a ticket missing from
     * the feed is removed even while its event remains. Returns the summed delete counts.
     */
    private int checkEventTicketDeletions () {

        int oRetVal = 0;

        for (int wLoop = 0; wLoop < eventTicketVector.size(); wLoop++) {
            EventTicket mEventTicket = eventTicketVector.get(wLoop);
            if (!mEventTicket.getTicketFlag()) {
                String[] selectionArgs = {mEventTicket.getEventId(), mEventTicket.getOrderNo()};
                String selection = "eventId = ? AND orderNo = ? ";

                final int deletedCount = cr.delete(DataContentProvider.TICKET_CONTENT_URI, selection, selectionArgs);
                oRetVal = oRetVal + deletedCount;
            }
        }

        return oRetVal;
    }


    /**
     * Snapshot of one event row plus the seen flag; getFlag and getEventFlag both return that same
     * field.
     */
    class Events {
        String eventId;
        String eventTitle;
        String eventTextType;
        String eventDesc1;
        String eventDesc2;
        String eventDesc3;
        String eventDesc4;
        boolean eventFlag;

        private Events(String eventId, String eventTitle, String eventTextType, String eventDesc1,
                       String eventDesc2, String eventDesc3, String eventDesc4, boolean eventFlag) {
            this.eventId = eventId;
            this.eventTitle = eventTitle;
            this.eventTextType = eventTextType;
            this.eventDesc1 = eventDesc1;
            this.eventDesc2 = eventDesc2;
            this.eventDesc3 = eventDesc3;
            this.eventDesc4 = eventDesc4;
            this.eventFlag = eventFlag;
        }

        protected String getEventId() {
            return eventId;
        }

        protected boolean getFlag () {
            return eventFlag;
        }

        protected String getEventTextType() {
            return eventTextType;
        }

        protected String getEventTitle() {
            return eventTitle;
        }

        protected String getEventDesc1() {
            return eventDesc1;
        }

        protected String getEventDesc2() {
            return eventDesc2;
        }

        protected String getEventDesc3() {
            return eventDesc3;
        }

        protected String getEventDesc4() {
            return eventDesc4;
        }

        protected boolean getEventFlag() {
            return eventFlag;
        }

        /**
         * Every call in this class passes true, so a snapshot once marked stays marked for the
         * rest of the run.
         */
        protected void updateFlag (final boolean pValue) {
            eventFlag = pValue;
        }
    }

    /**
     * Snapshot of one date row, keyed by event id and date id, whose flag has the same seen
     * meaning as in Events.
     */
    class EventDate {
        String eventId;
        String dateId;
        String eventDate;
        String timeStart;
        String timeEnd;
        boolean eventFlag;

        private EventDate(String eventId, String dateId, String eventDate, String timeStart,
                          String timeEnd, boolean eventFlag) {
            this.eventId = eventId;
            this.dateId = dateId;
            this.eventDate = eventDate;
            this.timeStart = timeStart;
            this.timeEnd = timeEnd;
            this.eventFlag = eventFlag;
        }

        protected String getEventId() {
            return eventId;
        }

        protected String getDateId() {
            return dateId;
        }

        protected String getEventDate() {
            return eventDate;
        }

        protected String getTimeStart() {
            return timeStart;
        }

        protected String getTimeEnd() {
            return timeEnd;
        }

        protected boolean getEventFlag() {
            return eventFlag;
        }

        protected void updateFlag (final boolean pValue) {
            eventFlag = pValue;
        }
    }

    /**
     * Snapshot of one ticket row, keyed by event id and order number, whose flag has the same seen
     * meaning as in Events.
     */
    class EventTicket {
        String eventId;
        String orderNo;
        String ticketDesc;
        String ticketCost;
        boolean ticketFlag;

        private EventTicket(String eventId, String orderNo, String ticketDesc, String ticketCost,
                            boolean ticketFlag) {
            this.eventId = eventId;
            this.orderNo = orderNo;
            this.ticketDesc = ticketDesc;
            this.ticketCost = ticketCost;
            this.ticketFlag = ticketFlag;
        }

        protected String getEventId() {
            return eventId;
        }

        protected String getOrderNo() {
            return orderNo;
        }

        protected String getTicketDesc() {
            return ticketDesc;
        }

        protected String getTicketCost() {
            return ticketCost;
        }

        protected boolean getTicketFlag() {
            return ticketFlag;
        }

        protected void updateFlag (final boolean pValue) {
            ticketFlag = pValue;
        }
    }

    /**
     * Downloads an image, decodes it, re-encodes it as JPEG at quality 80 and inserts the bytes as
     * the image blob together with the event id and type. An IOException, including a malformed
     * address or a failed download, is logged as error25 and the event is still kept. Other
     * exceptions reach checkEventData's catch.
     */
    private void getImage(final String pImageFileName, final String pImageType,
                          final String pEventId) {

        String oParamLabelName = mContext.getString(R.string.inputEventsTitle);

        try {
            URL oImageURL = new URL(pImageFileName);
            InputStream in = oImageURL.openStream();
            Bitmap oBitmap = BitmapFactory.decodeStream(in);
            in.close();
            // A response that does not decode as an image is logged like one that cannot be read.
            if (oBitmap == null) {
                throw new IOException(pImageFileName);
            }

            ByteArrayOutputStream oBlobByteArrayOutputStream = new ByteArrayOutputStream();
            oBitmap.compress(Bitmap.CompressFormat.JPEG, 80, oBlobByteArrayOutputStream);
            byte[] oBlobBytes = oBlobByteArrayOutputStream.toByteArray();

            // Recycled once the bytes have been copied out, freeing the bitmap's pixel memory; the
            // bitmap must not be used after this call.
            oBitmap.recycle();

            try {
                // A failure closing the byte stream is logged as error26, but the insert still
                // goes ahead with the bytes already copied.
                oBlobByteArrayOutputStream.close();
            } catch (IOException IOE) {
                outputLogEntry(oParamLabelName, String.format(mContext.getString(R.string.error26), IOE.getMessage()));
            }

            ContentValues values = new ContentValues();

            values.put("eventId", pEventId);
            values.put("imageType", pImageType);
            values.put("image", oBlobBytes);

            // Do the insert
            cr.insert(DataContentProvider.IMAGES_CONTENT_URI, values);
            values.clear();
        } catch (IOException E) {
            outputLogEntry(oParamLabelName, String.format(mContext.getString(R.string.error25), E.getMessage()));
        }
    }

    /**
     * Inserts one log row holding the process label, the message and a yyyy-MM-dd HH:mm timestamp
     * in the device's local time. Every error and summary in this class goes through here, and the
     * result of its own insert is not checked.
     */
    private void outputLogEntry(String pProcess, String pMessage) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String oDateCreated = df.format(c.getTime());

        ContentValues values = new ContentValues();

        values.put("process", pProcess);
        values.put("message", pMessage);
        values.put("dateCreated", oDateCreated);
        cr.insert(DataContentProvider.LOG_CONTENT_URI, values);
    }

}
