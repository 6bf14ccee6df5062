/*
 * Runs the site map screen. It fills the image container with a SiteFrag and sends menu choices,
 * dialog results and map callbacks on to other activities, background work requests or the content
 * provider. Screen state lives in the static MyImageMap helper, which this activity fills with the
 * screen id, collection data, scale, offsets and display sizes that the fragment then works from.
 * Moving to another map starts a fresh SiteMaps or SiteMapSplit activity with the target id in a
 * "screenId" extra. Dialogs are shown under fixed tags, and the callback methods that take a
 * result act only when it is 2.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The cr field also works as a readiness flag: setScale and updateScreenData write to MyImageMap
 * only after onCreate has assigned it.
 */
public class SiteMaps extends AppCompatActivity implements MapViewCallBack {
    private static final String TAG = "SiteMaps";
    private static final String FRAGMENT_TAG = "sitemap2";
    /**
     * Passed to every dialog's newInstance call in this class.
     */
    private static final int ACTIVITY_NO = 8;
    private String mScreenId;
    /**
     * True from an onCreate that received a screenId extra until the next onResume, which then
     * keeps the fragment onCreate built instead of building another; onPause clears it, so any
     * later resume rebuilds.
     */
    private boolean mScreenIdSet;
    ContentResolver cr;
    private SiteFrag siteFrag;
    private DialogDisplayUserFile userFileDialog;
    private DialogDisplaySearchId searchIdDialog;
    private DialogDisplayConfirm confirmDialog;
    private DialogDisplayVersion versionDialog;
    private DialogDisplayDownload downloadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
        versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
        searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");
        // Extras are null when the activity starts without a bundle; then mScreenIdSet stays false
        // and onResume takes the id from MyImageMap instead.
        final Bundle b = getIntent().getExtras();

