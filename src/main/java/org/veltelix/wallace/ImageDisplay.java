package org.veltelix.wallace;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// This activity displays the large image for a collection
public class ImageDisplay extends AppCompatActivity implements ImageViewCallBack {
    /**
     * Scale defaults to 100 and the point to 0,0 until getLargeScreenDetails reads stored values;
     * resetScreen returns to the same values.
     */
    private static final String TAG = "ImageDisplay";
    private static final String FRAGMENT_TAG = "ImageFrag";
    private static final int ACTIVITY_NO = 10;
    private String mCollectionId;
    private String mInputDirName;
    private DialogDisplayUserFile userFileDialog;
    private DialogDisplayVersion versionDialog;
    private DialogDisplaySearchId searchIdDialog;
    private DialogDisplayConfirm confirmDialog;
    private DialogDisplayDownload downloadDialog;
    private ImageFrag imageFrag;
    private FragmentManager mFragmentManager;
    private float mPointX;
    private float mPointY;
    private float mScale;
    private boolean mCollectionIdSet;

    private boolean mScreenRefresh;
    FragmentTransaction mFragmentTransaction;
    ContentResolver cr;

    // Content provider attributes
    private static final String[] COLLECTION_PROJECTION = new String[] {
            "_id",
            "collectionId",
            "largeImageScale",
            "largeImageXPoint",
            "largeImageYPoint",
    };

    /**
     * mScreenRefresh starts true and is cleared once stored details have been read in onResume.
     */
    public ImageDisplay() {
        mPointX = 0;
        mPointY = 0;
        mScale = 100;
        mScreenRefresh = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
        versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
        searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");

        // Set true so the first onResume keeps the fragment added below; onPause clears it, so
        // later resumes replace the fragment with a fresh one.
        mCollectionId = MyImageMap.getCollectionId();
        mCollectionIdSet = true;

        mInputDirName = MyImageMap.getParameter(DataContentProvider.P_LARGE_IMAGE_FILE_DIRECTORY);

        // Set the file name and the file id
        MyImageMap.setLargeFileName(mInputDirName + MyImageMap.getScreenId(false) + "/" + mCollectionId +".jpg");
        MyImageMap.setLargeFileId(mCollectionId);
        // Get the scaling details for this device
        MyImageMap.setDensity(getResources().getDisplayMetrics().density);
        // setScale and updateScreenData ignore calls until this is set.
        cr = getContentResolver();

        // Set the contents to the map layout
        setContentView(R.layout.imageplan);

        // Add the ImageFrag fragment, in place of one restored after a rotation
        imageFrag = new ImageFrag();
        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.item_image_container, imageFrag, null)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // It looks like screen resolution details are lost on some devices
        setScreenDimensions();

