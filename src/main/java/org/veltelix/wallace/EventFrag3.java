package org.veltelix.wallace;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

/**
 * Third page: the fourth description and the list of ticket prices for the event.
 */
public class EventFrag3 extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>   {

	// Put together fragment arguments
	static EventFrag3 newInstance (int num) {
		EventFrag3 f = new EventFrag3();

		Bundle args = new Bundle();
		args.putInt("num",num+1);
		f.setArguments(args);

		return f;
	}
	
	// Columns of the ticket table
	private static final String[] EVENT_TICKET_PROJECTION = {
			"_id",
			"eventId",
			"orderNo",
			"ticketDesc",
			"ticketCost"
	};
	// Adapter for bringing in data from cursor.
	EventTicketCursorAdapter eventTicketAdapter;
	ListView listEntries;
	
	private static String mTitle;
	private static String mDesc1;
	private static String mDesc2;
	private static String mDesc3;
	private static String mDesc4;
	private static String mDesc5;
	
	private static ContentResolver mCr;
	private static String mEventId;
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

		View v = inflater.inflate(R.layout.eventdisplay3, container, false);
		
		// Set values on page	
	    TextView tab_title = v.findViewById(R.id.screenTitle);
	    TextView tab_page = v.findViewById(R.id.screenPage);
	    TextView tab_text = v.findViewById(R.id.textdesc4);
	    
	    // Set title text
	    tab_title.setText(NewEventDisplay.getEventTitle());
	    // Set fragment page no.
	    tab_page.setText(mPageNo + "/" + NewEventDisplay.getTotalPages());
	    // Set html content to textview
	    tab_text.setText(Html.fromHtml(NewEventDisplay.getEventDesc(4)));
		
		return v;
	}

	
	// Create query criteria
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);			

		// The event id is the only filter, so within the result the sort on orderNo alone sets the
		// row order.
		String[] mSelectionArgs = { mEventId };
		
		// Issues the query to the provider,it gets back a cursor data
		Cursor cursor = mCr.query(
				DataContentProvider.TICKET_CONTENT_URI,				// Uri
				EVENT_TICKET_PROJECTION,								// projection
				"eventId = ? ",										// selection clause
				mSelectionArgs,										// wildcards in selection clause
				"eventId, orderNo ASC ");								// sort order
		// Set adapter to the ticket cursor
		setListAdapter(new EventTicketCursorAdapter(NewEventDisplay.getEventContext(), cursor, 0));
		
	}
	
	/**
	 * Mirrors the query in onActivityCreated, so the two must stay in step.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is the select criteria

		String[] mSelectionArgs = { mEventId };
		    	
		// Returns a new CursorLoader
		return new CursorLoader(
				NewEventDisplay.getEventContext(),
				DataContentProvider.TICKET_CONTENT_URI,				// Table to query
				EVENT_TICKET_PROJECTION,								// Projection to return
				"eventId = ? ",										// selection clause
				mSelectionArgs,										// wildcards in selection clause
				"eventId, orderNo ASC ");								// sort order

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	    // An activity's Loader instances are distinguished by ID and
	    // a LoaderManager instance can have one or more Loaders
	    switch (loader.getId()) {
	    
	    	// Only loader id 1 updates the ticket list.
	    	case LOADER_ID:
	  
	    		// Swap the cursor to the adapter, this updates the display list
	    		eventTicketAdapter.swapCursor(cursor);
	    	  
	    		break;
	    
	    	default:
	        	break;
	    }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Resets the cursor when cursor is closed for another reason
		eventTicketAdapter.swapCursor(null);
	}

	// Inner class to display the contents of one row of the ticket table.
	protected class EventTicketCursorAdapter extends CursorAdapter {
		
		private static final String TAG = "EventTicketCursorAdapter";			// Used for logging purposes

		private LayoutInflater cursorInflater;
		
		// Default Constructor
		public EventTicketCursorAdapter (Context context, Cursor c, int flags) {
			super(context, c, flags);
			
			cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// find fields to populate
			int columnIndex;
			String hlpCol;

			//	ticketDesc 
			columnIndex = cursor.getColumnIndex("ticketDesc");
			// A column missing from the projection leaves that field as the layout has it.
			if (columnIndex >= 0) {
				hlpCol = cursor.getString(columnIndex);
				TextView ticketDesc = view.findViewById(R.id.ticketDesc);
				ticketDesc.setText(hlpCol);
			}

			//	ticketCost 
			columnIndex = cursor.getColumnIndex("ticketCost");
			if (columnIndex >= 0) {
				hlpCol = cursor.getString(columnIndex);
				TextView ticketCost = view.findViewById(R.id.ticketCost);
				// Prefixes the pound sign to the cost text exactly as stored, so "12.50" shows as
				// "£12.50". No number formatting is applied.
				ticketCost.setText("\u00a3" + hlpCol);
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View rowView = cursorInflater.inflate(R.layout.roweventticket, parent, false);

			return rowView;
			
		}

	}

}
