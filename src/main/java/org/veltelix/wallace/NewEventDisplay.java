/*
 * Shows one event, looked up by the id passed in the starting intent, as two or three swipeable
 * pages, and offers a menu of app-wide actions. onCreate reads the extras and calls getEvent,
 * which queries the event provider and fills static fields with the title, descriptions and page
 * count. It then attaches MyAdapter, whose page count is read from those statics; the static
 * getters expose the same values to other classes. Menu items start other activities, enqueue
 * WorkManager jobs, update or delete provider rows, or show dialog fragments whose results return
 * through the EventVersionCallBack overrides. Because the event state is static, each new instance
 * overwrites it, and getEvent has to run before the adapter is set.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The dialog...Finished overrides come from EventVersionCallBack; all of them except
 * dialogVersionFinished act only when flag is 2, which the code treats as OK.
 */
public class NewEventDisplay extends AppCompatActivity
		implements EventVersionCallBack {

	public final static String TAG = "NewEventDisplay";
	
	/**
	 * Passed to the newInstance call of every dialog this activity shows.
	 */
	private static final int ACTIVITY_NO = 7;
	
	//	Each event is shown over several pages, using ViewPager2
	//	to handle the page scrolling.
	MyAdapter mAdapter;
	ViewPager2 mPager;
	
	/**
	 * Holds this activity instance once onCreate has run; getEventContext returns it.
	 */
	private static Context mContext;
	
    private DialogDisplaySearchId searchIdDialog;

    private DialogDisplayUserFile userFileDialog;
    
    private DialogDisplayDownload downloadDialog;

    private DialogDisplayConfirm confirmDialog;

    private DialogDisplayVersion versionDialog;

	/**
	 * Static, so if an intent arrives without extras the id and position left by the previous
	 * instance are reused.
	 */
	private static String mEventId;
	
	private static int mPosition;
	
	private static String mTitle;
	private static String mDesc1;
	private static String mDesc2;
	private static String mDesc3;
	private static String mDesc4;
	private static String mDesc5;
	
	/**
	 * Page count read by MyAdapter.getItemCount; getEvent sets it to 2 or 3, and until it does the
	 * default 0 gives an empty pager.
	 */
	private static int mTotalPages;
	
	private static ContentResolver mCr;
	
	/**
	 * getEvent looks columns up by name, so a column it reads must be listed here; otherwise
	 * getColumnIndex returns -1 and the field falls back to "" (or, for eventTextType, keeps its
	 * old value).
	 */
	private static final String[] EVENT_PROJECTION = new String[] {
	    "_id",
	    "eventId",
	    "eventTitle",
	    "eventTextType",
	    "eventDesc1",
	    "eventDesc2",
	    "eventDesc3",
	    "eventDesc4"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
	    versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
	    searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
	    confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");
	
	    //	Get a handle to the ContentResolver for this application, so we can update the
	    //	database from here
	    mCr = getApplicationContext().getContentResolver();

	    // Get data passed in with the intent
	    Bundle extras = getIntent().getExtras(); 
	    if (extras != null)
	    {
	        mEventId = extras.getString("event");
	        mPosition = extras.getInt("position");
	    }

	    // Passes the list position from the intent to MyImageMap before the event is loaded.
	    MyImageMap.setEventPosition(mPosition);
	    
        mContext = this;
	    // Must run before the adapter below is created, because getItemCount returns mTotalPages,
	    // which getEvent fills in.
	    getEvent(mEventId);
	    
	
	    // Set the layout
	    setContentView(R.layout.activity_events);
	
	    // Instantiate a ViewPager and a PagerAdapter.
	    mAdapter = new MyAdapter(this);
	    mPager = findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);
	    // Opens on the first page, which createFragment maps to EventFrag1.
	    mPager.setCurrentItem(0);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_map, menu);
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every branch compares the item id, and the method returns true for every item, including
		// ids that match no branch.
		if (item.getItemId() == R.id.homeScreen)
		{
			displayHomePage();
		}
		
		else if (item.getItemId() == R.id.floor_ground)
		{
			callSiteMap(1);
		}
		
		else if (item.getItemId() == R.id.floor_first)
		{
			callSiteMap(2);
		}
		
		else if (item.getItemId() == R.id.action_event)
		{
			// Returns to the previous screen instead of starting a new activity.
			onBackPressed();
		}
		
		else if (item.getItemId() == R.id.action_search)
		{
			callSearch();
		}
		
		else if (item.getItemId() == R.id.action_search_id)
		{
			displaySearchIdDialog();
		}
		
		else if (item.getItemId() == R.id.action_clear)
		{
			clearSearch();
		}
		
		else if (item.getItemId() == R.id.action_display_log) {
			displayLog();
		}
		
		else if (item.getItemId() == R.id.action_clear_log) {
			clearLog();
		}
		
		else if (item.getItemId() == R.id.action_update_events)
		{
			updateEvents();
		}

		else if (item.getItemId() == R.id.action_io_edit)
		{
			editDirFileName();
		}
		
		else if (item.getItemId() == R.id.user_notes_save)
		{
			saveUserNotes();
		}
		else if (item.getItemId() == R.id.user_notes_load)
		{
			loadUserNotes();
		}
		else if (item.getItemId() == R.id.user_notes_clear)
		{
			displayConfirmDialog();
		}
		
		else if (item.getItemId() == R.id.downloads)
		{
			download_data();
		}
		
		else if (item.getItemId() == R.id.action_version)
		{
			displayVersionDialog();
		}
		
		return true;
	}

	/**
	 * Floor 1 maps to "floor1" and any other value to "floor2". The same id is registered with
	 * MyImageMap and sent to SiteMaps as the "screenId" extra.
	 */
	private void callSiteMap(int floor)
	{
		if (floor == 1) 
		{
			MyImageMap.addScreenId("floor1", true);
		} 
		else 
		{
			MyImageMap.addScreenId("floor2", true);
		}

		Intent siteMapIntent = new Intent(this, SiteMaps.class);
		Bundle bundle = new Bundle();
		if (floor == 1) 
		{
			bundle.putString("screenId", "floor1");
		} 
		else 
		{
			bundle.putString("screenId", "floor2");
		}
		siteMapIntent.putExtras(bundle);
		startActivity(siteMapIntent);
	}
	
	private void displayHomePage()
	{
		Intent friendlyIntent = new Intent(this, MainActivity.class);
		startActivity(friendlyIntent);
	}

	private void callSearch()
	{
		Intent searchIntent = new Intent(this, Search1.class);
		startActivity(searchIntent);
	}
	
	private void clearSearch()
	{
		ContentValues values = new ContentValues();
		// Writes 0 to searchItem; the update passes null selection and args, so the provider
		// receives no row filter.
		values.put("searchItem", 0);

			getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, values, null, null);
			// message14 is passed through String.format without arguments.
			String text = String.format(getApplicationContext().getResources().getString(R.string.message14));
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
	
	private void displayLog()
	{
		// Display the log
		Intent mainLogIntent = new Intent(this, MainLog.class);
		startActivity(mainLogIntent);
	}
	
	private void updateEvents()
	{
		// A one-shot job that runs DataEventInput in the background; the call returns straight
		// after enqueueing and no result is observed here.
		WorkRequest EventInputRequest =
			    new OneTimeWorkRequest.Builder(DataEventInput.class)
			        .build();
		WorkManager.getInstance(getApplicationContext()).enqueue(EventInputRequest);
	}
	
	private void clearLog()
	{
		int count = 0;
	    // No selection is passed; the returned row count is placed into the message11 text.
	    count = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI,  null,  null);
		
		String text = String.format(getApplicationContext().getResources().getString(R.string.message11), count);
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();				
	}
	
	private void editDirFileName()
	{
		// Display the Dialog Input
		FragmentTransaction uft = getSupportFragmentManager().beginTransaction();
		
		// Any earlier dialog with this tag is removed in the same transaction that shows the new
		// one, so two copies never stack. The same pattern is used for each dialog below.
		Fragment prevUft = getSupportFragmentManager().findFragmentByTag("userFileDialog");
		if (prevUft != null) {
			uft.remove(prevUft);
		}

		// Prefills the dialog with the current P_INPUT_NOTES_FILE parameter.
		userFileDialog = DialogDisplayUserFile.newInstance(ACTIVITY_NO, MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE));
		userFileDialog.show(uft, "userFileDialog");		
	}
	
	@Override
	public void dialogDirFileFinished(int flag, String tpath) {
		// if cancel pressed - Do nothing
		
		// if ok pressed - Store the new path
		if (flag == 2) {

			String text = "";
			// A result above 0 selects message42, and 0 or less selects message43.
			int result = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, tpath);
			if (result > 0)
				text = getString(R.string.message42);
			else
				text = getString(R.string.message43);
				
			displayToast(text);

		}
		
	}

	private void displayVersionDialog() {
		// Display the Dialog Input
		FragmentTransaction uft = getSupportFragmentManager().beginTransaction();

		Fragment prevUft = getSupportFragmentManager().findFragmentByTag("versionDialog");
		if (prevUft != null) {
			uft.remove(prevUft);
		}

		versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
		versionDialog.show(uft, "versionDialog");

	}

	@Override
	public void dialogVersionFinished() {
		// finish the dialog
		versionDialog.dismiss();
	}

	private void displaySearchIdDialog() {
		// Display the Dialog Input
		FragmentTransaction uft = getSupportFragmentManager().beginTransaction();

		Fragment prevUft = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
		if (prevUft != null) {
			uft.remove(prevUft);
		}

		searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
		searchIdDialog.show(uft, "searchIdDialog");

	}
	
	@Override
	public void dialogSearchIdFinished(int flag, String tSearchId, String tScreenId) {
		// finish the dialog
		searchIdDialog.dismiss();
		
		// if cancel pressed - Do nothing
		
		// if ok pressed - Report where the event was found
		if (flag == 2) {
			String text = "";
			//	Check for nothing found
			if (tScreenId == null) 
			{
				text = String.format(getApplicationContext().getResources().getString(R.string.message46), tSearchId);
			}
			else
			{
				String screenDesc = MyImageMap.getScreenDesc(tScreenId);
				text = String.format(getApplicationContext().getResources().getString(R.string.message47), tSearchId, screenDesc);
			}
				
			displayToast(text);
		}
	}
	
	/**
	 * User notes are cleared only after this dialog reports OK through dialogConfirmFinished.
	 */
	private void displayConfirmDialog()
	{
		String text = getString(R.string.message44);
		// Display the Dialog Input
		FragmentTransaction uft = getSupportFragmentManager().beginTransaction();

		Fragment prevUft = getSupportFragmentManager().findFragmentByTag("confirmDialog");
		if (prevUft != null) {
			uft.remove(prevUft);
		}

		confirmDialog = DialogDisplayConfirm.newInstance(text, ACTIVITY_NO);
		confirmDialog.show(uft, "confirmDialog");
	}
	
	@Override
	public void dialogConfirmFinished(int flag)
	{
		// finish the dialog
		confirmDialog.dismiss();
			
		// if cancel pressed - Do nothing
		// if ok pressed - Carry out operation
		if (flag == 2)
		{
			clearUserNotes();	
		}

	}

	private void clearUserNotes()
	{
		int count = 0;
		ContentResolver cr = getContentResolver();
		Uri cdUri = DataContentProvider.CLEAR_DOWN_URI;
		// First sends an update with no values to CLEAR_DOWN_URI, then deletes the user notes. The
		// delete count is written both to a log row and to the toast.
		cr.update(cdUri, null, null, null);
		Uri nUri = DataContentProvider.USER_NOTES_URI;
		count = cr.delete(nUri, null, null);
		
		String text = "";
		text = String.format(getApplicationContext().getResources().getString(R.string.message30), count);
		outputLogEntry(getString(R.string.clearUserNotesTitle), text);
		
		displayToast(text);
	}
	
	private void loadUserNotes()
	{
		// On API 22 and below the permission check is skipped and the load starts at once.
		if (shouldAskPermission()) {
			// requestPermissions returns before the user answers, so the check just below still
			// fails on a first request. onRequestPermissionsResult loads once the user grants.
			if (!checkIfAlreadyhavePermission("android.permission.READ_EXTERNAL_STORAGE"))
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 101);

			if (!checkIfAlreadyhavePermission("android.permission.READ_EXTERNAL_STORAGE")) {
				displayToast(String.format(getApplicationContext().getResources().getString(R.string.message17)));
				return;
			}
		}

		inputUserNotes();
	}
	
	private void saveUserNotes()
	{
		if (shouldAskPermission()) {
			// Same flow as loadUserNotes but for write access. Both paths use request code 101.
			if (!checkIfAlreadyhavePermission("android.permission.WRITE_EXTERNAL_STORAGE"))
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);

			if (!checkIfAlreadyhavePermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
				displayToast(String.format(getApplicationContext().getResources().getString(R.string.message17)));
				return;
			}
		}
		outputUserNotes();
	}

	public boolean shouldAskPermission(){

		// True from API 23 upward, which is where runtime permissions apply (LOLLIPOP_MR1 is API
		// 22).
		return(Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	private boolean checkIfAlreadyhavePermission(String permission) {
		int result = ContextCompat.checkSelfPermission(this, permission);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}
	
	protected void outputUserNotes()	
	{
		// Request to output the user notes
		WorkRequest outputRequest =
				new OneTimeWorkRequest.Builder(DataUserNotesOutput.class)
						.build();
		WorkManager.getInstance(getApplicationContext()).enqueue(outputRequest);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both the load action and the save action are passed, because both permission requests
		// use code 101 and the code alone cannot tell them apart.
		MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
				this::outputUserNotes);
	}

	protected void inputUserNotes()
	{
		// Request to input the user notes
		WorkRequest inputRequest =
				new OneTimeWorkRequest.Builder(DataUserNotesInput.class)
						.build();
		WorkManager.getInstance(getApplicationContext()).enqueue(inputRequest);
	}
	
	private void download_data()
	{
		
		//	Check if items already downloaded
		
		if (MyImageMap.getDownloadItemNo() > 0)
		{
			String text = String.format(getApplicationContext().getResources().getString(R.string.error46));
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			
			return;
		}
		
		//	Display the Download Dialog
		FragmentTransaction uft = getSupportFragmentManager().beginTransaction();
		
		Fragment prevUft = getSupportFragmentManager().findFragmentByTag("downloadDialog");
		if (prevUft != null) {
			uft.remove(prevUft);
		}

		downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
		downloadDialog.show(uft, "downloadDialog");


	}
	
	@Override
	public void dialogDownloadFinished(int flag, int reply) {
		
		//	if cancel pressed - Do nothing
		//	if ok pressed - Carry out operation
		if (flag == 2)
		{
			//	This call uses reply to tell the decision
			if (flag == 2 && reply > 0)
			{
				//	Store the reply in memory
				MyImageMap.setDownloadItemNo(reply);
					
					// Request to download the items
					WorkRequest itemsInputRequest =
							new OneTimeWorkRequest.Builder(DataItemsInput.class)
									.build();
					WorkManager.getInstance(getApplicationContext()).enqueue(itemsInputRequest);

			}
		}
		
	}

	public void displayToast(String text)
	{
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show(); 
	}
	
	/**
	 * Static and uses mCr, so it works only after some instance has run onCreate. The timestamp
	 * has minute precision in 24-hour form and uses the default locale and time zone.
	 */
	static protected void outputLogEntry(String process, String message)
	{
	    Calendar dateCreated = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    String newTime = sdf.format(dateCreated.getTime());

	    ContentValues logValues = new ContentValues();

		logValues.put("process", process);
		logValues.put("message", message);
		logValues.put("dateCreated", newTime);

		mCr.insert(DataContentProvider.LOG_CONTENT_URI, logValues);
		logValues.clear();

	}

	private void getEvent(String eventId)
	{
		//	Process the data
	    //	Find the cursor and move to the first item / record
        String[] where = {eventId};
        // Only the first matching row is used.
        Cursor cursor = mCr.query(DataContentProvider.EVENT_CONTENT_URI, EVENT_PROJECTION, "eventId = ? ", where, null);

	    if (cursor != null && cursor.moveToFirst()) 
	    {
	    	// eventTextType sets the page count only; its text is not kept.
	    	int column = cursor.getColumnIndex("eventTextType");
			String desc = "";
			if (column >= 0)
			{
				desc = cursor.getString(column);
				// mTotalPages becomes 2 when eventTextType starts with '0' and 3 otherwise, also when
				// it is empty. If the column is missing, the value left by the previously shown event
				// stays.
				if (desc.startsWith("0"))
					mTotalPages = 2;
				else
					mTotalPages = 3;
			}
			
			column = cursor.getColumnIndex("eventTitle");
			if (column >= 0)
			{
				mTitle = cursor.getString(column);
			}
			else
				mTitle = "";
			
			column = cursor.getColumnIndex("eventDesc1");
			if (column >= 0)
			{
				mDesc1 = cursor.getString(column);
			}
			else
				mDesc1 = "";
			
			column = cursor.getColumnIndex("eventDesc2");
			if (column >= 0)
			{
				mDesc2 = cursor.getString(column);
			}
			else
				mDesc2 = "";
			
			column = cursor.getColumnIndex("eventDesc3");
			if (column >= 0)
			{
				mDesc3 = cursor.getString(column);
			}
			else
				mDesc3 = "";
			
			column = cursor.getColumnIndex("eventDesc4");
			if (column >= 0)
			{
				mDesc4 = cursor.getString(column);
			}
			else
				mDesc4 = "";
		} 
	    else
	    {
			mDesc1 = "";
			mDesc2 = "";
			mDesc3 = "";
			mDesc4 = "";
	    }

	    cursor.close();
	}
	
	public static ContentResolver getEventContentResolver()
	{
		return mCr;
	}
	
	public static Context getEventContext()
	{
		return mContext;
	}
	
	public static String getEventId()
	{
		return mEventId;
	}
	
	public static String getEventTitle()
	{
		return mTitle;
	}
	
	public static int getTotalPages()
	{
		return mTotalPages;
	}
	
	/**
	 * Numbers 1 to 5 select the matching description field; any other number returns null.
	 */
	public static String getEventDesc(int descNo)
	{
		String desc = null;
		switch (descNo)
		{
			case 1 : desc = mDesc1; break;
			case 2 : desc = mDesc2; break;
			case 3 : desc = mDesc3; break;
			case 4 : desc = mDesc4; break;
			case 5 : desc = mDesc5; break;
			default : desc = null; break;
		}

		return desc;
	}
	
	/**
	 * Reports mTotalPages as the item count. FragmentStateAdapter calls createFragment when a
	 * position needs a page, and each position maps to its own fragment class.
	 */
	public static class MyAdapter extends FragmentStateAdapter {
	    // Return a NEW fragment depending on the item position
		private MyAdapter(FragmentActivity fa) {
			super(fa);
		}

		@Override
		public int getItemCount() {
			return mTotalPages;
		}

		@Override
		public Fragment createFragment(int position) {
			Fragment fragment = null;
			// Position 0 gives EventFrag1, 1 gives EventFrag2 and 2 gives EventFrag3, each
			// receiving its position. With two pages, EventFrag3 is never requested.
			switch(position){
				case 0:
					fragment = EventFrag1.newInstance(position);
					break;
				case 1:
					fragment = EventFrag2.newInstance(position);
					break;
				case 2:
					fragment = EventFrag3.newInstance(position);
					break;
			}
			return fragment;
		}
	}
}
