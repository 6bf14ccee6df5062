package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity that lists the log table entries. It carries the shared options menu and receives the
 * results of its dialogs.
 */
public class MainLog extends AppCompatActivity implements MainLogCallBack
{
	//Standard Android Code
	private static final String TAG = "MainLog";

	/**
	 * Static because outputLogEntry is static. It is assigned in onResume, so outputLogEntry must
	 * only be called after an instance has resumed.
	 */
	private static ContentResolver mCr;				//This is the Content Provider CR used to interact with the database
	private static final String[] LOG_PROJECTION =	//The table columns required to fill the log
			{
					"_id",
					"process",
					"message",
					"dateCreated"
			};

	//Local attributes
	Cursor cursor;									//The cursor which contains the log entries to be displayed
	RecyclerView recyclerMainLogEntries;			//The list view which contains the log entries.
	MainLogAdapter mAdapter;						// The adapter which obtains the values for the list view

	private DialogDisplaySearchId searchIdDialog;
	private DialogDisplayConfirm confirmDialog;
	private DialogDisplayVersion versionDialog;
	private DialogDisplayUserFile userFileDialog;
	private DialogDisplayDownload downloadDialog;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// requestFeature must come before any content is added, so it precedes super.onCreate and
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		// After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
		versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
		searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
		confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");
		setContentView(R.layout.mainlog);

		recyclerMainLogEntries = findViewById(R.id.recycler_view);

		//Set the layout manager for the log list.
		LinearLayoutManager mlayoutManager = new LinearLayoutManager(this);
		recyclerMainLogEntries.setLayoutManager(mlayoutManager);

