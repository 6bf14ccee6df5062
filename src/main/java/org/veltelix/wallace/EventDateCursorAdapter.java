/*
 * Binds rows of an event-dates cursor into list rows: newView inflates one row layout per item and
 * bindView fills its date, start-time and end-time views with reformatted strings. Each column is
 * looked up by name and skipped when the cursor lacks it, so a narrower projection leaves those
 * views unchanged.
 */
package org.veltelix.wallace;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class EventDateCursorAdapter extends CursorAdapter {
	
	private static final String TAG = "ScreensCursorAd";			// Used for logging purposes

	private LayoutInflater cursorInflater;
	
	// Default Constructor
	public EventDateCursorAdapter (Context context, Cursor c, int flags) {
		super(context, c, flags);
		
		// Kept so newView does not fetch the inflater service for every row.
		cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// find fields to populate
		int columnIndex;
		String hlpCol;

		//	eventDate 
		columnIndex = cursor.getColumnIndex("eventDate");
		if (columnIndex >= 0) {
			hlpCol = cursor.getString(columnIndex);
			TextView eventDate = view.findViewById(R.id.eventDate);
			eventDate.setText(convertDate(hlpCol));
		}

		//	eventTimeStart 
		columnIndex = cursor.getColumnIndex("eventTimeStart");
		if (columnIndex >= 0) {
			hlpCol = cursor.getString(columnIndex);
			TextView eventTimeStart = view.findViewById(R.id.eventTimeStart);
			eventTimeStart.setText(convertTime(hlpCol));
		}

		//	eventTimeEnd 
		columnIndex = cursor.getColumnIndex("eventTimeEnd");
		if (columnIndex >= 0) {
			hlpCol = cursor.getString(columnIndex);
			TextView eventTimeEnd = view.findViewById(R.id.eventTimeEnd);
			eventTimeEnd.setText(convertTime(hlpCol));
		}

	}
	
	// Date convert yyyyMMdd to dd/MM/yyyy
	private String convertDate (String inDate) {
	
		// Reorders by fixed positions: characters 6-7 become the day, 4-5 the month, 0-3 the year;
		// a null or shorter string makes substring throw.
		return inDate.substring(6, 8) + '/' + inDate.substring(4, 6) + '/' + inDate.substring(0, 4);
		
	}
	
	// Time convert HHmm to HH:mm
	private String convertTime (String inTime) {
	
	    // Example: "0930" becomes "09:30"; fewer than four characters makes substring throw.
	    return inTime.substring(0, 2) + ':' + inTime.substring(2, 4);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// attachToRoot is false because the list view attaches the returned row itself.
		View rowView = cursorInflater.inflate(R.layout.roweventdate, parent, false);

		return rowView;
		
	}

}
