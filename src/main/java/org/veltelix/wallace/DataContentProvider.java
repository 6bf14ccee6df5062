/*
 * Runs an Android content provider over one SQLite database. Requests arrive as content URIs, the
 * static UriMatcher turns each path into a code, and query, insert, update and delete switch on
 * that code to a helper bound to one table or to a fixed join. The database is opened lazily
 * through DbHelper. On first creation it builds every table and index, seeds them from
 * string-array resources split on "|", writes a summary log row, and submits a background job that
 * scales collection drawables and inserts them as small images through a content resolver. Several
 * read paths copy joined rows into a MatrixCursor with a counter _id, and most write paths notify
 * observers of the URI after a change.
 */
package org.veltelix.wallace;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The framework calls onCreate before any request. Every helper below shares dbHelper, so all
 * reads and writes go through one SQLiteOpenHelper and the database object it caches after the
 * first open.
 */
public class DataContentProvider extends ContentProvider {

    // Database details
    private static final String DATABASE_NAME = "wallace";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file. Raising
     * it makes an existing install run DbHelper.onUpgrade, which drops and reseeds everything. A
     * fresh install goes straight to DbHelper.onCreate.
     */
    private static final int DATABASE_VERSION = 507;
    /**
     * Set once in onCreate. The first getReadableDatabase or getWritableDatabase call made through
     * it is what creates or upgrades the database file, so the first request pays for seeding.
     */
    private DbHelper dbHelper;

    //Package
    private static final String AUTHORITY = "content://org.veltelix.wallace/DataContentProvider";

    // Channel
    public static final String CHANNEL_ID = "org.veltelix.wallace/channel";


    // Log
    private static final String TAG = "DataContentProvider";

    // Files for input data
    protected static final String csvFileExtensions = ".csv";
    protected static final String txtFileExtensions = ".txt";
    protected static final String jpgFileExtensions = ".jpg";
    protected static final String P_EVENT_FILE = "wallace_events.txt";
    protected static final String P_USER_NOTES_BASE = "WC_UserNotes.csv";
    protected static final String P_DEFAULT_SCREEN_NO = "4";
    protected static final int P_DIRECTORY = 1;
    protected static final int P_INPUT_NOTES_FILE = 2;
    protected static final int P_INP_EVENTS_REF_FILE = 3;
    protected static final int P_DEFAULT_SCREEN = 4;
    protected static final int P_INPUT_EVENT_DATE = 5;
    protected static final int P_INPUT_EVENT_NO = 6;
    protected static final int P_INPUT_FILE_DIRECTORY = 7;
    protected static final int P_IMAGE_FILE_DIRECTORY = 8;
    protected static final int P_DEFAULT_FRAGMENT = 9;
    protected static final int P_CERAMIC_FILE_DIRECTORY = 15;
    protected static final int P_FURNITURE_FILE_DIRECTORY = 14;
    protected static final int P_ARMOUR_FILE_DIRECTORY = 17;
    protected static final int P_SCULPTURE_FILE_DIRECTORY = 16;
    protected static final int P_ARMOUR_1_FILE_DIRECTORY = 18;
    protected static final int P_WORKOFART_FILE_DIRECTORY = 19;
    protected static final int P_LARGE_IMAGE_FILE_DIRECTORY = 20;
    // Activity Launch Codes
    protected static final int P_CANCEL = 1;
    protected static final int P_RETURN = 2;
    protected static final int P_NULL = 0;

    // Classes of object
    protected static final int P_SEPARATOR = 0;
    protected static final int P_MAP_TYPE = 1;
    protected static final int P_PAINTING_TYPE = 2;
    protected static final int P_NON_PAINTING_TYPE = 3;

    protected static final String P_EVENT_IMAGE = "WC";
    protected static final String P_SMALL_EVENT_IMAGE = "S";
    protected static final String P_LARGE_EVENT_IMAGE = "L";
    /**
     * Prefix of the drawable names that getCollectionImage looks up. With screen id "4" and
     * collection id "AB12" the name searched is "p_4ab12".
     */
    protected static final String P_COLLECTION_IMAGE = "p_";
    protected static final String P_COLLECTION_AUDIO = "sound_";
    protected static final String M_COLLECTION_IMAGE = "m_";
    protected static final String P_GROUND_FLOOR = "floor1";
    protected static final String P_FIRST_FLOOR = "floor2";

    protected static final int ARRAY_START_POS = 0;

    // Density
    protected static final int MDPI_DENSITY = 1;
    /**
     * These thresholds are compared with DisplayMetrics.density in populateScreens. Only
     * HDPI_DENSITY and XXXHDPI_DENSITY take part in choosing setupScale there.
     */
    protected static final int HDPI_DENSITY = 2;
    protected static final int XHDPI_DENSITY = 2;
    protected static final int XXHDPI_DENSITY = 3;
    protected static final int XXXHDPI_DENSITY = 4;

    // Source Details
    protected static final String[] downloadType = {"Armour Room 1", "Armour excl Room 1",
            "Ceramics", "Furniture", "Sculpture", "Works of Art"};

    // Collection Parameters
    protected static final int P_ARMOUR_1 = 1;
    protected static final int P_ARMOUR = 2;

    protected static final int P_CERAMICS = 3;
    protected static final int P_FURNITURE = 4;
    protected static final int P_SCULPTURE = 5;
    protected static final int P_WORKOFART = 6;

    // Listing Types
    public static final String C_ALPHABET_NAME = "alphabetName";
    public static final String C_PARAMETER_ID = "parameterId";
    public static final String C_PARAMETER_VALUE = "parameterValue";
    public static final String C_PARAMETER_DESC = "parameterDesc";

    // Table Names
    private static final String COLLECTION_TABLE = "collections";
    public static final String COLLECTION_NOTES_TABLE = "collectionNotes";
    private static final String COLLECTION_IMAGE_TABLE = "cimages";
    private static final String SMALL_IMAGE_TABLE = "simages";
    public static final String ARTIST_TABLE = "artists";
    private static final String SCREEN_TABLE = "screens";
    public static final String EVENTS_TABLE = "events";
    public static final String EVENT_DATE_TABLE = "eventdates";
    public static final String TICKET_TABLE = "tickets";
    private static final String IMAGE_TABLE = "images";
    private static final String LOG_TABLE = "errorLog";
    public static final String PARAM_TABLE = "params";
    public static final String IMAGE_SET_TABLE = "imageSet";
    public static final String IMAGE_DATA_TABLE = "imageData";
    public static final String USER_NOTES_TABLE = "userNotes";


    // Column Names
    static final String C_ID = "_id";
    static final String C_LOG_ID = "_id";
    static final String C_PROCESS = "process";
    static final String C_MESSAGE = "message";
    static final String C_DATE_CREATED = "dateCreated";
    static final String C_SCREEN_TYPE = "screenType";
    static final String C_USER_NOTES = "userNotes";
    static final String C_LOCATION = "location";
    static final String C_OBJECT_DATE = "objectDate";
    static final String C_OBJECT_MEDIUM = "objectMedium";
    static final String C_OBJECT_SIZE = "objectSize";
    static final String C_OBJECT_TYPE = "objectType";
    static final String C_NAME_SUBSET = "nameSubset";
    static final String C_XPOINT = "xPoint";
    static final String C_YPOINT = "yPoint";
    static final String C_DESCRIPTION = "description";
    static final String C_RADIUS = "radius";
    static final String C_SETUP_SCALE = "setupScale";
    static final String C_SCALE = "scale";
    static final String C_ARTIST_ID = "artistId";
    static final String C_COLLECTION_ID = "collectionId";
    static final String C_COLLECTION_NAME = "collectionName";
    static final String C_COLLECTION_TYPE = "collectionType";
    static final String C_ICON_IND = "iconInd";
    static final String C_IMAGE_IND = "imageInd";
    static final String C_DISPLAY_NAME = "displayName";
    static final String C_DISPLAY_SOURCE = "displaySource";
    static final String C_SEARCH_ITEM = "searchItem";
    static final String C_HIGHLIGHT = "highlight";
    /**
     * Sort fragments like this are used as raw ORDER BY text, so they must name real columns of
     * the table being read and keep valid SQL syntax.
     */
    public static final String GET_COLLECTION_BY_SCREEN = "screenId ASC ";

    static final String C_SCREEN_ID = "screenId";
    static final String C_SCREEN_NO = "screenNo";
    static final String C_PARENT_SCREEN_ID = "parentScreenId";
    static final String C_SCREEN_NAME = "screenName";
    static final String C_SCREEN_DESC = "screenDesc";
    static final String C_NO_SCREENS = "screensNo";
    static final String C_PAGE_NO = "pageNo";
    static final String C_PAGE_TYPE = "pageType";
    static final String C_ITEM_COUNT = "itemCount";

    static final String C_EVENT_ID = "eventId";
    static final String C_EVENT_TITLE = "eventTitle";
    static final String C_EVENT_DESC_1 = "eventDesc1";
    static final String C_EVENT_DESC_2 = "eventDesc2";
    static final String C_EVENT_DESC_3 = "eventDesc3";
    static final String C_EVENT_DESC_4 = "eventDesc4";
    static final String C_DATE_ID = "dateId";
    static final String C_EVENT_DATE = "eventDate";
    static final String C_EVENT_TIME_START = "eventTimeStart";
    static final String C_EVENT_TIME_END = "eventTimeEnd";
    static final String C_EVENT_TEXT_TYPE = "eventTextType";

    static final String C_LARGE_IMAGE_SCALE = "largeImageScale";
    static final String C_LARGE_IMAGE_XPOINT = "largeImageXPoint";
    static final String C_LARGE_IMAGE_YPOINT = "largeImageYPoint";

    static final String C_ORDER_NO = "orderNo";
    static final String C_TICKET_DESC = "ticketDesc";
    static final String C_TICKET_COST = "ticketCost";

    static final String C_ALPHA_ARTIST_NAME = "alphaArtistName";
    static final String C_ARTIST_NAME = "artistName";