        getLargeScreenDetails();
        // False only after an onPause, so a resumed screen gets a new ImageFrag while the first
        // resume keeps the one from onCreate.
        if (mCollectionIdSet == false) {
            imageFrag = new ImageFrag();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.item_image_container, imageFrag, null)
                    .commit();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCollectionIdSet = false;
    }

    @Override
    protected void onStop(){
        super.onStop();

        // Writes the in-memory scale and point to the row for this collection each time the
        // activity stops; scale changes from ImageFrag are otherwise held only in memory.
        String[] args = { mCollectionId };
        ContentValues values = new ContentValues();
        values.put("largeImageXPoint", mPointX);
        values.put("largeImageYPoint", mPointY);
        values.put("largeImageScale", mScale);
        cr.update(DataContentProvider.CONTENT_URI, values,
                "collectionId = ? ", args);
        // Indicate that a screen refresh is required
        mScreenRefresh = true;
    }

    // This method is called once the menu is selected
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_map, menu);

        return true;
    }

    // This method identifies the menu item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to return true, so an unmatched item is also reported as
        // handled.
        if (item.getItemId() == R.id.homeScreen) {
            gotoHomeActivity();
        } else if (item.getItemId() == R.id.floor_ground) {
            // Navigate to the first floor Site Map
            callMainSiteMap(1);
        } else if (item.getItemId() == R.id.floor_first){
            // Navigate to the second floor Site Map
            callMainSiteMap(2);
        } else if (item.getItemId() == R.id.action_event){
            callEvent();
        } else if (item.getItemId() == R.id.action_search){
            callSearch();
        } else if (item.getItemId() == R.id.action_search_id){
            displaySearchIdDialog();
        } else if (item.getItemId() == R.id.action_clear){
            clearSearch();
        } else if (item.getItemId() == R.id.action_reset_screen){
            resetScreen();
        } else if (item.getItemId() == R.id.action_clear_log){
            clearLog();
        } else if (item.getItemId() == R.id.action_update_events){
            updateEvents();
        } else if (item.getItemId() == R.id.action_display_log){
            displayLog();
        } else if (item.getItemId() == R.id.action_io_edit){
            editDirFileName();
        } else if (item.getItemId() == R.id.user_notes_save){
            saveUserNotes();
        } else if (item.getItemId() == R.id.user_notes_load){
            loadUserNotes();
        } else if (item.getItemId() == R.id.user_notes_clear){
            // Clearing notes goes through a confirmation dialog first; the delete runs only from
            // dialogConfirmFinished.
            displayConfirmDialog();
        } else if (item.getItemId() == R.id.downloads){
            download_data();
        } else if (item.getItemId() == R.id.action_version){
            displayVersionDialog();
        }

        return true;
    }

    private void gotoHomeActivity() {
        if (imageFrag != null) {
            imageFrag.clearImages();
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void exitToDetailDisplay(){
        if (imageFrag != null){
            imageFrag.clearImages();
        }

        // Get the collection selected by the user
        MyImageMap.Collections mCollection;
        mCollection = MyImageMap.getCollectionSelectedByCollectionId(mCollectionId);

        // Send the item details to the next activity
        Bundle b = new Bundle();
        b.putString("collectionId", mCollection.getCollectionId());
        b.putString("collectionName", mCollection.getCollectionName());
        b.putString("artistId", mCollection.getArtistId());
        b.putString("artistName", mCollection.getArtistName());
        b.putInt("highlight", mCollection.getHighlightInd());
        b.putInt("displaySource", mCollection.getDisplaySource());
        b.putInt("largeImageScale", mCollection.getLargeImageScale());

        // Call the event detail display
        Intent intent = new Intent(this, DetailDisplay.class);
        intent.putExtras(b);
        startActivity(intent);

    }

    /**
     * Any non-zero err logs error27 and zero logs error28; both paths show message15 and then
     * return to the home activity.
     */
    public void exitToHomeScreen(int err){
        String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message15));
        Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
        String mLogMessage;

        if (err == 0) {
            mLogMessage = String.format(getApplicationContext().getString(R.string.error28));
        } else {
            mLogMessage = String.format(getApplicationContext().getString(R.string.error27));
        }
        outputLogEntry(TAG, mLogMessage);
        gotoHomeActivity();
    }

    private void callSearch() {
        // Display the search details
        Intent intent = new Intent(this, Search1.class);
        startActivity(intent);
    }

    private void clearSearch() {
        ContentValues mValueIn = new ContentValues();
        // With no selection this sets searchItem to 0 on every row, not only the current
        // collection.
        mValueIn.put("searchItem", 0);
        getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, mValueIn, null,  null);

        String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();

        // Refresh the site map screen (in case there is a search icon on the screen)
        callSiteMap(MyImageMap.mScreen.getScreenId());
    }

    private void callEvent() {
        // Display the list of events
        Intent intent = new Intent(this, DisplayEvents.class);
        startActivity(intent);
    }

    // Reset the screen to its initial state
    private void resetScreen() {
        // The point is written to storage at once, but the scale of 100 is kept only in memory
        // until onStop.
        updateScreenData(0.0F,0.0F);
        setScale(100);
        if (imageFrag != null) {
            imageFrag.restoreCanvas();
        }
    }

    private void clearLog() {
        int mItemsCount;
        // The delete count is what message11 reports.
        mItemsCount = cr.delete(DataContentProvider.LOG_CONTENT_URI, null, null);

        String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message11),
                mItemsCount);
        Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
    }

    private void displayLog(){
        if (imageFrag != null) {
            imageFrag.clearImages();
        }
        Intent intent = new Intent(getApplicationContext(), MainLog.class);
        startActivity(intent);
    }

    private void updateEvents() {
        // Update the database with the latest information about events
        OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(DataEventInput.class)
                .build();
        WorkManager
                .getInstance(getApplicationContext())
                .enqueue(mWorkRequest);
    }

    private void editDirFileName() {
        // Open a form to edit the input/output file name for user notes
        // Get a handle to the fragment manager and the fragment transaction
        androidx.fragment.app.FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("userFileDialog");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
        }

        // Add the display to the dialog fragment
        userFileDialog = DialogDisplayUserFile.newInstance(ACTIVITY_NO, MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE));
        userFileDialog.show(mFragmentTransaction, "userFileDialog");
    }

    @Override
    public void dialogDirFileFinished(int msgNo, String dirName) {
        String resultMsg;
        int resultVal;
        if (msgNo == 2){
            // Update the parameter and display the result to the screen
            resultVal = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, dirName);
            if (resultVal > 0) {
                resultMsg = getString(R.string.message42);
            } else {
                resultMsg = getString(R.string.message43);
            }
            Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
        }
    }

    private void loadUserNotes() {
        // Runtime permissions apply only above LOLLIPOP_MR1 (API 23 and later); older devices go
        // straight to the load.
        if (shouldAskPermission()) {

            String[] perms = {"android.permission.READ_EXTERNAL_STORAGE"};

            int permsRequestCode = 101;

            // The request is not awaited, so the check below still fails on a first request;
            // onRequestPermissionsResult loads once the permission is granted.
            if (!checkIfAlreadyhavePermission("android.permission.READ_EXTERNAL_STORAGE")) {
                ActivityCompat.requestPermissions(ImageDisplay.this, perms, permsRequestCode);
            }
            if (!checkIfAlreadyhavePermission("android.permission.READ_EXTERNAL_STORAGE")) {

                String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(mMessage);
                return;
            }
        }
        inputUserNotes();
    }

    private void saveUserNotes() {

        // Same flow as loadUserNotes with the write permission; notes are written when the
        // permission is held or once it is granted.
        if (shouldAskPermission()) {

            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};

            int permsRequestCode = 101;

            if (!checkIfAlreadyhavePermission("android.permission.WRITE_EXTERNAL_STORAGE")) {

                ActivityCompat.requestPermissions(ImageDisplay.this, perms, permsRequestCode);
            }
            if (!checkIfAlreadyhavePermission("android.permission.WRITE_EXTERNAL_STORAGE")) {

                String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(mMessage);
                return;
            }

        }
        outputUserNotes();
    }

    public boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private boolean checkIfAlreadyhavePermission(String thePermission) {
        int result = ContextCompat.checkSelfPermission(this, thePermission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
                this::outputUserNotes);
    }

    protected void inputUserNotes() {
        // Get a new data input object to load user notes detail
        OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(DataUserNotesInput.class)
                .build();
        WorkManager
                .getInstance(getApplicationContext())
                .enqueue(mWorkRequest);
    }

    protected void outputUserNotes() {
        OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(DataUserNotesOutput.class)
                .build();
        WorkManager
                .getInstance(getApplicationContext())
                .enqueue(mWorkRequest);
    }

    private void clearUserNotes() {
        int userNotesCnt = 0;
        // Delete all rows from the user notes table
        ContentResolver cr = getContentResolver();

        // The clear-down update runs before the notes rows are deleted.
        cr.update(DataContentProvider.CLEAR_DOWN_URI,
                null, null, null);

        userNotesCnt = cr.delete(DataContentProvider.USER_NOTES_URI, null, null);

        String message = String.format(getApplicationContext().getResources().getString(R.string.message30),
                userNotesCnt);

        // Write a log entry (title and message)
        MyImageMap.outputLogEntry(getString(R.string.clearUserNotesTitle), message);
        displayToast(message);
    }

    private void download_data() {
        // Do this via a dialog fragment

        // Display a message if items are already being downloaded
        if (MyImageMap.getDownloadItemNo() > 0) {
            String mMessage = String.format(getApplicationContext().getResources().getString(R.string.error46));
            Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
            return;
        }
        // Get a handle to the fragment manager and the fragment transaction
        androidx.fragment.app.FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Any earlier dialog with the same tag is removed in the same transaction that shows the
        // new one, so only one copy is on screen. The other dialog methods follow the same
        // pattern.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("downloadDialog");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
        }
        // Use the dialog fragment to display the response
        downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
        downloadDialog.show(mFragmentTransaction, "downloadDialog");
    }

    @Override
    public void dialogDownloadFinished(int msgNo, int downloadItemNo) {
        // Work starts only for msgNo 2 with at least one item; any other result leaves the
        // download count unchanged.
        if (msgNo == 2) {
            if (downloadItemNo > 0) {
                // Set the download details to be updated
                MyImageMap.setDownloadItemNo(downloadItemNo);

                OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(DataItemsInput.class)
                        .build();
                WorkManager
                        .getInstance(getApplicationContext())
                        .enqueue(mWorkRequest);
            }
        }
    }

    private void displayVersionDialog() {
        // Get a handle to the fragment manager and the fragment transaction
        androidx.fragment.app.FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("versionDialog");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
        }
        // Use the dialog fragment to display the response
        versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
        versionDialog.show(mFragmentTransaction, "versionDialog");
    }

    @Override
    public void dialogVersionFinished(){
        // Assumes displayVersionDialog has already assigned versionDialog.
        versionDialog.dismiss();
    }

    private void displaySearchIdDialog() {
        // Get a handle to the fragment manager and the fragment transaction
        androidx.fragment.app.FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
        }
        // Use the dialog fragment to display the response
        searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
        searchIdDialog.show(mFragmentTransaction, "searchIdDialog");
    }

    @Override
    public void dialogSearchIdFinished(int msgNo, String searchId, String screenId) {
        String resultMsg;
        searchIdDialog.dismiss();
        if (msgNo == 2){
            // Process the search id option - display the result to the screen
            if (screenId == null) {
                resultMsg = String
                        .format(getApplicationContext().getResources().getString(R.string.message46),
                                searchId);
            } else {
                String screenDesc = MyImageMap.getScreenDesc(screenId);
                resultMsg = String
                        .format(getApplicationContext().getResources().getString(R.string.message47),
                                searchId, screenDesc);
            }

            displayToast(resultMsg);
        }
    }

    // Display a message prior to clearing down the database
    private void displayConfirmDialog() {
        // Get a handle to the fragment manager and the fragment transaction
        androidx.fragment.app.FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("confirmDialog");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
        }
        // Use the dialog fragment to display the response
        String mMessage = getString(R.string.message44);

        confirmDialog = DialogDisplayConfirm.newInstance(mMessage, ACTIVITY_NO);
        confirmDialog.show(mFragmentTransaction, "confirmDialog");
    }

    @Override
    public void dialogConfirmFinished(int msgNo){
        confirmDialog.dismiss();
        // Only msgNo 2 clears the notes; any other value just closes the dialog.
        if (msgNo == 2){
            clearUserNotes();
        }
    }

    // Public method to write to the log
    @Override
    public void outputLogEntry(String process, String message) {
        ContentResolver cr = getContentResolver();
        // Update the log - format the error message first
        message = String.format(getString(R.string.error18),message);

        // Get the current date
        String mDateCreated;
        Calendar c = Calendar.getInstance();

        // Minute precision only, in the form yyyy-MM-dd HH:mm, so entries within the same minute
        // share a timestamp.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mDateCreated = dateformat.format(c.getTime());

        ContentValues mValueIn = new ContentValues();
        mValueIn.put("process", process);
        mValueIn.put("message", message);
        mValueIn.put("dateCreated", mDateCreated);

        // Insert the data into the log data table
        cr.insert(DataContentProvider.LOG_CONTENT_URI, mValueIn);
        mValueIn.clear();
    }

    // Public method to display a toast
    public void displayToast(String mMessage) {
        Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
    }

    // Obtain the details for the large screen
    public void getLargeScreenDetails() {
        // Get the currently selected collection from the content provider
        String[] whereParams = new String[] { mCollectionId };
        // Reads from the search collection table, while onStop and updateScreenData write to
        // CONTENT_URI.
        Cursor mCollectionCursor = cr.query(
                DataContentProvider.SEARCH_COLLECTION_URI,    // Use the search collection table
                COLLECTION_PROJECTION,           // The columns to return from the query
                "collectionId = ? ",   // The columns for the where clause
                whereParams,                    // The values for the where clause
                "collectionId ASC "); // The sort order

        int mScale;
        int mXPoint;
        int mYPoint;

        // Collection found by the search
        while (mCollectionCursor.moveToNext()) {
            // Indexes 2 to 4 follow COLLECTION_PROJECTION order (scale, x, y); reordering that
            // array changes what is read here.
            mScale = mCollectionCursor.getInt(2);
            mXPoint = mCollectionCursor.getInt(3);
            mYPoint = mCollectionCursor.getInt(4);

            this.mScale = mScale;
            this.mPointX = mXPoint;
            this.mPointY = mYPoint;
        }
        mCollectionCursor.close();
        mScreenRefresh = false;
    }

    // It looks like the screen resolution details are lost on some devices so use this to reset
    // them if necessary
    public void setScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        int width = p.x;
        int height = p.y;
        MyImageMap.setScreenDimensions(width, height);
        int widthDp = getResources().getConfiguration().screenWidthDp;
        int heightDp = getResources().getConfiguration().screenHeightDp;
        MyImageMap.setScreenDpDimensions(widthDp, heightDp);
        MyImageMap.setDensity(getResources().getDisplayMetrics().density);
    }

    // This interface is required for the ImageView
    // Scale may be set from an external fragment only
    @Override
    public void setScale(float scale) {
        // Before onCreate has set cr the call is ignored. The value is not stored here; onStop
        // persists it.
        if (cr != null) {
            mScale = scale;
        }
    }

    @Override
    public float getScale() {
        return mScale;
    }

    @Override
    public float getXPoint() {
        return mPointX;
    }

    @Override
    public float getYPoint() {
        return mPointY;
    }

    // Update the point details and store them in the database
    @Override
    public void updateScreenData(float xPoint, float yPoint) {
        if (cr != null) {
            mPointX = xPoint;
            mPointY = yPoint;

            ContentValues valueUpdt = new ContentValues();
            // Stored as whole numbers by truncation, e.g. 12.8 becomes 12 and -3.7 becomes -3,
            // while the in-memory point keeps the fraction.
            valueUpdt.put("largeImageXPoint", (int) xPoint);
            valueUpdt.put("largeImageYPoint", (int) yPoint);

            String[] whereParams = new String[]{mCollectionId};
            cr.update(DataContentProvider.CONTENT_URI, valueUpdt,
                    "collectionId = ? ", whereParams);
        }
    }

    private void callMainSiteMap(int floor) {
        // Reset the screen id (for the back key)
        if (floor == 1) {
            MyImageMap.addScreenId("floor1", true);
        } else {
            MyImageMap.addScreenId("floor2", true);
        }

        Intent intent = new Intent(this, SiteMaps.class);
        // Pass in the screen id of the site map
        Bundle b = new Bundle();
        if (floor == 1) {
            b.putString("screenId", "floor1");
        } else {
            b.putString("screenId", "floor2");
        }
        intent.putExtras(b);
        // Display the site map
        startActivity(intent);
    }

    // Display a site plan to the screen
    @Override
    public void callSiteMap(String screenId) {
        // An icon indicator of 0 opens the plain site map; any other value opens the two-part map.
        if (MyImageMap.getScreenIconInd(screenId) == 0) {
            callSiteMap2(screenId);
        } else {
            callSiteSplit(screenId);
        }
    }

    // Call the two part site maps
    public void callSiteSplit(String screenId){
        Intent intent = new Intent(this, SiteMapSplit.class);
        Bundle b = new Bundle();
        b.putString("screenId", screenId);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void callSiteMap2(String screenId) {
        Intent intent = new Intent(this, SiteMaps.class);
        Bundle b = new Bundle();
        b.putString("screenId", screenId);
        intent.putExtras(b);
        startActivity(intent);
    }
}