		recyclerMainLogEntries.setHasFixedSize(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		//Make a query on the database via the content provider for all log records and save as a cursor
		mCr = getApplicationContext().getContentResolver();
		// The cursor of the previous resume is closed before it is replaced.
		if (cursor != null)
		{
			cursor.close();
		}
		cursor = mCr.query(DataContentProvider.LOG_CONTENT_URI, LOG_PROJECTION, null, null, null);

		//Update the adapter which provides the cursor to the MainLogAdapter class.
		mAdapter = new MainLogAdapter(cursor, mCr);
		recyclerMainLogEntries.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_log, menu);
		// The log entry is disabled because this screen already shows the log.
		MenuItem item = menu.findItem(R.id.action_display_log);							// This is disabled as we are on this tab.
		item.setEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.homeScreen)
		{
			//Display the home screen activity.
			displayHomePage();
		}
		else if (item.getItemId() == R.id.floor_ground)
		{
			//Display the site map for the ground floor.
			callSiteMap(1);
		}
		else if (item.getItemId() == R.id.floor_first)
		{
			//Display the site map for the first floor.
			callSiteMap(2);
		}
		else if (item.getItemId() == R.id.action_search)
		{
			//Display the search activity.
			callSearch();
		}
		else if (item.getItemId() == R.id.action_search_id)
		{
			//Display the search id dialog.
			displaySearchIdDialog();
		}
		else if (item.getItemId() == R.id.action_clear)
		{
			//Clear search text and matching icons from map.
			clearSearch();
		}
		//Display the events activity.
		else if (item.getItemId() == R.id.action_event)
		{
			callEvent();
		}
		//Clear log entries from the database.
		else if (item.getItemId() == R.id.action_clear_log)
		{
			clearLog();
		}
		//Update device events in the database.
		else if (item.getItemId() == R.id.action_update_events)
		{
			updateEvents();
		}
		//Change directory and file name used for user notes.
		else if (item.getItemId() == R.id.action_io_edit)
		{
			editDirFileName();
		}
		//Write user notes to a file.
		else if (item.getItemId() == R.id.user_notes_save)
		{
			saveUserNotes();
		}
		//Read user notes from a file and save in the database.
		else if (item.getItemId() == R.id.user_notes_load)
		{
			loadUserNotes();
		}
		//Request for the user notes to be cleared (a dialog is displayed to confirm this request)
		else if (item.getItemId() == R.id.user_notes_clear)
		{
			displayConfirmDialog();
		}
		//Request for the downloads to be carried out (a dialog is displayed to control the download action)
		else if (item.getItemId() == R.id.downloads)
		{
			download_data();
		}
		//Request to display the version of the application
		else if (item.getItemId() == R.id.action_version)
		{
			displayVersionDialog();
		}

		return true;
	}

	/**
	 * floorNo 1 opens floor1; any other value opens floor2.
	 */
	private void callSiteMap(int floorNo)
	{
		if (floorNo == 1)
		{
			// The screen id is registered with MyImageMap before SiteMaps starts.
			MyImageMap.addScreenId("floor1", true);
		}
		else
		{
			MyImageMap.addScreenId("floor2", true);
		}

		Intent callSiteMapIntent = new Intent(this, SiteMaps.class);
		Bundle bundle = new Bundle();

		if (floorNo == 1)
		{
			bundle.putString("screenId", "floor1");
		}
		else
		{
			bundle.putString("screenId", "floor2");
		}

		callSiteMapIntent .putExtras(bundle);
		startActivity(callSiteMapIntent);
	}

	private void callSearch()
	{
		//Call the search activity.
		Intent callSearchIntent = new Intent(this, Search1.class);
		startActivity(callSearchIntent);
	}

	private void clearSearch()
	{
		//Create array of column names and column values.
		ContentValues values = new ContentValues();
		// A null where clause resets searchItem to 0 on every row.
		values.put("searchItem", 0);
		String where = null;

		//Clear the search flag via the content provider.
		getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, values, where, null);
		Resources res = getApplicationContext().getResources();
		String text = String.format(res.getString(R.string.message14));

		//Display cleared text message box.
		Toast clearedToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		clearedToast.show();
	}

	private void displayHomePage()
	{
		Intent callDisplayHomePage = new Intent(this, MainActivity.class);
		startActivity(callDisplayHomePage);
	}


	private void callEvent()
	{
		//Call the display event activity.
		Intent callDisplayEvents = new Intent(this, DisplayEvents.class);
		startActivity(callDisplayEvents);
	}

	private void updateEvents()
	{
		//Queue the worker which inputs device events.
		WorkRequest uploadEventsRequest = new OneTimeWorkRequest.Builder(DataEventInput.class).build();
		WorkManager.getInstance(getApplicationContext()).enqueue(uploadEventsRequest);
	}


	private void clearLog()
	{
		//Clear the log entries in the database.
		int deleteCount = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
		// Show the emptied log
		cursor.close();
		cursor = mCr.query(DataContentProvider.LOG_CONTENT_URI, LOG_PROJECTION, null, null, null);
		mAdapter = new MainLogAdapter(cursor, mCr);
		recyclerMainLogEntries.setAdapter(mAdapter);

		//Display clear log text message box.
		Resources res = getApplicationContext().getResources();
		String text = String.format(res.getString(R.string.message11), deleteCount);
		Toast clearedToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		clearedToast.show();
	}

	private void loadUserNotes()
	{
		//Check that we have permission to read user notes input file.
		if (shouldAskPermission())
		{
			// requestPermissions does not wait for the user. On the first request the check below
			// still sees no permission and shows message17; onRequestPermissionsResult loads once
			// the user grants.
			if (! checkIfAlreadyhavePermission("android.permission.READ_EXTERNAL_STORAGE"))
			{
				// The same request code, 101, is used for both the read and the write request.
				final int requestCallback = 101;
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, requestCallback);
			}

			if (! checkIfAlreadyhavePermission("android.permission.READ_EXTERNAL_STORAGE"))
			{
				Resources res = getApplicationContext().getResources();
				String text = String.format(res.getString(R.string.message17));
				displayToast(text);
			}
			else
			{
				inputUserNotes();
			}
		}
		else
		{
			inputUserNotes();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
				this::outputUserNotes);
	}

	/** Queue the worker which inputs user notes from a disk file.
	 *
	 */
	protected void inputUserNotes()
	{
		WorkRequest uploadUserNotesRequest = new OneTimeWorkRequest.Builder(DataUserNotesInput.class).build();
		WorkManager.getInstance(getApplicationContext()).enqueue(uploadUserNotesRequest);

	}

	private void saveUserNotes()
	{
		//Check that we have permission to write user notes output file.
		if (shouldAskPermission())
		{
			if (! checkIfAlreadyhavePermission("android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				final int requestCallback = 101;
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCallback);
			}

			if (! checkIfAlreadyhavePermission("android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				Resources res = getApplicationContext().getResources();
				String text = String.format(res.getString(R.string.message17));
				displayToast(text);
			}
			else
			{
				outputUserNotes();
			}
		}
		else
		{
			outputUserNotes();
		}
	}


	public boolean shouldAskPermission()
	{
		// Runtime permissions apply from API 23; earlier versions grant them at install.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	}

	private boolean checkIfAlreadyhavePermission(String permission)
	{
		int result = ContextCompat.checkSelfPermission(this, permission);
		return (result == PackageManager.PERMISSION_GRANTED);
	}


	/** Queue the worker which outputs user notes to a disk file.
	 *
	 */
	protected void outputUserNotes()
	{
		WorkRequest outputUserNotesRequest = new OneTimeWorkRequest.Builder(DataUserNotesOutput.class).build();
		WorkManager.getInstance(getApplicationContext()).enqueue(outputUserNotesRequest);
	}

	private void editDirFileName()
	{
		//Run the dialog to allow a new directory and/or file name to be added
		//Define the new instance of the fragment, The number is set to screenType  to keep it unique.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Removing any dialog with the same tag before showing keeps only one on screen.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("userFileDialog");
		if (prev != null)
		{
			ft.remove(prev);
		}

		//Now create dialog box to confirm request.
		userFileDialog = DialogDisplayUserFile.newInstance(MyImageMap.P_MAIN_LOG_DISPLAY, MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE));
		userFileDialog.show(ft, "userFileDialog");
	}

	@Override
	public void dialogDirFileFinished(int returnValue, String dirFileTitle)
	{
		String msg;
		// Only 2 saves the title. Any other value leaves the parameter unchanged and shows no
		// message.
		if (returnValue == 2)
		{
			//Update parameter with new directory and/or file title.
			long updateCount = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, dirFileTitle);

			if (updateCount > 0)
			{
				msg = getString(R.string.message42);
			}
			else
			{
				msg = getString(R.string.message43);
			}

			Toast messageToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
			messageToast.show();
		}
	}

	private void displayVersionDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("versionDialog");
		if (prev != null) {
			ft.remove(prev);
		}

		//Now create dialog box to display the version.
		versionDialog = DialogDisplayVersion.newInstance(MyImageMap.P_MAIN_LOG_DISPLAY);
		versionDialog.show(ft, "versionDialog");
	}

	@Override
	public void dialogVersionFinished()
	{
		// Assumes displayVersionDialog has set versionDialog.
		versionDialog.dismiss();
	}

	private void displaySearchIdDialog()
	{
		//Define the new instance of the fragment, The number is set to screenType  to keep it unique.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
		if (prev != null)
		{
			ft.remove(prev);
		}

		//Now create dialog box for the search id.
		searchIdDialog = DialogDisplaySearchId.newInstance(MyImageMap.P_MAIN_LOG_DISPLAY);
		searchIdDialog.show(ft, "searchIdDialog");
	}


	@Override
	public void dialogSearchIdFinished(int returnValue, String searchId, String screenId)
	{
		// The dialog is dismissed whatever the result. A null screenId means the id was not found.
		searchIdDialog.dismiss();

		String msg;
		if (returnValue == 2)
		{
			if (screenId == null)
			{
				//Search Id not found so create message.
				Resources res = getApplicationContext().getResources();
				msg = String.format(res.getString(R.string.message46), searchId);
			}
			else
			{
				String screenDesc = MyImageMap.getScreenDesc(screenId);
				Resources res = getApplicationContext().getResources();
				msg = String.format(res.getString(R.string.message47), searchId, screenDesc);
			}

			displayToast(msg);
		}
	}

	private void displayConfirmDialog()
	{
		String txtConfirmMsg = getString(R.string.message44);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("confirmDialog");
		if (prev != null) {
			ft.remove(prev);
		}

		//Now create dialog box to confirm request.
		confirmDialog = DialogDisplayConfirm.newInstance(txtConfirmMsg, MyImageMap.P_MAIN_LOG_DISPLAY);
		confirmDialog.show(ft, "confirmDialog");
	}

	@Override
	public void dialogConfirmFinished(int returnValue)
	{
		// Only 2 clears the notes; anything else just closes the dialog.
		confirmDialog.dismiss();
		if (returnValue == 2)
		{
			clearUserNotes();
		}
	}


	private void download_data()
	{
		//Check to make sure we aren't already downloading something.
		int downloadItemNo = MyImageMap.getDownloadItemNo();
		// A positive item number means a download is already queued, so a second one is refused.
		if (downloadItemNo > 0)
		{
			Resources res = getApplicationContext().getResources();
			String msg2 = String.format(res.getString(R.string.error46));
			Toast errorToast = Toast.makeText(getApplicationContext(), msg2, Toast.LENGTH_LONG);
			errorToast.show();
		}
		else
		{
			//Run the dialog to select the item number of downloads required.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("downloadDialog");
			if (prev != null)
			{
				ft.remove(prev);
			}

			//Now create dialog box to confirm request.
			downloadDialog = DialogDisplayDownload.newInstance(MyImageMap.P_MAIN_LOG_DISPLAY);
			downloadDialog.show(ft, "downloadDialog");
		}
	}


	@Override
	public void dialogDownloadFinished(int returnValue, int downloadItemNo)
	{
		if (returnValue == 2)
		{
			// Needs both confirmation and a positive count. The number is stored before the worker
			// is queued, which also makes download_data refuse new requests.
			if (downloadItemNo > 0)
			{
				//Set the download item number in the imagemap class.
				MyImageMap.setDownloadItemNo(downloadItemNo);

				//Queue the worker which downloads the items.
				WorkRequest downloadItemsRequest = new OneTimeWorkRequest.Builder(DataItemsInput.class).build();
				WorkManager.getInstance(getApplicationContext()).enqueue(downloadItemsRequest);
			}
		}
	}

	private void clearUserNotes()
	{
		//Set Up Content Resolver (as using Content Provider CR to query database).
		ContentResolver cr = getContentResolver();

		//Request the clear down via the content provider.
		cr.update(DataContentProvider.CLEAR_DOWN_URI, null, null, null);

		//Delete user notes from the database via the content provider.
		final int numDeletedRecords = cr.delete(DataContentProvider.USER_NOTES_URI, null, null);

		//Return message.
		Resources res = getApplicationContext().getResources();
		String msg = String.format(res.getString(R.string.message30), numDeletedRecords);

		//Store result in log and on screen.
		outputLogEntry(getString(R.string.clearUserNotesTitle), msg);
		displayToast(msg);
	}


	/** Display information about process in log
	 *
	 * @param process - name of the process e.g. device events which triggered entry
	 * @param message - message to be displayed in the log.
	 */
	protected static void outputLogEntry(String process, String message)
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateCreated = sdf.format(cal.getTime());

		//Create a new entry in log table.
		ContentValues logValues = new ContentValues();
		logValues.put("process", process);
		logValues.put("message", message);
		logValues.put("dateCreated", dateCreated);

		//Output note to log table.
		mCr.insert(DataContentProvider.LOG_CONTENT_URI, logValues);
		// The values are cleared only after the insert has used them.
		logValues.clear();
	}

	/** Display message in toast text box.
	 *
	 * @param msg - message to be displayed in text box
	 */
	public void displayToast(String msg)
	{
		Toast messageToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		messageToast.show();

	}
}
