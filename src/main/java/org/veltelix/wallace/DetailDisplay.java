/*
 * Shows one collection item as a swipeable set of pages. The first page holds its image, details,
 * highlight switch and user note. It is followed by one page for each non-empty collection
 * description and one for each non-empty artist description. onCreate reads the item from the
 * launching intent, builds the page list with getCollectionNotesData and attaches a ViewPager2
 * whose MyAdapter creates one collectionFragment per page. The activity and the static fragment
 * class share state through static fields, which onCreate fills before the pager is set. The
 * options menu drives speech of the current page, navigation, WorkManager jobs and dialogs, whose
 * answers return through the callbacks ending in Finished.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The dialogs report back through the public methods ending in Finished. Each does its work only
 * when the result it receives is 2, and the download callback also needs an item number above
 * zero. The version callback only dismisses its dialog.
 */
public class DetailDisplay extends AppCompatActivity implements DetailDisplayCallBack{

    /**
     * Passed to the download, search-id, version, confirm and file dialogs as they are created;
     * the user-notes dialog gets the current note text instead.
     */
    private static final int ACTIVITY_NO = 3;
    public static final String TAG = "DetailDisplay";
    /**
     * Static so the static collectionFragment and outputLogEntry can use it without an activity
     * instance; it is null until onCreate sets it from the application context.
     */
    private static ContentResolver mCr;
    private final String[] COLLECTION_PROJECTION = { "highlight" };
    /**
     * Column order fixes the cursor indexes read in getCollectionNotesData: 0 is _id, 2 the page
     * number, 3 the description and 4 to 8 the detail fields shown on the front page.
     */
    private final String[] COLLECTION_NOTES_PROJECTION = { "_id", "collectionId", "pageNo", "description",
            "location", "objectDate", "objectType", "objectMedium", "objectSize"};
    /**
     * Read by index in getCollectionNotesData, so these columns must stay in this order;
     * USER_NOTES_PROJECTION below is read the same way.
     */
    private final String[] ARTIST_PROJECTION = { "_id", "artistId", "description"};
    private final String[] USER_NOTES_PROJECTION = { "_id", "collectionId", "userNotes"};

    private MenuItem mMenuUserNotesAdd;
    private MenuItem mMenuUserNotesEdit;
    private MenuItem mMenuUserNotesDrop;
    private MenuItem mMenuSound;
    private MenuItem mMenuTouch;
    TextToSpeech textToSpeech;
    /**
     * Page state lives in static fields so the static collectionFragment and MyAdapter classes can
     * read it directly; each onCreate with extras overwrites it for the item being shown.
     */
    private static Bundle mData;

    /**
     * 0 loads the front image from a packaged drawable. Any other value reads it from the
     * database, and exactly 1 also renders descriptions as HTML on API 24 and above.
     */
    private static int mDisplaySource;
    /**
     * Last page number returned by getCollectionNotesData; MyAdapter reports it as the page count
     * and each page shows it after its own number.
     */
    private static int mTotalPages;
    /**
     * Above zero, the touch menu item is shown and a tap on the front image opens ImageDisplay;
     * zero or less hides the item and ignores taps.
     */
    private static int mLargeImageScale;
    /**
     * 1 turns the front-page switch on and any other value leaves it off; the switch later
     * rewrites it as 1 or 0.
     */
    private static int mHighlight;
    private static String mCollectionId;
    private static String mCollectionName;
    private static String mArtistId;
    private static String mArtist;
    /**
     * Set when the front page fragment builds its view. The activity's user-note callbacks change
     * their text and visibility, so they point at the most recently built front page.
     */
    private static TextView mUserNoteTitle;
    private static TextView mUserNoteView;
    private static SwitchCompat mHighlightSwitch;
    /**
     * Collection rows in database page order followed by artist rows; pages look entries up by
     * screen page number, the front page by database page number.
     */
    private static ArrayList<CollectionNotes> collectionNotesList;

    /**
     * True when a user-note row exists for this item; it picks which user-note menu items are
     * enabled and whether the front page shows the note.
     */
    private static boolean mUserNotesInd;
    private static String mUserNotes;
    private static String mAudioFile;
    /**
     * Set by the add or edit menu item just before the shared user-notes dialog opens;
     * dialogUserNotesFinished reads it to choose between insert and update.
     */
    private boolean mUserNotesAdd;

    private FragmentManager mFragmentManager;
    private DialogDisplayDownload downloadDialog;
    private DialogDisplaySearchId searchIdDialog;

    private DialogDisplayUserFile userFileDialog;
    private DialogDisplayVersion versionDialog;
    private DialogDisplayConfirm confirmDialog;