    // Columns for collection
    public static final String GET_COLLECTION_ORDER_BY = "collectionId ASC ";
    /**
     * ASC binds only to pageNo. collectionId also sorts ascending because that is the SQL default,
     * so pages come out in order within each collection.
     */
    public static final String GET_COLLECTION_NOTES_ORDER_BY = "collectionId, pageNo ASC ";
    public static final String GET_LIST_COLLECTION_ORDER_BY = "iconInd ASC ";
    /**
     * xPoint and yPoint are declared text, while radius and the large-image columns are integer.
     * Under SQLite type affinity, the strings populateCollection writes into the integer columns
     * are stored as integers when they are well-formed numbers and as text otherwise.
     */
    private static final String COLLECTION_TABLE_CREATE =
            "create table " + COLLECTION_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_SCREEN_ID + " text, "
                    + C_COLLECTION_ID + " text not null, "
                    + C_COLLECTION_TYPE + " int, "
                    + C_COLLECTION_NAME + " text, "
                    + C_NAME_SUBSET + " text, "
                    + C_ARTIST_ID + " text, "
                    + C_XPOINT + " text, "
                    + C_YPOINT + " text, "
                    + C_RADIUS + " integer, "
                    + C_IMAGE_IND + " integer, "
                    + C_ICON_IND + " integer, "
                    + C_DISPLAY_NAME + " integer, "
                    + C_SEARCH_ITEM + " integer, "
                    + C_HIGHLIGHT + " integer, "
                    + C_DISPLAY_SOURCE + " integer, "
                    + C_LARGE_IMAGE_SCALE + " integer, "
                    + C_LARGE_IMAGE_XPOINT + " integer, "
                    + C_LARGE_IMAGE_YPOINT + " integer);";
    /**
     * Serves lookups by collectionId, such as the per-collection highlight reset in
     * clearDownHighlight.
     */
    private static final String COLLECTION_INDEX_1_CREATE =
            "create index collection_idx on " + COLLECTION_TABLE +
                    " (" + C_COLLECTION_ID + ", " + C_ICON_IND + ");";
    /**
     * Leads with screenId, the column filtered in getCollections and joined on in
     * getCollectionImageData.
     */
    private static final String COLLECTION_INDEX_2_CREATE =
            "create index collection_screen_idx on " + COLLECTION_TABLE +
                    " (" + C_SCREEN_ID + ", " + C_COLLECTION_ID + ");";
    /**
     * Leads with artistId, the column the artists join in getCollections matches on.
     */
    private static final String COLLECTION_INDEX_3_CREATE =
            "create index collection_artist_idx on " + COLLECTION_TABLE +
                    " (" + C_ARTIST_ID + ", " + C_SCREEN_ID + ", " + C_COLLECTION_ID
                    + ");";

    // Columns for collection Notes
    private static final String COLLECTION_NOTES_TABLE_CREATE =
            "create table " + COLLECTION_NOTES_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_COLLECTION_ID + " text not null, "
                    + C_PAGE_NO + " int, "
                    + C_PAGE_TYPE + "  int, "
                    + C_DESCRIPTION + " text,  "
                    + C_LOCATION + " text, "
                    + C_OBJECT_DATE + " text, "
                    + C_OBJECT_TYPE + " text, "
                    + C_OBJECT_MEDIUM + " text, "
                    + C_OBJECT_SIZE + " text);";
    /**
     * Serves updateNotes, which rewrites every notes row for one collectionId, and selections on
     * collectionId through the collectionNotes path.
     */
    private static final String COLLECTION_NOTES_INDEX_CREATE =
            "create index notes_collection on " + COLLECTION_NOTES_TABLE +
                    " (" + C_COLLECTION_ID + ");";

    // Columns for user notes
    public static final String GET_IMAGE_DATA_ORDER_BY = " imageSetId, screenId, imageId ASC ";
    /**
     * collectionId has no unique constraint, so a collection can have several user-note rows.
     * clearDownHighlight's inner join then returns that collection once per note.
     */
    public static final String USER_NOTES_TABLE_CREATE =
            "create table " + USER_NOTES_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_COLLECTION_ID + " text, "
                    + C_USER_NOTES + " text );";

    // Columns for collection images
    static final String C_IMAGE = "image";
    /**
     * Image bytes are stored inline as a blob keyed by collectionId. The index below serves
     * lookups by that id.
     */
    private static final String COLLECTION_IMAGE_TABLE_CREATE =
            "create table " + COLLECTION_IMAGE_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_COLLECTION_ID + " text, "
                    + C_IMAGE + " blob)";
    private static final String COLLECTION_IMAGE_INDEX_CREATE =
            "create index cimages_idx on " + COLLECTION_IMAGE_TABLE +
                    " (" + C_COLLECTION_ID + ");";

    // Columns for small images
    static final String C_FILE_ID = "fileId";
    static final String C_IMAGE_ID = "imageId";
    static final String C_IMAGE_TYPE = "imageType";

    /**
     * Filled after creation by the updateSmallImages job, with one row for each collection image
     * it could decode. Selections on screenId and collectionId can use small_image_ind below.
     */
    private static final String SMALL_IMAGE_TABLE_CREATE =
            "create table " + SMALL_IMAGE_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_SCREEN_ID + " text, "
                    + C_COLLECTION_ID + " text, "
                    + C_IMAGE + " blob)";
    private static final String SMALL_IMAGE_INDEX_CREATE =
            "create index small_image_ind on " + SMALL_IMAGE_TABLE +
                    " (" + C_SCREEN_ID + ", " + C_COLLECTION_ID + ");";

    // Columns for artists
    public static final String GET_ARTIST_ORDER_BY = "artistId ASC ";
    public static final String GET_SEARCH_ARTIST_ORDER_BY = "alphaArtistName ASC ";
    /**
     * artistId is text and is the key the collections table joins on. alphaArtistName is the sort
     * key for the searchArtists path.
     */
    private static final String ARTIST_TABLE_CREATE =
            "create table " + ARTIST_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_ARTIST_ID + " text not null, "
                    + C_ALPHA_ARTIST_NAME + " text, "
                    + C_ARTIST_NAME + " text, "
                    + C_DESCRIPTION + " text);";
    private static final String ARTIST_INDEX_CREATE =
            "create index artist_idx on " + ARTIST_TABLE +
                    " (" + C_ARTIST_ID + ");";

    // Columns for screens
    public static final String GET_SCREEN_ORDER_BY = "screenNo ASC ";
    /**
     * Because screenId is UNIQUE, a second insert with an existing screenId fails. db.insert then
     * returns -1, so populateScreens does not count the row and insertScreenRow returns null.
     * Under updateScreen's CONFLICT_IGNORE, the same clash means zero rows change.
     */
    private static final String SCREEN_TABLE_CREATE =
            "create table " + SCREEN_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_SCREEN_NO + " text, "
                    + C_SCREEN_ID + " text, "
                    + C_PARENT_SCREEN_ID + " text, "
                    + C_SCREEN_DESC + " text, "
                    + C_SCREEN_NAME + " text, "
                    + C_XPOINT + " int, "
                    + C_YPOINT + " int, "
                    + C_SCALE + " int, "
                    + C_SETUP_SCALE + " int, "
                    + C_ICON_IND + " int, "
                    + C_ITEM_COUNT + " int, "
                    + "constraint screenIdUnique UNIQUE (" + C_SCREEN_ID + ")) ";

    // Columns for events
    private static final String EVENTS_TABLE_CREATE =
            "create table " + EVENTS_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_EVENT_ID + " text, "
                    + C_EVENT_TITLE + " text, "
                    + C_EVENT_TEXT_TYPE + " text, "
                    + C_EVENT_DESC_1 + " text, "
                    + C_EVENT_DESC_2 + " text, "
                    + C_EVENT_DESC_3 + " text, "
                    + C_EVENT_DESC_4 + " text) ";

    // Columns for event dates
    public static final String GET_EVENT_DATE_ORDER_BY = "eventDate, eventTimeStart ASC ";
    /**
     * eventDate is text. getEventDisplay compares it as a string with today's yyyyMMdd value, so
     * stored dates need that same eight-digit form for the comparison to follow calendar order.
     */
    private static final String EVENT_DATE_TABLE_CREATE =
            "create table " + EVENT_DATE_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_EVENT_ID + " text, "
                    + C_DATE_ID + " text, "
                    + C_EVENT_DATE + " text, "
                    + C_EVENT_TIME_START + " text, "
                    + C_EVENT_TIME_END + " text) ";

    // Columns for tickets
    public static final String GET_TICKET_ORDER_BY = "eventId, orderNo ASC ";
    /**
     * orderNo is text. The ticket sort therefore compares it character by character within each
     * eventId.
     */
    private static final String TICKET_TABLE_CREATE =
            "create table " + TICKET_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_EVENT_ID + " text, "
                    + C_ORDER_NO + " text, "
                    + C_TICKET_DESC + " text, "
                    + C_TICKET_COST + " text);";

    // Columns for images
    private static final String IMAGE_TABLE_CREATE =
            "create table " + IMAGE_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_EVENT_ID + " text, "
                    + C_IMAGE_TYPE + " text, "
                    + C_IMAGE + " blob)";

    // Columns for log
    private static final String GET_LOG_ORDER_BY = C_DATE_CREATED + " DESC, " + C_ID + " DESC ";
    /**
     * The error log is read newest first. dateCreated sorts as text, which follows time order for
     * the yyyy-MM-dd HH:mm form populateTables writes, and _id descending breaks ties between rows
     * logged in the same minute.
     */
    private static final String LOG_TABLE_CREATE =
            "create table " + LOG_TABLE + " ("
                    + C_LOG_ID + " integer primary key autoincrement, "
                    + C_PROCESS + " text, "
                    + C_MESSAGE + " text, "
                    + C_DATE_CREATED + " text );";

    // Columns for params
    public static final String GET_PARAM_ORDER_BY = " parameterId ASC ";
    /**
     * parameterId is not unique. populateTables writes the separator row with id 0 and then one
     * row per parameters entry, so a where clause on parameterId can match more than one row.
     */
    private static final String PARAM_TABLE_CREATE =
            "create table " + PARAM_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_PARAMETER_ID + " integer, "
                    + C_PARAMETER_VALUE + " text, "
                    + C_PARAMETER_DESC + " text );";

