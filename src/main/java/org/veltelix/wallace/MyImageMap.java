/*
 * Holds app-wide state for an image-map app in static fields, so every screen can reach it without
 * passing objects around. At start-up it loads all screen rows into a cache through the
 * ContentResolver. setScreenData then picks the current screen, and getCollectionDatas loads that
 * screen's collections for drawing and hit-testing. Scale and position changes go to both the
 * cache and the screens table. Smaller helpers keep a stack of visited screens, the parameter
 * table, log rows, per-image-set image data and device metrics that the activities record.
 */
package org.veltelix.wallace;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import androidx.work.Configuration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MyImageMap extends Application implements Configuration.Provider {
	private final static String TAG = "MyImageMap";

	protected static final int P_MAIN_ACTIVITY = 1;
	protected static final int P_EVENTS_DISPLAY = 2;
	protected static final int P_DETAIL_DISPLAY = 3;
	protected static final int P_SEARCH_1_DISPLAY = 4;
	protected static final int P_SEARCH_2_DISPLAY = 5;
	protected static final int P_MAIN_LOG_DISPLAY = 6;
	protected static final int P_EVENT_DETAIL_DISPLAY = 7;
	protected static final int P_SITE_MAP_DISPLAY = 8;
	protected static final int P_SITE_MAP_SPLIT_DISPLAY = 9;
	protected static final int P_IMAGE_DISPLAY = 10;
	/**
	 * Density bucket names as they arrive at setBucketDensity; any other string falls back to the
	 * medium-density bucket there.
	 */
	protected static final String MDPI_DENSITY_STR = "mdpi";
	protected static final String HDPI_DENSITY_STR = "hdpi";
	protected static final String XHDPI_DENSITY_STR = "xhdpi";
	protected static final String XXHDPI_DENSITY_STR = "xxhdpi";
	protected static final String XXXHDPI_DENSITY_STR = "xxxhdpi";
	
	/**
	 * Screen every scale, position, touch and collection call works on; it stays null until
	 * setScreenData finds a matching screen id.
	 */
	protected static Screens mScreen;
	/**
	 * Set in onCreate so static helpers such as getAvailableMemory and getCollectionDatas can
	 * reach a Context.
	 */
	private static MyImageMap instance;
	/**
	 * Holds 1 until setDensity runs, so density-scaled sizes read before then are unscaled.
	 */
	private static int mDensity = 1;
	private static int mBucketDensity = 1;
	private static int mActionBarHeightP;
	private static int mActionBarHeightL;
	private static int mStatusBarHeight;
	private static boolean mLandscape;
	
	private static int screenWidth, screenHeight;
	private static int screenWidthDp, screenHeightDp;
	private static int mNoScreens;
	private static int mCurrentScreenNo;
	private static ArrayList<Screens> screensList;
	private static ArrayList<Collections> collectionsList;
	private static ArrayList<Images> imagesList;
	private static Context mContext;
    private static ContentResolver mCr;
    /**
     * Stack of indices into screensList, filled by addScreenId and read back by getScreenId; its
     * 100 slots match the bound checked in addScreenId.
     */
    private static int[] gScreenId;
    /**
     * Count of filled slots in gScreenId, so the top entry sits at gScreenElement-1.
     */
    private static int gScreenElement;
    private static boolean mResetScreen;
    private static int mFragmentId;
    private static int mEventPosition; // position of selected event in events list
    private static String mScreenId;
    private static String mCollectionId;
    private static String mLargeFileId;
    private static String mFileId;
    private static int mScreenType;
    private static int mDownloadItemNo;
    private static int mScreenArrayPos;
    private static String mLargeFileName;
    private static boolean mScreenArray; // used if icon selected on the site map
    
	/**
	 * Parallel tables read through getScreenFile, getScreenImages and getScreenRows; index p must
	 * be 0 or 1.
	 */
	private static String[] files = {"tess", "test"};
	private static int[] images = {4, 4};
	private static int[] rows = {2, 1};

	  /**
	   * Column order matters: getScreenData reads each column by its position in this array, not
	   * by name.
	   */
	  private static final String[]
	    SCREEN_PROJECTION = new String[]
	    {
	        "_id", "screenNo",
	        "screenId", "parentScreenId",
	        "screenDesc", "screenName",
	        "itemCount", "xPoint",
	        "yPoint", "scale",
	        "setupScale", "iconInd"
	    };

	  /**
	   * getCollectionDatas reads these by position, indices 0 to 16, and passes several of them as
	   * strings to the Collections constructor for parsing.
	   */
	  private static final String[]
	    COLLECTION_PROJECTION = new String[]
	    {
	        "_id", "collectionId",
	        "collectionType", "collectionName",
	        "artistId", "xPoint",
	        "yPoint", "radius",
	        "imageInd", "displayName",
	        "artistName", "nameSubset",
	        "searchItem", "iconInd",
	        "highlight", "displaySource",
	        "largeImageScale", "largeImageXPoint",
	        "largeImageYPoint"
	    };

	  private static final String[]
	    IMAGE_SET_PROJECTION = new String[]
	    {
	        "_id", "imageSetId",
	        "fileId", "screensNo",
	        "screenType"
	    };

	  /**
	   * Read by position in getImagesData; index 2 groups images by screen when the last image of
	   * each screen is marked.
	   */
	  private static final String[]
	    IMAGE_DATA_PROJECTION = new String[]
	    {
	        "_id", "imageSetId",
	        "screenId", "imageId",
	        "xPoint", "yPoint"
	    };
	  
	  // Simple projection just extracting the first two columns from our query
	  private static final String[]
	    PROJECTION = new String[] {
	        "_id", "collectionId"
	    };
	
    /**
     * Called when the application is starting, before any other
     * application objects have been created. Implementations should be as
     * quick as possible.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so static methods called during the rest of start-up can already use the
        // instance.
        instance = this;
        // The capacities are only starting sizes; each list grows past them as needed.
        collectionsList = new ArrayList<Collections>(40);
    	screensList = new ArrayList<Screens>(104);
    	imagesList = new ArrayList<Images>(20);
    	mContext = getApplicationContext();
    	// mCr must be set before getScreenData below, which queries through it and fills
    	// screensList.
    	mCr = getApplicationContext().getContentResolver();
    	gScreenId = new int[100];
    	gScreenElement = 0;
    	mLandscape = false;
    	mResetScreen = false;
    	mEventPosition = 0;
    	// Loads every screen row once, so later screen lookups scan memory instead of querying.
    	getScreenData();
    	mScreenId = "4";
    	mFragmentId = 9;
    }

    /**
     * WorkManager is initialised on demand from here, as no library manifest brings its start-up
     * provider.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Builds a configuration with library defaults only; no custom worker factory or executor
        // is set.
        return new Configuration.Builder().build();
    }

    /**
     * Pushes the screensList index of the screen with this id onto the navigation stack. With flag
     * true the stack is emptied first, so the id becomes the only entry. An id not found in
     * screensList pushes nothing.
     */
    public static void addScreenId(String screenId, boolean flag) {
    	if (flag) gScreenElement = 0;
    	for (int i = 0; i < screensList.size(); i++) {
    		Screens screen = screensList.get(i);
    		if (screen.getScreenId().equals(screenId)) {
    			// Once 100 entries are held, further ids are dropped silently instead of
    			// overrunning gScreenId.
    			if (gScreenElement < 100)  {
    				gScreenId[gScreenElement] = i;
    				gScreenElement++;
    			}
    			break;
    		}
    	}
    }
    
    public static String getCurrentScreenId() {
        return mScreenId;
    }

    public static int getCurrentFragmentId() {
        return mFragmentId;
    }

    public static void setCurrentScreenId(String screenId, int fragmentId) {
    	mScreenId = screenId;
    	mFragmentId = fragmentId;
    }

    /**
     * Returns the screen id on top of the navigation stack. With flag true it first pops one
     * entry, but never the last. Example: after pushing A, B and C the count is 3;
     * getScreenId(true) drops it to 2 and returns B, while getScreenId(false) would return C. The
     * stack needs at least one entry before this is called.
     */
    public static String getScreenId(boolean flag) {
    	if (gScreenElement > 1 && flag) gScreenElement--;
    	Screens screen = screensList.get(gScreenId[gScreenElement-1]);
        return screen.getScreenId();
    }

	public static void setCollectionId(String collectionId) {
		mCollectionId = collectionId;
	}
	
	public static String getCollectionId() {
		return mCollectionId;
	}

	public static void setLargeFileName(String largeFileName) {
		mLargeFileName = largeFileName;
	}
	
	public static String getLargeFileName() {
		return mLargeFileName;
	}

	public static void setLargeFileId(String largeFileId) {
		mLargeFileId = largeFileId;
	}
	
	public static String getLargeFileId() {
		return mLargeFileId;
	}

	public static String getFileId() {
		return mFileId;
	}

	public static int getNoScreens() {
		return mNoScreens;
	}

	public static int getCurrentScreenNo() {
		return mCurrentScreenNo;
	}

	public static void setCurrentScreenNo(int currentScreenNo) {
			mCurrentScreenNo = currentScreenNo;
	}

	public static int getScreenType() {
		return mScreenType;
	}

	public static boolean getResetScreen() {
		return mResetScreen;
	}

	public static void setResetScreen(boolean resetScreen) {
		mResetScreen = resetScreen;
	}

	/**
	 * The screens' permission callback: the notes load or save that asked for a storage
	 * permission (request code 101) runs once the user grants it.
	 */
	protected static void runGrantedNotesRequest(int requestCode, String[] permissions, int[] grantResults,
			Runnable load, Runnable save) {
		// Only the first permission result is checked, so a request is treated as one permission
		// at a time.
		if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// A read-storage grant means the request came from a load; any other granted
			// permission runs the save.
			if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				load.run();
			} else {
				save.run();
			}
		}
	}

	/**
	 * Returns the value of the parameter row with this id, or null when the cursor is null or no
	 * row matches.
	 */
	public static String getParameter(int parameterIdTest) {
		String parameterString = null;

        // Get parameter data
		String[] projection = new String[] {
		        "parameterId", "parameterValue"
		};
		// The id is an int, so it is joined straight into the selection text instead of being
		// passed as a selection argument.
		String selection = "parameterId = " + parameterIdTest;
        Cursor cursor = mCr.query(DataContentProvider.PARAM_CONTENT_URI, projection, selection, null, null);
        if (cursor != null) {
            // If several rows match, each overwrites parameterString, so the last row read wins.
            while(cursor.moveToNext()) {
                int parameterId = cursor.getInt(0);
                parameterString = cursor.getString(1);
            }
        	cursor.close();
       	}
		return parameterString;

	}

    /**
     * Returns the number of rows the provider reports as updated; 0 means no row had this
     * parameter id.
     */
    public static int updateParameter(int parameterId, String parameterValue) {
        ContentValues values = new ContentValues();
		values.put("parameterValue", parameterValue);
		String selection = "parameterId = " + parameterId;
 		
        int returnId = mCr.update(DataContentProvider.PARAM_CONTENT_URI, values, selection, null);
        return returnId;
    }

    protected static ActivityManager.MemoryInfo getAvailableMemory() {
        // Uses the instance stored in onCreate, so this only works once the application object
        // exists.
        ActivityManager activityManager = (ActivityManager) MyImageMap.instance.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }


	protected static Context getSavedContext() {
		return mContext;
	}
	
	protected static ContentResolver getSavedContentResolver() {
		return mCr;
	}

	protected static void setDownloadItemNo(int downloadItemNo) {
		mDownloadItemNo = downloadItemNo;	
	}

	protected static int getDownloadItemNo() {
		return mDownloadItemNo;	
	}

	protected static void setLandscape(boolean landscape) {
		mLandscape = landscape;	
	}

	protected static boolean getLandscape() {
		return mLandscape;	
	}

	protected static void setDensity(float density) {
		// Rounds the display density to whole steps: 0.75 becomes 1, 1.5 becomes 2 and 2.625
		// becomes 3.
		mDensity = Math.round(density);
	}

	protected static int getDensity() {
		return mDensity;
	}

	/**
	 * Maps the density bucket name to the provider's density constant. It starts from the
	 * medium-density value, so "mdpi" or any unknown name keeps that value. The later checks can't
	 * clash because each compares against a different string.
	 */
	protected static void setBucketDensity(String bucketDensity) {
		mBucketDensity = DataContentProvider.MDPI_DENSITY;
		if (bucketDensity.equals(XXXHDPI_DENSITY_STR)) mBucketDensity = DataContentProvider.XXXHDPI_DENSITY;
		if (bucketDensity.equals(XXHDPI_DENSITY_STR)) mBucketDensity = DataContentProvider.XXHDPI_DENSITY;
		if (bucketDensity.equals(XHDPI_DENSITY_STR)) mBucketDensity = DataContentProvider.XHDPI_DENSITY;
		if (bucketDensity.equals(HDPI_DENSITY_STR)) mBucketDensity = DataContentProvider.HDPI_DENSITY;
	}

	protected static int getBucketDensity() {
		return mBucketDensity;
	}

	protected static void setActionBarHeight(int heightP, int heightL) {
		mActionBarHeightP = heightP;
		mActionBarHeightL = heightL;
	}

	/**
	 * Landscape and portrait heights are stored apart, so the one returned follows whatever
	 * setLandscape last recorded.
	 */
	protected static int getActionBarHeight() {
		if (mLandscape)
			return mActionBarHeightL;
		else
			return mActionBarHeightP;
	}

	protected static void setStatusBarHeight(int statusBarHeight) {
		mStatusBarHeight = statusBarHeight;	
	}

	protected static int getStatusBarHeight() {
		return mStatusBarHeight;
	}

	protected static void setScreenDimensions(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	protected static void setScreenDpDimensions(int widthDp, int heightDp) {
		screenWidthDp = widthDp;
		screenHeightDp = heightDp;
	}

	protected static int getScreenWidth() {
		return screenWidth;
	}

	protected static int getScreenHeight() {
		return screenHeight;
	}

	protected static int getScreenWidthDp() {
		return screenWidthDp;
	}

	protected static int getScreenHeightDp() {
		return screenHeightDp;
	}

	protected static int getCollectionsCount() {
		return collectionsList.size();
	}

	protected static Collections getCollection(int p) {
		return collectionsList.get(p);
	}

	protected static void setEventPosition(int position) {
		mEventPosition = position;
	}

	protected static int getEventPosition() {
		return mEventPosition;	
	}

	/**
	 * Leaves exactly the collections whose row id equals id marked selected and clears the mark on
	 * all others; when nothing matches, every collection ends up unselected.
	 */
	protected static void setCollectionSelectedById(int id) {
		for (int i = 0; i < collectionsList.size(); i++) {
			Collections l = collectionsList.get(i);
			if (l.getId() == id) {
				l.setSelected(1);
			}
			else {
				l.setSelected(0);
			}
		}
	}

	/**
	 * Same as setCollectionSelectedById but matches on the collectionId string instead of the row
	 * id.
	 */
	protected static void setCollectionSelectedByCollectionId(String collectionId) {
		for (int i = 0; i < collectionsList.size(); i++) {
			Collections l = collectionsList.get(i);
			if (l.getCollectionId().equals(collectionId)) {
				l.setSelected(1);
			}
			else {
				l.setSelected(0);
			}
		}
	}

	protected static Collections getCollectionSelected(int id) {
		Collections l = null;
		for (int i = 0; i < collectionsList.size(); i++) {
 			l = collectionsList.get(i);
			if (l.getId() == id) {
				return l;
			}
		}
		return l;
	}

	protected static Collections getCollectionSelectedByCollectionId(String collectionId) {
		Collections l = null;
		for (int i = 0; i < collectionsList.size(); i++) {
 			l = collectionsList.get(i);
			if (l.getCollectionId().equals(collectionId)) {
				return l;
			}
		}
		return l;
	}
	/**
	 * Clears the selected mark on every collection without choosing a new one.
	 */
	protected static void clearCollectionSelected() {
		for (int i = 0; i < collectionsList.size(); i++) {
 			Collections l = collectionsList.get(i);
 			if (l.getSelected() == 1) {
				l.setSelected(0);
			}
		}
	}

	/**
	 * Marks the matching collection as current and clears the mark only where it was set, so at
	 * most the matching ones stay current.
	 */
	protected static void setCollectionCurrentByCollectionId(String collectionId) {
		for (int i = 0; i < collectionsList.size(); i++) {
			Collections l = collectionsList.get(i);
			if (l.getCollectionId().equals(collectionId)) {
				l.setCurrentInd(1);
			}
			else if (l.getCurrentInd() == 1){
				l.setCurrentInd(0);
			}
		}
	}

	/**
	 * Sets the highlight only on the first collection with this id, then stops scanning.
	 */
	protected static void setCollectionHighlightByCollectionId(String collectionId, int highlightInd) {
		for (int i = 0; i < collectionsList.size(); i++) {
 			Collections l = collectionsList.get(i);
 			if (l.getCollectionId().equals(collectionId)) {
				l.setHighlightInd(highlightInd);
				break;
			}
		}
	}
	
	// returns the id of the nearest collection touched on the background, or -1 if none
	protected static int checkTouchScreen(float xPoint, float yPoint) {
		// -1 doubles as the "nothing found yet" marker in the loop and the "no hit" result for the
		// caller.
		int collectionId = -1;
		final int D = 40;
		
		// Collection points are stored in base units and scaled here by the density bucket and the
		// screen's zoom, to match the touch point's pixels.
		int density = getBucketDensity();

		float xcd;
		float ycd;
		float distance = 0;
		float gap;
		float xMargin;
		float yMargin;
		float xPosull;
		float yPosull;
		float xPosulr;
		float yPosulr;
		// getScalef returns a float so this division keeps the fraction: a scale of 150 gives 1.5,
		// where integer division would give 1. setScreenScale keeps scale between 50 and 200, so
		// the factor runs from 0.5 to 2.
		float factor = mScreen.getScalef()/100;
		
		// The caller has already taken the screen offset off the point.
		xPosull = xPoint;
		yPosull = yPoint;

		// The hit box is a square of half-width 40 base units, scaled like the points. Example:
		// with a bucket density of 2 and a factor of 1.5 the half-width is 120, so a collection at
		// x 100 maps to 300 and accepts touches strictly between 180 and 420.
		xMargin = D*density*factor;
		yMargin = D*density*factor;
		
		for (int i = 0; i < collectionsList.size(); i++) {
 			Collections l = collectionsList.get(i);
			xPosulr = xPosull;
			yPosulr = yPosull;
			
			gap = xMargin;
			// Both bounds are strict, so a touch exactly on the box edge misses.
			if ((xPosulr > (l.getXPointInt()*density*factor - gap)) && (xPosulr < (l.getXPointInt()*density*factor + gap))) {
				gap = yMargin;
				if ((yPosulr > (l.getYPointInt()*density*factor - gap)) && (yPosulr < (l.getYPointInt()*density*factor + gap))) {
					xcd = xPosulr - l.getXPointInt()*density*factor;
					ycd = yPosulr - l.getYPointInt()*density*factor;
					// A collection id of -1 stands for "no candidate yet". Any later in-range
					// collection is kept only if it is strictly closer.
					if (collectionId != -1) {
						// Candidates are compared by squared distance, which ranks them the same
						// as true distance without a square root. The strict comparison means that
						// on a tie the collection earlier in the list wins.
						if ((xcd*xcd + ycd*ycd) < distance) {
							distance = xcd*xcd + ycd*ycd;
							collectionId = l.getId();
        				}
	        		}
	        		else {
						distance = xcd*xcd + ycd*ycd;
						collectionId = l.getId();
	        		}
				}
			}
		}
		return collectionId;
	}

	/**
	 * Writes one row to the log table stamped with local time to the minute, so entries made
	 * within the same minute share a timestamp.
	 */
	protected static void outputLogEntry(String method, String message) {
	    Calendar calendar = Calendar.getInstance();
        
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		String ds = sdf.format(calendar.getTime());

		ContentValues values = new ContentValues();
		values.put("process", method);
		values.put("message", message);
		values.put("dateCreated", ds);
		mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
		values.clear();
	}
	
	/**
	 * Writes the same row as outputLogEntry.
	 */
	protected static void outputLogEntryFull(String method, String message) {
	    Calendar calendar = Calendar.getInstance();
        
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		String ds = sdf.format(calendar.getTime());
		ContentValues values = new ContentValues();
		values.put("process", method);
		values.put("message", message);
		values.put("dateCreated", ds);
		mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
		values.clear();
	}
	
	/**
	 * Updates only the in-memory current screen; setDbXYPoints is the call that also stores the
	 * position.
	 */
	protected static void setScreenXYPoints(float xPoint, float yPoint) {
		int Xpos = Math.round(xPoint);
		int Ypos = Math.round(yPoint);
		mScreen.setXPoint(Xpos);
		mScreen.setYPoint(Ypos);
    }

	/**
	 * Also raises mScreenArray, so getScreenArray reports true after any position is recorded.
	 */
	protected static void setScreenArrayPos(int arrayPos) {
		mScreenArrayPos = arrayPos;
		mScreenArray = true;
    }

	protected static int getScreenArrayPos() {
		return mScreenArrayPos;
    }

	/**
	 * Finds where eventId sits among the current screen's icon collections and records that
	 * position through setScreenArrayPos.
	 */
	protected static void setScreenArrayId(String eventId) {
		  String[] whereArgs = new String[] { mScreen.getScreenId() };
		  String sortOrder = "iconInd ASC ";
		  String selection = "screenId = ? AND iconInd > 0";
		  
		  // Only collections with iconInd above 0 are listed, sorted by iconInd, so the recorded
		  // position counts icons in that order.
		  Cursor cursor = mCr.query(DataContentProvider.SEARCH_COLLECTION_URI, PROJECTION, selection, whereArgs, sortOrder);
          while(cursor.moveToNext()) {
              String collectId = cursor.getString(1);
              if (collectId.equals(eventId)) {
          		// getPosition is zero-based, so the first icon gives position 0.
          		setScreenArrayPos(cursor.getPosition());
            	break;
            }
        }
        cursor.close();
		mScreenArray = true;
    }

	protected static void setScreenArray(boolean screenArray) {
		mScreenArray = screenArray;
    }

	protected static boolean getScreenArray() {
		return mScreenArray;
    }

	/**
	 * Rounds the point to whole pixels, then stores it both in the cached screen entry and in the
	 * screens table row for the current screen.
	 */
	protected static void setDbXYPoints(float xPoint, float yPoint) {
		int Xpos = Math.round(xPoint);
		int Ypos = Math.round(yPoint);

		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (mScreen.getScreenId() == s.getScreenId()) {
		        // Write position to the database
		        s.setXPoint(Xpos);
		        s.setYPoint(Ypos);
		        String[] whereArgs = new String[] { mScreen.getScreenId() };
		        ContentValues values = new ContentValues();
		        values.put("xPoint", Xpos);
		        values.put("yPoint", Ypos);
		        // The row is chosen by the screenId selection argument, so only rows for the
		        // current screen id change.
		        mCr.update(DataContentProvider.SCREEN_CONTENT_URI, values, "screenId = ? ", whereArgs);
				break;
			}
		}
	}

	/**
	 * Writes itemCount back for each screen flagged by incrementScreenCount. The flags stay set
	 * until resetScreenUpdate runs, so calling this twice rewrites the same rows.
	 */
	protected static void updateScreenCount() {

		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (s.getUpdated()) {
		        // Write total to the database
		        String[] whereArgs = new String[] { s.getScreenId() };
		        ContentValues values = new ContentValues();
		        values.put("itemCount", s.getItemCount());
		        mCr.update(DataContentProvider.SCREEN_CONTENT_URI, values, "screenId = ? ", whereArgs);

			}
		}
	}

	/**
	 * Adds one to every cached screen with this id and flags it for updateScreenCount; nothing
	 * reaches the database here.
	 */
	protected static void incrementScreenCount(String screenId) {

		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (s.getScreenId().equals(screenId)) {
				s.setItemCount(s.getItemCount()+1);
				s.setUpdated(true);
			}
		}
	}

	protected static void resetScreenUpdate() {

		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			s.setUpdated(false);
		}
	}

	/**
	 * p indexes the fixed two-entry tables; any value other than 0 or 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static String getScreenFile(int p) {
		return files[p];
	}    

	protected static int getScreenImages(int p) {
		return images[p];
	}    

	protected static int getScreenRows(int p) {
		return rows[p];
	}    

	/**
	 * Makes the screen with this id current and returns its iconInd. If no id matches it returns
	 * -1 and leaves mScreen as it was. This must have succeeded once before any call that reads
	 * mScreen, such as checkTouchScreen, setScreenScale, getCollectionDatas or getScreenName.
	 */
	protected static int setScreenData(String screenId) {
		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (s.getScreenId().equals(screenId)) {
				mScreen = s;
				return s.getIconInd();
			}
		}
		return -1;
	}    

	protected static void setScreenScale(float scale) {
		// Converts the zoom factor to a percentage and clamps it to 50..200. Example: 1.234 gives
		// 123, 0.3 gives 30 and is raised to 50, 2.5 gives 250 and is cut to 200.
		int inscale = Math.round(100*scale);
		if (inscale < 50) inscale = 50;
		if (inscale > 200) inscale = 200;
		mScreen.setScale(inscale);

		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (mScreen.getScreenId() == s.getScreenId()) {
		        // Write scale to the database
		        s.setScale(inscale);
		        String[] whereArgs = new String[] { mScreen.getScreenId() };
		        ContentValues values = new ContentValues();
		        values.put("scale", inscale);
		        // The stored scale is the clamped percentage, the same value checkTouchScreen
		        // later reads through getScalef.
		        mCr.update(DataContentProvider.SCREEN_CONTENT_URI, values, "screenId = ? ", whereArgs);
				break;
			}
		}
	}    

   /**
    * The lookups below each return the first matching cached screen; when none matches they fall
    * back to null, 0 or 10, as each return shows.
    */
   protected static String getScreenParentId(String screenId) {
		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (s.getScreenId().equals(screenId)) {
				return s.getParentScreenId();
			}
		}
		return null;
	}    

   protected static int getScreenIconInd(String screenId) {
		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (s.getScreenId().equals(screenId)) {
				return s.getIconInd();
			}
		}
		return 0;
	}    

   protected static int getScreenItemCount(String screenId) {
		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (s.getScreenId().equals(screenId)) {
				return s.getItemCount();
			}
		}
		return 0;
	}    

   protected static int getScreenSetupScale(String screenId) {
		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (s.getScreenId().equals(screenId)) {
				return s.getSetupScale();
			}
		}
		return 10;
	}    

    protected static String getScreenDesc(String screenId) {
		for (int i = 0; i < screensList.size(); i++) {
			Screens s = screensList.get(i);
			if (s.getScreenId().equals(screenId)) {
				return s.getScreenDesc();
			}
		}
		return null;
	}    

   protected static String getScreenName() {
		return mScreen.getScreenName();
	}    

   /**
    * Reads all screen rows with no selection, in whatever order the provider returns, and appends
    * one Screens entry per row; it runs once from onCreate.
    */
   private static void getScreenData() {

	   // Query for all screens
	   String selection = null;
       Cursor cursor = mCr.query(DataContentProvider.SCREEN_CONTENT_URI, SCREEN_PROJECTION, selection, null, null);
       
       while(cursor.moveToNext()) {
           String screenNo = cursor.getString(1);
           String screenId = cursor.getString(2);
           String parentScreenId = cursor.getString(3);
           String screenDesc = cursor.getString(4);
           String screenName = cursor.getString(5);
           int itemCount = cursor.getInt(6);
           int xPoint = cursor.getInt(7);
           int yPoint = cursor.getInt(8);
           int scale = cursor.getInt(9);
           int setupScale = cursor.getInt(10);
           int iconInd = cursor.getInt(11);
           
           // The first argument is the screen number and the second the screen id, matching the
           // constructor's parameter order.
           Screens s = new Screens(screenNo, screenId, parentScreenId, screenDesc, screenName, itemCount
         		  , xPoint, yPoint, scale, setupScale, iconInd);
           screensList.add(s);
       }
       cursor.close();

   }
   
   // Class representing a screen held in the screens table
   static class Screens {
       private String screenId;
       private String parentScreenId;
       private String screenNo;
       private String screenDesc;
       private String screenName;
       private boolean updated;
       private int itemCount;
       private int xPoint;
       private int yPoint;
       private int scale;
       private int setupScale;
       private int iconInd;
       
       /**
        * Starts with updated false, so a screen is written back by updateScreenCount only after
        * incrementScreenCount flags it.
        */
       private Screens(String c, String ci, String pa, String d, String n, int i, int x, int y, int s, int st, int in) 
       {
    	   screenId = ci;
    	   parentScreenId = pa;
       	   screenNo = c;
           screenDesc = d;
           screenName = n;
           itemCount = i;
           xPoint = x;
           yPoint = y;
           scale = s;
           setupScale = st;
           iconInd = in;
           updated = false;
       }

       protected String getScreenId() {
           return screenId;
       }

       protected String getParentScreenId() {
           return parentScreenId;
       }

       protected String getScreenNo() {
           return screenNo;
       }

       protected String getScreenDesc() {
           return screenDesc;
       }

       protected String getScreenName() {
           return screenName;
       }

       protected int getItemCount() {
           return itemCount;
       }

       protected void setItemCount(int t) {
           itemCount = t;
       }

       protected int getXPoint() {
           return xPoint;
       }

       protected void setXPoint(int xp) {
           xPoint = xp;
       }

       protected int getYPoint() {
           return yPoint;
       }

       protected void setYPoint(int yp) {
           yPoint = yp;
       }

       protected int getScale() {
           return scale;
       }

       protected int getSetupScale() {
           return setupScale;
       }

       /**
        * Float form of scale, so callers can divide by 100 without integer truncation.
        */
       protected float getScalef() {
           return scale;
       }

       protected void setScale(int s) {
           scale = s;
       }

       protected int getIconInd() {
           return iconInd;
       }

       protected boolean getUpdated() {
           return updated;
       }

       protected void setUpdated(boolean u) {
            updated = u;
        }

   }
   
   /**
    * Empties the collection cache; getCollectionDatas only appends, so this keeps a reload from
    * holding the same rows twice.
    */
   public static void clearCollectionData() {
		collectionsList.clear();
   }

   /**
    * Appends the current screen's collections, sorted by collectionId, to collectionsList. A row
    * whose coordinate, radius or image fields fail to parse is skipped and logged, and the other
    * rows still load.
    */
   public static void getCollectionDatas() {
	   // Query for collections for a screen
	   
	   String[] whereArgs = new String[] { mScreen.getScreenId() };
	   String sortOrder = "collectionId ASC ";

	   String selection = "screenId = ? ";

	   	Cursor cursor = mCr.query(DataContentProvider.CONTENT_URI, COLLECTION_PROJECTION, selection, whereArgs, sortOrder);           

	   	while(cursor.moveToNext()) {
	   	    try {
            	int id = cursor.getInt(0);
            	String collectionId = cursor.getString(1);
            	int collectionType = cursor.getInt(2);
            	String collectionName = cursor.getString(3);
            	String artistId = cursor.getString(4);
            	String xPoint = cursor.getString(5);
            	String yPoint = cursor.getString(6);
            	String radius = cursor.getString(7);
            	String imageInd = cursor.getString(8);
            	int displayName = cursor.getInt(9);
	        	String artistName = cursor.getString(10);
	        	String searchSubset = cursor.getString(11);
	        	int searchItem = cursor.getInt(12);
            	int iconInd = cursor.getInt(13);
            	int highlightInd = cursor.getInt(14);
            	int displaySource = cursor.getInt(15);
            	int largeImageScale = cursor.getInt(16);
	        	int i = 0;
	        	// If searchSubset is a positive length then generate the artistName from the ?
	        	if (searchSubset.length() > 0) {
		        	while (i < searchSubset.length()) {
		        		if(searchSubset.charAt(i) == '?') {
		        			String artistNamePre = searchSubset.substring(0, i);
		        			i++;
		        			String artistNamePost = searchSubset.substring(i);
		        			artistName = artistNamePre + artistName + artistNamePost;
		        			// Setting i to the length, followed by the increment below, ends the
		        			// scan, so any later '?' stays as it is.
		        			i = searchSubset.length();
		        		}
		        		i++;
		        	}
	        	}
                Collections l = new Collections(id, collectionId, collectionType, collectionName, artistId, xPoint, yPoint
	            		, radius, imageInd, displayName, artistName, searchItem, iconInd, highlightInd, displaySource, largeImageScale);
                collectionsList.add(l);
       		} catch (java.lang.NumberFormatException e) {
				// Thrown by Integer.parseInt in the Collections constructor before the add, so the
				// bad row never enters the list.
				MyImageMap.outputLogEntry("getScreenData", instance.getApplicationContext().getString(R.string.message26));
	   		}
	   	}
	   	cursor.close();
   }   

   /**
    * Loads one image set in two steps. First the set row supplies the file id, screen count and
    * screen type and resets the current screen number to 1. Then its image rows are appended to
    * imagesList, and the last image of each screen is marked. Entries from earlier calls remain
    * unless clearImagesData runs first.
    */
   public static void getImagesData(String imageSetId) {
	   // Query for all screen details for a image set
	   boolean firstTime = true;
	   
	   String selection = "imageSetId = ? ";
       String[] selectionArgs = new String[] { imageSetId };
	   Cursor cursor = mCr.query(DataContentProvider.IMAGE_SET_URI, IMAGE_SET_PROJECTION, selection, selectionArgs, null);
       
       // If several set rows match, each overwrites the static fields, so the last one read wins;
       // with no row they keep their previous values.
       while(cursor.moveToNext()) {
           int id = cursor.getInt(0);
           String imageSetIdStr = cursor.getString(1);
           mFileId = cursor.getString(2);
           mNoScreens = cursor.getInt(3);
           mScreenType = cursor.getInt(4);
           mCurrentScreenNo = 1;
       }
       cursor.close();
       
	   // Query for all image details for a image set
       String sortOrder = " imageSetId, screenId, imageId ASC ";

	   // The sort groups images by screen, which the marking loop below relies on to find where
	   // each screen's images end.
	   cursor = mCr.query(DataContentProvider.IMAGE_DATA_URI, IMAGE_DATA_PROJECTION, selection, selectionArgs, sortOrder);
       
       while(cursor.moveToNext()) {
           int id = cursor.getInt(0);
           String imageSetIdStr = cursor.getString(1);
           String screenId = cursor.getString(2);
           String imageId = cursor.getString(3);
           int xPoint = cursor.getInt(4);
           int yPoint = cursor.getInt(5);
           
           Images s = new Images(id, imageSetIdStr, screenId, imageId, xPoint, yPoint);
           imagesList.add(s);
       }
       cursor.close();
       // Each image whose successor belongs to a different screen is marked as that screen's last.
       // Example: screens A, A, B mark the second A and, after the loop, the B.
       Images previousImages = null;
       for (int i = 0; i < imagesList.size(); i++) {
    	   Images l = imagesList.get(i);
    	   if (firstTime) {
    		   firstTime = false;
    		   previousImages = imagesList.get(i);
    	   }
    	   else if (!previousImages.getScreenId().equals(l.getScreenId())) {
    		   // On the first pass previousImages is the same entry as l, so the screen-change
    		   // check starts from the second image.
    		   previousImages.setLastImage();
    	   }
    	   previousImages = l;
       }
	   // The final image has no successor to compare with, so it is marked here; the null check
	   // covers an empty list.
	   if (previousImages != null) {
		   previousImages.setLastImage();
	   }

   }
   
   public static int getImagesListSize() {
       return imagesList.size();
   }
   
   /**
    * Counts the loaded images on this screen by scanning the whole list; the result is 0 for an
    * unknown screen.
    */
   public static int getScreenCount(String screenId) {
	   int screenCount = 0;
       for (int i = 0; i < imagesList.size(); i++) {
    	   Images l = imagesList.get(i);
    	   if (l.getScreenId().equals(screenId))
    	   {
    		   screenCount= screenCount+1;
    		   
    	   }
       }
       return screenCount;
   }
   
   public static void clearImagesData() {
	   imagesList.clear();
   }
   
   protected static Images getImage(int p) {
		return imagesList.get(p);
   }

   // Class representing an image held in the image data table
   static class Images {
       private int id;
       private String imageSetId;
       private String screenId;
       private String imageId;
       private int xPoint;
       private int yPoint;
       /**
        * 1 on the last image of its screen, set by getImagesData; 0 otherwise.
        */
       private int lastImage;
       
       private Images(int i, String is, String sc, String im, int x, int y) 
       {
    	   id = i;
    	   imageSetId = is;
    	   screenId = sc;
    	   imageId = im;
       	   xPoint = x;
           yPoint = y;
           lastImage = 0;
       }
       
       protected int getId() {
           return id;
       }

       protected String getImageSetId() {
           return imageSetId;
       }

       protected String getScreenId() {
           return screenId;
       }

       protected String getImageId() {
           return imageId;
       }

       protected int getXPoint() {
           return xPoint;
       }

       protected int getYPoint() {
           return yPoint;
       }

       protected int getLastImage() {
           return lastImage;
       }

       protected void setLastImage() {
    	   lastImage = 1;
       }

   }

   // Class representing a collection held in the collections table
   static class Collections {
       private int id;
       private String collectionId;
       private int collectionType;
       private String collectionName;
       private String artistId;
       private int xPointInt;
       private int yPointInt;
       private int radius;
       private int imageInd;
       private int selected; // not a db parameter indicates selected by user
       private int currentInd; // not a db parameter indicates current on the screen
       private int displayName;
       private String artistName;
       private int searchItem;
       private int iconInd;
       private int highlightInd;
       private int displaySource;
       private int largeImageScale;
       
       /**
        * The coordinates, radius and image indicator arrive as strings and are parsed here, so a
        * non-numeric value throws NumberFormatException to the caller before the object exists.
        */
       private Collections(int i, String c, int type, String n, String a, String x, String y, String r, String im, int d, String an, int s, int ii, int hi, int so, int ls) 
       {
    	   id = i;
    	   collectionId = c;
    	   collectionType = type;
    	   collectionName = n;
    	   artistId = a;
    	   xPointInt = Integer.parseInt(x);
    	   yPointInt = Integer.parseInt(y);
    	   radius = Integer.parseInt(r);
    	   imageInd = Integer.parseInt(im);
    	   displayName = d;
    	   artistName = an;
    	   searchItem = s;
    	   currentInd = 0;
    	   iconInd = ii;
    	   selected = 0;
    	   highlightInd = hi;
    	   displaySource = so;
    	   largeImageScale = ls;
       }

       protected int getId() {
           return id;
       }

       protected String getCollectionId() {
           return collectionId;
       }

       protected int getCollectionType() {
           return collectionType;
       }

       protected String getCollectionName() {
           return collectionName;
       }

       protected String getArtistId() {
           return artistId;
       }

       protected int getXPointInt() {
           return xPointInt;
       }

       protected void setXPointInt(int x) {
           xPointInt = x;
       }

       protected int getYPointInt() {
           return yPointInt;
       }

       protected void setYPointInt(int y) {
           yPointInt = y;
       }

       protected int getRadius() {
           return radius;
       }

       protected int getDisplayName() {
           return displayName;
       }

       protected void setDisplayName(int n) {
           displayName = n;
       }

       protected int getSelected() {
    	   return selected;	
       }

       /**
        * Private, so only the enclosing class's selection helpers can change it, which keeps the
        * one-selection rule in their hands.
        */
       private void setSelected(int n) {
    	   selected = n;	
       }

       protected int getCurrentInd() {
    	   return currentInd;	
       }

       /**
        * Private for the same reason, so setCollectionCurrentByCollectionId is the only way to
        * move the current mark.
        */
       private void setCurrentInd(int n) {
    	   currentInd = n;	
       }

       protected String getArtistName() {
           return artistName;
       }

       protected int getSearchItem() {
           return searchItem;
       }

       protected int getIconInd() {
           return iconInd;
       }

       protected int getHighlightInd() {
           return highlightInd;
       }

       protected void setHighlightInd(int n) {
    	   highlightInd = n;
       }

       protected int getDisplaySource() {
           return displaySource;
       }

       protected int getLargeImageScale() {
           return largeImageScale;
       }

       protected int getImageInd() {
           return imageInd;
       }
   }
   
}
