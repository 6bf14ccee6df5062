/*
 * Shows one site-map screen inside a SiteFrag fragment and routes menu choices, fragment callbacks
 * and dialog results to other activities, background work requests and content-provider updates.
 * The screen to show comes from the intent's "screenId" extra in onCreate, which sets mScreenIdSet
 * so the first onResume skips reloading. Every later onResume takes the id from MyImageMap,
 * reloads its collections and puts siteFrag back in the container. Screen data, scale, offsets,
 * dimensions and density are all kept in MyImageMap's static state, which this activity and the
 * fragment share. Dialogs are shown under fixed tags and report back through the MapViewCallBack
 * "Finished" methods, where a return value of 2 is the only one acted on.
 */
package org.veltelix.wallace;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SiteMapSplit extends AppCompatActivity implements MapViewCallBack {

    /**
     * Used as the process name when exitToHomeScreen writes its log entry.
     */
    private static final String TAG = "SiteMapSplit";

    /**
     * Passed to the newInstance factory of each of the five dialogs this activity shows.
     */
    private final static int ACTIVITY_NO = 9;

    /**
     * Assigned in onCreate; setScale and updateScreenData write to MyImageMap only once it is
     * non-null, so calls that arrive before then are dropped.
     */
    ContentResolver cr;

    private Context mThis;

    private static final String FRAGMENT_TAG = "sitemap1";

    /**
     * Id of the screen being shown, taken from the extra in onCreate or from
     * MyImageMap.getScreenId(false) in onResume.
     */
    String mScreenId;

    /**
     * True only from an onCreate that found extras until the next onResume or onPause, which both
     * clear it; it tells onResume that the screen was just loaded.
     */
    private boolean mScreenIdSet;

    /**
     * One instance is made per onCreate and reused by every later onResume, which replaces the
     * container with this same object.
     */
    private SiteFrag siteFrag;

    /**
     * Kept so dialogSearchIdFinished can dismiss it; set when shown, or recovered by tag in
     * onCreate.
     */
    private DialogDisplaySearchId searchIdDialog;

    /**
     * Kept so dialogVersionFinished can dismiss it; set when shown, or recovered by tag in
     * onCreate.
     */
    private DialogDisplayVersion versionDialog;

    private DialogDisplayDownload downloadDialog;

    private DialogDisplayUserFile userFileDialog;

    /**
     * Kept so dialogConfirmFinished can dismiss it; set when shown, or recovered by tag in
     * onCreate.
     */
    private DialogDisplayConfirm confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
        versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
        searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");

        String id;
        // Null when the activity was started with no extras at all, which leaves mScreenIdSet
        // false.
        Bundle extras = getIntent().getExtras();

        //Handle Back_Arrow on menu bar and Back Arrow on cell phone
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabling and removing the callback before navigating means this instance
                // handles the back press only once, and later presses are not routed to
                // onBackPressedFunction.
                setEnabled(false);
                remove();
                onBackPressedFunction();
            }
        };
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Cleared first so it is true only when the extras branch below runs.
        mScreenIdSet = false;

        //Get screen id of required screen
        if (extras != null) {
            // getString returns null if the bundle lacks the key; that null is still stored and
            // the flag is still set.
            id = extras.getString("screenId");
            mScreenId = id;
            MyImageMap.setScreenData(id);
            // Without a "screenId" extra the flag stays false, so onResume loads the screen from
            // MyImageMap.getScreenId(false) instead.
            mScreenIdSet = true;
        }

        mThis = this;

        // From here on, setScale and updateScreenData pass their values through to MyImageMap.
        cr = getContentResolver();
        setContentView(R.layout.collectionplansplit);

        //Set screen size and displays
        float density  = getResources().getDisplayMetrics().density;
        // setScreenDimensions sets density again on every resume, alongside the pixel and dp
        // sizes.
        MyImageMap.setDensity(density);

        // Clear and fetch run after setScreenData, in the same order onResume uses, so the fetch
        // follows the screen just chosen.
        MyImageMap.clearCollectionData();
        //get collections for this screen
        MyImageMap.getCollectionDatas();


        siteFrag = new SiteFrag();

        //Show the site map fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is put in without a tag, in place of one restored after a rotation.
        // onResume later replaces the container with this same siteFrag instance rather than a
        // new one.
        fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.item_image_container, siteFrag, null)
                .commit();

    }

    @Override
    protected void onPause() {
// On Pause or Back button override (gotoHomeActivity) when not resume; clear flag
        super.onPause();
        // Because the flag is cleared here, returning to this activity from any screen it opened
        // takes the reload branch of onResume, which picks up whatever screen MyImageMap now
        // holds.
        mScreenIdSet = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Check if screen id already set up; ie. true is we are entering activity for first time
        if (!mScreenIdSet) {
            //update screen information and reload graphic that was there before

            // Limit search to display screens
            mScreenId = MyImageMap.getScreenId(false);

            // The same set, clear and fetch sequence as onCreate, here for the id just read from
            // MyImageMap.
            MyImageMap.setScreenData(mScreenId);
            MyImageMap.clearCollectionData();

            //get collections for this screen
            MyImageMap.getCollectionDatas();

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.item_image_container, siteFrag, null)
                    .commit();
        } else
            mScreenIdSet = false;

        // Get offsets of image in window
        setScreenDimensions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Items are defined by menu_map; each id is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_map, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeScreen) {
            gotoHomeActivity();

        } else if (item.getItemId() == R.id.floor_ground) {
            // Menu number 1 opens "floor1", and 2 (or any other number) opens "floor2"; see
            // callMainSiteMap.
            callMainSiteMap(1);

        } else if (item.getItemId() == R.id.floor_first) {
            callMainSiteMap(2);

        } else if (item.getItemId() == R.id.action_event) {
            callEvent();

        } else if (item.getItemId() == R.id.action_search) {
            callSearch();

        } else if (item.getItemId() == R.id.action_search_id) {
            displaySearchIdDialog();

        } else if (item.getItemId() == R.id.action_clear) {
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
            // Clearing notes needs confirmation; the data is removed only when
            // dialogConfirmFinished gets 2.
            displayConfirmDialog();

        } else if (item.getItemId() == R.id.downloads) {
            download_data();

        } else if (item.getItemId() == R.id.action_version) {
            displayVersionDialog();
        }

        return true;
    }

    private void gotoHomeActivity() {

        // Images are cleared before leaving.
        if (siteFrag != null)
            siteFrag.clearImages();

        //Return to display options screen.
        Intent intent = new Intent(this, MainActivity.class);
        // This activity is not finished, so it stays on the back stack under MainActivity.
        startActivity(intent);

    }

    @Override
    public void exitToHomeScreen(int errorNo) {
        //display message
        String message = String.format(getApplicationContext().getResources().getString(R.string.message15));
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();

        String specificMessage;
        if (errorNo == 0)
            specificMessage = String.format(getApplicationContext().getString(R.string.error28));
        else
            specificMessage = String.format(getApplicationContext().getString(R.string.error27));

        // Uses this class's outputLogEntry, which wraps the text in error18 and adds a timestamp.
        outputLogEntry(TAG, specificMessage);

        //Go to Home page
        gotoHomeActivity();
    }


    /**
     * Opens the search screen without extras.
     */
    private void callSearch() {

        Intent intent = new Intent(this, Search1.class);
        startActivity(intent);

    }

    private void clearSearch() {
        //set all searchIndicators to zero
        ContentValues contentValues = new ContentValues();

        contentValues.put("searchItem", 0);

        Context mContext;
        mContext = getApplicationContext();
        ContentResolver mContentResolver = mContext.getContentResolver();

        // With a null selection and null arguments the update applies to every row at CONTENT_URI.
        mContentResolver.update(DataContentProvider.CONTENT_URI, contentValues, null, null);

        //Display Message
        String message = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();

        //Reload current screen
        callSiteMap(MyImageMap.mScreen.getScreenId());
    }


    private void callEvent() {

        Intent intent = new Intent(this, DisplayEvents.class);
        startActivity(intent);

    }

    /**
     * Goes through the same callbacks the fragment uses, so both writes are skipped until cr is
     * set; then the canvas is redrawn with offset (0, 0) and scale 1.
     */
    private void resetScreen() {
// Set start point to zero
        updateScreenData(0, 0);
        setScale(1);

        // Refresh canvas
        if (siteFrag != null)
            siteFrag.restoreCanvas();

    }

    private void clearLog() {

        // A null selection deletes every log row; the returned count is shown in the message11
        // toast.
        int number = cr.delete(DataContentProvider.LOG_CONTENT_URI, null, null);

        //Display number of records deleted
        String message = String.format(getApplicationContext().getResources().getString(R.string.message11), number);
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();

    }

    private void displayLog() {

        // Images are cleared before the log screen opens, as gotoHomeActivity does.
        if (siteFrag != null)
            siteFrag.clearImages();

        Intent intent = new Intent(getApplicationContext(), MainLog.class);
        startActivity(intent);

    }


    /**
     * Queues a one-time DataEventInput job without constraints; this activity does not wait for it
     * or read its result.
     */
    private void updateEvents() {

        //call batch process to actually process the input data
        OneTimeWorkRequest otp = new OneTimeWorkRequest.Builder(DataEventInput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(otp);

    }


    @Override
    public void setScale(float scale) {

        if (cr != null)
            MyImageMap.setScreenScale(scale);

    }

    @Override
    public void callDetailScreen(String collectionId, String collectionName, String artistId, String artistName, int highlightInd, int screenSource, int largeImageScale ) {
// Call detail screen
        Intent intent = new Intent(getApplicationContext(), DetailDisplay.class);

        Bundle bundle = new Bundle();
        bundle.putString("collectionId", collectionId);
        bundle.putString("collectionName", collectionName);
        bundle.putString("artistId", artistId);
        bundle.putString("artistName", artistName);
        bundle.putInt("highlight", highlightInd);
        bundle.putInt("displaySource", screenSource);
        bundle.putInt("largeImageScale", largeImageScale);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Looks up the collection by id and sends its fields to DetailDisplay; the "collectionId"
     * extra is the argument passed in.
     */
    public void displayDetails(String collectionId) {

        String collectionName;
        String artistId;
        String artistName;
        int highlightInd;
        int screenSource;
        int largeImageScale;

        // Obtain fields from collection information
        MyImageMap.Collections collection;

        collection = MyImageMap.getCollectionSelectedByCollectionId(collectionId);
        collection.getCollectionId();
        collectionName = collection.getCollectionName();
        artistId = collection.getArtistId();
        artistName = collection.getArtistName();
        highlightInd = collection.getHighlightInd();
        screenSource = collection.getDisplaySource();
        largeImageScale = collection.getLargeImageScale();

        // Call detail screen
        Intent intent = new Intent(getApplicationContext(), DetailDisplay.class);

        Bundle bundle = new Bundle();
        bundle.putString("collectionId", collectionId);
        bundle.putString("collectionName", collectionName);
        bundle.putString("artistId", artistId);
        bundle.putString("artistName", artistName);
        bundle.putInt("highlight", highlightInd);
        bundle.putInt("displaySource", screenSource);
        bundle.putInt("largeImageScale", largeImageScale);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * From API 23 onward the permission is checked at run time. requestPermissions answers
     * asynchronously, so if permission was not already granted the second check still fails:
     * message17 is shown and the method returns. The grant then arrives in
     * onRequestPermissionsResult.
     */
    private void loadUserNotes() {

        //Check if permission to read external file
        if (shouldAskPermission()) {
            //Permission Check - check if permission has already been given
            if (!checkIfAlreadyhavePermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                //NOT granted + request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            // On API 22 and below this block is skipped and the notes job is queued straight away.
            if (!checkIfAlreadyhavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //Still no permission message
                String specificMessage;
                specificMessage = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(specificMessage);
                return;
            }
        }

        inputUserNotes();

    }

    /**
     * Uses the same permission flow as loadUserNotes, but for write access, and uses the same
     * request code, 101.
     */
    private void saveUserNotes() {

        //Check if permission to write external file
        if (shouldAskPermission()) {
            //Permission Check - check if permission has already been given
            if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                //NOT granted + request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Still no permission message
                String specificMessage;
                specificMessage = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(specificMessage);
                return;
            }
        }

        //Output Information
        outputUserNotes();

    }

    /**
     * LOLLIPOP_MR1 is API 22, so this is true on API 23 and later, where storage permissions are
     * granted at run time.
     */
    public boolean shouldAskPermission() {
// Check client os if permission to read/write is needed
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * True only when checkSelfPermission reports PERMISSION_GRANTED for the given permission.
     */
    private boolean checkIfAlreadyhavePermission(String permission) {
// check permission request

        boolean result;

        //return true if already granted.
        result = false;
        if (ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED)
            result = true;
        return result;
    }

    /**
     * Queues a one-time DataUserNotesOutput job; it is called directly or after a grant.
     */
    protected void outputUserNotes() {

        //call batch process to actually process the data
        OneTimeWorkRequest otp = new OneTimeWorkRequest.Builder(DataUserNotesOutput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(otp);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
                this::outputUserNotes);
    }

    /**
     * Queues a one-time DataUserNotesInput job; it is called directly or after a grant.
     */
    protected void inputUserNotes() {

        //call batch process to actually process the data
        OneTimeWorkRequest otp = new OneTimeWorkRequest.Builder(DataUserNotesInput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(otp);

    }

    /**
     * Runs in two steps: an update on CLEAR_DOWN_URI with no values, then a delete of every row at
     * USER_NOTES_URI. Only the delete's count goes into message30, which is both logged and shown.
     */
    private void clearUserNotes() {

        ContentResolver mContentResolver = getContentResolver();

        //Clear of User Notes data from data table
        mContentResolver.update(DataContentProvider.CLEAR_DOWN_URI, null, null, null);

        int recordsDeleted = mContentResolver.delete(DataContentProvider.USER_NOTES_URI, null,null);

        String message = String.format(getApplicationContext().getResources().getString(R.string.message30), recordsDeleted);
        MyImageMap.outputLogEntry(getString(R.string.clearUserNotesTitle), message);

        displayToast(message);

    }

    /**
     * Any dialog already under the same tag is removed in the same transaction that shows the new
     * one. The dialog starts from the stored P_INPUT_NOTES_FILE value.
     */
    private void editDirFileName() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("userFileDialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        //build Dialog Fragment
        userFileDialog = DialogDisplayUserFile.newInstance(ACTIVITY_NO, MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE));
        userFileDialog.show(fragmentTransaction, "userFileDialog");

    }

    @Override
    public void dialogDirFileFinished(int returnValue, String fileName) {

        String message;

        // Other responses are ignored silently.
        if (returnValue == 2) {
            //save back global parameters
            if (MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, fileName) > 0)
                message = getString(R.string.message42);
            else message = getString(R.string.message43);

            //Display message
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Uses the same remove-then-show pattern under the "versionDialog" tag.
     */
    private void displayVersionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("versionDialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        //build Dialog Fragment
        versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
        versionDialog.show(fragmentTransaction, "versionDialog");

    }

    @Override
    public void dialogVersionFinished() {

        versionDialog.dismiss();

    }

    /**
     * Uses the same remove-then-show pattern under the "searchIdDialog" tag.
     */
    private void displaySearchIdDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        //build Dialog Fragment
        searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
        searchIdDialog.show(fragmentTransaction, "searchIdDialog");

    }

    @Override
    public void dialogSearchIdFinished(int returnValue, String id, String screenId) {

        String message;
        String screenDesc;

        //remove search dialog
        searchIdDialog.dismiss();

        if (returnValue == 2) {
            if (screenId == null)
                message = String.format(getApplicationContext().getResources().getString(R.string.message46), id);
            else {
                screenDesc = MyImageMap.getScreenDesc(screenId);
                message = String.format(getApplicationContext().getResources().getString(R.string.message47), id, screenDesc);
            }

            //Display message
            displayToast(message);
        }

    }

    /**
     * A download number above zero in MyImageMap blocks a new download. For example, after
     * dialogDownloadFinished stores 3, this shows error46 and returns until that number is back to
     * zero.
     */
    private void download_data() {

        //Check if downloads already being performed
        int itemsDownloadNo;

        //Obtain info
        itemsDownloadNo = MyImageMap.getDownloadItemNo();

        //If total is greater than zero; then display message
        if (itemsDownloadNo > 0) {
            String message = String.format(getApplicationContext().getResources().getString(R.string.error46));
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("downloadDialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        //build Dialog Fragment
        downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
        downloadDialog.show(fragmentTransaction, "downloadDialog");

    }

    @Override
    public void dialogDownloadFinished(int returnValue, int downloadItemNo) {

        // Response 2 with a positive item number starts a download; a number of zero is treated
        // like a cancel.
        if ((returnValue == 2) && (downloadItemNo > 0)) {
            //Call if selected to download new data
            MyImageMap.setDownloadItemNo(downloadItemNo);

            //Call Input data process
            OneTimeWorkRequest otp = new OneTimeWorkRequest.Builder(DataItemsInput.class).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(otp);
        }

    }

    /**
     * The confirmation text is message44; the answer arrives in dialogConfirmFinished.
     */
    private void displayConfirmDialog() {
        String message;
        message = getString(R.string.message44);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("confirmDialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        //build Dialog Fragment
        confirmDialog = DialogDisplayConfirm.newInstance(message, ACTIVITY_NO);
        confirmDialog.show(fragmentTransaction, "confirmDialog");

    }

    @Override
    public void dialogConfirmFinished(int returnValue) {

        confirmDialog.dismiss();

        if (returnValue == 2) {
// Clear notes
            clearUserNotes();
        }

    }

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    public void displayToast(String message) {

        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Adds one row to the log table. The message is wrapped in the error18 format, and the time is
     * the local time to the minute on a 24-hour clock, for example "14:05" for 2:05 pm.
     */
    public void outputLogEntry(String errorDescription, String errorMessage) {

        ContentResolver mContentResolver;
        mContentResolver = getContentResolver();

        //Store in DB Log table
        String specificMessage;
        specificMessage = String.format(getString(R.string.error18), errorMessage);

        //get current date/time
        Calendar dateNow = Calendar.getInstance();
        String xDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(dateNow.getTime());

        //logger
        ContentValues contentValues = new ContentValues();

        contentValues.put("process", errorDescription);
        contentValues.put("message", specificMessage);
        contentValues.put("dateCreated", xDate);
        mContentResolver.insert(DataContentProvider.LOG_CONTENT_URI, contentValues);
        contentValues.clear();

    }

    /**
     * Stores three measures in MyImageMap: the display's size in pixels, the configuration's width
     * and height in dp, and density. With density 2.0, a 1080-pixel width corresponds to about 540
     * dp.
     */
    public void setScreenDimensions() {
        //Obtain active display
        Display display = getWindowManager().getDefaultDisplay();

        //get display points available for screen
        Point point = new Point();
        display.getSize(point);

        //Update available area points
        MyImageMap.setScreenDimensions(point.x, point.y);

        int xVal = getResources().getConfiguration().screenWidthDp;
        int yVal = getResources().getConfiguration().screenHeightDp;

        MyImageMap.setScreenDpDimensions(xVal, yVal);

        //Set screen size and displays
        float density  = getResources().getDisplayMetrics().density;
        MyImageMap.setDensity(density);

    }

    @Override
    public void updateScreenData(float x, float y) {

        if (cr != null)
            MyImageMap.setScreenXYPoints(x, y);

    }

    /**
     * The floor id is registered with MyImageMap.addScreenId before SiteMaps starts. SiteMaps is
     * always used here, without checking the icon indicator as callSiteMap does.
     */
    private void callMainSiteMap(int reqNo1) {

        //Floor
        if (reqNo1 == 1)
            MyImageMap.addScreenId("floor1", true);
        else
            MyImageMap.addScreenId("floor2", true);

        //Start Floor screen
        Intent intent = new Intent(this, SiteMaps.class);

        //ScreenId to return to when started
        Bundle bundle = new Bundle();

        if (reqNo1 == 1)
            bundle.putString("screenId", "floor1");
        else
            bundle.putString("screenId", "floor2");
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * The floor screens lead home. Any other screen opens the id returned by
     * MyImageMap.getScreenId(true) as a new activity, rather than finishing this one.
     */
    public void onBackPressedFunction() {

        //ON back; return to previous screen
        // First check whether Floor1 or Floor2 is what is currently displayed - if so go back to Main screen
        if (MyImageMap.mScreen.getScreenId().equals("floor1") || MyImageMap.mScreen.getScreenId().equals("floor2"))
            gotoHomeActivity();
        else {
            String screenId = MyImageMap.getScreenId(true);
            callSiteMap(screenId);
        }
    }

    @Override
    public void callSiteMap(String requestedScreen) {
        //Call site maps unless requested maps require scrollable pages
        int indVal;

        //Check requested screen to see what type of screen should be displayed
        indVal = MyImageMap.getScreenIconInd(requestedScreen);
        if (indVal == 0)
            callSiteMap2(requestedScreen);
        else
            callSiteSplit(requestedScreen);

    }

    /**
     * Starts SiteMaps with the requested id as its "screenId" extra.
     */
    public void callSiteMap2(String requestedScreen) {
        Intent intent = new Intent(this, SiteMaps.class);

        //ScreenId to return to when started
        Bundle bundle = new Bundle();
        bundle.putString("screenId", requestedScreen);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Starts a new instance of this activity, whose onCreate reads the extra and loads that
     * screen.
     */
    public void callSiteSplit(String requestedScreen) {
        Intent intent = new Intent(this, SiteMapSplit.class);

        //ScreenId to return to when started
        Bundle bundle = new Bundle();
        bundle.putString("screenId", requestedScreen);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void refreshScreen() {
// Refresh canvas
        siteFrag.restoreCanvas();

    }


}