    private DialogDisplayUserNotes userNotesDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
        versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
        searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");
        userNotesDialog = (DialogDisplayUserNotes) getSupportFragmentManager().findFragmentByTag("userNotesDialog");

        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabling and removing the callback first hands any later back press to the
                // default handling instead of running this navigation again; the activity itself
                // is not finished here.
                this.setEnabled(false);
                this.remove();
                onBackPressedFunction();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        mCr = getApplicationContext().getContentResolver();
        mData = getIntent().getExtras();
        // Without extras nothing is read and no layout is set.
        if (mData != null) {
            mCollectionId = mData.getString("collectionId");
            mCollectionName = mData.getString("collectionName");
            mArtistId = mData.getString("artistId");
            mArtist = mData.getString("artistName");
            mHighlight = mData.getInt("highlight");
            mDisplaySource = mData.getInt("displaySource");
            mLargeImageScale = mData.getInt("largeImageScale");
            // The list must exist before getCollectionNotesData, which clears and refills it. The
            // page count it returns has to be in mTotalPages before the adapter is attached,
            // because MyAdapter reports that field as its item count.
            collectionNotesList = new ArrayList<>(4);
            mTotalPages = getCollectionNotesData(mCollectionId, mArtistId);
            setContentView(R.layout.activity_collection);
            mAdapter = new MyAdapter(this);
            mPager = findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_item, menu);
        /**
         * Setup the add, edit and drop user notes menus
         */
        mMenuUserNotesAdd = menu.findItem(R.id.user_notes_add);
        mMenuUserNotesEdit = menu.findItem(R.id.user_notes_edit);
        mMenuUserNotesDrop = menu.findItem(R.id.user_notes_drop);
        // This method runs again after invalidateOptionsMenu, so clearUserNotes refreshes these
        // states from mUserNotesInd. Add is enabled only while no note exists; edit and drop are
        // enabled only while one does.
        if (mUserNotesInd) {
            mMenuUserNotesAdd.setEnabled(false);
            mMenuUserNotesEdit.setEnabled(true);
            mMenuUserNotesDrop.setEnabled(true);
        } else {
            mMenuUserNotesAdd.setEnabled(true);
            mMenuUserNotesEdit.setEnabled(false);
            mMenuUserNotesDrop.setEnabled(false);
        }

