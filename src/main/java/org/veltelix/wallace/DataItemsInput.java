/*
 * Downloads three separator-delimited text files from a directory URL chosen by the current
 * download item number, and writes their records through the content provider. The item file is
 * read first: each line either updates the matching collection row or inserts a new one, and a new
 * row also gets a full-size image and a small image. Only when that whole file is read without an
 * exception are the details file (which inserts or updates notes rows) and then the notes file
 * (which sets page number, page type and description) read. Line failures are logged and counted,
 * a summary log row is written, and the download item number is reset to 0.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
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
import java.util.Locale;

public class DataItemsInput extends Worker
{
    private static final String TAG = "DataItemsInput";
    private final Context mContext;
    /**
     * Each file name is appended directly to mInputDirName with no separator added, so any
     * trailing slash must already be part of the directory parameter.
     */
    protected static final String P_ITEM_FILE_NAME = "items_6.txt";
    protected static final String P_DETAILS_FILE_NAME = "artdetails_6.txt";
    protected static final String P_NOTES_FILE_NAME = "notes_6.txt";
    /**
     * insertNotesData writes these defaults on both insert and update; the later notes-file pass
     * overwrites pageNo and pageType with the values in that file.
     */
    protected static final int P_DEFAULT_PAGE_TYPE = 1;
    protected static final int P_DEFAULT_PAGE_NO = 1;
    private String mItemFileName;
    private String mDetailsFileName;
    private String mNotesFileName;
    /**
     * Set from the text before the first separator of the item file's first line;
     * mTotalScreenCount is reset to 0 at the same moment.
     */
    private String mScreenCheckId;
    private int mTotalScreenCount;
    private String mSeparator;
    /**
     * mTotalInserts counts collection rows inserted, and mTotalUpdates adds the row counts
     * returned by collection updates; notes rows add to neither. Both are reported in the summary
     * message.
     */
    private int mTotalInserts;
    private int mTotalUpdates;
    
    /**
     * Static, so every worker instance shares them: each constructor replaces cr, and
     * mInputDirName is set in doWork and read again by insertCollectionData when it builds image
     * URLs.
     */
    static private ContentResolver cr;
    static private String mInputDirName;
    
    /**
     * Both queries read only the cursor's row count, so the projected columns just have to exist.
     */
    private static final String[] COLLECTION_PROJECTION = new String[] {
        "_id",   // Projection position 0 
        "collectionId"    // Projection position 1 
   };
    private static final String[] COLLECTION_NOTES_PROJECTION = new String[] {
        "_id",   // Projection position 0 
        "collectionId"    // Projection position 1 
   };
     
    public DataItemsInput(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        cr=mContext.getContentResolver();
    }
   
    
	// Copies the item definition records from the remote server
    @NonNull
    public Result doWork()
    {
    	// Counts failures: each line handler returns 1 on failure and 0 on success, and each
    	// failed file adds 1 more. For example, 100 item lines with 2 bad ones, followed by a
    	// failed details file, give runCount 3.
    	int runCount=0;
    	int txtLineNo;
    	int notesLineNo=0;
    	boolean inputOK;
    	InputStream stream;
    	BufferedReader inputReader;
    	String nextLine;
    	
    	// *** Parameter 0 holds the field separator; the input directory depends on the download type
    	mSeparator=MyImageMap.getParameter(DataContentProvider.P_SEPARATOR);
     	// These ifs are independent. If the item number matches none of them, mInputDirName keeps
     	// whatever value the static field held before; while it is still null the URL becomes
     	// "nullitems_6.txt", and opening it throws into the catch below.
     	if ( MyImageMap.getDownloadItemNo()==DataContentProvider.P_ARMOUR_1) {
    	  mInputDirName=MyImageMap.getParameter(DataContentProvider.P_ARMOUR_1_FILE_DIRECTORY);
    	}
     	if ( MyImageMap.getDownloadItemNo()==DataContentProvider.P_ARMOUR) {
    	  mInputDirName=MyImageMap.getParameter(DataContentProvider.P_ARMOUR_FILE_DIRECTORY);
    	}
     	if ( MyImageMap.getDownloadItemNo()==DataContentProvider.P_CERAMICS) {
    	  mInputDirName=MyImageMap.getParameter(DataContentProvider.P_CERAMIC_FILE_DIRECTORY);
    	}
     	if ( MyImageMap.getDownloadItemNo()==DataContentProvider.P_FURNITURE) {
    	  mInputDirName=MyImageMap.getParameter(DataContentProvider.P_FURNITURE_FILE_DIRECTORY);
    	}
     	if ( MyImageMap.getDownloadItemNo()==DataContentProvider.P_SCULPTURE) {
    	  mInputDirName=MyImageMap.getParameter(DataContentProvider.P_SCULPTURE_FILE_DIRECTORY);
    	}
     	if ( MyImageMap.getDownloadItemNo()==DataContentProvider.P_WORKOFART) {
    	  mInputDirName=MyImageMap.getParameter(DataContentProvider.P_WORKOFART_FILE_DIRECTORY);
    	}
    	mTotalInserts=0;
    	mTotalUpdates=0;                                
    	// *** Initialise file line count and input OK flag.
    	txtLineNo=0;                                                       
    	inputOK=false;
    	// *** Title used for the log entries
        Resources res = mContext.getResources();
        String logTitle=res.getString(R.string.inputItemsTitle);                        
        // Called before any line is read, paired with incrementScreenCount for each inserted item
        // and updateScreenCount once all three files are done.
        MyImageMap.resetScreenUpdate();
		// *** Open the file containing the download information.
		try {        
			mItemFileName=mInputDirName+P_ITEM_FILE_NAME;                                       
	        stream = new URL(mItemFileName).openConnection().getInputStream();              
	        inputReader=new BufferedReader(new InputStreamReader(stream, "UTF-8") );        
			// *** Read the record information from the file.  Exit loop when end of file detected.
	        while ( (nextLine=inputReader.readLine() ) != null ) {
	        	if (txtLineNo == 0) {
	        		// *** First time through loop, copy off the screen check id                           
	        	   int i=nextLine.indexOf(mSeparator);
	        	   mScreenCheckId=nextLine.substring(0, i);
		           // *** Initialise the screen update counts to 0                                     
	        	   mTotalScreenCount=0;
	        	}
                // Incremented before the call, so records are numbered from 1, and the error
                // message below reports how many lines were read before the failure.
                txtLineNo++;
				runCount=runCount + insertCollectionData(txtLineNo, nextLine, mSeparator);
	        }
        	inputReader.close();
        	// Reached only when every line was read, and it gates both later files; item rows
        	// already written are kept either way.
        	inputOK=true;
    	}
       	catch (Exception err) {	    	      
            String errMsg = String.format(res.getString(R.string.error39), txtLineNo, err.getMessage()); 
            runCount++;
            outputLogEntry(logTitle, errMsg);
    	}  
		if ( inputOK ) {
    	  // *** Open the file containing the download information.
    	  try {        
    		mDetailsFileName=mInputDirName+P_DETAILS_FILE_NAME;                                       
	        stream = new URL(mDetailsFileName).openConnection().getInputStream();              
	        inputReader=new BufferedReader(new InputStreamReader(stream, "UTF-8") );        
			// *** Read the record information from the file.  Exit loop when end of file detected.
	        notesLineNo=0;
	        while ( (nextLine=inputReader.readLine() ) != null ) {
                notesLineNo++;
				runCount=runCount + insertNotesData(notesLineNo, nextLine, mSeparator);
	        }
        	inputReader.close();
    	  }
       	  catch (Exception err) {
       	 	String errMsg = String.format(res.getString(R.string.error43), notesLineNo, err.getMessage());
            runCount++;
            outputLogEntry(logTitle, errMsg);
            // Clearing the flag skips the notes file, because that pass only updates notes rows
            // that this pass creates.
            inputOK=false;
    	  }       		
		}
		// The order matters: updateNotesData never inserts, so a collectionId with no notes row
		// matches nothing and is still counted as a success.
		if ( inputOK ) {
    	  // *** Open the file containing the download information.
    	  notesLineNo=0;
    	  try {        
    		mNotesFileName=mInputDirName+P_NOTES_FILE_NAME;                                       
	        stream = new URL(mNotesFileName).openConnection().getInputStream();              
	        inputReader=new BufferedReader(new InputStreamReader(stream, "UTF-8") );        
			// *** Read the record information from the file.  Exit loop when end of file detected.
	        notesLineNo=0;
	        while ( (nextLine=inputReader.readLine() ) != null ) {
                notesLineNo++;
				runCount=runCount + updateNotesData(notesLineNo, nextLine, mSeparator);
	        }
        	inputReader.close();
    	  }
       	  catch (Exception err) {
       	 	String errMsg = String.format(res.getString(R.string.error40), notesLineNo, err.getMessage());
            runCount++;
            outputLogEntry(logTitle, errMsg);
    	  }       		
		} 
		MyImageMap.updateScreenCount();
	    // *** Log confirmation message                     
		int downloadNo=MyImageMap.getDownloadItemNo()-1;
        // The arguments are download type, item lines read, failure count, collection inserts and
        // collection updates.
        String confirmMsg=String.format(res.getString(R.string.message45), DataContentProvider.downloadType[downloadNo], txtLineNo, runCount, mTotalInserts, mTotalUpdates);     
                                                            
        outputLogEntry(logTitle, confirmMsg);
        // Reset after every run, and the worker reports success even when lines or files failed.
        MyImageMap.setDownloadItemNo(0); 
	    return Result.success();
    }

    /**
     * Parses twelve fields (screenId, iconInd, collectionId, collectionType, collectionName,
     * artistId, nameSubset, xPoint, yPoint, radius, imageInd, largeImageScale) and upserts the
     * collection row keyed by collectionId. It returns 0 on success and 1 after logging a failure.
     */
    private int insertCollectionData(int ctr, String inRecord, String delimiter) {
    	
    	int i, j, rc;
    	String collectionId, screenId, iconInd, collectionType;
    	String collectionName, artistId, nameSubset, xPoint, yPoint;
    	String radius, imageInd, largeImageScale;
    	collectionId=null;
    	try {
    		//  Get the text for each of the fields
    		// first get the field up to the first delimiter
    		j=0;
    		// j marks the start of a field and i the next separator. A line with fewer than eleven
    		// separators makes indexOf return -1 and substring throw. Two adjacent separators give
    		// an empty field, not an error.
    		i=inRecord.indexOf(mSeparator, j);
    		screenId=inRecord.substring(j, i);
    		// then get the next field
            j=i+1;
            i=inRecord.indexOf(mSeparator, j);
    		iconInd=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		collectionId=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		collectionType=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		collectionName=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		artistId=inRecord.substring(j, i);    		
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		nameSubset=inRecord.substring(j, i);    		
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		xPoint=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		yPoint=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		radius=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		imageInd=inRecord.substring(j, i); 
    		j=i+1;
    		// The last field runs to the end of the line, so it may itself contain separators.
    		largeImageScale=inRecord.substring(j);
    		
    		String[] collectionIdVariableArray = new String[]{collectionId};
            // Only the count is used, to choose between update and insert.
            Cursor myCursor = cr.query(DataContentProvider.SEARCH_COLLECTION_URI, COLLECTION_PROJECTION, "collectionId = ? ", collectionIdVariableArray, "collectionId ASC ");
    		rc=myCursor.getCount();
    		if ( rc > 0 ) {
    			//  Update 
                ContentValues values = new ContentValues();		
                values.put("screenId", screenId);
                values.put("iconInd", iconInd);
                // A non-numeric collectionType throws NumberFormatException before any write, so
                // the line counts as a failure.
                values.put("collectionType", Integer.parseInt(collectionType) );
                values.put("collectionName", collectionName);
                values.put("artistId", artistId);
                values.put("nameSubset", nameSubset);      
                values.put("xPoint", xPoint);                                   
                values.put("yPoint", yPoint);
                values.put("radius", radius);
                values.put("imageInd", imageInd);
                values.put("largeImageScale", largeImageScale);
                // The display flags and large image offsets are reset to fixed values on both the
                // update and the insert path. An update keeps displaySource, so the item keeps its
                // picture.
                values.put("displayName", 0);
                values.put("searchItem", 0);
                values.put("highlight", 0);
                values.put("largeImageXPoint", 0);
                values.put("largeImageYPoint", 0);
                String[] variableArray = new String[]{collectionId};                       
    	        rc=cr.update(DataContentProvider.CONTENT_URI, values, "collectionId = ? ", variableArray);
                // Adds the number of rows updated, so several rows sharing a collectionId each
                // count. rc is then reused as the success flag.
                mTotalUpdates=mTotalUpdates+rc;
                rc=0;    // This just indicates that the record was processed without error                		
    		}
    		else {
    			//  Insert
    			ContentValues values = new ContentValues();
    			values.put("screenId", screenId);
    			values.put("iconInd", iconInd);
    			values.put("collectionId", collectionId );
    			values.put("collectionType", Integer.parseInt(collectionType) );
    			values.put("collectionName", collectionName);
    			values.put("artistId", artistId);
    			values.put("nameSubset", nameSubset);      
    			values.put("xPoint", xPoint);                                   
    			values.put("yPoint", yPoint);
    			values.put("radius", radius);
    			values.put("imageInd", imageInd);
    			values.put("largeImageScale", largeImageScale);
                values.put("displayName", 0);
                values.put("searchItem", 0);
                values.put("highlight", 0);
                // Set only on insert, so an update leaves displaySource as it was.
                values.put("displaySource", 1);
                values.put("largeImageXPoint", 0);
                values.put("largeImageYPoint", 0);
               
    			cr.insert(DataContentProvider.CONTENT_URI, values); 
                mTotalInserts++;
                // ***  Now insert the related image row                    
                String imageName=mInputDirName+"p_"+screenId+collectionId.toLowerCase(Locale.ROOT)+".jpg";
                // Only new rows fetch images; updated rows keep their stored images. getImage logs
                // its own IOExceptions, while runtime exceptions from it land in the catch below
                // after the row is already inserted and counted.
                getImage(imageName, collectionId, screenId, imageInd);                                               
        		MyImageMap.incrementScreenCount(screenId);
                rc=0;                
    		}
    	}
    	catch (Exception err) {
    		Resources res = mContext.getResources();
    		String errMsg;
   	        // collectionId stays null until the third field is parsed, so earlier failures are
   	        // reported by line number instead.
   	        if (collectionId != null) {
    	    		errMsg = String.format(res.getString(R.string.error38), collectionId, err.getMessage());
            } 
    	    else { 
    	    	   errMsg = String.format(res.getString(R.string.error37), ctr, err.getMessage());
   	        }
    	    outputLogEntry(res.getString(R.string.inputItemsTitle), errMsg); 
   	        rc=1;
    	}        
    	return rc;       
    }
    
    /**
     * Decodes the JPEG at filename, stores it re-encoded at quality 80 in the collection image
     * table, and then derives a small image whose crop and scale are chosen by imageInd. Only
     * IOException is caught here; other exceptions reach the caller.
     */
    private void getImage(String filename, String collectionId, String screenId, String imageInd) {
    	           
        Resources res = mContext.getResources();
        String logTitle=res.getString(R.string.inputImageTitle);                        
    	try {
    		InputStream inputStream = new URL(filename).openStream();
    		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
    		byte[] img = bos.toByteArray();
    		try {
    			bos.close();
    		}
    		catch (IOException err) {
   	          String errMsg = String.format(res.getString(R.string.error26), err.getMessage());            
   	          outputLogEntry(logTitle, errMsg);
    		}
    		ContentValues values = new ContentValues();
    		values.put("collectionId", collectionId);
    		values.put("image", img);
            Uri collectionImage = cr.insert(DataContentProvider.COLLECTION_IMAGES, values);                                              
    	    // The small image is written only when the full-size insert returned a row URI.
    	    if ( collectionImage != null )
    		{
    	    	// ***  For every inserted row, write the related small image
    	    	int i;    	    	
    	    	// *** Image indicator: values above 7 select a cut of the width, otherwise of the height (in eighths)
    	    	int j=Integer.parseInt(imageInd);
    	    	boolean rightHalf=false;
    	    	if (j > 7) {
    	    		rightHalf=true;
    	    		j=j-8;
    	    	}
    		    ByteArrayOutputStream bosSmall = new ByteArrayOutputStream();
    	    	// The default thumbnail is a quarter of the screen height tall and keeps the
    	    	// aspect ratio: a 1600 screen height gives 400, and a 1200x800 bitmap then gives a
    	    	// width of 600.
    	    	float height=(MyImageMap.getScreenHeight() / 4);
    		    int smallHeight=Math.round(height);
    		    int smallWidth=Math.round(height * bitmap.getWidth() / bitmap.getHeight());
    	    	if (j > 0) {
    	    		if (rightHalf == false) {
    	                // Both operands are int, so the division truncates before Math.round:
    	                // height 1000 with j=3 gives 3000/8 = 375 rows from the top.
    	                i=Math.round((bitmap.getHeight() * j)/8);
    	                Bitmap tempBitmap=Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), i);
    	                // The crop's height is i, so k works out to the crop's width and the
    	                // scaled copy keeps the cropped size.
    	                int k=Math.round(tempBitmap.getWidth() * i/tempBitmap.getHeight());
    	                Bitmap.createScaledBitmap(tempBitmap, k, i, true).compress(Bitmap.CompressFormat.JPEG, 80, bosSmall);
    	    		}
    	    		else {
    	                // The crop starts at x=0, so it keeps the left j/8 of the width: width
    	                // 1200 with j=3 gives 450 columns.
    	                i=Math.round((bitmap.getWidth() * j)/8);
    	                Bitmap tempBitmap=Bitmap.createBitmap(bitmap, 0,0, i, bitmap.getHeight());
    	    		    height=(MyImageMap.getScreenWidth() / 2);
    	    		    // A crop wider than half the screen is scaled down to that width with its
    	    		    // aspect ratio kept. For example, a 720 screen width gives 360, and a
    	    		    // 450x1000 crop becomes 360x800.
    	    		    if (i > Math.round(height)) {
    	    		    	int w=Math.round(height);
    		                int k=tempBitmap.getHeight() * w/tempBitmap.getWidth();
    	                    Bitmap.createScaledBitmap(tempBitmap, w, k, true).compress(Bitmap.CompressFormat.JPEG, 80, bosSmall);
    		    		}   
    		    		else {
    			        	tempBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bosSmall);
    		    		}
    	    		} 
    		    }
    	    	else {
    	    		Bitmap.createScaledBitmap(bitmap, smallWidth, smallHeight, true).compress(Bitmap.CompressFormat.JPEG, 80, bosSmall);
    	        }
    			byte[] imgSmall = bosSmall.toByteArray();
    		    ContentValues smallValues = new ContentValues();
    			smallValues.put("screenId", screenId);
    			smallValues.put("collectionId", collectionId);
    			smallValues.put("image", imgSmall);     	        	
    	        cr.insert(DataContentProvider.SMALL_IMAGES_URI, smallValues);
    			smallValues.clear();      			
    		}
    	    // Recycled only after both encodings are done, because the small image is cut from
    	    // this bitmap.
    	    bitmap.recycle();
    		values.clear();
    		inputStream.close();
    	}
    	catch (IOException err) {
            String errMsg = String.format(res.getString(R.string.error25), err.getMessage());            
            outputLogEntry(logTitle, errMsg);
    	}
    }
    
    /**
     * Parses collectionId, location, objectDate, objectType, objectMedium and objectSize, which
     * needs five separators. No field is parsed as a number, so only a missing separator or a
     * provider exception fails a line.
     */
    private int insertNotesData(int ctr, String inRecord, String delimiter) {
    	// This function inserts or updates the additional collection information
    	// in the notes table.
    	
    	int i, j, rc;
    	String collectionId, location, objectDate;
    	String objectType, objectMedium, objectSize;
        collectionId=null;    	         
    	try {
    		j=0;
    		i=inRecord.indexOf(mSeparator, j);
    		collectionId=inRecord.substring(j, i);
    		String[] collectionIdVariableArray = new String[]{collectionId};
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		location=inRecord.substring(j, i);    		
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		objectDate=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		objectType=inRecord.substring(j, i);
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		objectMedium=inRecord.substring(j, i);
    		j=i+1;
    		objectSize=inRecord.substring(j);

    		// Existence check by collectionId; only the count is read.
    		Cursor myCursor = cr.query(DataContentProvider.COLLECTION_NOTES, COLLECTION_NOTES_PROJECTION, "collectionId = ? ", collectionIdVariableArray, "collectionId ASC ");
    		rc=myCursor.getCount();
    		// The update path resets pageNo and pageType to the defaults as well, and leaves
    		// description untouched.
    		if ( rc > 0 ) {
                ContentValues updateCollFieldValues = new ContentValues();
    	        updateCollFieldValues.put("pageNo", P_DEFAULT_PAGE_NO);
    			updateCollFieldValues.put("pageType", P_DEFAULT_PAGE_TYPE);
                updateCollFieldValues.put("location", location);
                updateCollFieldValues.put("objectDate", objectDate);
                updateCollFieldValues.put("objectType", objectType);
                updateCollFieldValues.put("objectMedium", objectMedium); 
                updateCollFieldValues.put("objectSize", objectSize);
                // no description is currently given.
                cr.update(DataContentProvider.COLLECTION_NOTES, updateCollFieldValues,
	        			"collectionId = ? ", collectionIdVariableArray );    			
                rc=0;
    		}
    		else {
    			//  Add collection information from the text component of the collection data download
                ContentValues collFieldValues = new ContentValues();
                collFieldValues.put("collectionId", collectionId );
    	        collFieldValues.put("pageNo", P_DEFAULT_PAGE_NO);
    			collFieldValues.put("pageType", P_DEFAULT_PAGE_TYPE);
                collFieldValues.put("location", location);
                collFieldValues.put("objectDate", objectDate);
                collFieldValues.put("objectType", objectType);
                collFieldValues.put("objectMedium", objectMedium); 
                collFieldValues.put("objectSize", objectSize);
                // no description is currently given.
                cr.insert(DataContentProvider.COLLECTION_NOTES, collFieldValues);
                rc=0;                
    		}
    	}
    	catch (Exception err) {
    		Resources res = mContext.getResources();
    		String errMsg;
   	        if (collectionId != null) {
    	    		errMsg = String.format(res.getString(R.string.error42), collectionId, err.getMessage());
            } 
    	    else { 
    	    	   errMsg = String.format(res.getString(R.string.error41), ctr, err.getMessage());
   	        }
    	    outputLogEntry(res.getString(R.string.inputNotesTitle), errMsg); 
   	        rc=1;
    	}
    	return rc;       
    }
    
    /**
     * Expects collectionId, pageNo, pageType and description, where the description is the rest of
     * the line. For example, "C7|2|3|Blue glaze" sets page 2, type 3 and description "Blue glaze".
     * doWork passes mSeparator as delimiter, so all three separator searches use the same
     * separator.
     */
    private int updateNotesData(int ctr, String inRecord, String delimiter) {
    	// This function updates the page number, page type and description
    	// of the notes table.
    	
    	int i, j;
    	String collectionId, pageNo, pageType, description;
        collectionId = null;
    	try {
    		j=0;
    		i=inRecord.indexOf(delimiter, j);
    		collectionId=inRecord.substring(j, i);
    		String[] collectionIdVariableArray = new String[]{collectionId};
    		j=i+1;
    		i=inRecord.indexOf(delimiter, j);
    		pageNo=inRecord.substring(j, i);    		
    		j=i+1;
    		i=inRecord.indexOf(mSeparator, j);
    		pageType=inRecord.substring(j, i);
    		j=i+1;
    		description=inRecord.substring(j);
    		
            ContentValues collFieldValues = new ContentValues();
            // A non-numeric page number or page type throws here before the update, so the line
            // returns 1.
            collFieldValues.put("pageNo", Integer.parseInt(pageNo));
			collFieldValues.put("pageType", Integer.parseInt(pageType));
            collFieldValues.put("description", description);
            // The update's row count is ignored, so a collectionId with no notes row still returns
            // 0.
            cr.update(DataContentProvider.COLLECTION_NOTES, collFieldValues, "collectionId = ? ", collectionIdVariableArray );    			
            return 0;
    	}
    	catch (Exception err) {
    		Resources res = mContext.getResources();
    		String errMsg;
    		// Uses the same message resources as insertNotesData, so log entries from the two
    		// notes passes read alike apart from the values.
    		if (collectionId != null) {
    			errMsg = String.format(res.getString(R.string.error42), collectionId, err.getMessage());
    		} 
    		else { 
    			errMsg = String.format(res.getString(R.string.error41), ctr, err.getMessage());
    		}
    		outputLogEntry(res.getString(R.string.inputNotesTitle), errMsg); 
    		return 1;
    	}
    } 
    
	/**
	 * Every log row is written through the provider with a minute-precision timestamp in the
	 * default time zone, so entries within the same minute share a dateCreated value.
	 */
	private void outputLogEntry(String logTitle, String logRecord ) {
		      
	   Calendar cal = Calendar.getInstance();
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	   String currentDate = sdf.format(cal.getTime());
        
       ContentValues logValues = new ContentValues();           
       logValues.put("process", logTitle);
       logValues.put("message", logRecord);
       logValues.put("dateCreated", currentDate);
       cr.insert(DataContentProvider.LOG_CONTENT_URI, logValues);             
	}
    
}
