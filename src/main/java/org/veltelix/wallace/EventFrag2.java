package org.veltelix.wallace;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Second page: the third description and a list of this event's dates from today onwards.
 */
public class EventFrag2 extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>   {

	public static final String TAG = "EventFlag2";					// Used for logging purposes
	

	// Put together fragment arguments
	static EventFrag2 newInstance (int num) {
		EventFrag2 f = new EventFrag2();

		Bundle args = new Bundle();
		// Stored one-based, so the first page shows as "1/n".
		args.putInt("num",num+1);
		f.setArguments(args);

		return f;
	}
	
	// Columns of the event dates table
	private static final String[] EVENT_DATES_PROJECTION = {
			"_id",
			"eventId",
			"dateId",
			"eventDate",
			"eventTimeStart",
			"eventTimeEnd"
	};
	// Adapter for bringing in data from cursor.
	EventDateCursorAdapter eventDateAdapter;

	private static ContentResolver mCr;								// Used when reading table data
	private static String mEventId;									// Current event id
	int mPageNo;														// Page no
	
	// The loader's unique id. Loader ID's are specific to the Activity or
	// Fragment in which they reside.
	private static final int LOADER_ID = 1;
	
	// Called when the fragment is created
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Get local copy of the activities content resolver.
		mCr = NewEventDisplay.getEventContentResolver();
		// Get event id.
		mEventId = NewEventDisplay.getEventId();

		mPageNo = getArguments() != null ? getArguments().getInt("num") : 1;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.eventdisplay2, container, false);
		
		// Set values on page	
	    TextView tab_title = v.findViewById(R.id.screenTitle);
	    TextView tab_page = v.findViewById(R.id.screenPage);
	    TextView tab_text = v.findViewById(R.id.textdesc3);

	    // Set title text
	    tab_title.setText(NewEventDisplay.getEventTitle());
	    // Set fragment page no.
	    tab_page.setText(mPageNo + "/" + NewEventDisplay.getTotalPages());
	    // Set html content to texviews
	    tab_text.setText(Html.fromHtml(NewEventDisplay.getEventDesc(3)));
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		// This is the select criteria. Select in date range from today onwards.
    	String getDate;
        // Today is formatted as yyyyMMdd so that it compares with eventDate as text. Fixed-width
        // digits make text order the same as date order.
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        getDate = dateFormat.format(currentDate.getTime());
		// The order must match the placeholders: event id, then the date bound.
		String[] mSelectionArgs = {
				mEventId,
				getDate
		};
		
		// Issues the query to the provider,it gets back a cursor data
		Cursor cursor = mCr.query(
				DataContentProvider.EVENT_DATES_CONTENT_URI,// Uri
				EVENT_DATES_PROJECTION,								// projection
				"eventId = ? and eventDate >= ? ", 									// selection clause
				mSelectionArgs,														// wildcards in selection clause
				"eventDate, eventTimeStart ASC ");									// sort order
		// Set adapter to the event dates cursor
		setListAdapter(new EventDateCursorAdapter(NewEventDisplay.getEventContext(), cursor, 0));
		
	}

	/**
	 * Builds the same query as onActivityCreated. The selection, arguments and sort must be
	 * changed in both places together.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is the select criteria. Select in date range from today onwards.
    	String getDate;
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        getDate = dateFormat.format(currentDate.getTime());
		String[] mSelectionArgs = {
				mEventId,
				getDate
		};
    	
		// Returns a new CursorLoader
		return new CursorLoader(
				NewEventDisplay.getEventContext(),
				DataContentProvider.EVENT_DATES_CONTENT_URI,			// Table to query
				EVENT_DATES_PROJECTION,											// Projection to return
				"eventId = ? and eventDate >= ? ", 								// selection clause
				mSelectionArgs,													// wildcards in selection clause
				"eventDate, eventTimeStart ASC ");								// sort order

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	    // An activity's Loader instances are distinguished by ID and
	    // a LoaderManager instance can have one or more Loaders
	    switch (loader.getId()) {
	    
	    	// Only loader id 1 feeds the list; results from any other id are ignored.
	    	case LOADER_ID:
	  
	    		// Swap the cursor to the adapter, this updates the display list
	    		eventDateAdapter.swapCursor(cursor);
	    	  
	    		break;
	    
	    	default:
	        	break;
	    }
	}

	/**
	 * Passing null stops the adapter reading a cursor that the loader is about to close.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Resets the cursor when cursor is closed for another reason
		eventDateAdapter.swapCursor(null);
	}


}
