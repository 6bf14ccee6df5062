package org.veltelix.wallace;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * First page of the event display: the event image, the title and the first two descriptions.
 */
public class EventFrag1 extends Fragment {

	
	// Put together fragment arguments
	static EventFrag1 newInstance (int num) {
		EventFrag1 f = new EventFrag1();

		Bundle args = new Bundle();
		// Page numbers are shown one-based, so position 0 is stored as 1 and appears as "1/n".
		args.putInt("num",num+1);
		f.setArguments(args);

		return f;
	}
	
	// Columns of the events table
	private static final String[] EVENT_PROJECTION = {
			"_id",
			"eventId",
			"eventTitle",
			"eventDesc1",
			"eventDesc2",
			"eventDesc3",
			"eventDesc4"
	};
	// Columns of the images table
	private static final String[] IMAGE_PROJECTION = {
			"image",
	};
	
	/**
	 * These two are static, so every instance shares whatever the last onCreate read from
	 * NewEventDisplay.
	 */
	private static ContentResolver mCr;												// Used when reading table data
	private static String mEventId;													// Current event id
	int mPageNo;																	// Page no
	private String mDesc1;															// Event description 1 content
	private String mDesc2;															// Event description 2 content
	private String mDesc3;															// Event description 3 content
	private String mDesc4;															// Event description 4 content
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Get local copy of the activities content resolver.
		mCr = NewEventDisplay.getEventContentResolver();
		// Get event id.
		mEventId = NewEventDisplay.getEventId();
		
		// Without arguments the page is taken as 1.
		mPageNo = getArguments() != null ? getArguments().getInt("num") : 1;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.eventdisplay1, container, false);
		
		// Set values on page	
	    ImageView image = v.findViewById(R.id.eventimage);
	    // getImage can return null, which leaves the ImageView without a bitmap.
	    image.setImageBitmap(getImage(mEventId));
	    
	    TextView tab_title = v.findViewById(R.id.screenTitle);
	    TextView textdesc1 = v.findViewById(R.id.textdesc1);
	    TextView textdesc2 = v.findViewById(R.id.textdesc2);

	    // Set title text
	    tab_title.setText(NewEventDisplay.getEventTitle());
	    // Set html content to texviews
		if (Build.VERSION.SDK_INT >= 24) {
		    textdesc1.setText(Html.fromHtml(NewEventDisplay.getEventDesc(1), Html.FROM_HTML_MODE_COMPACT));
		    textdesc2.setText(Html.fromHtml(NewEventDisplay.getEventDesc(2), Html.FROM_HTML_MODE_COMPACT));
	    } else {
	    	textdesc1.setText(Html.fromHtml(NewEventDisplay.getEventDesc(1)));
	    	textdesc2.setText(Html.fromHtml(NewEventDisplay.getEventDesc(2)));
	    }
	    TextView tab_page = v.findViewById(R.id.screenPage);
	    tab_page.setText(mPageNo + "/" + NewEventDisplay.getTotalPages());
	    
		return v;
	}

	@Override
	public void onPause() {
	    super.onPause();
	}
	
	/**
	 * Returns the decoded image of type "L" for the given event id. It returns null when there is
	 * no matching row, no image column, or bytes that BitmapFactory cannot decode.
	 */
	private Bitmap getImage(String inKey) {
		// Temporary bitmap
		Bitmap hlpBitmap = null;
		
		// This is the select criteria.
		String[] mSelectionArgs = {inKey, "L"};

		// Issues the query to the provider,it gets back a cursor data
		Cursor mImage = mCr.query(
				DataContentProvider.IMAGES_CONTENT_URI,			// Uri
				IMAGE_PROJECTION,													// projection
				"eventId = ? AND imageType = ? ",									// selection clause
				mSelectionArgs,														// wildcards in selection clause
				null);																// sort order

		// If cursor not empty then process row
		if (mImage != null && mImage.moveToFirst()) {
				// Retrieve image if one is present
				int blobColIndex = mImage.getColumnIndex("image");
				if (blobColIndex >= 0) {
					// Only the first matching row is read; any further rows are ignored.
					byte[] imageBuffer = mImage.getBlob(blobColIndex);
					hlpBitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
				}
		}
	
		// Close Cursor
		if (mImage != null) {
			mImage.close();
		}
		// Return image
		return hlpBitmap;
	}

}