    // Columns for imageSet
    static final String C_IMAGE_SET_ID = "imageSetId";
    /**
     * noScreens is declared integer, but populateImageSet passes it as a string. Integer affinity
     * stores it as a number when the text is numeric.
     */
    private static final String IMAGE_SET_TABLE_CREATE =
            "create table " + IMAGE_SET_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_IMAGE_SET_ID + " text, "
                    + C_FILE_ID + " text, "
                    + C_NO_SCREENS + " integer, "
                    + C_SCREEN_TYPE + " integer );";

    // Columns for imageData
    private static final String IMAGE_DATA_TABLE_CREATE =
            "create table " + IMAGE_DATA_TABLE + " ("
                    + C_ID + " integer primary key autoincrement, "
                    + C_IMAGE_SET_ID + " text, "
                    + C_SCREEN_ID + " text, "
                    + C_IMAGE_ID + " text, "
                    + C_XPOINT + " integer, "
                    + C_YPOINT + " integer );";

    // Content Uris
    public static final Uri CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/collections");
    /**
     * Each path used in these URIs has a matching addURI entry below under the same authority.
     * Passing one of them to a ContentResolver therefore reaches the corresponding switch case in
     * this provider.
     */
    public static final Uri COLLECTION_IMAGES = Uri.parse("content://org.veltelix.wallace.DataContentProvider/collectionImages");
    public static final Uri COLLECTION_NOTES = Uri.parse("content://org.veltelix.wallace.DataContentProvider/collectionNotes");
    public static final Uri COLLECTION_IMAGE_DATA = Uri.parse("content://org.veltelix.wallace.DataContentProvider/collectionImageData");
    public static final Uri SEARCH_COLLECTION_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/searchCollections");
    public static final Uri ARTIST_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/artists");
    public static final Uri SEARCH_ARTIST_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/searchArtists");
    public static final Uri SCREEN_CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/screens");
    public static final Uri EVENT_CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/events");
    public static final Uri TICKET_CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/tickets");
    public static final Uri EVENT_CONTENT_DISPLAY = Uri.parse("content://org.veltelix.wallace.DataContentProvider/eventDisplay");
    public static final Uri EVENT_DATES_CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/eventDates");
    public static final Uri IMAGES_CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/images");
    public static final Uri SMALL_IMAGES_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/simages");
    public static final Uri LOG_CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/errorLog");
    public static final Uri PARAM_CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/params");
    public static final Uri ALPHABET_CONTENT_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/alphabet");
    public static final Uri IMAGE_SET_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/imageSet");
    public static final Uri IMAGE_DATA_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/imageData");
    public static final Uri USER_NOTES_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/userNotes");

    // Dynamic Content
    public static final Uri CLEAR_DOWN_URI = Uri.parse("content://org.veltelix.wallace.DataContentProvider/clearDown");


    /**
     * Source rows for getAlphabet. Position i becomes _id i, so "A" is 0 and "Z" is 25.
     */
    private final String[] alphabetChars = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Built once when the class loads. Codes 1 to 21 are distinct, and each maps a path to a case
     * in query, insert, update, delete or getType.
     */
    private static final UriMatcher uriMatcher;
    private static final int COLLECTIONS = 1;
    private static final int SCREENS = 2;
    private static final int ARTISTS = 3;
    private static final int SEARCH_ARTISTS = 4;
    private static final int ERRORLOG = 5;
    private static final int PARAMS = 6;
    private static final int ALPHABET = 7;
    private static final int SEARCH_COLLECTIONS = 8;
    private static final int COLLECTIONNOTES = 9;
    private static final int EVENTS = 10;
    private static final int IMAGES = 11;
    private static final int EVENT_DATES = 12;
    private static final int EVENT_DISPLAY = 13;
    private static final int TICKETS = 14;
    private static final int COLLECTIONIMAGES = 15;
    private static final int SMALL_IMAGES = 16;
    private static final int IMAGE_SET = 17;
    private static final int IMAGE_DATA = 18;
    private static final int USER_NOTES = 19;
    private static final int CLEAR_DOWN = 20;
    private static final int COLLECTIONIMAGEDATA = 21;

    static {
        // With NO_MATCH, match returns -1 for an unknown path, which falls into each switch's
        // empty default. Query and insert then return null and update and delete return 0. Only
        // getType throws.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "collections", COLLECTIONS);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "searchCollections", SEARCH_COLLECTIONS);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "collectionNotes", COLLECTIONNOTES);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "collectionImages", COLLECTIONIMAGES);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "collectionImageData", COLLECTIONIMAGEDATA);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "artists", ARTISTS);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "searchArtists", SEARCH_ARTISTS);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "screens", SCREENS);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "events", EVENTS);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "eventDates", EVENT_DATES);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "eventDisplay", EVENT_DISPLAY);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "tickets", TICKETS);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "images", IMAGES);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "simages", SMALL_IMAGES);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "errorLog", ERRORLOG);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "params", PARAMS);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "alphabet", ALPHABET);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "imageSet", IMAGE_SET);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "imageData", IMAGE_DATA);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "userNotes", USER_NOTES);
        uriMatcher.addURI("org.veltelix.wallace.DataContentProvider", "clearDown", CLEAR_DOWN);
    }

    private static final String[] PARAM_PROJECTION = new String[]{
            C_PARAMETER_VALUE,
            C_PARAMETER_DESC};

    private final String[] okFileExtensions = {"jpg", "png"};

    // Helper class to create database
    public class DbHelper extends SQLiteOpenHelper {
        /**
         * Kept so that onCreate can pass a Context to populateTables for reading the seed string
         * arrays. The SQLiteOpenHelper callbacks receive only the database.
         */
        Context mContext;

