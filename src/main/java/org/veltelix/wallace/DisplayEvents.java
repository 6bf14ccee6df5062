package org.veltelix.wallace;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import java.util.Date;

public class DisplayEvents extends AppCompatActivity implements EventsAdapter.ItemClickListener,
EventsDisplayCallBack {
    /*
     *  This class displays, in a RecyclerView, the Events record title details returned via a
     *  query of the database. The events data can be refreshed from the menu (via the
     *  DataEventInput worker).
     */

    public static final String TAG = "DisplayEvents";
    /**
     * Passed as the sender code to every dialog. 2 matches their P_EVENTS_DISPLAY, so their
     * results come back through EventsDisplayCallBack on this activity.
     */
    private static final int ACTIVITY_NO = 2;     // Activity No. for this activity
    private EventsAdapter mAdapter;
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    private static int mPosition;           // position of event being displayed by NewEventDisplay
    private DialogDisplayUserFile userFileDialog;
    private DialogDisplaySearchId searchIdDialog;
    private DialogDisplayDownload downloadDialog;
    private DialogDisplayVersion versionDialog;
    private DialogDisplayConfirm confirmDialog;
    Date mCurrentDate;
    RecyclerView recyclerEventEntries;
    private static ContentResolver mCr;
    Cursor cursor;
    private static final String[] EVENTS_PROJECTION = {
            "_id",
            "eventId",
            "eventTitle",
            "eventTextType",
            "eventDate"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
        versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
        searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");
        Bundle extras = getIntent().getExtras();
        // Without extras the list starts at position 0.
        if (extras == null ) {
            mPosition = 0;
            Log.d(TAG, "onCreate 2 - Null value");
        } else {
            mPosition = extras.getInt("position");
            Log.d(TAG, "onCreate 3 - " + mPosition);
        }
        // Build screen and place date on this application launch in current date field
        mCurrentDate = Calendar.getInstance().getTime();
        setContentView(R.layout.events);
        recyclerEventEntries = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Only a positive position scrolls, since 0 is already the top.
        if (mPosition > 0) {
            layoutManager.scrollToPosition(mPosition);
        }
        recyclerEventEntries.setLayoutManager(layoutManager);
        recyclerEventEntries.setHasFixedSize(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connect to the Events ContentProvider.
        mCr = getApplicationContext().getContentResolver();
        // mCr is static and is set only here, so outputLogEntry needs this activity to have
        // resumed at least once in the process. The cursor is queried afresh on every resume
        // because onPause and onStop close it.
        cursor = mCr.query(DataContentProvider.EVENT_CONTENT_DISPLAY, EVENTS_PROJECTION, null, null,
                null);

        //Use RecyclerView here
        //EventsAdapter connects the database cursor to the recyclerview and handles the onclick input
        mAdapter = new EventsAdapter(cursor,mCr);
        mAdapter.setClickListener(this);
        recyclerEventEntries.setAdapter(mAdapter);
        // The position stored in MyImageMap replaces the one read from the intent in onCreate. It
        // is reset to 0 once taken, so a later resume starts at the top unless it is set again.
        mPosition = MyImageMap.getEventPosition();
        if (mPosition > 0) {
            MyImageMap.setEventPosition(0);
        }
        Log.d(TAG, "onResume 1 - " + String.valueOf(mPosition));
        // Replaces the layout manager set in onCreate, so this scroll position is the one that
        // takes effect.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.scrollToPosition(mPosition);
        recyclerEventEntries.setLayoutManager(layoutManager);
        Log.d(TAG, "OnResume - 2");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_events, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeScreen) {
            gotoHomePage();
        }
        else if (item.getItemId() == R.id.floor_ground) {
            callSiteMap(1);
        }
        else if (item.getItemId() == R.id.floor_first) {
            callSiteMap(2);
        }
        else if (item.getItemId() == R.id.action_search) {
            callSearch();
        }
        else if (item.getItemId() == R.id.action_search_id) {
            displaySearchIdDialog();
        }
        else if (item.getItemId() == R.id.action_clear) {
            clearSearch();
        }
        else if (item.getItemId() == R.id.action_display_log) {
            displayLog();
        }
        else if (item.getItemId() == R.id.action_clear_log) {
            clearLog();
        }
        else if (item.getItemId() == R.id.action_update_events) {
            updateEvents();
        }
        else if (item.getItemId() == R.id.action_io_edit) {
            editDirFileName();
        }
        else if (item.getItemId() == R.id.downloads) {
            download_data();
        }
        else if (item.getItemId() == R.id.action_version) {
            displayVersionDialog();
        }
        else if (item.getItemId() == R.id.user_notes_save) {
            saveUserNotes();
        }
        else if (item.getItemId() == R.id.user_notes_load) {
            loadUserNotes();
        }
        else if (item.getItemId() == R.id.user_notes_clear) {
            displayConfirmDialog();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cursor is closed here and reopened in onResume; onStop repeats the same steps.
        if(mAdapter !=null) {
            cursor.close();
            mAdapter = null;
            recyclerEventEntries.setAdapter(null);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mAdapter !=null) {
            cursor.close();
            mAdapter = null;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * When any item in the screen is clicked it will display the details of the selected event
     */
    @Override
    public void onItemClick(View view, int position) {
        // NewEventDisplay receives the title and list position as the "event" and "position"
        // extras.
        String eventTitle = mAdapter.getItem(position);
        // Launch Java NewEventDisplay to display selected event details
        callEventDetails(position, eventTitle);
    }

    private void gotoHomePage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    /**
     *  Initiate the DataEventInput worker.
     */
    private void updateEvents() {
        // A one-time request; WorkManager runs it in the background after this method returns.
        WorkRequest downloadEventsWorkRequest =
                new OneTimeWorkRequest.Builder(DataEventInput.class)
                        .build();
        final WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        workManager.enqueue(downloadEventsWorkRequest);
    }
    /**
     *  Update the name and location of the user file to be read from and/or written to.
     */
    private void editDirFileName() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removes any dialog still attached under the same tag, so only one copy is shown.
        Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("userFileDialog");
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        // Parameter 2 holds the directory/file name, and the same slot is written back in
        // dialogDirFileFinished.
        userFileDialog = DialogDisplayUserFile.newInstance(ACTIVITY_NO, MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE));
        userFileDialog.show(ft, "userFileDialog");
    }
    /**
     *  Initiate the Java SiteMaps program called here with
     *      the screenId of the site map to be displayed
     */
    private void callSiteMap(int x) {
        // Any value other than 1 selects "floor2". The same id is registered in MyImageMap and
        // passed as the "screenId" extra.
        if (x == 1) {
            MyImageMap.addScreenId("floor1", true);
        }
        else {
            MyImageMap.addScreenId("floor2", true);
        }
        Intent intent = new Intent(this, SiteMaps.class);
        Bundle parms = new Bundle();
        if (x == 1) {
            parms.putString("screenId", "floor1");
        }
        else {
            parms.putString("screenId", "floor2");
        }
        intent.putExtras(parms);
        startActivity(intent);
    }
    /**
     *  Initiate the Java Search screen called here
     */
    private void callSearch() {
        Intent intent = new Intent(this, Search1.class);
        startActivity(intent);
    }
    /**
     *  Initiate the Clear search item (clear the database searchItem field to '0')
     *
     *   A message is displayed, indicating search field cleared
     */
    private void clearSearch() {
        ContentValues values = new ContentValues();
        // With no selection the update sets searchItem to 0 on every row of CONTENT_URI.
        values.put("searchItem", 0);
        // Contacts the ContentProvider via the ContentResolver
        getApplicationContext().getContentResolver().update(
                DataContentProvider.CONTENT_URI,      // The content URI of the data table
                values,                 // The values to be used
                null,       // Selection criteria
                null);          // Selection arguments
        String message = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
    /**
     *  Initiate the Java Display Log (of process calls made) screen called here
     */
    private void displayLog() {
        Intent intent = new Intent(this, MainLog.class);
        startActivity(intent);
    }
    /**
     *  Initiate the Clear Log (delete the Log table entries)
     */
    private void clearLog() {
        int numberRecs;         // No. of records deleted
        // A null selection deletes every log row; the count is reported through message11.
        numberRecs = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        String message = String.format(getApplicationContext().getResources().
                getString(R.string.message11), numberRecs);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
    /**
     *  Call back function to support above function editDirFileName()
     *
     *      Note: This method is called from DialogDisplayUserFile() and provides the logic
     *          to determine what updates to the database are required.
     */
    @Override
    public void dialogDirFileFinished(int buttonClicked, String filename) {
        // Only Save (2) writes the name; Cancel leaves parameter 2 as it was. A positive result
        // from updateParameter shows message42, otherwise message43.
        if (buttonClicked == 2) {
            int rc = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, filename);
            if (rc > 0) {
                displayToast(getString(R.string.message42));
            }
            else {
                displayToast(getString(R.string.message43));
            }
        }
        return;
    }
    /**
     *  Initiate the Java download (different Events) screen called here
     */
    private void download_data() {
        // If download Items worker is still active then we won't be able to process the request.
        // DownloadItemNo > 0 means worker is still active.
        if (MyImageMap.getDownloadItemNo() > 0) {
            String message = String.format(getApplicationContext().getResources().
                    getString(R.string.error46));
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        // Work is showing as inactive, so allow the user dialog to processed.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("downloadDialog");
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
        downloadDialog.show(ft, "downloadDialog");
    }
    /**
     *  Call back function to support above function download_data().
     *  It takes the result returned by the downloadDialog (DialogDisplayDownload.java) method
     *  (i.e. 1 = Cancel, 2 = Import) and if 2 processes the import option, otherwise
     *  it ignores it.
     */
    @Override
    public void dialogDownloadFinished (int buttonClicked, int downloadItemNo) {
        if (buttonClicked == 2) {
            // DownloadItemNo is set before enqueueing, so download_data refuses further requests
            // while it stays above 0. A downloadItemNo of 0 or less starts nothing.
            if (downloadItemNo > 0) {
                MyImageMap.setDownloadItemNo(downloadItemNo);
                // Call the Java Load Items
                WorkRequest downloadItemsWorkRequest =
                        new OneTimeWorkRequest.Builder(DataItemsInput.class)
                                .build();
                final WorkManager workManager = WorkManager.getInstance(getApplicationContext());
                workManager.enqueue(downloadItemsWorkRequest);
            }
        }
        return;
    }
    /**
     *  Initiate the Java Version dialog called here
     */
    private void displayVersionDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("versionDialog");
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
        versionDialog.show(ft, "versionDialog");
    }
    /**
     *  Call back function to support above function displayVersionDialog().
     *      Closes/dismisses the Version dialog.
     */
    @Override
    public void dialogVersionFinished() {
        // Relies on versionDialog still holding the dialog shown by displayVersionDialog, because
        // that dialog only closes through this callback.
        versionDialog.dismiss();
    }
    /**
     *  Initiate the Display Search Id dialog
     */
    private void displaySearchIdDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
        searchIdDialog.show(ft, "searchIdDialog");
    }
    /**
     *  Callback function to support above function displaySearchIdDialog().
     *      Displays to the user a toast indicating that the Id was found and
     *      where found, or the Id was not found.
     */
    @Override
    public void dialogSearchIdFinished (int buttonClicked, String searchId, String screenId) {
        // The dialog is dismissed whichever button was pressed; only code 2 produces a toast.
        searchIdDialog.dismiss();
        String toastMessage;
        if (buttonClicked == 2) {
            // A null screenId means the id was not found. Otherwise the screen's description is
            // added to the message.
            if (screenId == null) {
                toastMessage = String.format(getApplicationContext().getResources().getString(R.string.message46), searchId);
            }
            else {
                String screenDesc = MyImageMap.getScreenDesc(screenId);
                toastMessage = String.format(getApplicationContext().getResources().getString(R.string.message47), searchId, screenDesc);
            }
            displayToast(toastMessage);
        }
        return;
    }
    /**
     *  Initiate the Display Confirm dialog
     *      Call back function is dialogConfirmFinished in which the logic for the final response
     *      occurs.
     */
    private void displayConfirmDialog() {
        String parm = getString(R.string.message44);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("confirmDialog");
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        confirmDialog = DialogDisplayConfirm.newInstance(parm, ACTIVITY_NO);
        confirmDialog.show(ft, "confirmDialog");
    }
    /**
     *  Callback function to support above function displayConfirmDialog().
     *      Closes/dismisses the Confirm dialog and the logic for the final response
     *      (clearing User Notes data/Delete)
     */
    @Override
    public void dialogConfirmFinished (int buttonClicked) {
        // Dismissed before acting. Only code 2 clears the notes; any other code leaves them
        // untouched.
        confirmDialog.dismiss();
        if (buttonClicked == 2) {
            clearUserNotes();
        }
        return;
    }
    /**
     *  Clear down the user notes data
     */
    private void clearUserNotes() {
        ContentResolver localCr = getContentResolver();
        // The update on CLEAR_DOWN_URI runs before the delete. numberRecs counts only the rows
        // removed from USER_NOTES_URI.
        localCr.update(DataContentProvider.CLEAR_DOWN_URI, null, null, null);
        int numberRecs = localCr.delete(DataContentProvider.USER_NOTES_URI, null, null);
        // Add log entry indicating cleardown completed
        String processDesc = getString(R.string.clearUserNotesTitle);
        String message = String.format(getApplicationContext().getResources().
                getString(R.string.message30), numberRecs);
        outputLogEntry(processDesc, message);
        // Tell user process completed
        displayToast(message);
    }
    /**
     *  Load the user notes from a file
     */
    private void loadUserNotes() {

        // Check to see if permissions have been granted by user
        if(shouldAskPermission()){

            // Check to see if permissions have been granted
            if (!checkIfAlreadyhavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Permission not previously granted, request user to grant['READ_EXTERNAL_STORAGE']
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
            // requestPermissions returns before the user answers. On a first request this second
            // check therefore still fails and message17 is shown; onRequestPermissionsResult loads
            // once the user grants.
            if (!checkIfAlreadyhavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Permission not granted, can't process actual function
                String message = String.format(getApplicationContext().getResources().
                        getString(R.string.message17));
                displayToast(message);
                return;
            }
        }

        inputUserNotes();

        return;
    }
    /**
     * Save the user notes to a file
     */
    private void saveUserNotes() {

        // Check to see if permissions have been granted by user
        if(shouldAskPermission()){

            // Check to see if permissions have been granted
            if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Permission not previously granted, request user to grant['WRITE_EXTERNAL_STORAGE']
                ActivityCompat.requestPermissions(DisplayEvents.this, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
            // Same as in loadUserNotes: on a first request the grant is not yet known here, so
            // message17 is shown and the action is not run.
            if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Permission not granted, can't process actual function
                String message = String.format(getApplicationContext().getResources().
                        getString(R.string.message17));
                displayToast(message);
                return;
            }
        }

        outputUserNotes();

        return;
    }
    public boolean shouldAskPermission() {
        // Runtime permission requests exist from API 23 (M). On older versions the install-time
        // grant applies and no check is made.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
    private boolean checkIfAlreadyhavePermission(String requestedFunction) {
        int result = ContextCompat.checkSelfPermission(this, requestedFunction);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
                this::outputUserNotes);
    }

    /**
     *  Initiate the DataUserNotesInput worker.
     */
    protected void inputUserNotes() {
        WorkRequest downloadUserNotesWorkRequest =
                new OneTimeWorkRequest.Builder(DataUserNotesInput.class)
                        .build();
        final WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        workManager.enqueue(downloadUserNotesWorkRequest);
    }
    /**
     *  Initiate the DataUserNotesOutput worker.
     */
    protected void outputUserNotes() {
        WorkRequest uploadUserNotesWorkRequest =
                new OneTimeWorkRequest.Builder(DataUserNotesOutput.class)
                        .build();
        final WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        workManager.enqueue(uploadUserNotesWorkRequest);
    }
    public void onItemClick(AdapterView<?> parent, View view, int
            position, long id) {
        //Highlight
        view.setSelected(true);

    }
    private void callEventDetails(int position, String event) {
        Intent intent = new Intent(this, NewEventDisplay.class);
        intent.putExtra("event", event);
        intent.putExtra("position", position);
        startActivity(intent);
    }
    public void displayToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
    /**
     *  Output the log entry header and detail for use.
     *      Called by various functions
     */
    protected static void outputLogEntry(String processDesc, String messageDesc)
    {
        Calendar cal = Calendar.getInstance();
        // Local time to the minute: the "yyyy-MM-dd HH:mm" pattern always gives a 16-character
        // string. The insert uses the static mCr set in onResume.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateCreated = sdf.format(cal.getTime());
        ContentValues values = new ContentValues();
        values.put("process", processDesc);
        values.put("message", messageDesc);
        values.put("dateCreated", dateCreated);
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
        values.clear();
    }
}