        mMenuSound = menu.findItem(R.id.play_sound);
        mMenuTouch = menu.findItem(R.id.play_touch);
        // Same test that callImageDisplay uses: with no large-image scale the touch item is
        // hidden.
        if (mLargeImageScale > 0) {
            mMenuTouch.setVisible(true);
        } else {
            mMenuTouch.setVisible(false);
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The utterance listener only overrides start, done and error, so after stopping here the
        // speaker icon is reset directly.
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            mMenuSound.setIcon(getResources().getDrawable(R.drawable.ic_speaker4));
        }
    }

    @Override
    public void onDestroy() {
        // shutdown releases the speech engine; it runs before super.onDestroy and only if
        // playItemSound ever created the engine.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    private void onBackPressedFunction() {
        // The screen id and its item count come from MyImageMap. A count of zero opens SiteMaps
        // and any other count opens SiteMapSplit, each given the id as its screenId extra.
        String mScreenId = MyImageMap.getScreenId(false);
        int screenItemCount = MyImageMap.getScreenItemCount(mScreenId);
        if (screenItemCount == 0) {
            // Now call the sitemap page
            callSiteMap2(mScreenId);
        } else {
            // Now call the sitemap split page
            callSiteSplit(mScreenId);
        }
    }

    /*
     Helper method - used to switch activities using an intent
     */
    public void callSiteMap2(String mId) {
        Intent intent = new Intent(this, SiteMaps.class);
        Bundle bundle = new Bundle();
        bundle.putString("screenId", mId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /*
     Helper method - used to switch activities using an intent
     */
    public void callSiteSplit(String mId) {
        Intent intent = new Intent(this, SiteMapSplit.class);
        Bundle bundle = new Bundle();
        bundle.putString("screenId", mId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /**
         * Handle each menu
         */
        if (item.getItemId() == R.id.play_sound) {
            playItemSound();
        } else if (item.getItemId() == R.id.play_touch) {
            callImageDisplay();
         } else if (item.getItemId() == R.id.homeScreen) {
            displayHomePage();
        } else if (item.getItemId() == R.id.floor_ground) {
            callSiteMap(1);
        } else if (item.getItemId() == R.id.floor_first) {
            callSiteMap(2);
        } else if (item.getItemId() == R.id.action_search) {
            callSearch();
        } else if (item.getItemId() == R.id.action_search_id) {
            displaySearchIdDialog();
        } else if (item.getItemId() == R.id.action_clear) {
            clearSearch();
        } else if (item.getItemId() == R.id.action_event) {
            callEvent();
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
            displayConfirmDialog();
        } else if (item.getItemId() == R.id.downloads) {
            download_data();
        } else if (item.getItemId() == R.id.action_version) {
            displayVersionDialog();
        } else if (item.getItemId() == R.id.user_notes_add) {
            // The add and edit items open the same dialog, so this flag is what later decides
            // between inserting and updating the note.
            mUserNotesAdd = true;
            displayUserNotesDialog();
        } else if (item.getItemId() == R.id.user_notes_edit)  {
            mUserNotesAdd = false;
            displayUserNotesDialog();
        } else if (item.getItemId() == R.id.user_notes_drop) {
            dropUserNotes();

        }
        // Every item, matched or not, reports itself handled, so none reaches the superclass
        // handler.
        return true;
    }

    private void playItemSound() {
        // The first press creates the engine and speaks from onInit once it is ready. Later
        // presses stop speech if it is playing, or speak the current page again.
        if (textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
                mMenuSound.setIcon(getResources().getDrawable(R.drawable.ic_speaker4));
            } else {
                speakText();
            }
        } else {
            textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // If initialisation fails nothing is spoken, but the engine object is kept, so
                    // the next press takes the stop-or-speak branch above.
                    if (status == TextToSpeech.SUCCESS) {
                        speakText();

                    }
                }
            });
        }
    }

    private void speakText() {
        // Set the language
        textToSpeech.setLanguage(Locale.UK);

        // Set the utterance progress class to change icon shown in menu to show if playing or not
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // The listener is called off the main thread, so each menu icon change and the
                // error toast are posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         mMenuSound.setIcon(getResources().getDrawable(R.drawable.ic_speaker5));
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMenuSound.setIcon(getResources().getDrawable(R.drawable.ic_speaker4));
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format(getApplicationContext().getResources().getString(R.string.error16));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG ).show();
                    }
                });
            }

        });

        // Set speech parameters and speak
        HashMap<String, String> params = new HashMap<String, String>();
        // The utterance id is what makes the engine report start, done and error to the listener
        // above; the stream key routes playback to the voice-call stream.
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
        // Set audio manager mode
        AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        // Now set the text to speak, dependent on the current page.
        CollectionNotes mCollectionNotes;
        // Pager positions are 0-based, so the page shown is the entry whose screen page number is
        // the position plus one. The front page has no entry of its own and reads entry 0. The
        // list must hold at least one entry, or get throws.
        mCollectionNotes = collectionNotesList.get(0);
        for (CollectionNotes notes : collectionNotesList) {
            if (notes.getScreenPageNo() == mPager.getCurrentItem() + 1) {
                mCollectionNotes = notes;
                break;
            }
        }
        String description;
        // A null description is replaced by a fixed error sentence; an empty one is passed on as
        // it is.
        if (mCollectionNotes.getDescription() != null) {
            description = mCollectionNotes.getDescription();
        } else {
            description = "Error, item description not found.";
        }
        // Speak the text
        textToSpeech.speak(description,TextToSpeech.QUEUE_FLUSH, params);
    }

    private void displayHomePage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void callSiteMap(int mFloor) {
        // 1 selects "floor1", used by the ground-floor item, and any other value, including 2,
        // selects "floor2". The id is recorded through MyImageMap before SiteMaps is started with
        // the same id as its screenId extra.
        if (mFloor == 1) {
            MyImageMap.addScreenId("floor1", true);
        } else {
            MyImageMap.addScreenId("floor2", true);
        }
        // Now call the sitemap page
        Intent intent = new Intent(this, SiteMaps.class);
        Bundle bundle = new Bundle();
        if (mFloor == 1) {
            bundle.putString("screenId", "floor1");
        } else {
            bundle.putString("screenId", "floor2");
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void callSearch() {
        Intent intent = new Intent(this, Search1.class);
        startActivity(intent);
    }

    private void clearSearch() {
        // No selection is passed, so the zero is written to searchItem in every row the provider's
        // update covers; a confirmation toast follows.
        ContentValues values = new ContentValues();
        values.put("searchItem", 0);
        mCr.update(DataContentProvider.CONTENT_URI,values,null,null);
        String message = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG ).show();
    }

    private void callEvent() {
        Intent intent = new Intent(this, DisplayEvents.class);
        startActivity(intent);
    }

    private void callImageDisplay() {
        // The collection id goes through MyImageMap rather than as an intent extra; with no
        // large-image scale the call does nothing.
        if(mLargeImageScale > 0) {
            MyImageMap.setCollectionId(mCollectionId);
            Intent intent = new Intent(this, ImageDisplay.class);
            startActivity(intent);
        }
    }

    private void resetScreen() {
        MyImageMap.setScreenXYPoints(0,0);
        MyImageMap.setDbXYPoints(0, 0);
        // The scale is a factor: 1.0 puts the map back at 100 %.
        MyImageMap.setScreenScale(1.0f);
    }

    private void clearLog() {
        // With no selection every log row is removed, including those written by outputLogEntry;
        // this uses the activity's resolver rather than mCr.
        this.getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null );
    }

    /**
     * Queues DataEventInput to run once through WorkManager and returns at once; nothing here
     * waits for it or reports its outcome.
     */
    private void updateEvents() {
        WorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(DataEventInput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);
    }

    private void displayLog() {
        Intent intent = new Intent(this, MainLog.class);
        startActivity(intent);
    }

    private void editDirFileName() {
        // Any earlier dialog with this tag is removed in the same transaction, so only one copy
        // shows; show with a transaction adds the dialog and commits it. The other dialog helpers
        // below follow the same pattern.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("userFileDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        userFileDialog =  DialogDisplayUserFile.newInstance(ACTIVITY_NO, MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE));
        userFileDialog.show(ft, "userFileDialog");
    }

    /**
     * Result 2 stores the entered name as the notes-file parameter. The row count from
     * updateParameter picks the toast: message42 when it is above zero, message43 otherwise.
     */
    public void dialogDirFileFinished(int mResult, String mMessage) {
        if (mResult == 2) {
            int mCount = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, mMessage);
            String message;
            if (mCount > 0) {
                message = getString(R.string.message42);
            } else {
                message = getString(R.string.message43);
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void loadUserNotes() {
        // requestPermissions returns before the user answers. On a first attempt the second check
        // still fails and the toast is shown; onRequestPermissionsResult loads once it is granted.
        if (shouldAskPermission()) {
            String[] perms = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
            // Loading and saving both use request code 101, so the code alone cannot tell them
            // apart when the answer arrives.
            int permsRequestCode = 101;
            if (!checkIfAlreadyhavePermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, perms, permsRequestCode);
            }
            if (!checkIfAlreadyhavePermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String message = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(message);
                return;
            }
        }
        inputUserNotes();
    }

    /**
     * Same flow as loadUserNotes with the write permission; if the user answers later, the result
     * is passed on from onRequestPermissionsResult.
     */
    private void saveUserNotes() {
        if (shouldAskPermission()) {
            String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int permsRequestCode = 101;
            if (!checkIfAlreadyhavePermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, perms, permsRequestCode);
            }
            if (!checkIfAlreadyhavePermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(message);
                return;
            }
        }
        outputUserNotes();
    }

    /**
     * Runtime permission requests exist from API 23; below that both load and save skip the checks
     * and queue their work at once.
     */
    public boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    private boolean checkIfAlreadyhavePermission(String mParm) {
        int result = ContextCompat.checkSelfPermission(this, mParm);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The write runs in the queued DataUserNotesOutput work, so the save finishes after this
     * method returns.
     */
    protected void outputUserNotes(){
        WorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(DataUserNotesOutput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is shared, so the permission names and results go to
        // MyImageMap.runGrantedNotesRequest together with both the load and the save actions.
        MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
                this::outputUserNotes);
    }

    protected void inputUserNotes(){
        WorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(DataUserNotesInput.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);
    }

    private void clearUserNotes() {
        ContentResolver cr = getContentResolver();
        // The clear-down update carries no values. The delete has no selection, so notes for every
        // collection are removed, and its row count fills message30 for both the log entry and the
        // toast.
        cr.update(DataContentProvider.CLEAR_DOWN_URI, null, null, null);
        int mCount = cr.delete(DataContentProvider.USER_NOTES_URI, null, null);
        // This item's notes are gone too: hide them and rebuild the menus without them.
        mUserNotesInd = false;
        // These views come from the front page fragment, so this relies on that page having been
        // built before the confirm dialog answers.
        mUserNoteTitle.setVisibility(View.GONE);
        mUserNoteView.setVisibility(View.GONE);
        invalidateOptionsMenu();
        String message = String.format(getApplicationContext().getResources().getString(R.string.message30), mCount);
        outputLogEntry(this.getString(R.string.clearUserNotesTitle), message);
        this.displayToast(message);
    }

    private void download_data(){
        int mItemNo = MyImageMap.getDownloadItemNo();
        // A download number above zero blocks a new request; the dialog opens only while it is
        // zero or below.
        if (mItemNo > 0) {
            String message = String.format(getApplicationContext().getResources().getString(R.string.error46));
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG ).show();
        }  else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("downloadDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
            downloadDialog.show(ft, "downloadDialog");
        }
    }

    public void dialogDownloadFinished(int mResult, int mItemNo) {
        if (mResult == 2 && mItemNo > 0) {
            // The item number is stored before DataItemsInput is queued, and while it stays above
            // zero download_data will not open the dialog again.
            MyImageMap.setDownloadItemNo(mItemNo);
            WorkRequest uploadWorkRequest =
                    new OneTimeWorkRequest.Builder(DataItemsInput.class).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);
        }
    }

    private void displayVersionDialog() {
        // Set versionDialog fragment manager
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("versionDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // execute Version Dialog
        versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
        versionDialog.show(ft, "versionDialog");
    }

    @Override
    public void dialogVersionFinished() {
        versionDialog.dismiss();
    }

    private void displaySearchIdDialog(){
        // Set the searchIdDialog fragment manager
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // execute search object id dialog
        searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
        searchIdDialog.show(ft, "searchIdDialog");
    }

    public void dialogSearchIdFinished(int mResult, String mObjectId, String mScreenId) {
        searchIdDialog.dismiss();
        if (mResult == 2) {
            String message;
            // With a null screen id only the object id is formatted, into message46; otherwise
            // message47 also gets the screen's description from MyImageMap.
            if (mScreenId == null) {
                message = String.format(getApplicationContext().getResources().getString(R.string.message46), mObjectId);
            } else {
                String screenDesc = MyImageMap.getScreenDesc(mScreenId);
                message = String.format(getApplicationContext().getResources().getString(R.string.message47), mObjectId, screenDesc);
            }
            this.displayToast(message);
        }
    }

    private void displayConfirmDialog(){
        String mMessage = this.getString(R.string.message44);
        // Show dialog
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("confirmDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        confirmDialog = DialogDisplayConfirm.newInstance(mMessage, ACTIVITY_NO);
        confirmDialog.show(ft, "confirmDialog");
    }

    public void dialogConfirmFinished(int mResult) {
        confirmDialog.dismiss();
        // Only result 2 clears the notes; the dialog is dismissed whatever the answer.
        if (mResult == 2) {
            clearUserNotes();
        }
    }

    private void displayUserNotesDialog() {
        // Display Dialog Fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("userNotesDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // The same dialog serves add and edit and starts from the current note text, which is null
        // when no note exists.
        userNotesDialog = DialogDisplayUserNotes.newInstance(mUserNotes);
        userNotesDialog.show(ft, "userNotesDialog");
    }

    public void dialogUserNotesFinished(int mResult, String mUserNotes) {
        if (mResult == 2) {
            // Class-qualified because the parameter has the same name. addUserNotes and
            // updateUserNotes read the static field, so it must be set before either runs.
            DetailDisplay.mUserNotes = mUserNotes;
            mUserNoteView.setText(mUserNotes);
            if (mUserNotesAdd) {
                addUserNotes();
                mUserNotesInd = true;
                // After an insert the menu items are switched directly, to the same states
                // onCreateOptionsMenu gives when a note exists.
                mMenuUserNotesAdd.setEnabled(false);
                mMenuUserNotesEdit.setEnabled(true);
                mMenuUserNotesDrop.setEnabled(true);
                mUserNoteTitle.setVisibility(View.VISIBLE);
                mUserNoteView.setVisibility(View.VISIBLE);
            } else {
                updateUserNotes();
            }
        }
        // Dismissed on every result, after any write.
        userNotesDialog.dismiss();
    }

    private void addUserNotes() {
        // Inserts a new row keyed by collection id; this runs only from the add item, which is
        // enabled only while no note exists.
        ContentValues values = new ContentValues();
        values.put("collectionId", mCollectionId);
        values.put("userNotes", mUserNotes);
        mCr.insert(DataContentProvider.USER_NOTES_URI, values);
    }

    private void updateUserNotes() {
        ContentValues values = new ContentValues();
        values.put("userNotes", mUserNotes);
        String[] params = { mCollectionId };
        String where = "collectionId = ? ";
        // Rewrites the note in every row with this collection id; if no such row exists nothing
        // changes.
        mCr.update(DataContentProvider.USER_NOTES_URI, values, where, params);
    }

    private void dropUserNotes() {
        ContentValues values = new ContentValues();
        String[] params = { mCollectionId };
        String where = "collectionId = ? ";
        String message;
        // Deletes only this item's rows. The returned count decides whether the menus and views
        // are reset with message40, or only message41 is shown.
        int mItemNo = mCr.delete(DataContentProvider.USER_NOTES_URI, where, params);
        if (mItemNo > 0) {
            // user notes removed, hide them and reset the menus
            mUserNotesInd = false;
            mMenuUserNotesAdd.setEnabled(true);
            mMenuUserNotesEdit.setEnabled(false);
            mMenuUserNotesDrop.setEnabled(false);
            mUserNoteTitle.setVisibility(View.GONE);
            mUserNoteView.setVisibility(View.GONE);
            message =  this.getString(R.string.message40);

        } else {
            // nothing deleted
            message =  this.getString(R.string.message41);
         }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG ).show();
    }

    public void displayToast(String mMessage) {
        Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG ).show();
    }

    private static void outputLogEntry(String mProcess, String mMessage) {
        // Stamped to the minute as yyyy-MM-dd HH:mm in the default time zone. The method is static
        // and writes through mCr, so onCreate must have run first.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String mDateCreated = sdf.format(cal.getTime());
        ContentValues values = new ContentValues();
        values.put("process", mProcess);
        values.put("message", mMessage);
        values.put("dateCreated", mDateCreated);
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
        values.clear();
    }


    /**
     * Builds collectionNotesList and returns the last page number. The front page is 1, each note
     * row with a non-empty description takes the next number, and then each described artist row
     * does. For example, note rows at database pages 1, 2 and 3 where page 1 has no description
     * get screen pages 0, 2 and 3. One described artist row then gets 4, so 4 is returned. With no
     * described rows 1 comes back and only the front page exists.
     */
    public int getCollectionNotesData(String mCollectionId, String mArtistId) {
        int mPageNo;
        int mId;
        int mDbPageNo;
        int mScreenPageNo;
        String mCollectionIdDb;
        String mDescription;
        String mLocation;
        String mObjectDate;
        String mObjectType;
        String mObjectMedium;
        String mObjectSize;

        // Read collection data
        if (collectionNotesList.size() > 0) {
            // Cleared first so a repeated call does not append to the previous pages.
            collectionNotesList.clear();
        }
        mPageNo = 1;
        String[] params = { mCollectionId };
        String where = "collectionId = ? ";
        String order = "collectionId, pageNo ASC ";
        Cursor cCollectionNotes = mCr.query(DataContentProvider.COLLECTION_NOTES,COLLECTION_NOTES_PROJECTION,where,params,order);
        if(cCollectionNotes != null ) {
            while (cCollectionNotes.moveToNext()) {
                try {
                    mId = cCollectionNotes.getInt(0);
                    mCollectionIdDb = cCollectionNotes.getString(1);
                    mDbPageNo = cCollectionNotes.getInt(2);
                    mDescription = cCollectionNotes.getString(3);
                    mLocation = cCollectionNotes.getString(4);
                    mObjectDate = cCollectionNotes.getString(5);
                    mObjectType = cCollectionNotes.getString(6);
                    mObjectMedium = cCollectionNotes.getString(7);
                    mObjectSize = cCollectionNotes.getString(8);
                    // only pages with a description get a screen page number
                    mScreenPageNo = 0;
                    if (mDescription != null && mDescription.length() > 0) {
                        // increment page number
                        mPageNo = mPageNo + 1;
                        mScreenPageNo = mPageNo;
                    }
                    // Add to array list
                    CollectionNotes mCollectionNotes = new CollectionNotes(mId, mCollectionIdDb, mDbPageNo, mScreenPageNo, 0, mDescription, mLocation, mObjectDate, mObjectType, mObjectMedium, mObjectSize);
                    collectionNotesList.add(mCollectionNotes);
                } catch (NumberFormatException ex) {
                    outputLogEntry("getCollectionNotesData", this.getString(R.string.message26));
                }
            }
            // close cursor
            cCollectionNotes.close();
        }

        // Read artist data
        String[] params2 = { mArtistId };
        String where2 = "artistId = ? ";
        Cursor cArtist = mCr.query(DataContentProvider.ARTIST_URI,ARTIST_PROJECTION,where2,params2,null);
        if(cArtist != null ) {
            while (cArtist.moveToNext()) {
                try {
                    mId = cArtist.getInt(0);
                    // The parameter is reused for the row's artist id, which becomes the entry's
                    // collectionId; the static field of the same name is not touched.
                    mArtistId = cArtist.getString(1);
                    mDescription = cArtist.getString(2);
                    if (mDescription != null && mDescription.length() > 0) {
                        // Add to array list if artist description to display, on the page after
                        // the last one
                        mPageNo = mPageNo + 1;
                        // Artist entries carry database page 0 and type 1 and only a description,
                        // so their detail fields stay null.
                        CollectionNotes mCollectionNotes = new CollectionNotes(mId, mArtistId, 0, mPageNo, 1, mDescription);
                        collectionNotesList.add(mCollectionNotes);
                    }
                } catch (NumberFormatException ex) {
                    outputLogEntry("getCollectionNotesData", this.getString(R.string.message26));
                }
            }
            // close cursor
            cArtist.close();
        }

        // Read user notes
        mUserNotes = null;
        // Together with the null note above, this reset keeps an item without notes from showing
        // the previous item's text; with several rows the last one read wins.
        mUserNotesInd = false;
        String[] params3 = { mCollectionId };
        String where3 = "collectionId = ? ";
        Cursor cUserNotes = mCr.query(DataContentProvider.USER_NOTES_URI,USER_NOTES_PROJECTION,where3,params3,null);
        if(cUserNotes != null ) {
            while (cUserNotes.moveToNext()) {
                try {
                    mId = cUserNotes.getInt(0);
                    mCollectionIdDb = cUserNotes.getString(1);
                    mUserNotes = cUserNotes.getString(2);
                    mUserNotesInd = true;
                } catch (NumberFormatException ex) {
                    outputLogEntry("getCollectionNotesData", this.getString(R.string.message26));
                }
            }
            // close cursor
            cUserNotes.close();
        } else {
            mUserNotesInd = false;
        }
        return mPageNo;
    }

    /**
     * The pager's current item is 0-based; speakText adds one to match it against screen page
     * numbers.
     */
    MyAdapter mAdapter;
    ViewPager2 mPager;

    // Class for collection and artist notes
    private class CollectionNotes {
        int id;
        String collectionId;
        /**
         * pageNo is the database page number, 0 for artist entries; screenPageNo is the 1-based
         * pager page, 0 when the entry has no page of its own.
         */
        int pageNo;
        int screenPageNo;
        int pageType;      // 0 = collection, 1 = artist
        String description;
        String location;
        String objectDate;
        String objectType;
        String objectMedium;
        String objectSize;

        /**
         * Used for artist entries; the detail fields are left null.
         */
        private CollectionNotes(int mId, String mCollectionId, int mPageNo, int mScreenPageNo, int mPageType, String mDescription) {
            this.id = mId;
            this.collectionId = mCollectionId;
            this.pageNo = mPageNo;
            this.screenPageNo = mScreenPageNo;
            this.pageType = mPageType;
            this.description = mDescription;
        }

        /**
         * Used for collection rows, carrying the detail fields that the front page shows.
         */
        private CollectionNotes(int mId, String mCollectionId, int mPageNo, int mScreenPageNo, int mPageType, String mDescription, String mLocation,
                                String mObjectDate, String mObjectType, String mObjectMedium, String mObjectSize) {
            this.id = mId;
            this.collectionId = mCollectionId;
            this.pageNo = mPageNo;
            this.screenPageNo = mScreenPageNo;
            this.pageType = mPageType;
            this.description = mDescription;
            this.location = mLocation;
            this.objectDate = mObjectDate;
            this.objectType = mObjectType;
            this.objectMedium = mObjectMedium;
            this.objectSize = mObjectSize;
        }

        protected int getId() {
            return id;
        }

        protected String getCollectionId() {
            return collectionId;
        }

        protected int getPageNo() {
            return pageNo;
        }

        protected int getScreenPageNo() {
            return screenPageNo;
        }

        protected int getPageType() {
            return pageType;
        }

        protected String getDescription() {
            return description;
        }

        protected String getLocation() {
            return location;
        }

        protected String getObjectDate() {
            return objectDate;
        }

        protected String getObjectType() {
            return objectType;
        }

        protected String getObjectMedium() {
            return objectMedium;
        }

        protected String getObjectSize() {
            return objectSize;
        }

    }

    /*
        This class is used on UI element ViewPager to display collection data dynamically.
     */
    public static class collectionFragment extends Fragment {

        /**
         * These match the pageType values stored in CollectionNotes and choose the headers of
         * pages after the first.
         */
        protected static final int P_COLLECTION = 0;
        protected static final int P_ARTIST = 1;
        private final String[] IMAGE_PROJECTION = { "_id", "collectionId", "image" };
        int mPageNo;
        CollectionNotes mCollectionNotes;

        /**
         * Stores the pager's 0-based position as a 1-based page number, so position 0 becomes page
         * 1, the front page.
         */
        static collectionFragment newInstance(int num) {
            collectionFragment f = new collectionFragment();
            Bundle args = new Bundle();
            args.putInt("num", num + 1);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Page 1 is assumed when there are no arguments. The lookup below is repeated in
            // onCreateView, which on page 1 searches by database page instead.
            int mCurrentNo = 1;
            if (getArguments() != null) {
                mCurrentNo = getArguments().getInt("num");
            }
            mPageNo = mCurrentNo;
            mCollectionNotes = this.getCollectionNotes(mPageNo);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
            View v;
            // No entry has screen page 1, so the front page takes the entry whose database page
            // number is 1; later pages take the entry with their screen page number.
            if (mPageNo == 1) {
                mCollectionNotes = this.getCollectionNotesByPageNo(1);
                v = inflater.inflate(R.layout.collectiondisplay1, container, false);
                ImageView mCollectionImage = v.findViewById(R.id.screenImage);
                mCollectionImage.setImageBitmap(this.getCollectionImage());
                // Add onTouch event handler
                mCollectionImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent arg1) {
                        // Returning true consumes every touch on the image; only a finger lift
                        // opens ImageDisplay, and only when the scale is above zero.
                        int action = arg1.getAction();
                        float dX = arg1.getX();
                        float dY = arg1.getY();
                        /* start appropriate activity, once per tap */
                        if (mLargeImageScale > 0 && action == MotionEvent.ACTION_UP) {
                            callImageDisplay();
                        }
                        return true;
                    }
                });
                // Collection page 1
                TextView collectionLocation = v.findViewById(R.id.location);
                TextView collectionObjectDate = v.findViewById(R.id.objectDate);
                TextView collectionObjectType = v.findViewById(R.id.objectType);
                TextView collectionObjectMedium = v.findViewById(R.id.objectMedium);
                TextView collectionObjectSize = v.findViewById(R.id.objectSize);
                TextView collectionInvCode = v.findViewById(R.id.invCode);
                collectionInvCode.setText(mCollectionId);
                // Stored statically so the activity's user-note callbacks can update this page.
                mUserNoteTitle = v.findViewById(R.id.userNoteTitle);
                mUserNoteView = v.findViewById(R.id.userNote);

                mHighlightSwitch = v.findViewById(R.id.highlightSwitch);
                if (mHighlight == 1) {
                    mHighlightSwitch.setChecked(true);
                } else {
                    mHighlightSwitch.setChecked(false);
                }
                // The listener is set after the initial setChecked, so showing the stored state
                // writes nothing; only a user change updates the database.
                mHighlightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mHighlight = 1;
                        } else {
                            mHighlight = 0;
                        }
                        // update the collections table and set tag to show collection selected
                        updateHighlight(mHighlight);
                    }
                });

                // With no entry, or a null field, the text is set empty.
                if (mCollectionNotes != null) {
                    if (mCollectionNotes.getLocation() != null) {
                        collectionLocation.setText(mCollectionNotes.getLocation());
                    } else {
                        collectionLocation.setText("");
                    }
                    if (mCollectionNotes.getObjectDate() != null) {
                        collectionObjectDate.setText(mCollectionNotes.getObjectDate());
                    } else {
                        collectionObjectDate.setText("");
                    }
                    if (mCollectionNotes.getObjectType() != null) {
                        collectionObjectType.setText(mCollectionNotes.getObjectType());
                    } else {
                        collectionObjectType.setText("");
                    }
                    if (mCollectionNotes.getObjectMedium() != null) {
                        collectionObjectMedium.setText(mCollectionNotes.getObjectMedium());
                    } else {
                        collectionObjectMedium.setText("");
                    }
                    if (mCollectionNotes.getObjectSize() != null) {
                        collectionObjectSize.setText(mCollectionNotes.getObjectSize());
                    } else {
                        collectionObjectSize.setText("");
                    }
                } else {
                    collectionLocation.setText("");
                    collectionObjectDate.setText("");
                    collectionObjectType.setText("");
                    collectionObjectMedium.setText("");
                    collectionObjectSize.setText("");
                }

                // check user notes
                if (mUserNotesInd) {
                    // When a note exists only its text is set here. Without one both views are
                    // hidden, and dialogUserNotesFinished makes them visible again after an add.
                    mUserNoteView.setText(mUserNotes);
                } else {
                    mUserNoteTitle.setVisibility(View.GONE);
                    mUserNoteView.setVisibility(View.GONE);
                }

            } else {
                // create the other pages dynamically
                v = inflater.inflate(R.layout.collectiondisplay2, container, false);
                TextView collectionText = v.findViewById(R.id.screentext1);
                mCollectionNotes = this.getCollectionNotes(mPageNo);
                if (mCollectionNotes != null) {
                    // HTML needs both source 1 and API 24 or above; otherwise the description is
                    // set as plain text, so any markup shows as written.
                    if (DetailDisplay.mDisplaySource == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        collectionText.setText(Html.fromHtml(mCollectionNotes.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        collectionText.setText(mCollectionNotes.getDescription());
                    }
                } else {
                    collectionText.setText("");
                }
            }

            // used for all pages, update page number
            TextView collectionPage = v.findViewById(R.id.screenPage);
            // For example, the second of four pages reads "2/4".
            collectionPage.setText(mPageNo + "/" + DetailDisplay.mTotalPages);
            TextView collectionHeader = v.findViewById(R.id.screenHeader);
            TextView artistHeader = v.findViewById(R.id.artist);
            // if on collection page (ie page 1), then fill in collection name and artist
            if (mPageNo == 1) {
                collectionHeader.setText(DetailDisplay.mCollectionName);
                artistHeader.setText(DetailDisplay.mArtist);
            } else {
                if (mCollectionNotes != null) {
                    // Artist pages put the artist name in the main header and clear the second
                    // line; an entry of any other type, or no entry, clears both.
                    if (mCollectionNotes.getPageType() == P_COLLECTION) {
                        collectionHeader.setText(DetailDisplay.mCollectionName);
                        artistHeader.setText(DetailDisplay.mArtist);
                    } else if (mCollectionNotes.getPageType() == P_ARTIST) {
                        collectionHeader.setText(DetailDisplay.mArtist);
                        artistHeader.setText(null);
                    } else {
                        collectionHeader.setText(null);
                        artistHeader.setText(null);
                    }
                } else {
                    collectionHeader.setText(null);
                    artistHeader.setText(null);
                }
            }
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        /**
         * No scale check here; the touch handler tests mLargeImageScale before calling.
         */
        private void callImageDisplay() {
            MyImageMap.setCollectionId(mCollectionId);
            Intent intent = new Intent(getActivity().getApplicationContext(), ImageDisplay.class);
            startActivity(intent);
        }

        private Bitmap getCollectionImage() {
            Bitmap bitmap = null;
            // Source 0 looks up a packaged drawable by name; any other value decodes the image
            // blob stored for the collection id.
            if (DetailDisplay.mDisplaySource == 0) {
                // load image file
                String mFileName = "p_" + MyImageMap.mScreen.getScreenId() + DetailDisplay.mCollectionId.toLowerCase(Locale.ROOT);
                // For example, a screen id of "floor1" and a collection id of "C12" give the
                // drawable name "p_floor1c12". Locale.ROOT keeps the lowercasing independent of
                // the device language.
                int id = getResources().getIdentifier(mFileName, "drawable", getContext().getPackageName());
                bitmap = BitmapFactory.decodeResource(getResources(), id);
            } else {
                // read image from database
                String[] params = { DetailDisplay.mCollectionId };
                String where = "collectionId = ? ";
                Cursor c = DetailDisplay.mCr.query(DataContentProvider.COLLECTION_IMAGES,IMAGE_PROJECTION,where,params,null);
                // Only the first matching row is decoded; with no row the result stays null and
                // the image view is cleared.
                if(c != null && c.moveToFirst()) {
                    int coll = c.getColumnIndex("image");
                    byte[] image;
                    image = c.getBlob(coll);
                    bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                }
                if (c != null) {
                    c.close();
                }
            }
            return bitmap;
        }

        /**
         * Returns the first entry with this screen page number. If none matches it returns the
         * last list entry, and it returns null only when the list is empty.
         */
        protected CollectionNotes getCollectionNotes(int mPageNo) {
            CollectionNotes mCollectionNotes = null;
            for (int i = 0; i < DetailDisplay.collectionNotesList.size(); i++) {
                mCollectionNotes = DetailDisplay.collectionNotesList.get(i);
                if (mCollectionNotes.getScreenPageNo() == mPageNo) {
                    break;
                }
            }
            return mCollectionNotes;
        }

        /**
         * Same search on the database page number; artist entries carry page 0 and never match
         * page 1.
         */
        protected CollectionNotes getCollectionNotesByPageNo(int mPageNo) {
            CollectionNotes mCollectionNotes = null;
            for (int i = 0; i < DetailDisplay.collectionNotesList.size(); i++) {
                mCollectionNotes = DetailDisplay.collectionNotesList.get(i);
                if (mCollectionNotes.getPageNo() == mPageNo) {
                    break;
                }
            }
            return mCollectionNotes;
        }

        /**
         * The parameter equals the static mHighlight set just before the call. This collection's
         * row is updated through the provider, and MyImageMap is given the same value.
         */
        protected void updateHighlight(int mHighlight) {
            String[] params = { mCollectionId };
            String where = "collectionId = ? ";
            ContentValues values = new ContentValues();
            values.put("highlight", mHighlight);
            DetailDisplay.mCr.update(DataContentProvider.CONTENT_URI, values, where, params);
            MyImageMap.setCollectionHighlightByCollectionId(mCollectionId, DetailDisplay.mHighlight);
        }
    }

    /**
     * Pages are created on demand and their state is kept by FragmentStateAdapter; the count is
     * read from the static mTotalPages on each call.
     */
    public static class MyAdapter extends FragmentStateAdapter {

        private MyAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public int getItemCount() {
            return DetailDisplay.mTotalPages;
        }

        @Override
        public Fragment createFragment(int position) {
            // The 0-based position is turned into a 1-based page number inside newInstance.
            return collectionFragment.newInstance(position);
        }
    }

}