        /**
         * Passes a null cursor factory, so the default cursor type is used. The database file is
         * not opened here; that happens on the first get-database call.
         */
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        /**
         * Runs once, when the database has no schema yet, inside the transaction SQLiteOpenHelper
         * opens for it. Each table is created before its indexes, and every table exists before
         * populateTables writes into them through the same db handle.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // An android.database.SQLException from any step is printed and stops the steps after
            // it. Other runtime exceptions are not caught here and leave onCreate, such as a
            // NumberFormatException or StringIndexOutOfBoundsException from a malformed resource
            // line.
            try {
                db.execSQL(COLLECTION_TABLE_CREATE);
                db.execSQL(COLLECTION_INDEX_1_CREATE);
                db.execSQL(COLLECTION_INDEX_2_CREATE);
                db.execSQL(COLLECTION_INDEX_3_CREATE);
                db.execSQL(COLLECTION_NOTES_TABLE_CREATE);
                db.execSQL(COLLECTION_NOTES_INDEX_CREATE);
                db.execSQL(COLLECTION_IMAGE_TABLE_CREATE);
                db.execSQL(COLLECTION_IMAGE_INDEX_CREATE);
                db.execSQL(ARTIST_TABLE_CREATE);
                db.execSQL(ARTIST_INDEX_CREATE);
                db.execSQL(SCREEN_TABLE_CREATE);
                db.execSQL(EVENTS_TABLE_CREATE);
                db.execSQL(EVENT_DATE_TABLE_CREATE);
                db.execSQL(TICKET_TABLE_CREATE);
                db.execSQL(IMAGE_TABLE_CREATE);
                db.execSQL(SMALL_IMAGE_TABLE_CREATE);
                db.execSQL(SMALL_IMAGE_INDEX_CREATE);
                db.execSQL(LOG_TABLE_CREATE);
                db.execSQL(PARAM_TABLE_CREATE);
                db.execSQL(IMAGE_SET_TABLE_CREATE);
                db.execSQL(IMAGE_DATA_TABLE_CREATE);
                db.execSQL(USER_NOTES_TABLE_CREATE);

                // Runs before the job is submitted, so the collections and screens rows the job
                // reads through COLLECTION_IMAGE_DATA are written in this same creation pass.
                populateTables(db, mContext);

                // Build the small images in the background
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // The job writes through the content resolver held by MyImageMap, not through
                // the db passed in here, so its reads and inserts come back into this provider
                // on another thread. They wait until this open of the database has finished, so
                // onCreate does not wait for the job.
                executor.submit(new updateSmallImages());
                // shutdown lets the single worker thread end once the one submitted job completes.
                // It does not cancel or interrupt that job.
                executor.shutdown();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Called when the stored version is lower than DATABASE_VERSION. Every table is dropped
         * regardless of oldVersion, so rows added at runtime are discarded, including user notes,
         * events, tickets and log entries. SQLite drops indexes along with their tables, so the
         * index statements in onCreate do not clash.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion, int newVersion) {


            db.execSQL("DROP TABLE IF EXISTS " + COLLECTION_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + COLLECTION_NOTES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + COLLECTION_IMAGE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ARTIST_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SCREEN_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_DATE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TICKET_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SMALL_IMAGE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PARAM_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + IMAGE_SET_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + IMAGE_DATA_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + USER_NOTES_TABLE);

            // Recreates the schema and reseeds from resources. This also submits a fresh
            // small-image job for the new, empty simages table.
            onCreate(db);
        }
    }

    /**
     * Returning true reports a successful start. The database is not touched until the first
     * request reaches a helper that calls getReadableDatabase or getWritableDatabase.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * Seeds the tables from string-array resources in a fixed order, then logs the counts. Every
     * parser splits on "|" and takes everything after its last expected separator as the final
     * field. updateNotes runs after populateNotes because it only updates existing notes rows;
     * lines with no matching notes row change nothing.
     */
    void populateTables(SQLiteDatabase db, Context context) {

        // Populate Parameters
        int screensWritten = 0;
        // Each counter rises only when db.insert returns a row id of 0 or more. userNotesWritten
        // counts rows inserted into the collection notes table.
        int paramsWritten = 0;
        int collectionsWritten = 0;
        int artistsWritten = 0;
        int userNotesWritten = 0;
        // The separator row is written first, with parameter id P_SEPARATOR (0), value "|" and
        // description "Separator". It counts toward paramsWritten like the resource rows.
        ContentValues initialValues = new ContentValues();
        initialValues.put(C_PARAMETER_ID, P_SEPARATOR);
        initialValues.put(C_PARAMETER_VALUE, "|");
        initialValues.put(C_PARAMETER_DESC, "Separator");
        long rowId = db.insert(PARAM_TABLE, null, initialValues);
        if (rowId > -1) {
            paramsWritten++;
        }
        initialValues.clear();
        // Each entry has the form "id|value|description" and is parsed by populateParameters. A
        // failed insert returns -1 and is simply not counted.
        String[] listOfParameterStrings = context.getResources().getStringArray(R.array.parameters);
        for (int i = 0; i < listOfParameterStrings.length; i++) {

            rowId = populateParameters(db,
                    listOfParameterStrings[i],
                    "|");
            if (rowId > -1) {
                paramsWritten++;
            }
        }

        // Populate Image Set
        String[] listOfImageSet = context.getResources().getStringArray(R.array.imageset);
        // Image set and image data inserts are not counted, so they do not appear in the summary
        // log message.
        for (int i = 0; i < listOfImageSet.length; i++) {
            rowId = populateImageSet(db,
                    listOfImageSet[i],
                    "|");
        }

        // Populate Image Data
        String[] listOfImageData = context.getResources().getStringArray(R.array.imagedata);
        for (int i = 0; i < listOfImageData.length; i++) {
            rowId = populateImageData(db,
                    listOfImageData[i],
                    "|");
        }

        // Retrieve display density
        float density = context.getResources().getDisplayMetrics().density;

        // Populate Screens
        String[] listOfScreenStrings = context.getResources().getStringArray(R.array.screens);
        // The density is read once before the loop, so every seeded screen gets the same
        // setupScale value.
        for (int i = 0; i < listOfScreenStrings.length; i++) {

            rowId = populateScreens(db,
                    listOfScreenStrings[i],
                    "|",
                    density);
            if (rowId > -1) {
                screensWritten++;
            }
        }

        // Populate Artists
        String[] listOfArtistStrings = context.getResources().getStringArray(R.array.artists);
        // Each entry is "artistId|alphaName|name|description". Successful inserts add to
        // artistsWritten.
        for (int i = 0; i < listOfArtistStrings.length; i++) {

            rowId = populateArtist(db,
                    listOfArtistStrings[i],
                    "|");
            if (rowId > -1) {
                artistsWritten++;
            }
        }

        // Populate Collections
        String[] listOfItemStrings = context.getResources().getStringArray(R.array.items);
        // Each entry has eleven fields, parsed by populateCollection. Successful inserts add to
        // collectionsWritten.
        for (int i = 0; i < listOfItemStrings.length; i++) {

            rowId = populateCollection(db,
                    listOfItemStrings[i],
                    "|");
            if (rowId > -1) {
                collectionsWritten++;
            }
        }

        // Populate Collection Notes
        String[] listOfNoteStrings = context.getResources().getStringArray(R.array.notes);
        // Each entry is "collectionId|pageNo|pageType|description". One collection may have
        // several page rows.
        for (int i = 0; i < listOfNoteStrings.length; i++) {

            rowId = populateNotes(db,
                    listOfNoteStrings[i],
                    "|");
            if (rowId > -1) {
                userNotesWritten++;
            }
        }

        // Update the notes with additional information
        String[] listOfAdditionalStrings = context.getResources().getStringArray(R.array.artDetails);
        // Each entry updates every notes row of its collectionId. The returned count is not used
        // in the log message.
        for (int i = 0; i < listOfAdditionalStrings.length; i++) {

            rowId = updateNotes(db,
                    listOfAdditionalStrings[i],
                    "|");
        }

        // The message10 format receives five counts in this order: screens, params, collections,
        // artists, notes. Its placeholders must match that order and number, or String.format
        // misplaces or rejects them.
        String logEntry = String.format(context.getResources().getString(R.string.message10),
                screensWritten, paramsWritten, collectionsWritten, artistsWritten, userNotesWritten);
        final Calendar c = Calendar.getInstance();
        // Uses the default locale. The yyyy-MM-dd HH:mm text is what the error log's descending
        // sort relies on to put newer rows first.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());

        ContentValues row = new ContentValues();
        row.put(C_PROCESS, "DataContentProvider");
        row.put(C_MESSAGE, logEntry);
        row.put(C_DATE_CREATED, formattedDate);
        // Writes through the db passed in. Calling dbHelper.getWritableDatabase from inside
        // DbHelper.onCreate would fail as a recursive open, so insertLogRow cannot be used at this
        // point.
        rowId = db.insert(LOG_TABLE, null, row);

    }

    /**
     * Parses "id|value|description". For "3|abc|Some text" it stores id 3, value "abc" and
     * description "Some text". A non-numeric id throws NumberFormatException. A line with fewer
     * than two separators throws StringIndexOutOfBoundsException, because indexOf returns -1 and
     * substring rejects it.
     */
    private long populateParameters(SQLiteDatabase db, String rowData, String separatorCode) {
        int commaPos = rowData.indexOf(separatorCode);
        String parameterId = rowData.substring(0, commaPos);
        String parameterValue = rowData.substring(commaPos + 1, rowData.indexOf(separatorCode, commaPos + 1));


        // Everything after the second separator, so "3|a|b|c" gives the description "b|c".
        String parameterDesc = (rowData.substring(rowData.indexOf(separatorCode, commaPos + 1) + 1));
        ContentValues initialValues = new ContentValues();
        initialValues.put(C_PARAMETER_ID, Integer.parseInt(parameterId));
        initialValues.put(C_PARAMETER_VALUE, parameterValue);
        initialValues.put(C_PARAMETER_DESC, parameterDesc);
        long rowId = db.insert(PARAM_TABLE, null, initialValues);


        initialValues.clear();
        return rowId;
    }

    /**
     * Parses "imageSetId|fileId|noScreens|screenType". Only screenType is converted to int. It
     * takes the rest of the line, so it must be a plain integer with no further separator, or
     * parseInt throws.
     */
    private long populateImageSet(SQLiteDatabase db, String rowData, String separatorCode) {
        int commaPos = rowData.indexOf(separatorCode);
        String imageSetId = rowData.substring(0, commaPos);
        commaPos = commaPos + 1;
        int commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String fileId = rowData.substring(commaPos, commaPos1);
        commaPos = commaPos1 + 1;
        commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String noScreens = rowData.substring(commaPos, commaPos1);
        int screensType = Integer.parseInt(rowData.substring(commaPos1 + 1));

        ContentValues initialValues = new ContentValues();
        initialValues.put(C_IMAGE_SET_ID, imageSetId);
        initialValues.put(C_FILE_ID, fileId);
        initialValues.put(C_NO_SCREENS, noScreens);
        initialValues.put(C_SCREEN_TYPE, screensType);
        return db.insert(IMAGE_SET_TABLE, null, initialValues);
    }

    /**
     * Parses five fields: "imageSetId|screenId|imageId|x|y". commaPos1 holds the start of the next
     * field and commaPos the separator that ends it. For "S|2|I|15|40", x is 15 and y is 40. Both
     * go through Integer.parseInt.
     */
    private long populateImageData(SQLiteDatabase db, String rowData, String separatorCode) {
        int commaPos = rowData.indexOf(separatorCode);
        String imageSetId = rowData.substring(0, commaPos);
        int commaPos1 = commaPos + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String screenId = rowData.substring(commaPos1, commaPos);
        commaPos1 = commaPos + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String imageId = rowData.substring(commaPos1, commaPos);
        commaPos1 = commaPos + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        int xPoint = Integer.parseInt(rowData.substring(commaPos1, commaPos));
        commaPos1 = commaPos + 1;

        int yPoint = Integer.parseInt(rowData.substring(commaPos1));

        ContentValues initialValues = new ContentValues();
        initialValues.put(C_IMAGE_SET_ID, imageSetId);
        initialValues.put(C_SCREEN_ID, screenId);
        initialValues.put(C_IMAGE_ID, imageId);
        initialValues.put(C_XPOINT, xPoint);
        initialValues.put(C_YPOINT, yPoint);
        return db.insert(IMAGE_DATA_TABLE, null, initialValues);
    }


