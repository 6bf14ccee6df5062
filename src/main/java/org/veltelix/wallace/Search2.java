package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import java.util.Vector;

/*
Search screen 2
 */
public class Search2 extends    AppCompatActivity implements
        Search2Adapter.ItemClickListener,
        Search2DisplayCallBack {
    private static final String TAG = "Search2";
    private static final int ACTIVITY_NO = 5;
    /**
     * Static so that the static outputLogEntry can reach it; it is set in onCreate and again in
     * onResume, so an instance must have run before any log entry is written.
     */
    private static ContentResolver mCr;
    RecyclerView recyclerSearchEntries;
    private Search2Adapter mAdapter;
    private String mArtistChar;
    Cursor cursor;
    private static final String[] SEARCH_PROJECTION = { "_id",
            "screenId",
            "collectionId"
    };
    private static final String[] PROJECTION = { "_id",
            "artistId",
            "alphaArtistName"
    };
    private DialogDisplaySearchId searchIdDialog;
    private DialogDisplayVersion versionDialog;
    private DialogDisplayUserFile userFileDialog;
    private DialogDisplayDownload downloadDialog;
    private DialogDisplayConfirm confirmDialog;

    /**
     * The launching Intent must carry extras with a "char" string, because the artist list is
     * filtered on it in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Request the action bar on the window
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // The action bar feature has to be requested before super.onCreate and setContentView;
        // requesting it after content is added throws.
        super.onCreate(savedInstanceState);
        // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
        versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
        searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");
        // Set up the applications Content Resolver
        mCr = getApplicationContext().getContentResolver();
        // To get the artist character requested call on the Intent
        mArtistChar = this.getIntent().getExtras().getString("char");

       // set screen from xml
        setContentView(R.layout.search2);
        // data to populate the RecyclerView with
        recyclerSearchEntries = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerSearchEntries.setLayoutManager(mLayoutManager);
        // Rows are added or removed without the RecyclerView itself changing size.
        recyclerSearchEntries.setHasFixedSize(true);

    }

    /**
     * The cursor is closed on every pause, so the query and adapter are rebuilt here each time the
     * screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set up the applications Content Resolver
        mCr = getApplicationContext().getContentResolver();
        // Select the artists starting with the requested character
        String theSelection =
                "alphaArtistName LIKE " + DatabaseUtils.sqlEscapeString(mArtistChar + "%");
        // get a cursor to the DB using the Content Provider
        cursor = mCr.query(DataContentProvider.SEARCH_ARTIST_URI, PROJECTION,
                theSelection,
                null, null);
        // set up the adapter
        mAdapter = new Search2Adapter(cursor, mCr);
        mAdapter.setClickListener(this);
        // Set the RecyclerView adapter
        recyclerSearchEntries.setAdapter(mAdapter);
    }

    /*
        Items on this screen
         */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inf = getMenuInflater();
        inf.inflate(R.menu.menu_search, menu);
        return true;
    }

    /*
    Handle the selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home (Search Type)
        if (item.getItemId() == R.id.homeScreen) {
            // call moves to the home screen
            displayHomePage();
            // ground floor site map
        } else if (item.getItemId() == R.id.floor_ground) {
            callSiteMap(1);
            // first floor site map
        } else if (item.getItemId() == R.id.floor_first) {
            callSiteMap(2);
            // search by identifier
        } else if (item.getItemId() == R.id.action_search_id) {
            displaySearchIdDialog();
            // clear the search
        } else if (item.getItemId() == R.id.action_clear) {
            clearSearch();
             // display events
        } else if (item.getItemId() == R.id.action_event) {
            callEvent();
             // clear down log
        } else if (item.getItemId() == R.id.action_clear_log) {
            clearLog();
            // display log
        } else if (item.getItemId() == R.id.action_display_log) {
            displayLog();
        }  else if (item.getItemId() == R.id.action_io_edit) {
            editDirFileName();
         // output user notes
         } else if (item.getItemId() == R.id.user_notes_save) {
            saveUserNotes();
         // Input (Read) user notes
        } else if (item.getItemId() == R.id.user_notes_load) {
            loadUserNotes();
        } else if (item.getItemId() == R.id.user_notes_clear) {
            displayConfirmDialog();
         // download data
        } else if (item.getItemId() == R.id.downloads) {
            download_data();
        } else if (item.getItemId() == R.id.action_version) {
            displayVersionDialog();
        }
        // Every menu selection is reported as handled, including ids not listed above.
        return true;
    }


    /**
     * The adapter only reads the cursor, so once it is closed here the adapter is dropped and not
     * used again until onResume builds a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            cursor.close();
            mAdapter = null;
            recyclerSearchEntries.setAdapter(null);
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
        // update the search status
        updateSearchDetails(mAdapter.getItem(position));
    }


    private void displayHomePage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    /**
     * Any floorId other than 1 is treated as the first floor map, "floor2".
     */
    private void callSiteMap(int floorId) {
        // Floor 1 Groups
        if (floorId == 1) {
            MyImageMap.addScreenId("floor1", true);
        }
        // Floor 2 Groups
        else {
            MyImageMap.addScreenId("floor2", true);
        }

        Intent intent = new Intent(this, SiteMaps.class);
        Bundle b = new Bundle();

        // Floor 1 Groups
        if (floorId == 1) {
            b.putString("screenId", "floor1");
        }
        // Floor 2 Groups
        else {
            b.putString("screenId", "floor2");
        }

        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * With no selection every row is reset to searchItem 0, removing all marks set by
     * updateSearchDetails and updateSearchItems.
     */
    private void clearSearch() {
        // clear out the search stack
        ContentValues values = new ContentValues();
        // Reset the search
        values.put("searchItem", Integer.valueOf(0));

        ContentResolver cr = getApplicationContext().getContentResolver();
        // clear down all entries
        cr.update(DataContentProvider.CONTENT_URI, values, null, null);

        // Display update notification
        String message = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    private void callEvent() {
        Intent intent = new Intent(this, DisplayEvents.class);
        startActivity(intent);
    }

    private void clearLog() {
        // Delete all the records
        int count = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);

        // Display update notification
        String message = String.format(getApplicationContext().getResources().getString(R.string.message11), count);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void displayLog() {
        Intent intent = new Intent(this, MainLog.class);
        startActivity(intent);
    }

    /**
     * Search results are cleared through CLEAR_DOWN_URI before the notes are deleted; the count
     * shown is only the number of deleted note rows.
     */
    private void clearUserNotes() {
        ContentResolver cr = getContentResolver();
        // Set the search results to null
        cr.update(DataContentProvider.CLEAR_DOWN_URI, null, null, null);
        // Clear down the notes
        int count = cr.delete(DataContentProvider.USER_NOTES_URI, null, null);

        // Display update notification
        String message = String.format(getApplicationContext().getResources().getString(R.string.message30), count);
        // output log entry
        outputLogEntry(getString(R.string.clearUserNotesTitle), message);
        // Display the result on the toast
        displayToast(message);
    }
    // The following methods load and save the user notes using working manager
    private void loadUserNotes() {
        // check os type and request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permission check
            if (!checkIfAlreadyhavePermission("android.permission.READ_EXTERNAL_STORAGE")) {
                //Request Read Permission
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                }, 101);
            }
            // if permission denied then exit (can't continue)
            if (!checkIfAlreadyhavePermission("android.permission.READ_EXTERNAL_STORAGE")) {
                // Display update notification
                String message = String.format(getApplicationContext().getResources().getString(R.string.message17));
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Call the data load using working manager
        inputUserNotes();
    }
    /**
     * Same flow as loadUserNotes but for write permission; both share request code 101.
     */
    private void saveUserNotes() {
        // check os type and request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permission check
            if (!checkIfAlreadyhavePermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                //Request Write Permission
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 101);
            }
            // if permission denied then exit (can't continue)
            if (!checkIfAlreadyhavePermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Display update notification
                String message = String.format(getApplicationContext().getResources().getString(R.string.message17));
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Call the data save using working manager
        outputUserNotes();
    }
    // Pre requisite to save the user notes
    public boolean shouldAskPermission(){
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

    /**
     * The work runs in the background once enqueued; nothing here waits for it or reports its
     * result.
     */
    protected void outputUserNotes() {
        // perform task work request
        WorkRequest outputWorkRequest =
                new OneTimeWorkRequest.Builder(DataUserNotesOutput.class)
                        .build();

        WorkManager
                .getInstance(getApplicationContext())
                .enqueue(outputWorkRequest);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
                this::outputUserNotes);
    }

    protected void inputUserNotes() {
        // perform task work request
        WorkRequest outputWorkRequest =
                new OneTimeWorkRequest.Builder(DataUserNotesInput.class)
                        .build();

        WorkManager
                .getInstance(getApplicationContext())
                .enqueue(outputWorkRequest);

    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * copy is on screen; show commits the transaction.
     */
    private void displayVersionDialog() {
        // set up the triggers
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("versionDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // display the dialog
        versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
        versionDialog.show(ft,"versionDialog");
    }
    /**
     * versionDialog is set only by displayVersionDialog, so this callback must follow that call.
     */
    public void dialogVersionFinished() {
        // close the dialog
        versionDialog.dismiss();
    }

    private void displaySearchIdDialog() {
        // set up the triggers
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // display the dialog
        searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
        searchIdDialog.show(ft,"searchIdDialog");
    }
    /**
     * Option 2 means an id was selected. A null screenId means the id was not found, and message46
     * shows only the id.
     */
    public void dialogSearchIdFinished(int option, String searchId, String screenId) {
        // close the dialog
        searchIdDialog.dismiss();

        // Selected
        if (option == 2) {
            String message;
            // not found
            if (screenId == null) {
                message = String.format(getApplicationContext().getResources().getString(R.string.message46),searchId);
            }
            // direct
            else {
                // get the description
                String screenDesc = MyImageMap.getScreenDesc(screenId);
                // Display the findings
                message = String.format(getApplicationContext().getResources().getString(R.string.message47),searchId,screenDesc);
            }
            // display
            displayToast(message);
        }
    }

    private void displayConfirmDialog() {
        String message = getString(R.string.message44);

        // set up the triggers
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("confirmDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // display the dialog
        confirmDialog = DialogDisplayConfirm.newInstance(message,ACTIVITY_NO);
        confirmDialog.show(ft,"confirmDialog");
    }
    /**
     * Only option 2 confirms; any other value just closes the dialog and keeps the notes.
     */
    public void dialogConfirmFinished(int option) {
        // close the dialog
        confirmDialog.dismiss();

        // Selection
        if (option == 2) {
            // clear down the user database
            clearUserNotes();
        }
    }

    /**
     * Parameter 2 holds the user directory and file name; dialogDirFileFinished writes back to the
     * same parameter number.
     */
    private void editDirFileName() {
        // get default user Directory and File Name
        String dirFileName = MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE);

        // set up the triggers
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("userFileDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // display the dialog
        userFileDialog = DialogDisplayUserFile.newInstance(ACTIVITY_NO,dirFileName);
        userFileDialog.show(ft,"userFileDialog");
    }

    public void dialogDirFileFinished(int option, String dirFileName) {
        // reset the directory and file name
        if (option == 2) {
            // update the parameter with the name
            int count = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE,dirFileName);
            String message;
            // A count of zero means no parameter row was updated.
            if (count > 0) {
                message = getString(R.string.message42);
            }
            else {
                message = getString(R.string.message43);
            }
            // display message
            displayToast(message);
        }
    }

    /*
    This routine makes a check that no item download is currently in progress.
    If not then it calls the input downloads of information using the working manager
    */
    private void download_data() {
        // check if a download is in progress
        if (MyImageMap.getDownloadItemNo() > 0) {
            String message = String.format(getApplicationContext().getResources().getString(R.string.error46));
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        // set up the triggers
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("downloadDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // display the dialog
        downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
        downloadDialog.show(ft,"downloadDialog");

    }

    /**
     * selectionNo must be above zero: the number is stored before the work is enqueued, and
     * download_data treats any value above zero as a download in progress.
     */
    public void dialogDownloadFinished(int option, int selectionNo) {
        // if item selected
        if (option == 2 && selectionNo > 0) {
            // save the item No
            MyImageMap.setDownloadItemNo(selectionNo);
            // perform task work request
            WorkRequest imageWorkRequest =
                    new OneTimeWorkRequest.Builder(DataItemsInput.class)
                            .build();

            WorkManager
                    .getInstance(getApplicationContext())
                    .enqueue(imageWorkRequest);
        }
    }


    public void displayToast(String message) {
        Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
    }

    /**
     * Add the log entry to the Log page
     * @param process The message heading
     * @param errorMsg The message body
     */
    protected static void outputLogEntry(String process, String errorMsg) {
        // Build the date
        Calendar c1 = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateCreated = sdf.format(c1.getTime());

        // Get the content provider
        ContentValues values = new ContentValues();
        values.put("process", process);
        values.put("message", errorMsg);
        values.put("dateCreated", dateCreated);
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
        // Clear the values
        values.clear();

    }
    /*
    This click event methods sets the record (artist) record to have been selected by the user
     */
    private void updateSearchDetails(String artistId) {
        ContentResolver cr = getApplicationContext().getContentResolver();
        // Reset the search
        ContentValues values = new ContentValues();
        values.put("searchItem", Integer.valueOf(1));
        String screenId = "zzz";

        // update the table to set the search records
        String searchCriteria =
                "artistId = ? " +
                        "AND screenId != ? ";

        // set up the parms
        String[] searchValues = { artistId, screenId };

        // Set the search (value 1) on the data content provider
        int count = cr.update(DataContentProvider.CONTENT_URI, values, searchCriteria, searchValues);

        // Update the search items table
        updateSearchItems(artistId);

        // Display update notification
        String message = String.format(getApplicationContext().getResources().getString(R.string.message12), count);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

   }
    /*
    This routine marks the search entries for the search screen
     */
    private void updateSearchItems(String artistId) {
        boolean nextArtist = true;
        String prevScreenId = null;
        int idx = 0;
        // initialise a new search set
        Vector<String> searchItems = new Vector<>(4,2);
        // The process is one of selective of all the screen entries for this screen
        // and then for each of those selected move up the tree to find all of the parent nodes

        // get the artists group component detatils
        String searchCriteria =
                "artistId = ? ";
        String[] searchValues = {artistId};

        // Sorting on screenId puts duplicate screens next to each other, so comparing with the
        // previous row is enough to add each screen once.
        String orderBy = "screenId ASC ";

        // get the products for the component
        //noinspection SpellCheckingInspection
        Cursor groupProdCursor = mCr.query(DataContentProvider.SEARCH_COLLECTION_URI, SEARCH_PROJECTION,
                searchCriteria,
                searchValues, orderBy);

        String collectionId;
        // get the screen items (collections are taken below when the tree is climbed)
        while(groupProdCursor.moveToNext()) {
            // mark the insert
            boolean insert = false;
            // get the collection identifier

            collectionId = groupProdCursor.getString(1);
            // check for the next record
            if (!nextArtist) {
                // are we looking at the next record?
                if (!prevScreenId.equals(collectionId)) {
                    // set for insert
                    nextArtist = true;
                }
            }
            // nextArtist starts true, so the first row is always added and prevScreenId is never
            // read while still null.
            if (nextArtist) {
                // set the characteristic
                prevScreenId = collectionId;
                nextArtist = false;
                insert = true;
            }

            // insert if this is a new entry
            if (insert) {
                // plot the collection item
                searchItems.add(collectionId);
                // build out collections from the entry point
                boolean loop = true;
                // The climb ends only on a null parent or on "floor1" or "floor2", so every parent
                // chain must reach one of them. Ancestors shared by several screens are added
                // again; repeating the update just sets the same value.
                while (loop) {
                    // climb the tree for the collection
                    collectionId = MyImageMap.getScreenParentId(collectionId);
                    // stop when at the top
                    if (collectionId == null || collectionId.equals("floor1") || collectionId.equals("floor2")) {
                        loop = false;
                    }
                    // otherwise add to the vector
                    else {
                        searchItems.add(collectionId);
                    }
                }
            }
        }
        // finished with the cursor
        groupProdCursor.close();

        // Set the entries in the list
        for(idx = 0; idx < searchItems.size(); idx++) {
            String[] id = {searchItems.get(idx)};
            collectionId = MyImageMap.getScreenParentId(id[0]);

            ContentValues values = new ContentValues();

            // Reset the search
            values.put("searchItem", Integer.valueOf(1));

            // Each listed id marks every row with that collectionId, whatever its artist.
            String search_criteria = "collectionId = ? ";
            mCr.update(DataContentProvider.CONTENT_URI, values, search_criteria, id);
        }
    }


}