        // Add on back pressed dispatcher
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Disabled and removed before handling, so a second back press in this instance
                // reaches the dispatcher's default behaviour rather than calling
                // onBackPressedFunction again.
                setEnabled(false);
                remove();
                onBackPressedFunction();
            }

        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Get screen id passed in from method call
        mScreenIdSet = false;
        if (b != null) {
            mScreenId = b.getString("screenId");
            // Set before the collection data is cleared and reloaded below, so that reload runs
            // after MyImageMap already holds this id.
            MyImageMap.setScreenData(mScreenId);
            mScreenIdSet = true;
        }

        cr = getContentResolver();

        // Density is stored here before the layout and fragment exist; setScreenDimensions stores
        // it again on each resume with the pixel and dp sizes.
        MyImageMap.setDensity(getResources().getDisplayMetrics().density);
        MyImageMap.clearCollectionData();
        MyImageMap.getCollectionDatas();

        setContentView(R.layout.collectionplan);


        // A map fragment restored after a rotation is replaced, not joined, by the new one.
        siteFrag = new SiteFrag();
        // Reordering is allowed so this replace can be optimised together with the other pending
        // fragment operations in the container.
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.item_image_container, siteFrag, null)
                .commit();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here makes the next onResume rebuild the canvas, for example on return
        // from the detail or log screens.
        mScreenIdSet = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Trace: launched with a screenId extra, the flag is true on the first resume, so the else
        // branch keeps the fragment from onCreate and resets the flag. After a pause, or a launch
        // with no extras, the flag is false, so the id comes from MyImageMap.getScreenId(false),
        // the data is reloaded and a new SiteFrag replaces the old one.
        if (mScreenIdSet == false) {
            // Remove previous fragment and build a new canvas
            mScreenId = MyImageMap.getScreenId(false);
            MyImageMap.setScreenData(mScreenId);
            MyImageMap.clearCollectionData();
            MyImageMap.getCollectionDatas();

            siteFrag = new SiteFrag();
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.item_image_container, siteFrag, null)
                    .commit();
        } else {
            // Retain existing canvas
            mScreenIdSet = false;
        }
        // Runs on every resume, so MyImageMap holds the sizes of the current orientation.
        setScreenDimensions();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Create option buttons at the top of the screen
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids match nothing fall through every branch, but the method still returns true, so each
        // selected item is reported as consumed.
        if (item.getItemId() == R.id.homeScreen) {
            // Exit button was pressed
            gotoHomeActivity();
        } else if (item.getItemId() == R.id.floor_ground) {
            // Main Map with the ground floor icons was clicked
            callMainSiteMap(1);
        } else if (item.getItemId() == R.id.floor_first) {
            // Main Map with the first floor icons was clicked
            callMainSiteMap(2);
        } else if (item.getItemId() == R.id.action_event) {
            // Events screen was clicked
            callEvent();
        } else if (item.getItemId() == R.id.action_search) {
            // Search screen was clicked
            callSearch();
        } else if (item.getItemId() == R.id.action_search_id) {
            // Search by id
            displaySearchIdDialog();
        } else if (item.getItemId() == R.id.action_clear) {
            // Clear search render and filter logic
            clearSearch();
        } else if (item.getItemId() == R.id.action_reset_screen) {
            resetScreen();
        } else if (item.getItemId() == R.id.action_clear_log) {
            clearLog();
        } else if (item.getItemId() == R.id.action_update_events) {
            updateEvents();
        } else if (item.getItemId() == R.id.action_display_log) {
            displayLog();
        } else if (item.getItemId() == R.id.action_io_edit) {
            editDirFileName();
        } else if (item.getItemId() == R.id.user_notes_save) {
            saveUserNotes();
        } else if (item.getItemId() == R.id.user_notes_load) {
            loadUserNotes();
        } else if (item.getItemId() == R.id.user_notes_clear) {
            // Only opens a confirmation dialog; the notes are cleared later in
            // dialogConfirmFinished.
            displayConfirmDialog();
        } else if (item.getItemId() == R.id.downloads) {
            download_data();
        } else if (item.getItemId() == R.id.action_version) {
            displayVersionDialog();
        }

        return true;
    }

    private void gotoHomeActivity() {
        // Call Home Activity
        if (siteFrag != null) {
            // The fragment's images are cleared before the home activity starts; displayLog does
            // the same before opening the log.
            siteFrag.clearImages();
        }
        Intent mapsIntent = new Intent(this, MainActivity.class);
        startActivity(mapsIntent);
    }

    @Override
    public void exitToHomeScreen(int type) {
        String message = String.format(getApplicationContext().getResources().getString(R.string.message15));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

        // write log description
        String process2 = "SiteMaps";
        String message2;
        // A type of 0 logs error28; any other value, including negatives, logs error27.
        if (type == 0) {
            message2 = String.format(getApplicationContext().getString(R.string.error28));
        } else {
            message2 = String.format(getApplicationContext().getString(R.string.error27));
        }
        // Goes through this class's outputLogEntry, which wraps the text in the error18 format and
        // adds a timestamp.
        outputLogEntry(process2, message2);

        gotoHomeActivity();
    }

    private void callSearch() {
        Intent searchIntent = new Intent(this, Search1.class);
        startActivity(searchIntent);
    }

    private void clearSearch() {
        // Reset screen parameters
        ContentValues values = new ContentValues();
        // The update has no selection or arguments, so the provider gets searchItem = 0 with no
        // row filter.
        int itemId = 0;
        values.put("searchItem", itemId);
        Uri uri = DataContentProvider.CONTENT_URI;
        getApplicationContext().getContentResolver().update(uri, values, null, null);

        // Display message
        String message = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

        // Re-display underlying site map
        String mapId = MyImageMap.mScreen.getScreenId();
        callSiteMap(mapId);

    }

    private void callEvent() {
        Intent eventsIntent = new Intent(this, DisplayEvents.class);
        startActivity(eventsIntent);
    }


    private void resetScreen() {
        // Moves the offsets back to the origin and the scale to 1 through the same callbacks the
        // fragment uses, then redraws the existing fragment without starting an activity.
        updateScreenData(0.0f, 0.0f);
        setScale(1.0f);
        // Redraw Canvas w/o changing underlying page
        if (siteFrag != null) {
            siteFrag.restoreCanvas();
        }

    }

    private void clearLog() {
        ContentResolver cr = this.cr;
        Uri uri = DataContentProvider.LOG_CONTENT_URI;
        // No selection is given, so the provider may delete every log row; the count it returns
        // goes into the message11 text.
        int rowsDeleted = cr.delete(uri, null, null);

        String message = String.format(getApplicationContext().getResources().getString(R.string.message11), rowsDeleted);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

    }

    private void displayLog() {
        if (siteFrag != null) {
            siteFrag.clearImages();
        }
        Intent logIntent = new Intent(getApplicationContext(), MainLog.class);
        startActivity(logIntent);
    }

    private void updateEvents() {
        // Each tap enqueues a separate one-time request for DataEventInput; this class does not
        // wait for the work or check its outcome.
        WorkRequest eventInputRequest = new OneTimeWorkRequest.Builder(DataEventInput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(eventInputRequest);
    }

    private void editDirFileName() {

        // Any dialog still present under the same tag is removed in the same transaction that show
        // commits, so only one copy is shown.
        final FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
        Fragment prev2 = getSupportFragmentManager().findFragmentByTag("userFileDialog");
        if (prev2 != null) {
            transaction2.remove(prev2);
        }
        // The dialog opens with the notes file name currently stored as a parameter.
        String name = MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE);
        userFileDialog = DialogDisplayUserFile.newInstance(ACTIVITY_NO, name);
        userFileDialog.show(transaction2, "userFileDialog");

    }
    @Override
    public void dialogDirFileFinished(int result, String name) {
        // User Dialog Display return from SiteMap Activity
        if (result == 2){
            // Save has been selected - update default filename and directory
            String message = "";
            // A positive return counts as success (message42); zero or a negative value shows
            // message43.
            int updRes = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, name);
            if (updRes > 0) {
                message = getString(R.string.message42);
            } else {
                message = getString(R.string.message43);
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setScale(float scale) {
        // Before onCreate assigns cr the scale is ignored; afterwards it goes straight to
        // MyImageMap.
        if (cr != null) {
            MyImageMap.setScreenScale(scale);
        }
    }

    @Override
    public void callDetailScreen(String collectionId, String collectionName,String artistId, String artistName, int highlight,
                                 int displaySource, int largeImageScale) {
        // Activate detail activity page for the selected Collection Details
        Intent detailIntent = new Intent(getApplicationContext(), DetailDisplay.class);
        // The detail screen receives these seven values as bundle extras under these keys.
        Bundle b = new Bundle();
        b.putString("collectionId", collectionId);
        b.putString("collectionName", collectionName);
        b.putString("artistId", artistId);
        b.putString("artistName", artistName);
        b.putInt("highlight", highlight);
        b.putInt("displaySource", displaySource);
        b.putInt("largeImageScale", largeImageScale);
        detailIntent.putExtras(b);
        startActivity(detailIntent);
    }

    private void loadUserNotes() {
        // On API 23 and up, requestPermissions only queues the request, so the check straight
        // after it can still fail on the first use; message17 is then shown, and
        // onRequestPermissionsResult gets the answer later.
        if (shouldAskPermission()) {
            if (!checkIfAlreadyhavePermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // saveUserNotes uses the same code 101, so onRequestPermissionsResult cannot tell
                // the two apart by code alone.
                int requestCode3 = 101;
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCode3);
            }
            if (!checkIfAlreadyhavePermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String message = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(message);

            } else {
                inputUserNotes();
            }

        } else {
            inputUserNotes();
        }

    }

    private void saveUserNotes() {
        if (shouldAskPermission()) {
            // Same order as loadUserNotes, with WRITE_EXTERNAL_STORAGE and outputUserNotes in
            // place of the read permission and inputUserNotes.
            if (!checkIfAlreadyhavePermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                int requestCode3 = 101;
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode3);
            }
            if (!checkIfAlreadyhavePermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(message);

            } else {
                outputUserNotes();
            }
        } else {
            outputUserNotes();
        }

    }

    public boolean shouldAskPermission() {
        // Check API Level - only required for Marshmallow and higher
        int version = Build.VERSION.SDK_INT;
        // API level 23 is the first with runtime permission requests; below it, the notes work is
        // enqueued with no check.
        return (version >= 23);
    }

    private boolean checkIfAlreadyhavePermission(String permName) {
        int result = ContextCompat.checkSelfPermission(this, permName);
        // Any value other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both notes actions go to MyImageMap.runGrantedNotesRequest with the raw results, and it
        // decides which of them, if any, runs.
        MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
                this::outputUserNotes);
    }

    protected void inputUserNotes() {
        // Reading the notes happens in the DataUserNotesInput worker; this call only enqueues it.
        WorkRequest userNotesRequest = new OneTimeWorkRequest.Builder(DataUserNotesInput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(userNotesRequest);
    }

    protected void outputUserNotes() {
        WorkRequest userNotesRequest = new OneTimeWorkRequest.Builder(DataUserNotesOutput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(userNotesRequest);
    }

    private void clearUserNotes() {
        // Clear any user's selections
        ContentResolver cr = getContentResolver();

        // Clear all settings
        Uri uri = DataContentProvider.CLEAR_DOWN_URI;
        // The clear-down is an update with no values or selection; the provider behind
        // CLEAR_DOWN_URI decides what it resets.
        cr.update(uri, null, null, null);

        // Clear user notes
        int numDel = cr.delete(DataContentProvider.USER_NOTES_URI, null, null);

        String message = String.format(getApplicationContext().getResources().getString(R.string.message30), numDel);
        String process = getString(R.string.clearUserNotesTitle);
        // This entry goes through MyImageMap.outputLogEntry, not the local outputLogEntry with its
        // error18 wrapping.
        MyImageMap.outputLogEntry(process, message);

        displayToast(message);
    }

    private void download_data() {
        // Check if download already taking place
        if (MyImageMap.getDownloadItemNo() > 0) {
            String message = String.format(getApplicationContext().getResources().getString(R.string.error46));
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        final FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
        Fragment prev2 = getSupportFragmentManager().findFragmentByTag("downloadDialog");
        if (prev2 != null) {
            transaction2.remove(prev2);
        }
        // The download dialog answers through dialogDownloadFinished with a result code and a
        // display number.
        downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
        downloadDialog.show(transaction2, "downloadDialog");
    }

    @Override
    public void dialogDownloadFinished(int result, int displayNo) {
        // Download Dialog Display return from SiteMap Activity
        if (result == 2){
            // Download has been selected - set download item and enqueue worker
            if (displayNo > 0) {
                // Stored before the work is enqueued; while it stays positive, download_data
                // refuses to open another dialog.
                MyImageMap.setDownloadItemNo(displayNo);
                WorkRequest downloadRequest = new OneTimeWorkRequest.Builder(DataItemsInput.class).build();
                WorkManager.getInstance(getApplicationContext()).enqueue(downloadRequest);
            }
        }
    }

    private void displayVersionDialog() {
        final FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("versionDialog");
        if (prev != null) {
            transaction2.remove(prev);
        }
        versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
        versionDialog.show(transaction2, "versionDialog");
    }

    @Override
    public void dialogVersionFinished() {
        // Version Dialog Display return from SiteMap Activity
        versionDialog.dismiss();
    }

    private void displaySearchIdDialog() {
        // Create dialog box to request search id from user
        final FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
        Fragment prev2 = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        if (prev2 != null) {
            transaction2.remove(prev2);
        }
        searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
        searchIdDialog.show(transaction2, "searchIdDialog");
    }

    @Override
    public void dialogSearchIdFinished(int result, String searchId, String screenId) {
        // Search Id Dialog Display return from SiteMap Activity
        searchIdDialog.dismiss();
        // Only result 2 reports a result. A null screenId reports the search id alone, while a
        // non-null one adds that screen's description.
        if (result == 2){
            String message = "";
            if (screenId == null) {
                message = String.format(getApplicationContext().getResources().getString(R.string.message46), searchId);
            } else {
                String screenDesc = MyImageMap.getScreenDesc(screenId);
                message = String.format(getApplicationContext().getResources().getString(R.string.message47), searchId, screenDesc);
            }
            displayToast(message);

        }
    }

    private void displayConfirmDialog() {
        // The warning text is fetched before the transaction so it can be passed into the dialog's
        // factory.
        String warning = getString(R.string.message44);
        final FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
        Fragment prev2 = getSupportFragmentManager().findFragmentByTag("confirmDialog");
        if (prev2 != null) {
            transaction2.remove(prev2);
        }
        confirmDialog = DialogDisplayConfirm.newInstance(warning, ACTIVITY_NO);
        confirmDialog.show(transaction2, "confirmDialog");
    }

    @Override
    public void dialogConfirmFinished(int result) {
        // User Dialog Display return from SiteMap Activity
        confirmDialog.dismiss();
        // User notes are cleared only when the confirm dialog returns result 2.
        if (result == 2){
            clearUserNotes();
        }

    }

    public void outputLogEntry(String process, String logMessage) {
        ContentResolver cr = getContentResolver();
        // The raw log text is put into the error18 format string before it is stored in the
        // message column.
        String message = String.format(getString(R.string.error18), logMessage);
        Calendar c = Calendar.getInstance();
        // Pattern gives minute precision in the device's default time zone, for example a value of
        // the form yyyy-MM-dd HH:mm.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateCreated = spf.format(c.getTime());
        ContentValues values = new ContentValues();
        values.put("process", process);
        values.put("message", message);
        values.put("dateCreated", dateCreated);
        cr.insert(DataContentProvider.LOG_CONTENT_URI, values);
        // Clears the local values after the insert has received them.
        values.clear();
    }

    public void displayToast(String msg) {
        // Send pop-up message
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void setScreenDimensions() {
        // Determine screen size, dp size and density
        Display display = getWindowManager().getDefaultDisplay();
        Point dim = new Point();
        display.getSize(dim);
        MyImageMap.setScreenDimensions(dim.x, dim.y);
        MyImageMap.setScreenDpDimensions(getResources().getConfiguration().screenWidthDp,getResources().getConfiguration().screenHeightDp);
        MyImageMap.setDensity(getResources().getDisplayMetrics().density);
      }

    @Override
    public void updateScreenData(float screenX, float screenY) {
        if (cr != null) {
            // Same guard as setScale: offsets are dropped until onCreate has set cr.
            MyImageMap.setScreenXYPoints(screenX, screenY);
        }
    }

    private void callMainSiteMap(int mapNo) {
        // Call Main Site Map level using selected floor
        if (mapNo == 1) {
            MyImageMap.addScreenId("floor1", true);
        } else {
            MyImageMap.addScreenId("floor2", true);
        }
        Intent siteMapsIntent = new Intent(this, SiteMaps.class);
        Bundle b = new Bundle();
        if (mapNo == 1) {
            b.putString("screenId", "floor1"); // Ground floor
        } else {
            b.putString("screenId", "floor2"); // First floor
        }
        siteMapsIntent.putExtras(b);

        startActivity(siteMapsIntent);
    }

    /**
     * Only the exact, case-sensitive ids floor1 and floor2 count as top level; from any other
     * screen, MyImageMap.getScreenId(true) supplies the id that callSiteMap reopens.
     */
    public void onBackPressedFunction() {
        // Perform similar function to clicking the back button,
        // i.e. if at the main page, then exit to Home Screen, otherwise
        // display the previous page.
        if (MyImageMap.mScreen.getScreenId().equals("floor1") || MyImageMap.mScreen.getScreenId().equals("floor2")) {
            // Exit to Home Screen
            gotoHomeActivity();
        } else {
            // Exit to previous page
            callSiteMap(MyImageMap.getScreenId(true));
        }
    }

    @Override
    public void callSiteMap(String screenId) {
        // An icon indicator of 0 opens another SiteMaps; any other value opens SiteMapSplit.
        if (MyImageMap.getScreenIconInd(screenId) == 0) {
            // base icons displayed on sitemap2 page
            callSiteMap2(screenId);
        } else {
            // otherwise display the split site map page
            callSiteSplit(screenId);
        }
    }

    public void callSiteSplit(String screenId) {
        // Each call starts a new activity instance and leaves this one on the back stack.
        Intent siteMapSplitIntent = new Intent(this, SiteMapSplit.class);
        // Send screen id
        Bundle b = new Bundle();
        b.putString("screenId", screenId);
        siteMapSplitIntent.putExtras(b);
        startActivity(siteMapSplitIntent);

    }

    public void callSiteMap2(String screenId) {
        // The new instance's onCreate reads this extra, and its first onResume keeps the fragment
        // built for it.
        Intent siteMapsIntent = new Intent(this, SiteMaps.class);
        // Send screen id
        Bundle b = new Bundle();
        b.putString("screenId", screenId);
        siteMapsIntent.putExtras(b);
        startActivity(siteMapsIntent);
    }

    @Override
    public void refreshScreen() {
        // Redraws the current fragment's canvas in place; nothing happens if no fragment has been
        // created yet.
        if (siteFrag != null) {
            siteFrag.restoreCanvas();
        }
    }

}