    /**
     * Parses seven fields: "screenNo|iconInd|screenId|parentScreenId|description|name|itemCount".
     * screenNo and itemCount are parsed as integers. The two position variables leapfrog: each
     * holds either the start of the field being read or the separator that ends it.
     */
    private long populateScreens(SQLiteDatabase db, String rowData, String separatorCode, float screenDensity) {
        int commaPos = rowData.indexOf(separatorCode);
        int screenNo = Integer.parseInt(rowData.substring(0, commaPos));
        commaPos = commaPos + 1;

        int commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String iconInd = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String screenId = rowData.substring(commaPos1, commaPos);
        commaPos = commaPos + 1;

        commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String screenParent = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String screenDescription = rowData.substring(commaPos1, commaPos);
        commaPos = commaPos + 1;

        commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String screenName = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;

        // itemCount takes the rest of the line, so any trailing text after the last separator must
        // be a plain integer.
        int itemCount = Integer.parseInt(rowData.substring(commaPos1));

        // Chooses setupScale from the display density. Below 2 gives 10, from 2 up to but not
        // including 4 gives 20, and 4 or more gives 30. So density 1.5 gives 10, 3.0 gives 20 and
        // 4.0 gives 30.
        int setupScale;
        if ((screenDensity >= HDPI_DENSITY) && (screenDensity < XXXHDPI_DENSITY)) {
            setupScale = 20;
        } else {
            if (screenDensity >= XXXHDPI_DENSITY) {
                setupScale = 30;
            } else {
                setupScale = 10;
            }
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put(C_SCREEN_NO, screenNo);
        initialValues.put(C_ICON_IND, iconInd);
        initialValues.put(C_SCREEN_ID, screenId);
        initialValues.put(C_PARENT_SCREEN_ID, screenParent);
        initialValues.put(C_SCREEN_DESC, screenDescription);
        initialValues.put(C_SCREEN_NAME, screenName);
        initialValues.put(C_ITEM_COUNT, itemCount);
        // Every seeded screen starts at offset 0,0 with scale 100. Only setupScale depends on the
        // device.
        initialValues.put(C_XPOINT, 0);
        initialValues.put(C_YPOINT, 0);
        initialValues.put(C_SCALE, 100);
        initialValues.put(C_SETUP_SCALE, setupScale);

        return db.insert(SCREEN_TABLE, null, initialValues);
    }

    /**
     * Parses "artistId|alphaArtistName|artistName|description". For "A1|Smith, J|J Smith|Painter"
     * the description is "Painter". The description takes the rest of the line, so it may itself
     * contain "|".
     */
    private long populateArtist(SQLiteDatabase db, String rowData, String separatorCode) {
        int commaPos = rowData.indexOf(separatorCode);
        String artistId = rowData.substring(0, commaPos);

        commaPos = commaPos + 1;
        int commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String alphaArtistName = rowData.substring(commaPos, commaPos1);

        commaPos1 = commaPos1 + 1;
        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String artistName = rowData.substring(commaPos1, commaPos);

        commaPos = commaPos + 1;
        String artistDescription = (rowData.substring(commaPos));

        ContentValues initialValues = new ContentValues();
        initialValues.put(C_ARTIST_ID, artistId);
        initialValues.put(C_ALPHA_ARTIST_NAME, alphaArtistName);
        initialValues.put(C_ARTIST_NAME, artistName);
        initialValues.put(C_DESCRIPTION, artistDescription);

        return db.insert(ARTIST_TABLE, null, initialValues);
    }

    /**
     * Parses eleven fields in this order: screenId, iconInd, collectionId, collectionType,
     * collectionName, artistId, nameSubset, xPoint, yPoint, radius, largeImageScale. Only
     * collectionType goes through Integer.parseInt here. The rest are stored as strings and left
     * to the column affinities.
     */
    private long populateCollection(SQLiteDatabase db, String rowData, String separatorCode) {
        int commaPos = rowData.indexOf(separatorCode);
        String screenId = rowData.substring(0, commaPos);
        commaPos = commaPos + 1;

        int commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String iconInd = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String collectionId = rowData.substring(commaPos1, commaPos);
        commaPos = commaPos + 1;

        commaPos1 = rowData.indexOf(separatorCode, commaPos);
        int collectionType = Integer.parseInt(rowData.substring(commaPos, commaPos1));
        commaPos1 = commaPos1 + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String collectionName = rowData.substring(commaPos1, commaPos);
        commaPos = commaPos + 1;

        commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String artistId = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String nameSubset = rowData.substring(commaPos1, commaPos);
        commaPos = commaPos + 1;

        commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String xPoint = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String yPoint = rowData.substring(commaPos1, commaPos);
        commaPos = commaPos + 1;

        commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String radius = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;


        // largeImageScale is everything after the tenth separator.
        String largeImageScale = (rowData.substring(commaPos1));

        ContentValues initialValues = new ContentValues();
        initialValues.put(C_SCREEN_ID, screenId);
        initialValues.put(C_ICON_IND, iconInd);
        initialValues.put(C_COLLECTION_ID, collectionId);
        initialValues.put(C_COLLECTION_TYPE, collectionType);
        initialValues.put(C_COLLECTION_NAME, collectionName);
        initialValues.put(C_ARTIST_ID, artistId);
        initialValues.put(C_NAME_SUBSET, nameSubset);
        initialValues.put(C_XPOINT, xPoint);
        initialValues.put(C_YPOINT, yPoint);
        initialValues.put(C_RADIUS, radius);
        // The display flags start at zero, as do the large-image offsets. clearDownHighlight later
        // resets highlight to 0 where it was set to 1.
        initialValues.put(C_IMAGE_IND, 0);
        initialValues.put(C_DISPLAY_NAME, 0);
        initialValues.put(C_SEARCH_ITEM, 0);
        initialValues.put(C_HIGHLIGHT, 0);
        initialValues.put(C_DISPLAY_SOURCE, 0);
        initialValues.put(C_LARGE_IMAGE_SCALE, largeImageScale);
        initialValues.put(C_LARGE_IMAGE_XPOINT, 0);
        initialValues.put(C_LARGE_IMAGE_YPOINT, 0);

        return db.insert(COLLECTION_TABLE, null, initialValues);
    }

    /**
     * Parses "collectionId|pageNo|pageType|description", with pageNo and pageType as integers. The
     * description takes the rest of the line, so it may contain "|".
     */
    private long populateNotes(SQLiteDatabase db, String rowData, String separatorCode) {
        int commaPos = rowData.indexOf(separatorCode);
        String collectionId = rowData.substring(0, commaPos);
        commaPos = commaPos + 1;

        int commaPos1 = rowData.indexOf(separatorCode, commaPos);
        int pageNo = Integer.parseInt(rowData.substring(commaPos, commaPos1));
        commaPos1 = commaPos1 + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        int pageType = Integer.parseInt(rowData.substring(commaPos1, commaPos));

        commaPos = commaPos + 1;
        String description = (rowData.substring(commaPos));

        ContentValues initialValues = new ContentValues();
        initialValues.put(C_COLLECTION_ID, collectionId);
        initialValues.put(C_PAGE_NO, pageNo);
        initialValues.put(C_PAGE_TYPE, pageType);
        initialValues.put(C_DESCRIPTION, description);

        return db.insert(COLLECTION_NOTES_TABLE, null, initialValues);
    }

    /**
     * Parses "collectionId|location|objectDate|objectType|objectMedium|objectSize" and writes the
     * last five fields onto existing notes rows. If no notes row has that collectionId, nothing
     * changes and 0 is returned; no row is inserted.
     */
    private long updateNotes(SQLiteDatabase db, String rowData, String separatorCode) {
        int commaPos = rowData.indexOf(separatorCode);
        String collectionId = rowData.substring(0, commaPos);
        commaPos = commaPos + 1;
        int commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String location = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String objectDate = rowData.substring(commaPos1, commaPos);
        commaPos1 = commaPos + 1;

        commaPos = rowData.indexOf(separatorCode, commaPos1);
        String objectType = rowData.substring(commaPos1, commaPos);
        commaPos = commaPos + 1;

        commaPos1 = rowData.indexOf(separatorCode, commaPos);
        String objectMedium = rowData.substring(commaPos, commaPos1);
        commaPos1 = commaPos1 + 1;

        String objectSize = (rowData.substring(commaPos1));

        ContentValues initialValues = new ContentValues();
        initialValues.put(C_LOCATION, location);
        initialValues.put(C_OBJECT_DATE, objectDate);
        initialValues.put(C_OBJECT_TYPE, objectType);
        initialValues.put(C_OBJECT_MEDIUM, objectMedium);
        initialValues.put(C_OBJECT_SIZE, objectSize);

        String where = C_COLLECTION_ID + " = ? ";
        String[] whereArgs = new String[]{collectionId};

        // The where clause matches every page of the collection, so all of its notes rows get the
        // same details. The int count is widened to long.
        return db.update(COLLECTION_NOTES_TABLE, initialValues, where, whereArgs);
    }

    /**
     * Dispatches on the matched path. Some helpers use the caller's sortOrder and others fix their
     * own order. A few also register the cursor for change notification on the request URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {


        // Stays null for any URI no case handles, including clearDown, which only update serves.
        Cursor ret = null;
        switch (uriMatcher.match(uri)) {

            case COLLECTIONS:
                // Get collection records for screen
                ret = getCollections(projection, selection, selectionArgs, sortOrder);
                break;
            case SCREENS:
                // Get screen details
                ret = getScreens(uri, projection, selection, selectionArgs);
                break;
            case ARTISTS:
                // Get artist details
                ret = getArtists(uri, projection, selection, selectionArgs);
                break;
            case SEARCH_ARTISTS:
                // Get artist details for search
                ret = getSearchArtists(uri, projection, selection, selectionArgs);
                break;
            case SEARCH_COLLECTIONS:
                // Get collection details for search
                ret = getSearchCollections(projection, selection, selectionArgs, sortOrder);
                break;
            case COLLECTIONNOTES:
                ret = getCollectionNotes(projection, selection, selectionArgs, sortOrder);
                break;
            case COLLECTIONIMAGES:
                // Get collectionImage data
                ret = getCollectionImages(projection, selection, selectionArgs, sortOrder);
                break;
            case COLLECTIONIMAGEDATA:
                // Get collectionImage data
                ret = getCollectionImageData(projection, selection, selectionArgs, sortOrder);
                break;
            case USER_NOTES:
                // Get user note data
                ret = getUserNotes(projection, selection, selectionArgs);
                break;
            case SMALL_IMAGES:
                // Get small image data
                ret = getSmallImages(projection, selection, selectionArgs);
                break;
            case ERRORLOG:
                // Get error log entries
                ret = getErrorLog(uri, projection, selection, selectionArgs);
                break;
            case EVENTS:
                // Get events
                ret = getEvents(uri, projection, selection, selectionArgs);
                break;
            case EVENT_DATES:
                ret = getEventDates(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case EVENT_DISPLAY:
                // Get events for display
                ret = getEventDisplay(uri, projection, selection, selectionArgs);
                break;
            case TICKETS:
                // Get tickets
                ret = getTickets(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case IMAGES:
                // Get image data
                ret = getImages(projection, selection, selectionArgs);
                break;
            case PARAMS:
                ret = getParams(projection, selection, selectionArgs);
                break;
            case ALPHABET:
                ret = getAlphabet();
                break;
            case IMAGE_SET:
                ret = getImageSet(projection, selection, selectionArgs);
                break;
            case IMAGE_DATA:
                ret = getImageData(projection, selection, selectionArgs);
                break;

            default:
        }
        return ret;
    }

    /**
     * Returns every collection on one screen together with its artist name. selectionArgs must
     * hold exactly one value, the screenId bound to the single placeholder. The left outer join
     * keeps collections whose artistId has no artist row; their artistName is null.
     */
    public Cursor getCollections(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String rawQuery = "Select "
                + "c." + C_COLLECTION_ID + ", "
                + "c." + C_COLLECTION_TYPE + ", "
                + " c." + C_COLLECTION_NAME + ", "
                + "c." + C_ARTIST_ID + ", "
                + "c." + C_XPOINT + ", "
                + "c." + C_YPOINT + ", "
                + "c." + C_RADIUS + ", "
                + "c." + C_IMAGE_IND + ", "
                + "c." + C_DISPLAY_NAME + ", "
                + "a." + C_ARTIST_NAME + ", "
                + " c." + C_NAME_SUBSET + ", "
                + "c." + C_SEARCH_ITEM + ", "
                + "c." + C_ICON_IND + ", "
                + "c." + C_HIGHLIGHT + ", "
                + "c." + C_DISPLAY_SOURCE + ", "
                + "c." + C_LARGE_IMAGE_SCALE + ", "
                + "c." + C_LARGE_IMAGE_XPOINT + ", "
                + "c." + C_LARGE_IMAGE_YPOINT
                + " from collections c "
                + " left outer join artists a on a." + C_ARTIST_ID + " = c." + C_ARTIST_ID
                + "   where c." + C_SCREEN_ID + " = ? ";

        final Cursor mirrorCursor = db.rawQuery(
                rawQuery,
                selectionArgs);

        // Nineteen column names: the counter _id first, then the eighteen selected columns in
        // select order. Index n of the raw cursor therefore lands in column n+1 of the copy.
        final String[] mirroredColumns = {C_ID,
                C_COLLECTION_ID,
                C_COLLECTION_TYPE,
                C_COLLECTION_NAME,
                C_ARTIST_ID,
                C_XPOINT,
                C_YPOINT,
                C_RADIUS,
                C_IMAGE_IND,
                C_DISPLAY_NAME,
                C_ARTIST_NAME,
                C_NAME_SUBSET,
                C_SEARCH_ITEM,
                C_ICON_IND,
                C_HIGHLIGHT,
                C_DISPLAY_SOURCE,
                C_LARGE_IMAGE_SCALE,
                C_LARGE_IMAGE_XPOINT,
                C_LARGE_IMAGE_YPOINT};

        final MatrixCursor matrixCursor =
                new MatrixCursor(mirroredColumns);


        // Copy each row, adding a pseudo id
        int idValue = 0;
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty MatrixCursor is returned.
        mirrorCursor.moveToFirst();
        while (!mirrorCursor.isAfterLast()) {
            // Values are copied as strings, and a null from the join stays null. The _id counter
            // restarts at 0 for each query, so it numbers rows within this result only and is not
            // the table's _id. Three rows get ids 0, 1 and 2, which gives list adapters the _id
            // column they require.
            String[] itemToAdd = {
                    Integer.toString(idValue),
                    mirrorCursor.getString(0),
                    mirrorCursor.getString(1),
                    mirrorCursor.getString(2),
                    mirrorCursor.getString(3),
                    mirrorCursor.getString(4),
                    mirrorCursor.getString(5),
                    mirrorCursor.getString(6),
                    mirrorCursor.getString(7),
                    mirrorCursor.getString(8),
                    mirrorCursor.getString(9),
                    mirrorCursor.getString(10),
                    mirrorCursor.getString(11),
                    mirrorCursor.getString(12),
                    mirrorCursor.getString(13),
                    mirrorCursor.getString(14),
                    mirrorCursor.getString(15),
                    mirrorCursor.getString(16),
                    mirrorCursor.getString(17),
            };
            matrixCursor.addRow(itemToAdd);
            idValue++;
            mirrorCursor.moveToNext();
        }
        // The source cursor is closed here because only the MatrixCursor copy leaves the method.
        // The caller owns and must close the copy.
        mirrorCursor.close();

        return matrixCursor;
    }

    /**
     * Passes the caller's projection, selection, arguments and sort straight to the collections
     * table. There is no artist join and no notification URI.
     */
    public Cursor getSearchCollections(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(COLLECTION_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

    }

    /**
     * Serves the collectionNotes path with the caller's sort, for example
     * GET_COLLECTION_NOTES_ORDER_BY to get pages in order per collection.
     */
    public Cursor getCollectionNotes(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(COLLECTION_NOTES_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * No ORDER BY is applied, so rows come back in whatever order SQLite chooses.
     */
    public Cursor getCollectionImages(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(COLLECTION_IMAGE_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Lists collections that have an icon (iconInd above 0) on screens whose own iconInd is 1,
     * ordered by screenId as text. The inner join drops collections whose screenId has no screens
     * row. The updateSmallImages job reads this result through COLLECTION_IMAGE_DATA.
     */
    public Cursor getCollectionImageData(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String rawQuery = "Select "
                + "c." + C_COLLECTION_ID + ", "
                + "c." + C_SCREEN_ID + ", "
                + "c." + C_ICON_IND
                + " from collections c "

                + " inner join screens a on a." + C_SCREEN_ID + " = c." + C_SCREEN_ID
                + " where a." + C_ICON_IND + " = 1 "
                + " and c." + C_ICON_IND + " > 0 "
                + "order by c." + C_SCREEN_ID + " ";


        // The query has no placeholders, so no arguments are bound.
        final Cursor mirrorCursor = db.rawQuery(
                rawQuery,
                null);

        // The counter _id, then collectionId, screenId and iconInd, in the order the select lists
        // them.
        final String[] mirroredColumns = {C_ID,
                C_COLLECTION_ID,
                C_SCREEN_ID,
                C_ICON_IND};

        final MatrixCursor matrixCursor =
                new MatrixCursor(mirroredColumns);


        // Copy each row, adding a pseudo id
        int idValue = 0;
        mirrorCursor.moveToFirst();
        while (!mirrorCursor.isAfterLast()) {
            String[] itemToAdd = {
                    Integer.toString(idValue),
                    mirrorCursor.getString(0),
                    mirrorCursor.getString(1),
                    mirrorCursor.getString(2)};
            matrixCursor.addRow(itemToAdd);
            idValue++;
            mirrorCursor.moveToNext();
        }
        mirrorCursor.close();

        return matrixCursor;
    }


    /**
     * Orders by artistId, a text column, so ids compare character by character: "10" sorts before
     * "9". The cursor is tied to the request URI, so a later notifyChange on that URI reaches it.
     */
    public Cursor getArtists(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ARTIST_TABLE);
        String sortOrder = GET_ARTIST_ORDER_BY;
        Cursor c = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        // Make sure that potential listeners are getting notified
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Same as getArtists except the order is alphaArtistName ascending, which suits an
     * alphabetical search list.
     */
    public Cursor getSearchArtists(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ARTIST_TABLE);
        String sortOrder = GET_SEARCH_ARTIST_ORDER_BY;
        Cursor c = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        // Make sure that potential listeners are getting notified
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Always orders by screenNo. The cursor is registered on the request URI, which
     * insertScreenRow, updateScreen and deleteScreen notify.
     */
    public Cursor getScreens(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(SCREEN_TABLE);
        String sortOrder = GET_SCREEN_ORDER_BY;
        Cursor c = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        // Make sure that potential listeners are getting notified
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * No ORDER BY is applied, so rows come back in SQLite's own order.
     */
    public Cursor getEvents(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(EVENTS_TABLE);
        Cursor c = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null);
        // Make sure that potential listeners are getting notified
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Uses the caller's sortOrder, for example GET_EVENT_DATE_ORDER_BY to list by date and then
     * start time. A null sortOrder leaves the order to SQLite.
     */
    public Cursor getEventDates(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(EVENT_DATE_TABLE);
        Cursor c = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        // Make sure that potential listeners are getting notified
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }


    /**
     * Lists each event that has at least one date today or later, once, with its earliest such
     * date. The inner select keeps only dates not before today, and the inner join drops events
     * that have none. MIN picks the first remaining date per group, and that date also sets the
     * row order. The single placeholder is bound to today's date, built here.
     */
    public Cursor getEventDisplay(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // Get todays date as string
        Date today = Calendar.getInstance().getTime();
        // Locale.ROOT keeps the digits ASCII. The eight-character yyyyMMdd text then compares
        // correctly as a string against stored dates in the same form.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        String todayDate = formatter.format(today.getTime());
        String[] whereArgs = new String[]{todayDate};

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String rawQuery = "Select "
                + "e." + C_EVENT_ID + ", "
                + "e." + C_EVENT_TITLE + ", "
                + "e." + C_EVENT_TEXT_TYPE + ", "
                + "MIN(ed." + C_EVENT_DATE + ") as newEventDate "
                + "from " + EVENTS_TABLE + " e "
                + " inner join (select " + C_EVENT_ID + ", " + C_EVENT_DATE + " from "
                + EVENT_DATE_TABLE + " where " + C_EVENT_DATE + " >= ? ) ed "
                + " on e." + C_EVENT_ID + " = ed." + C_EVENT_ID
                + " group by e." + C_EVENT_ID + ", e." + C_EVENT_TITLE + ", e." + C_EVENT_TEXT_TYPE
                + " order by newEventDate";
        final Cursor mirrorCursor = db.rawQuery(rawQuery, whereArgs);

        // The fifth column is named eventDate but holds the newEventDate minimum produced by the
        // query.
        String[] mirroredColumns = {C_ID,
                C_EVENT_ID,
                C_EVENT_TITLE,
                C_EVENT_TEXT_TYPE,
                C_EVENT_DATE};


        // Copy each row, adding a pseudo id
        final MatrixCursor matrixCursor =
                new MatrixCursor(mirroredColumns);

        int idValue = 0;
        mirrorCursor.moveToFirst();
        while (!mirrorCursor.isAfterLast()) {
            String[] itemToAdd = {
                    Integer.toString(idValue),
                    mirrorCursor.getString(0),
                    mirrorCursor.getString(1),
                    mirrorCursor.getString(2),
                    mirrorCursor.getString(3)};
            matrixCursor.addRow(itemToAdd);
            idValue++;
            mirrorCursor.moveToNext();
        }
        mirrorCursor.close();
        return matrixCursor;

    }

    /**
     * Uses the caller's sortOrder, for example GET_TICKET_ORDER_BY to group tickets by event and
     * list them by orderNo.
     */
    public Cursor getTickets(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TICKET_TABLE);
        Cursor c = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        // Make sure that potential listeners are getting notified
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Returns image blobs as stored, with no sort. Large blobs may not fit a cursor window, so
     * callers should select narrowly.
     */
    public Cursor getImages(String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(IMAGE_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Rows here are written by the updateSmallImages job. A selection on screenId and collectionId
     * can use small_image_ind.
     */
    public Cursor getSmallImages(String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(SMALL_IMAGE_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * The order is fixed to GET_LOG_ORDER_BY, so the newest entries come first. The cursor listens
     * on the request URI, which insertLogRow and deleteLog notify.
     */
    public Cursor getErrorLog(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(LOG_TABLE);
        String sortOrder = GET_LOG_ORDER_BY;
        Cursor c = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        // Make sure that potential listeners are getting notified
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * No sort is applied. A where clause on parameterId may return several rows because that
     * column is not unique.
     */
    public Cursor getParams(String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PARAM_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Builds the 26 letter rows in memory without touching the database. Repeated calls give the
     * same ids 0 to 25 and letters "A" to "Z".
     */
    public Cursor getAlphabet() {
        final String[] mirroredColumns = {C_ID,
                C_ALPHABET_NAME
        };

        final MatrixCursor matrixCursor = new MatrixCursor(mirroredColumns);
        int idValue = 0;
        boolean moreAlphabet = true;
        // idValue is checked after each row is added, so the loop stops right after "Z" at index
        // 25 and never reads past the array.
        while (moreAlphabet) {
            String[] itemToAdd = {Integer.toString(idValue), alphabetChars[(idValue)]};
            matrixCursor.addRow(itemToAdd);
            idValue++;

            if (idValue >= alphabetChars.length) {
                moreAlphabet = false;
            }
        }
        return matrixCursor;
    }

    /**
     * Reads the seeded image sets with the caller's selection and no sort.
     */
    public Cursor getImageSet(String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(IMAGE_SET_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Reads seeded image data rows. GET_IMAGE_DATA_ORDER_BY is not applied here, so no particular
     * order is guaranteed.
     */
    public Cursor getImageData(String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(IMAGE_DATA_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Returns user notes with no sort. A collection may appear in several rows.
     */
    public Cursor getUserNotes(String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(USER_NOTES_TABLE);
        return qb.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Ten paths support delete. Any other path, such as artists or simages, returns 0 without
     * touching the database.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        switch (uriMatcher.match(uri)) {
            case COLLECTIONS:
                // Delete collection record
                rowsDeleted = deleteCollection(uri, selection, selectionArgs);
                break;
            case COLLECTIONNOTES:
                // Delete collection notes
                rowsDeleted = deleteCollectionNotes(uri, selection, selectionArgs);
                break;
            case SCREENS:
                // Delete screen record
                rowsDeleted = deleteScreen(uri, selection, selectionArgs);
                break;
            case ERRORLOG:
                // Delete all entries in error log table
                rowsDeleted = deleteLog(uri);
                break;
            case EVENTS:
                // Delete event details
                rowsDeleted = deleteEvent(uri, selection, selectionArgs);
                break;
            case EVENT_DATES:
                // Delete event date details
                rowsDeleted = deleteEventDate(uri, selection, selectionArgs);
                break;
            case TICKETS:
                // Delete event ticket details
                rowsDeleted = deleteTicket(uri, selection, selectionArgs);
                break;
            case IMAGES:
                // Delete image details
                rowsDeleted = deleteImage(uri, selection, selectionArgs);
                break;
            case PARAMS:
                // Delete all entries in params
                rowsDeleted = deleteParams(uri);
                break;
            case USER_NOTES:
                rowsDeleted = deleteUserNotes(uri, selection, selectionArgs);
                break;
            default:
        }
        return rowsDeleted;
    }

    /**
     * A null selection deletes every row, and the number of removed rows is returned. Observers of
     * the URI are notified even when nothing was deleted.
     */
    public int deleteCollection(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(COLLECTION_TABLE,
                selection,
                selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    /**
     * Deleting notes by collectionId removes every page of that collection at once. A later
     * updateNotes line for it then matches nothing.
     */
    public int deleteCollectionNotes(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(COLLECTION_NOTES_TABLE,
                selection,
                selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    /**
     * Removing a screen leaves its collections rows in place. getCollectionImageData's inner join
     * then stops returning them.
     */
    public int deleteScreen(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(SCREEN_TABLE,
                selection,
                selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    public int deleteEvent(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(EVENTS_TABLE,
                selection,
                selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    public int deleteEventDate(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(EVENT_DATE_TABLE,
                selection,
                selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    public int deleteTicket(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(TICKET_TABLE,
                selection,
                selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    public int deleteImage(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(IMAGE_TABLE,
                selection,
                selectionArgs);

        return delCount;
    }

    /**
     * Always empties the whole table. For example, a log with 12 rows returns 12.
     */
    public int deleteLog(Uri uri) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(LOG_TABLE,
                null,
                null);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    /**
     * Clears every parameter row, including the separator row with id 0 that populateTables wrote.
     * Nothing here writes them back.
     */
    public int deleteParams(Uri uri) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(PARAM_TABLE,
                null,
                null);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    /**
     * Deletes the user-note rows matched by the selection, all rows when it is null, and notifies
     * the request URI.
     */
    public int deleteUserNotes(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(USER_NOTES_TABLE,
                selection,
                selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    /**
     * Nine paths support update, and any other path returns 0. The clearDown case ignores values,
     * where and whereArgs and runs its own fixed reset.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int rowsUpdated = 0;
        switch (uriMatcher.match(uri)) {
            case COLLECTIONS:
                rowsUpdated = updateCollection(uri, values, where, whereArgs);
                break;
            case EVENTS:
                rowsUpdated = updateEvent(uri, values, where, whereArgs);
                break;
            case COLLECTIONNOTES:
                rowsUpdated = updateCollectionNotes(uri, values, where, whereArgs);
                break;
            case SCREENS:
                rowsUpdated = updateScreen(uri, values, where, whereArgs);
                break;
            case EVENT_DATES:
                rowsUpdated = updateEventDates(uri, values, where, whereArgs);
                break;
            case TICKETS:
                rowsUpdated = updateTicket(uri, values, where, whereArgs);
                break;
            case PARAMS:
                rowsUpdated = updateParam(uri, values, where, whereArgs);
                break;
            case USER_NOTES:
                rowsUpdated = updateUserNotes(uri, values, where, whereArgs);
                break;
            case CLEAR_DOWN:
                rowsUpdated = clearDownHighlight();
                break;

            default:
        }
        return rowsUpdated;
    }

    /**
     * CONFLICT_IGNORE makes a constraint clash skip the affected row instead of throwing, so the
     * count can be 0 even when the where clause matches. Observers are notified only when at least
     * one row changed.
     */
    public int updateCollection(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.updateWithOnConflict(COLLECTION_TABLE, values,
                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowCount > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    public int updateCollectionNotes(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.updateWithOnConflict(COLLECTION_NOTES_TABLE, values,
                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowCount > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    /**
     * screenId is UNIQUE here. Setting it to a value another row already holds leaves that row
     * unchanged under CONFLICT_IGNORE, and the returned count excludes it.
     */
    public int updateScreen(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.updateWithOnConflict(SCREEN_TABLE, values,
                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowCount > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    /**
     * The events table has no unique constraint, so every row matching the where clause is
     * updated, and a null where updates all of them.
     */
    public int updateEvent(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.updateWithOnConflict(EVENTS_TABLE, values,
                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowCount > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    public int updateEventDates(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.updateWithOnConflict(EVENT_DATE_TABLE, values,
                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowCount > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    public int updateTicket(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.updateWithOnConflict(TICKET_TABLE, values,
                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowCount > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    /**
     * parameterId is not unique. A where of parameterId = ? with "0" updates every row carrying id
     * 0, and the count reflects all of them.
     */
    public int updateParam(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.updateWithOnConflict(PARAM_TABLE, values,
                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowCount > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    /**
     * A where clause on collectionId changes every note row for that collection, since several can
     * exist.
     */
    public int updateUserNotes(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.updateWithOnConflict(USER_NOTES_TABLE, values,
                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowCount > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    /**
     * Resets highlight from 1 to 0 on each collection that has at least one user-note row, and
     * returns the number of collection rows changed. Collections without user notes keep their
     * highlight. It sends no change notification.
     */
    public int clearDownHighlight() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String rawQuery = "Select "
                + "c." + C_COLLECTION_ID + ", "
                + "c." + C_HIGHLIGHT
                + " from collections c "
                + " inner join userNotes a on a." + C_COLLECTION_ID + " = c." + C_COLLECTION_ID;

        String[] mirroredColumns = {C_ID,
                C_COLLECTION_ID,
                C_HIGHLIGHT};

        // The query has no placeholders, so it runs with null arguments on the writable database
        // that the updates below also use.
        final Cursor mirrorCursor = db.rawQuery(rawQuery, null);
        final MatrixCursor matrixCursor =
                new MatrixCursor(mirroredColumns);
        int rowCount = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put(C_HIGHLIGHT, 0);

        // Reset the highlight on every highlighted collection that has user notes
        mirrorCursor.moveToFirst();
        while (!mirrorCursor.isAfterLast()) {
            String collectionId = mirrorCursor.getString(0);

            // Only a highlight of exactly 1 is reset. Any other value, such as 2, is left as it
            // is.
            if (mirrorCursor.getInt(1) == 1) {
                String where = C_COLLECTION_ID + " = ? ";
                String[] whereArgs = {collectionId};
                // Updates by collectionId, so every collection row sharing that id is reset.
                // rowRet counts each of them toward the returned total.
                int rowRet = db.updateWithOnConflict(COLLECTION_TABLE, contentValues,
                        where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
                if (rowRet > 0) {
                    rowCount = rowCount + rowRet;
                }
            }

            mirrorCursor.moveToNext();
        }
        mirrorCursor.close();

        return rowCount;
    }

    /**
     * Fourteen paths support insert; params and the search paths are not among them. A failed
     * insert or an unmatched path returns null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        switch (uriMatcher.match(uri)) {
            case COLLECTIONS:
                // Create collection record
                ret = insertCollectionRow(values);
                break;
            case SCREENS:
                // Create screen record
                ret = insertScreenRow(values);
                break;
            case COLLECTIONNOTES:
                ret = insertCollectionNotesRow(values);
                break;
            case COLLECTIONIMAGES:
                ret = insertCollectionImagesRow(values);
                break;
            case ARTISTS:
                ret = insertArtistRow(values);
                break;
            case EVENTS:
                // Create event details
                ret = insertEventRow(values);
                break;
            case EVENT_DATES:
                // Create event date details
                ret = insertEventDateRow(values);
                break;
            case IMAGES:
                // Create image details
                ret = insertImageRow(values);
                break;
            case SMALL_IMAGES:
                // Create small image details
                ret = insertSmallImageRow(values);
                break;
            case USER_NOTES:
                // Create user notes
                ret = insertUserNotesRow(values);
                break;
            case TICKETS:
                // Create event ticket details
                ret = insertTicketRow(values);
                break;
            case ERRORLOG:
                // Create error log entry
                ret = insertLogRow(values);
                break;
            case IMAGE_SET:
                ret = insertImageSet(values);
                break;
            case IMAGE_DATA:
                ret = insertImageData(values);
                break;
            default:
        }
        return ret;
    }

    /**
     * db.insert reports failure as -1 rather than throwing, so a failed insert gives null and no
     * notification. On success the new row id is appended, so row 7 gives ".../collections/7", and
     * that URI is both notified and returned.
     */
    public Uri insertCollectionRow(ContentValues rowValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                COLLECTION_TABLE,
                null,
                rowValues);


        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    /**
     * Notes inserted here are not touched by updateNotes unless the database is reseeded. The
     * caller supplies any location and object details directly.
     */
    public Uri insertCollectionNotesRow(ContentValues rowValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                COLLECTION_NOTES_TABLE,
                null,
                rowValues);

        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(COLLECTION_NOTES, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    public Uri insertCollectionImagesRow(ContentValues rowValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                COLLECTION_IMAGE_TABLE,
                null,
                rowValues);

        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    public Uri insertArtistRow(ContentValues rowValues) {
        // Insert the row into your table
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                ARTIST_TABLE,
                null,
                rowValues);


        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(ARTIST_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    /**
     * A screenId already present violates the UNIQUE constraint. The insert then returns -1, and
     * this method returns null without notifying.
     */
    public Uri insertScreenRow(ContentValues rowValues) {
        // Insert the row into your table
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                SCREEN_TABLE,
                null,
                rowValues);


        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(SCREEN_CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    public Uri insertEventRow(ContentValues rowValues) {
        // Insert the row into your table
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                EVENTS_TABLE,
                null,
                rowValues);

        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(EVENT_CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    public Uri insertEventDateRow(ContentValues rowValues) {
        // Insert the row into your table
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                EVENT_DATE_TABLE,
                null,
                rowValues);

        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(EVENT_DATES_CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    public Uri insertTicketRow(ContentValues rowValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                TICKET_TABLE,
                null,
                rowValues);

        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(TICKET_CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    public Uri insertImageRow(ContentValues rowValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                IMAGE_TABLE,
                null,
                rowValues);

        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(IMAGES_CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    /**
     * The updateSmallImages job inserts through this method via the resolver. Each call adds a row
     * even when one already exists for the same screen and collection, because simages has no
     * unique constraint.
     */
    public Uri insertSmallImageRow(ContentValues rowValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                SMALL_IMAGE_TABLE,
                null,
                rowValues);

        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(SMALL_IMAGES_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    /**
     * Stores whatever process, message and dateCreated the caller supplies. The log order only
     * follows time when dateCreated uses the same sortable text form as populateTables.
     */
    public Uri insertLogRow(ContentValues rowValues) {
        // Insert the row into your table
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                LOG_TABLE,
                null,
                rowValues);


        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(LOG_CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    public Uri insertImageSet(ContentValues rowValues) {
        // Insert the row into your table
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                IMAGE_SET_TABLE,
                null,
                rowValues);


        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(IMAGE_SET_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    public Uri insertImageData(ContentValues rowValues) {
        // Insert the row into your table
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                IMAGE_DATA_TABLE,
                null,
                rowValues);


        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(IMAGE_DATA_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    /**
     * Adds a note row for a collection. Repeated inserts for one collectionId create separate
     * rows, which clearDownHighlight and the userNotes queries all see.
     */
    public Uri insertUserNotesRow(ContentValues rowValues) {
        // Insert the row into your table
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(
                USER_NOTES_TABLE,
                null,
                rowValues);

        if (rowID > -1) {
            // If record is added successfully
            Uri uri = ContentUris.withAppendedId(USER_NOTES_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    /**
     * Returns the MIME type for the collections URI.
     */
    @Override
    public String getType(Uri uri) {
        // Only the collections path has a MIME type. Every other path, matched or not, throws
        // IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case COLLECTIONS:
                return "vnd.android.cursor.dir/vnd.veltelix.basic";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Background job that makes a reduced JPEG copy of each collection drawable listed by
     * COLLECTION_IMAGE_DATA and inserts it into simages. It is static and reaches the app only
     * through MyImageMap.getSavedContext and getSavedContentResolver, not through the provider
     * instance or its helper.
     */
    private static class updateSmallImages implements Runnable {
        private SQLiteDatabase db;

        @Override
        public void run() {
            ContentResolver savedContentResolver = MyImageMap.getSavedContentResolver();

            // 1. Get collection imageset data
            Cursor c = savedContentResolver.query(DataContentProvider.COLLECTION_IMAGE_DATA, null, null, null, null);
            // A null cursor skips the whole job with nothing written or logged.
            if (c != null) {
                String collectionId;
                String screenId;
                int iconInd;
                int imageSetId;
                Bitmap largeImage;
                Bitmap mediumImage;

                // 2. Loop though collectionimage data
                while (c.moveToNext()) {

                    imageSetId = c.getInt(0);
                    // Columns 1 to 3 are collectionId, screenId and iconInd, in the layout
                    // getCollectionImageData builds.
                    collectionId = c.getString(1);
                    screenId = c.getString(2);
                    iconInd = c.getInt(3);

                    // Get the large image
                    largeImage = getCollectionImage(collectionId, screenId);
                    // Rows whose drawable could not be found or decoded are skipped, and no small
                    // image is written for them.
                    if (largeImage != null) {
                        int newWidth;
                        int newHeight;
                        // Landscape images, meaning wider than tall, shrink to a third; all
                        // others, squares included, shrink to a quarter. The division is integer,
                        // so 900x600 becomes 300x200 and 600x900 becomes 150x225.
                        if (largeImage.getWidth() > largeImage.getHeight()) {
                            newWidth = largeImage.getWidth() / 3;
                            newHeight = largeImage.getHeight() / 3;

                        } else {
                            newWidth = largeImage.getWidth() / 4;
                            newHeight = largeImage.getHeight() / 4;
                        }

                        // The last argument turns on filtering, which smooths the downscaled
                        // pixels rather than sampling the nearest ones.
                        mediumImage = Bitmap.createScaledBitmap(largeImage, newWidth, newHeight, true);
                        // 3. Add it to the central content provider
                        // Convert to a byte array
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Encodes as JPEG at quality 80, so any transparency is lost. The
                        // resulting bytes become the image blob of the new row.
                        mediumImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] smallImageData = stream.toByteArray();
                        ContentValues newValues = new ContentValues();
                        newValues.put(C_SCREEN_ID, screenId);
                        newValues.put(C_COLLECTION_ID, collectionId);
                        newValues.put(C_IMAGE, smallImageData);
                        // Goes through the resolver to the simages path, so it reaches
                        // insertSmallImageRow and notifies SMALL_IMAGES_URI with the new row id.
                        savedContentResolver.insert(DataContentProvider.SMALL_IMAGES_URI, newValues);
                    }
                }
                c.close();
            }
        }

        /**
         * Returns the decoded drawable for one collection, or null when the lookup or decode
         * fails. Any failure is logged through MyImageMap with the inputImages tag.
         */
        private Bitmap getCollectionImage(String collectionId, String screenId) {
            String logTag = MyImageMap.getSavedContext().getString(R.string.inputImages);
            // Load a collection image drawable into a bitmap
            Bitmap drawImage;
            String imageToSearch;
            // Android resource names are lower case, so collectionId is lower-cased with
            // Locale.ROOT to avoid locale-specific case rules. screenId is used as given: screen
            // "4" and collection "AB12" give "p_4ab12".
            imageToSearch = P_COLLECTION_IMAGE + screenId +
                    collectionId.toLowerCase(Locale.ROOT);
            // getIdentifier returns 0 when no drawable has that name. An exception raised while
            // looking up or decoding is logged with the error25 message and turns into a null
            // result.
            try {
                int resourceId = MyImageMap.getSavedContext().getResources().getIdentifier(imageToSearch, "drawable",
                        MyImageMap.getSavedContext().getPackageName());
                drawImage = BitmapFactory.decodeResource(MyImageMap.getSavedContext().getResources(), resourceId);
            } catch (Exception ex) {
                // Log the error and return no image
                drawImage = null;
                MyImageMap.outputLogEntry(logTag, String.format(MyImageMap.getSavedContext().
                        getString(R.string.error25), ex.getMessage()));

            }
            return drawImage;
        }
    }


}
