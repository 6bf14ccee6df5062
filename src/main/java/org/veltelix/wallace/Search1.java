package org.veltelix.wallace;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
 * Main activity for the search function - recycler view based <br/>
 * Dialogs are displayed within this activity <br/>
 */
public class Search1 extends AppCompatActivity implements Search1Adapter.ItemClickListener,
        Search1DisplayCallBack {

    private static final String TAG = "Search1";
    private static final int ACTIVITY_NO = 4;
    Cursor cursor;
    RecyclerView recyclerSearchEntries;
    /**
     * Only these two columns are read by the adapter.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "alphabetName"
    };
    /**
     * Static so that the static outputLogEntry can reach it. It is null until an instance of this
     * activity has run onResume.
     */
    private static ContentResolver mCr;

    private Search1Adapter mAdapter;

    private DialogDisplayDownload downloadDialog;
    private DialogDisplayConfirm confirmDialog;
    private DialogDisplayUserFile userFileDialog;
    private DialogDisplaySearchId searchIdDialog;
    private DialogDisplayVersion versionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is installed; requesting one
        // afterwards throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
        versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
        searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");
        setContentView(R.layout.search1);

        recyclerSearchEntries = findViewById(R.id.recycler_view);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerSearchEntries.setLayoutManager(mLayoutManager);
        // The list's own size does not depend on its row count, so the layout need not be
        // re-measured when the adapter changes.
        recyclerSearchEntries.setHasFixedSize(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCr = this.getApplicationContext().getContentResolver();

        // A new cursor and adapter are built on every resume and released in onPause, so the list
        // reflects rows changed by other screens or workers meanwhile.
        cursor = mCr.query(DataContentProvider.ALPHABET_CONTENT_URI, PROJECTION,
                null, null, null);
        mAdapter = new Search1Adapter(cursor, mCr);
        mAdapter.setClickListener(this);
        recyclerSearchEntries.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ids not listed here.
        if(item.getItemId()==R.id.homeScreen) {
            displayHomePage();
        } else if(item.getItemId()==R.id.floor_ground) {
            callSiteMap(1);
        } else if(item.getItemId()==R.id.floor_first) {
            callSiteMap(2);
        } else if(item.getItemId()==R.id.action_search_id) {
            displaySearchIdDialog();
        } else if(item.getItemId()==R.id.action_clear) {
            clearSearch();
        } else if(item.getItemId()==R.id.action_event) {
            callEvent();
        } else if(item.getItemId()==R.id.action_clear_log) {
            clearLog();
        } else if(item.getItemId()==R.id.action_display_log) {
            displayLog();
        } else if(item.getItemId()==R.id.action_io_edit) {
            editDirFileName();
        } else if(item.getItemId()==R.id.user_notes_clear) {
            displayConfirmDialog();
        } else if (item.getItemId()==R.id.user_notes_save) {
            saveUserNotes();
        } else if (item.getItemId()==R.id.user_notes_load) {
            loadUserNotes();
        } else if(item.getItemId()==R.id.downloads) {
            download_data();
        } else if(item.getItemId()==R.id.action_version) {
            displayVersionDialog();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the cursor opened in onResume. onStop repeats the same steps, and the isClosed
        // check stops a second close.
        if (mAdapter != null) {
            cursor.close();
            mAdapter = null;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mAdapter != null) {
            cursor.close();
            mAdapter = null;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Passes on the alphabetName of the tapped row, or null if that column is absent.
        callSearchDetails(mAdapter.getItem(position));
    }

    private void displayHomePage() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /* Need to get Main Search ID for the site map to enable appropriate marker display */
    private void callSiteMap(int floor) {
        // Any floor other than 1 is treated as floor2; the menu passes 2 for the first floor.
        if (floor == 1) {
            // The screen id is registered with MyImageMap before SiteMaps starts.
            MyImageMap.addScreenId("floor1", true);
        } else {
            MyImageMap.addScreenId("floor2", true);
        }

        Intent i = new Intent(this, SiteMaps.class);
        Bundle bundle = new Bundle();

        if (floor == 1) {
            bundle.putString("screenId", "floor1");
        } else {
            bundle.putString("screenId", "floor2");
        }
        i.putExtras(bundle);
        startActivity(i);
    }

    /* The database entry for the currently selected search item needs to be modified */
    private void clearSearch() {
        ContentValues searchValues = new ContentValues();
        // No selection is given, so every row the provider matches for CONTENT_URI gets searchItem
        // set to 0.
        searchValues.put("searchItem", 0);
        ContentResolver cr = getApplicationContext().getContentResolver();
        cr.update(DataContentProvider.CONTENT_URI, searchValues, null, null);
        String message = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /* Generic call to the Events activity */
    private void callEvent() {
        Intent i = new Intent(this, DisplayEvents.class);
        startActivity(i);
    }

    /* Log messages are deleted from the database */
    private void clearLog() {

        // A null selection deletes every log row. The count returned is shown in the message.
        int rowsDeleted = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        String message = String.format(getApplicationContext().getResources().getString(R.string.message11), rowsDeleted);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void displayLog() {
        Intent i = new Intent(this, MainLog.class);
        startActivity(i);
    }

    /* User directed maintenance of the pre-defined user notes directory */
    private void editDirFileName() {

        // Create an instance of the dialog box
        FragmentTransaction ftManager = getSupportFragmentManager().beginTransaction();
        // Any dialog still present under this tag is removed in the same transaction, so at most
        // one copy exists. The transaction is committed by show.
        Fragment fragmentHandler = getSupportFragmentManager().findFragmentByTag("userFileDialog");
        if (fragmentHandler != null) {
            ftManager.remove(fragmentHandler);
        }

        // Parameter 2 is passed in for editing, and dialogDirFileFinished writes the result back
        // to the same parameter.
        userFileDialog = DialogDisplayUserFile.newInstance(ACTIVITY_NO, MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE));
        userFileDialog.show(ftManager, "userFileDialog");
    }

    /**
     * Display the version of the app that is currently being used
     */
    private void displayVersionDialog() {
        // Create an instance of the dialog box
        FragmentTransaction ftManager = getSupportFragmentManager().beginTransaction();
        Fragment fragmentHandler = getSupportFragmentManager().findFragmentByTag("versionDialog");
        if (fragmentHandler != null) {
            ftManager.remove(fragmentHandler);
        }

        versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
        versionDialog.show(ftManager, "versionDialog");
    }

    /**
     * Callback is for the dismissal of the dialog
     */
    @Override
    public void dialogVersionFinished() {
        // Uses the field that is only assigned in displayVersionDialog.
        versionDialog.dismiss();
    }

    /* Code supplied for a user to control the search process */
    private void displaySearchIdDialog() {

        // Create an instance of the dialog box
        FragmentTransaction ftManager = getSupportFragmentManager().beginTransaction();
        Fragment fragmentHandler = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        if (fragmentHandler != null) {
            ftManager.remove(fragmentHandler);
        }

        searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
        searchIdDialog.show(ftManager, "searchIdDialog");
    }

    /**
     * @param responseFlag Dialog response (cancel/OK) <br/>
     * @param searchId     Search id supplied by user <br/>
     * @param screenId     Screen id where the search id was found, or null <br/>
     */
    @Override
    public void dialogSearchIdFinished(int responseFlag, String searchId, String screenId) {
        String message;
        // The dialog is dismissed whatever the response. Only a flag of 2 produces a message.
        searchIdDialog.dismiss();
        if (responseFlag == 2) {
            // A null screenId gives the not-found message. Otherwise the screen id is turned
            // into its description for the message.
            if (screenId == null) {
                String mask = getApplicationContext().getResources().getString(R.string.message46);
                message = String.format(mask, searchId);
            } else {
                String outputInfo = MyImageMap.getScreenDesc(screenId);
                String mask = getApplicationContext().getResources().getString(R.string.message47);
                message = String.format(mask, searchId, outputInfo);
            }
            displayToast(message);
        }
    }

    private void displayConfirmDialog() {
        // Need to check that the user really intended to call this option
        // Display message to get users confirmation of their intended processing
        String messageToUser = getString(R.string.message44);
        // Create an instance of the Dialog with the input text as a parameter
        FragmentTransaction ftManager = getSupportFragmentManager().beginTransaction();
        Fragment fragmentHandler = getSupportFragmentManager().findFragmentByTag("confirmDialog");
        if (fragmentHandler != null) {
            ftManager.remove(fragmentHandler);
        }

        confirmDialog = DialogDisplayConfirm.newInstance(messageToUser, ACTIVITY_NO);
        confirmDialog.show(ftManager, "confirmDialog");
    }

    // Callback is for the dismissal of the dialog
    @Override
    public void dialogConfirmFinished(int responseFlag) {

        // Only a flag of 2 clears the notes. Any other response just closes the dialog.
        confirmDialog.dismiss();

        if (responseFlag == 2) {
            clearUserNotes();
        }

    }

    /**
     * Called to trigger the loading of user notes
     */
    private void loadUserNotes() {

        // Check for permission to read the external store
        if (shouldAskPermission()) {
            // requestPermissions returns at once and the user answers later, so the check below
            // still sees the earlier state. On first use the message is shown, and
            // onRequestPermissionsResult loads once permission is granted.
            if (!checkIfAlreadyhavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
            if (!checkIfAlreadyhavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String outputInfo = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(outputInfo);
                return;
            }
        }

        // Carry on and read the file if you have external storage read permissions
        inputUserNotes();
    }

    private void saveUserNotes() {

        // Check for permission to write to the external store
        if (shouldAskPermission()) {
            // Same flow as loadUserNotes, for write permission. Both use request code 101.
            if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
            if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String outputInfo = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(outputInfo);
                return;
            }
        }

        // Carry on and output the file if you have external storage write permissions
        outputUserNotes();

    }

    // Check Operating system version
    public boolean shouldAskPermission() {
        // Runtime permissions start at API 23. Below that they are granted at install, and no
        // check is made.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    private boolean checkIfAlreadyhavePermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Trigger a worker thread to write out user notes
     */
    protected void outputUserNotes() {
        // Enqueued with the application context, so the work is not tied to this activity. Each
        // choice enqueues a separate request.
        WorkRequest request = new OneTimeWorkRequest.Builder(DataUserNotesOutput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
                this::outputUserNotes);
    }

    /**
     * Trigger a worker thread to read in user notes
     */
    protected void inputUserNotes() {
        WorkRequest request = new OneTimeWorkRequest.Builder(DataUserNotesInput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(request);
    }

    /**
     * Clear the data from the tables used to store user notes, then log and display the number
     * of rows deleted
     */
    private void clearUserNotes() {
        int rowsDeleted;
        ContentResolver cr = getContentResolver();
        // The CLEAR_DOWN_URI update runs first. The reported count covers only rows deleted from
        // USER_NOTES_URI.
        cr.update(DataContentProvider.CLEAR_DOWN_URI, null, null, null);
        rowsDeleted = cr.delete(DataContentProvider.USER_NOTES_URI, null, null);
        String message = String.format(getApplicationContext().getResources().getString(R.string.message30), rowsDeleted);
        // Writes through the static resolver set in onResume.
        outputLogEntry(getString(R.string.clearUserNotesTitle), message);
        displayToast(message);
    }

    /**
     * @param responseFlag Dialog response (cancel/OK) <br/>
     * @param fileName     Directory name to be used for important files <br/>
     */
    @Override
    public void dialogDirFileFinished(int responseFlag, String fileName) {

        if (responseFlag == 2) {
            // A return above zero picks message42, and anything else picks message43.
            int returnFlag = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, fileName);
            displayToast(returnFlag > 0 ? getString(R.string.message42) : getString(R.string.message43));
        }
    }

    /* Simple dialog box to display data about downloadable items - actual downloads processed by a background worker */
    private void download_data() {

        // A new download is refused while a nonzero item count is recorded. dialogDownloadFinished
        // records that count before enqueuing the worker.
        if (MyImageMap.getDownloadItemNo() > 0) {
            String message = String.format(getApplicationContext().getResources().getString(R.string.error46));
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } else {
            // Create an instance of the dialog box
            FragmentTransaction ftManager = getSupportFragmentManager().beginTransaction();

            Fragment fragmentHandler = getSupportFragmentManager().findFragmentByTag("downloadDialog");
            if (fragmentHandler != null) {
                ftManager.remove(fragmentHandler);
            }
            downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
            downloadDialog.show(ftManager, "downloadDialog");
        }
    }

    /**
     * Callback for the download dialog, starts the download worker when items were requested
     *
     * @param responseFlag Dialog response (cancel/OK) <br/>
     * @param downloadItemNo Download type chosen, 1 to 6 <br/>
     */
    @Override
    public void dialogDownloadFinished(int responseFlag, int downloadItemNo) {
        // A cancel or a count of zero records nothing and starts nothing, so later downloads are
        // not blocked.
        if (responseFlag == 2 && downloadItemNo > 0) {
            MyImageMap.setDownloadItemNo(downloadItemNo);
            WorkRequest request = new OneTimeWorkRequest.Builder(DataItemsInput.class).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(request);
        }
    }

    public void displayToast(String messageReceived) {
        Toast.makeText(getApplicationContext(), messageReceived, Toast.LENGTH_LONG).show();
    }

    protected static void outputLogEntry(String title, String message) {
        // Retrieve the current date and time
        Calendar today = Calendar.getInstance();
        // Minute precision, 24-hour clock and zero padding, in the default time zone. Two entries
        // written in the same minute get the same text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTime = format.format(today.getTime());

        // Store the assembled text within the content provider
        ContentValues logEntry = new ContentValues();
        logEntry.put("process", title);
        logEntry.put("message", message);
        logEntry.put("dateCreated", dateTime);
        // mCr is null until an instance has resumed, so calling this earlier throws
        // NullPointerException.
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, logEntry);
        logEntry.clear();
    }

    /**
     * Call the detailed search options to display the items listed under the parent element
     *
     * @param searchCharacter Search character identifying the parent element
     */
    private void callSearchDetails(String searchCharacter) {
        Intent i = new Intent(this, Search2.class);
        // Passed to Search2 under the key char.
        i.putExtra("char", searchCharacter);
        startActivity(i);
    }

}
