package org.veltelix.wallace;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* MainActivity - activity which a) displays the wallace art images, b) checks user options using the action bar.
 * Any user option is passed on to the appropriate activity or dialog.
 * Uses outputLogEntry to write a #process entry, a #message and the creation date to the log DataProvider (via mCr)
 * Subscribed to interfaces: dialogDownloadFinished, dialogDirFileFinished, dialogVersionFinished, dialogSearchIdFinished, dialogConfirmFinished
 * Threads: runnable cycleScreens sends messages to Handler mHandlerThread which animates the background image
 * 		e.g. RUN_ANIMATOR sent by the runnable makes the handler call callMainView4
 * 		checkEvents looks for new events on another thread and reports results with a notification
 * Uses the DialogDisplay fragments, Event List, Site Maps, Display Log activities
 */

public class MainActivity extends AppCompatActivity implements MainCallBack {

    // Private vars
    private static final String TAG = "MainActivity";
    private static final int PORTRAIT_HEADER_HEIGHT = 56;
    private static final int LANDSCAPE_HEADER_HEIGHT = 40;
    private static int m_lastEventNo;

    // Other private variables
    private boolean lv_flipped = true;

    ExecutorService executor;
    static Handler mHandlerThread;
    private static volatile boolean mContinue;
    private static volatile boolean mPause;
    private static int mScreenCount;

    // Constants for handlers
    private static final int START_CYCLE = 100;
    private static final int RUN_ANIMATOR = 101;
    private static final int PAUSE_CYCLE = 102;
    private static final int CLEAR_ANIMATOR = 103;
    private static final int FLIP_OUT_IMAGE = 104;

    // Content resolver used for log entries
    private static ContentResolver mCr;
    private View myView;

    private MainView4 mainView4;
    private ImageView lv_image1;

    // Other private variables - ALWAYS check the Project screen number
    private static final int ACTIVITY_NO = 1;

    // Dialog fragments
    private DialogDisplayDownload downloadDialog;
    private DialogDisplayUserFile userFileDialog;
    private DialogDisplayVersion versionDialog;
    private DialogDisplaySearchId searchIdDialog;
    private DialogDisplayConfirm confirmDialog;

    // Notifications
    private static NotificationCompat.Builder notifyBuilder;
    private static NotificationManagerCompat notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the callbacks dismiss the dialogs that the fragment manager restored.
        downloadDialog = (DialogDisplayDownload) getSupportFragmentManager().findFragmentByTag("downloadDialog");
        userFileDialog = (DialogDisplayUserFile) getSupportFragmentManager().findFragmentByTag("userFileDialog");
        versionDialog = (DialogDisplayVersion) getSupportFragmentManager().findFragmentByTag("versionDialog");
        searchIdDialog = (DialogDisplaySearchId) getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        confirmDialog = (DialogDisplayConfirm) getSupportFragmentManager().findFragmentByTag("confirmDialog");
        // checkEvents runs before mCr and the layout are set, and it does not use them.
        checkEvents();
        mCr = this.getContentResolver();
        mScreenCount = 1;
        // This must run before the MyImageMap screen sizes are read below, because it stores them.
        getScreenDimensions();
        setContentView(R.layout.mainactivity);
        getLayoutInflater();
        myView = getWindow().findViewById(android.R.id.content);

        // Use display dimensions as define by stored orientation - the actual surface may be arranged the same or be in reverse
        int pW = MyImageMap.getScreenWidth();
        int pH = MyImageMap.getScreenHeight();

        mainView4 = findViewById(R.id.newscreen);
        mainView4.setScreenSize(pW, pH); // Initialise the drawable surface

        lv_image1 = findViewById(R.id.image1);
    }

    @Override
    public void onPause() {
        // Stop any active threads; they restart in onResume
        super.onPause();
        // Clearing mPause as well as mContinue releases the worker if it is waiting in the pause
        // loop.
        mContinue = false;
        mPause = false;
        // Interrupts the worker's sleep, so it ends before onResume starts the next one.
        executor.shutdownNow();
        MainView4.setAnimateOff();  // Disable any animated path
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting lv_flipped true makes the first image after resuming flip in.
        lv_flipped = true;
        mainView4.refreshCanvas();

        // A new handler is built on each resume and kept in a static field so the static
        // cycleScreens runnable can post to it. It is bound to the main looper, so handleMessage
        // may touch views.
        mHandlerThread = new Handler(getApplicationContext().getMainLooper()) {
            // Run the handler on this UI thread for timed animation
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages carry their command in arg1, not in what.
                switch (msg.arg1) {
                    case START_CYCLE:
                        setScreenImage();
                        break;
                    case RUN_ANIMATOR:
                        callMainView4();
                        break;
                    case PAUSE_CYCLE:
                        checkAnimation();
                        break;
                    case FLIP_OUT_IMAGE:
                        flipOut();
                        break;
                    case CLEAR_ANIMATOR:
                        mainView4.restoreBlankCanvas();
                        break;
                }
            }
        };

        // Animate screens - all animation occurs in a separate thread using handlers
        executor = Executors.newSingleThreadExecutor();
        try {
            executor.submit(new cycleScreens());
        } catch (Exception e) {
            MyImageMap.outputLogEntry(TAG, String.format(getString(R.string.error50), TAG));
        }
    }

    //-------------------------------------------------------------------------
    // MENU Options
    //-------------------------------------------------------------------------
    // Creates the drop-down menu if the options are not in the ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu); // Use filer to select xml layouts located in /res/menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear any USER selected screen
        MyImageMap.setResetScreen(false);

        if (item.getItemId() == (R.id.floor_ground)) {
            callSiteMap(1);
        } else if (item.getItemId() == (R.id.floor_first)) {
            callSiteMap(2);
        } else if (item.getItemId() == (R.id.action_search)) {
            callSearch();
        } else if (item.getItemId() == (R.id.action_search_id)) {
            displaySearchIdDialog();
        } else if (item.getItemId() == (R.id.action_clear)) {
            clearSearch();
        } else if (item.getItemId() == (R.id.action_event)) {
            callEvent();
        } else if (item.getItemId() == (R.id.action_clear_log)) {
            clearLog();
        } else if (item.getItemId() == (R.id.action_display_log)) {
            displayLog();
        } else if (item.getItemId() == (R.id.action_update_events)) {
            updateEvents();
        } else if (item.getItemId() == (R.id.action_io_edit)) {
            editDirFileName();
        } else if (item.getItemId() == (R.id.downloads)) {
            download_data();
        } else if (item.getItemId() == (R.id.action_version)) {
            displayVersionDialog();
        } else if (item.getItemId() == (R.id.user_notes_save)) {
            saveUserNotes();
        } else if (item.getItemId() == (R.id.user_notes_load)) {
            loadUserNotes();
        } else if (item.getItemId() == (R.id.user_notes_clear)) {
            displayConfirmDialog();
        }
        return true;
    }

    //-------------------------------------------------------------------------
    // Animate the screens
    //-------------------------------------------------------------------------
    private void setScreenImage() {
        // Decode the drawable for the current screen and show it
        if (MyImageMap.getLandscape()) {
            // Landscape orientation - pick appropriate screen
            switch (mScreenCount) {
                case (1):
                    Bitmap screenBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.xtest_p510);
                    lv_image1.setImageBitmap(screenBitmap1);
                    break;
                case (2):
                    Bitmap screenBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.xtest_g4);
                    lv_image1.setImageBitmap(screenBitmap2);
                    break;
                case (3):
                    Bitmap screenBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.xtest_p63);
                    lv_image1.setImageBitmap(screenBitmap3);
                    break;
                default:
                    Bitmap screenBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.xtest_w112);
                    lv_image1.setImageBitmap(screenBitmap4);
            }
        } else {
            // Portrait orientation - pick appropriate screen for portrait
            switch (mScreenCount) {
                case (1):
                    Bitmap screenBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.xtest_f258);
                    lv_image1.setImageBitmap(screenBitmap1);
                    break;
                case (2):
                    Bitmap screenBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.xtest_p29);
                    lv_image1.setImageBitmap(screenBitmap2);
                    break;
                case (3):
                    Bitmap screenBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.xtest_a62);
                    lv_image1.setImageBitmap(screenBitmap3);
                    break;
                default:
                    Bitmap screenBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.xtest_p84);
                    lv_image1.setImageBitmap(screenBitmap4);
            }
        }
        // The count runs 1, 2, 3, 4, then back to 1. Any value above 3 shows the default image and
        // resets the count to 1 for the next call.
        mScreenCount = (mScreenCount > 3) ? 1 : mScreenCount + 1;

        // Reset any canvas annotations
        mainView4.restoreBlankCanvas();

        // lv_flipped is true only after flipOut or onResume, so flipIn runs once per cycle and
        // once right after resuming.
        if (lv_flipped) {
            flipIn();
        }
    }

    private void callMainView4() {
        // Since the stored width is the shorter side, landscape passes the longer side first. With
        // 1080x2340 stored, landscape calls onScreenDraw(2340, 1080).
        if (MyImageMap.getLandscape()) {
            mainView4.onScreenDraw(MyImageMap.getScreenHeight(), MyImageMap.getScreenWidth());
        } else {
            mainView4.onScreenDraw(MyImageMap.getScreenWidth(), MyImageMap.getScreenHeight());
        }
    }

    private void checkAnimation() {
        // A true result keeps the worker in its pause loop for another second.
        mPause = mainView4.checkAnimation();
    }

    private void flipIn() {
        // In landscape w is the longer side and in portrait the shorter one. The view slides in
        // from one full screen width off the left edge while scaling from half size.
        int w = MyImageMap.getLandscape() ? MyImageMap.getScreenHeight() : MyImageMap.getScreenWidth();
        ObjectAnimator translationAnimate = ObjectAnimator.ofFloat(myView, "x", (-w), 0f);
        ObjectAnimator scaleYAnimate = ObjectAnimator.ofFloat(myView, "scaleY", 0.5f, 1f);
        ObjectAnimator scaleXAnimate = ObjectAnimator.ofFloat(myView, "scaleX", 0.5f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimate, scaleXAnimate, scaleYAnimate);
        // The 4 s flip-in ends before RUN_ANIMATOR, which the worker sends 6 s after START_CYCLE.
        animatorSet.setDuration(4000);
        animatorSet.start();
        lv_flipped = false;
    }

    private void flipOut() {
        int w = MyImageMap.getLandscape() ? MyImageMap.getScreenHeight() : MyImageMap.getScreenWidth();
        ObjectAnimator translationAnimate = ObjectAnimator.ofFloat(myView, "x", 0f, w);
        ObjectAnimator scaleYAnimate = ObjectAnimator.ofFloat(myView, "scaleY", 1f, 0.5f);
        ObjectAnimator scaleXAnimate = ObjectAnimator.ofFloat(myView, "scaleX", 1f, 0.5f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimate, scaleYAnimate, scaleXAnimate);
        animatorSet.setDuration(4000);
        animatorSet.start();
        lv_flipped = true;
    }

    //------------------------------------------------------------------------------------
    // Launches external activities
    //------------------------------------------------------------------------------------
    // Site Maps
    private void callSiteMap(int id) {
        // Call activity according to value of id
        MyImageMap.setScreenArrayPos(0);
        MyImageMap.setScreenArray(false);
        if(id == 1){
            MyImageMap.addScreenId("floor1", true);
        } else {
            MyImageMap.addScreenId("floor2", true);
        }
        Intent i = new Intent(this, SiteMaps.class);
        Bundle bundle = new Bundle();    // Store any request data to pass to success activity
        // Pass parameters to the called activity's constructor - the key value is used to retrieve
        if(id == 1){
            bundle.putString("screenId", "floor1");
        } else {
            bundle.putString("screenId", "floor2");
        }
        i.putExtras(bundle);
        startActivity(i);
    }

    // Search
    private void callSearch() {
        Intent i = new Intent(this, Search1.class);
        startActivity(i);
    }

    private void clearSearch() {
        // Set to 0
        ContentValues values = new ContentValues();
        values.put("searchItem", 0);
        getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, values, null, null);
        String toastMessage = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
    }

    // Event List
    private void callEvent() {
        Intent i = new Intent(this, DisplayEvents.class);
        i.putExtra("position", 0);
        startActivity(i);
    }

    // Display Log
    private void displayLog() {
        Intent i = new Intent(this, MainLog.class);
        startActivity(i);
    }

    private void clearLog() {
        int rowsDeleted = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        String toastMessage = String.format(getApplicationContext().getResources().getString(R.string.message11), rowsDeleted);
        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
    }

    private void download_data() {
        int initialNo = MyImageMap.getDownloadItemNo();
        // If a download is running reject the new request
        if (initialNo > 0) {
            String toastMessage = String.format(getApplicationContext().getResources().getString(R.string.error46));
            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
            return;
        } else {
            FragmentManager fm0 = getSupportFragmentManager();
            FragmentTransaction ft0 = fm0.beginTransaction();
            // Any earlier dialog with the same tag is removed in the same transaction, so only one
            // copy is shown.
            Fragment prev0 = getSupportFragmentManager().findFragmentByTag("downloadDialog");
            if (prev0 != null) {
                ft0.remove(prev0);
            }
            downloadDialog = DialogDisplayDownload.newInstance(ACTIVITY_NO);
            downloadDialog.show(ft0, "downloadDialog");
        }
    }

    @Override
    public void dialogDownloadFinished(int action, int downloadItemNo) {
        // Only action 2 with a positive downloadItemNo records it and starts DataItemsInput. Any
        // other result just closes the dialog.
        if (action == 2) {
            if (downloadItemNo > 0) {
                // Run the data upload through WorkManager
                MyImageMap.setDownloadItemNo(downloadItemNo);
                OneTimeWorkRequest wakeupWorker = new OneTimeWorkRequest.Builder(DataItemsInput.class)
                        .build();
                WorkManager mWorkManager = WorkManager.getInstance(getApplicationContext());
                mWorkManager.enqueue(wakeupWorker);
            }
        }
        downloadDialog.dismiss();
    }

    // -------------
    // Clear User Notes
    private void clearUserNotes() {
        // This local mCr shadows the static field, which stays unchanged.
        ContentResolver mCr = getContentResolver();
        // Clear down the related records, then delete the user notes
        mCr.update(DataContentProvider.CLEAR_DOWN_URI, null, null, null);
        int rowsDeleted = mCr.delete(DataContentProvider.USER_NOTES_URI, null, null);
        String outString = String.format(getApplicationContext().getResources().getString(R.string.message30), rowsDeleted);
        outputLogEntry(getString(R.string.clearUserNotesTitle), outString);
        displayToast(outString);
    }

    // -------------
    // Load User Notes
    private void loadUserNotes() {
        // Depending on API level, check for permissions
        if (shouldAskPermission()) {
            // requestPermissions returns before the user answers. On a first request the check
            // below still sees no permission, so the message is shown, and the notes are read by
            // onRequestPermissionsResult once the user grants.
            if (!checkIfAlreadyhavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
            // If permission is not granted then the permmissions dialog has been closed
            if (!checkIfAlreadyhavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String toastMessage = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(toastMessage);
                return;
            }
        }
        // Else process data once permission is granted
        inputUserNotes();
    }

    // -------------
    // Save User Notes
    private void saveUserNotes() {
        // Depending on API level, check for permissions
        if (shouldAskPermission()) {
            // As with loading, the check below runs before the user answers the request, so a
            // first request returns without writing.
            if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
            // If permission is not granted then the permmissions dialog has been closed
            if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String toastMessage = String.format(getApplicationContext().getResources().getString(R.string.message17));
                displayToast(toastMessage);
                return;
            }
        }
        // Otherwise process data once permission is granted
        outputUserNotes();
    }

    // -------------
    // Permissions check
    public boolean shouldAskPermission() {
        // Values above LOLLIPOP_MR1 mean API 23 and up, where storage permissions are granted at
        // run time.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private boolean checkIfAlreadyhavePermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    // -------------
    // Output User Notes
    protected void outputUserNotes() {
        OneTimeWorkRequest wakeupWorker = new OneTimeWorkRequest.Builder(DataUserNotesOutput.class)
                .build();
        WorkManager mWorkManager = WorkManager.getInstance(getApplicationContext());
        mWorkManager.enqueue(wakeupWorker);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyImageMap.runGrantedNotesRequest(requestCode, permissions, grantResults, this::inputUserNotes,
                this::outputUserNotes);
    }

    // -------------
    // Input User Notes
    protected void inputUserNotes() {
        OneTimeWorkRequest wakeupWorker = new OneTimeWorkRequest.Builder(DataUserNotesInput.class)
                .build();
        WorkManager mWorkManager = WorkManager.getInstance(getApplicationContext());
        mWorkManager.enqueue(wakeupWorker);
    }

    // -------------
    // Download Events
    private void updateEvents() {
        // Run the event download through WorkManager
        OneTimeWorkRequest wakeupWorker = new OneTimeWorkRequest.Builder(DataEventInput.class)
                .build();
        WorkManager mWorkManager = WorkManager.getInstance(getApplicationContext());
        mWorkManager.enqueue(wakeupWorker);
    }

    // -------------------
    // Edit the Download Key Fragment
    private void editDirFileName() {
        FragmentManager fm0 = getSupportFragmentManager();
        FragmentTransaction ft0 = fm0.beginTransaction();
        Fragment prev0 = getSupportFragmentManager().findFragmentByTag("userFileDialog");
        if (prev0 != null) {
            ft0.remove(prev0);
        }
        userFileDialog = DialogDisplayUserFile.newInstance(ACTIVITY_NO, MyImageMap.getParameter(DataContentProvider.P_INPUT_NOTES_FILE));
        userFileDialog.show(ft0, "userFileDialog");
    }

    @Override
    public void dialogDirFileFinished(int action, String fileName) {
        int returnNo;
        String toastMessage;
        if (action == 2) {
            // Try updating the file name parameter for Download
            returnNo = MyImageMap.updateParameter(DataContentProvider.P_INPUT_NOTES_FILE, fileName);
            if (returnNo > 0) {
                toastMessage = getString(R.string.message42);
            } else {
                toastMessage = getString(R.string.message43);
            }
            displayToast(toastMessage);
        }
        userFileDialog.dismiss();
    }

    private void displayVersionDialog() {
        FragmentManager fm0 = getSupportFragmentManager();
        FragmentTransaction ft0 = fm0.beginTransaction();
        Fragment prev0 = getSupportFragmentManager().findFragmentByTag("versionDialog");
        if (prev0 != null) {
            ft0.remove(prev0);
        }
        versionDialog = DialogDisplayVersion.newInstance(ACTIVITY_NO);
        versionDialog.show(ft0, "versionDialog");
    }

    @Override
    public void dialogVersionFinished() {
        versionDialog.dismiss();
    }

    private void displaySearchIdDialog() {
        FragmentManager fm0 = getSupportFragmentManager();
        FragmentTransaction ft0 = fm0.beginTransaction();
        Fragment prev0 = getSupportFragmentManager().findFragmentByTag("searchIdDialog");
        if (prev0 != null) {
            ft0.remove(prev0);
        }
        searchIdDialog = DialogDisplaySearchId.newInstance(ACTIVITY_NO);
        searchIdDialog.show(ft0, "searchIdDialog");
    }

    @Override
    public void dialogSearchIdFinished(int action, String searchId, String screenId) {
        searchIdDialog.dismiss();
        String toastMessage;
        if (action == 2) {
            // Report the searchId, with its screen description when a screen was found
            if (screenId == null){
                toastMessage = String.format(getApplicationContext().getResources().getString(R.string.message46), searchId);
            } else {
                String searchDesc = MyImageMap.getScreenDesc(screenId);
                toastMessage = String.format(getApplicationContext().getResources().getString(R.string.message47), searchId, searchDesc);
            }
            displayToast(toastMessage);
        }
    }

    // -----------
    // Display the Confirm Fragment common for all callers and items
    private void displayConfirmDialog() {
        String message = getString(R.string.message44);

        FragmentManager fm0 = getSupportFragmentManager();
        FragmentTransaction ft0 = fm0.beginTransaction();
        Fragment prev0 = getSupportFragmentManager().findFragmentByTag("confirmDialog");
        if (prev0 != null) {
            ft0.remove(prev0);
        }
        confirmDialog = DialogDisplayConfirm.newInstance(message, ACTIVITY_NO);
        confirmDialog.show(ft0, "confirmDialog");
    }

    @Override
    public void dialogConfirmFinished(int action) {
        confirmDialog.dismiss();
        // User notes are cleared only when the user confirms with action 2.
        if (action == 2) {
            clearUserNotes();
        }
    }

    // ------------
    // PRIVATE CLASSES
    // ------------

    // ------------
    // Class to cycle Screens
    // ------------
    private static class cycleScreens implements Runnable {
        private int checkCount;

        @Override
        public void run() {
            // mContinue is static and shared by every cycleScreens instance. Starting a run sets
            // it true again, and only onPause clears it.
            mContinue = true;
            while (mContinue) {
                try {
                    // Display an image
                    Message msgStart = new Message();
                    msgStart.arg1 = START_CYCLE;
                    mHandlerThread.sendMessage(msgStart);
                    // Delay until flipped out
                    Thread.sleep(6000);
                    // Run the main graphics animator
                    Message msgRunAnimator = new Message();
                    msgRunAnimator.arg1 = RUN_ANIMATOR;
                    mHandlerThread.sendMessage(msgRunAnimator);
                    // Delay before going to next screen - don't sleep if animation o/f
                    if (mContinue) {
                        Thread.sleep(4000);
                    }
                    // Check for animation pausing - don't pause if animation off
                    if (mContinue) {
                        mPause = true;
                        checkCount = 0;
                        // The worker loops while mPause is true. The UI thread replaces mPause in
                        // checkAnimation each time a PAUSE_CYCLE message is handled, and onPause
                        // sets it false.
                        while (mPause) {
                            Thread.sleep(1000);
                            Message msgPauseCycle = new Message();
                            msgPauseCycle.arg1 = PAUSE_CYCLE;
                            mHandlerThread.sendMessage(msgPauseCycle);
                            // Force out animation after approx 50 seconds
                            checkCount += 1;
                            // The check is > 50, so up to 51 one-second checks run (about 51 s)
                            // before the wait is forced to end.
                            if (checkCount > 50) {
                                mPause = false;
                            }
                        }
                    }
                    // Flip out image
                    if (mContinue) {
                        Thread.sleep(1000);
                        Message msgFlipOutImage = new Message();
                        msgFlipOutImage.arg1 = FLIP_OUT_IMAGE;
                        mHandlerThread.sendMessage(msgFlipOutImage);
                    }
                    // Clear animator
                    if (mContinue) {
                        Thread.sleep(3000);
                        Message msgClearAnimator = new Message();
                        msgClearAnimator.arg1 = CLEAR_ANIMATOR;
                        mHandlerThread.sendMessage(msgClearAnimator);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // Only onPause interrupts the worker: this run ends, and onResume starts a new one.
                    return;
                }
            }
        }
    }

    // ------------
    // Class to check for event messages
    // ------------
    private static class checkEventsInput implements Runnable {
        final String inputKey;
        private String m_lastEventDate;
        private int m_returnNo;
        private int m_notificationNo = 0;

        private checkEventsInput() {
            inputKey = "CheckEventsInput";
        }

        @Override
        public void run() {
            try {
                String uString = "http://www.events-feed.example/wallace/wallace_ref.txt";
                URL url = new URL(uString);
                URLConnection uCon = url.openConnection();
                InputStream is = uCon.getInputStream();
                BufferedReader inBuff = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String str;
                // Get the last event/ no
                str = inBuff.readLine();
                // Parameters 6 and 5 are written only when a first line was read. An empty
                // response leaves the stored date unchanged, so the check repeats at the next
                // start.
                if (str != null) {
                    // Store value in the parameter database - get no from event no in the header record
                    m_returnNo = MyImageMap.updateParameter(DataContentProvider.P_INPUT_EVENT_NO, str);
                    // Also store the current date
                    Calendar rightNow = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    m_lastEventDate = sdf.format(rightNow.getTime());
                    m_returnNo = MyImageMap.updateParameter(DataContentProvider.P_INPUT_EVENT_DATE, m_lastEventDate);
                }
                is.close();
                if (m_lastEventNo > 0) {
                }
            } catch (IOException e) {
                // On a read failure both parameters stay as they were, so the next start retries.
                MyImageMap.outputLogEntry("CheckEventsInput", e.getMessage());
            }
            // Build and display notification whatever the outcome; cancel after selecting
            notificationManager.notify(1, notifyBuilder.build());
            return;
        }
    }

    private void getScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        MyImageMap.setLandscape(width > height);

        // Store the shorter side as the width
        if (width < height) {
            MyImageMap.setScreenDimensions(width, height);
        } else {
            MyImageMap.setScreenDimensions(height, width);
        }

        // Screen dimensions in dp
        MyImageMap.setScreenDpDimensions(getResources().getConfiguration().screenWidthDp, getResources().getConfiguration().screenHeightDp);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        float density = getResources().getDisplayMetrics().density;
        MyImageMap.setDensity(density);
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // The generalized density group, in string form
        MyImageMap.setBucketDensity(getResources().getString(R.string.density_bucket));

        // Set the Action bar height
        int portraitHeight = (int) (density * PORTRAIT_HEADER_HEIGHT);
        int landscapeHeight = (int) (density * LANDSCAPE_HEADER_HEIGHT);
        MyImageMap.setActionBarHeight(portraitHeight, landscapeHeight);

        // Get the status bar height
        TypedValue typValStatus = new TypedValue();
        int resourceIdStatus = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        // If the platform offers no status_bar_height resource, the height stays 0.
        if (resourceIdStatus > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceIdStatus);
        }
        MyImageMap.setStatusBarHeight(statusBarHeight);
    }

    // ------------
    // Check if we need to find out which events have recently been added
    // - true when new days starts
    // - uses the MyImageMap parameter key values #5 (last event search date) and #6 (event no)
    // ------------
    private void checkEvents() {
        // Check if the event search date differs from the current date
        String lastCheck = MyImageMap.getParameter(DataContentProvider.P_INPUT_EVENT_DATE);
        String eventNo;
        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String chkDate = sdf.format(rightNow.getTime());
        // Today's date is built with the same "yyyy-MM-dd" pattern and default locale used when
        // checkEventsInput stores parameter 5. If either pattern changes alone, the dates never
        // match and the check runs at every start.
        if (!lastCheck.equals(chkDate)) {
            // Get the last Event number
            eventNo = MyImageMap.getParameter(DataContentProvider.P_INPUT_EVENT_NO);
            try {
                // A missing or non-numeric event number becomes 1. That value takes the network
                // branch, not the service branch; only a stored 0 starts DataEventInput.
                m_lastEventNo = Integer.parseInt(eventNo);
            } catch (NumberFormatException e) {
                m_lastEventNo = 1;
            }

            if (m_lastEventNo == 0) {
                // IF NO event no exists run the event input
                updateEvents();
            } else {
                // IF event no exists check the latest available using a separate thread
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelName = getString(R.string.channel_name);
                    String description = getString(R.string.channel_description);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    // This channel id must match the id given to the builder below. The channel is
                    // created only on API 26 and up; on older versions NotificationCompat ignores
                    // the id.
                    NotificationChannel channel = new NotificationChannel("org.veltelix.wallace/channel", channelName, importance);
                    channel.setDescription(description);
                    // Register the channel with the system
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.createNotificationChannel(channel);
                }
                notifyBuilder = new NotificationCompat.Builder(getApplicationContext(), "org.veltelix.wallace/channel");
                notifyBuilder.setSmallIcon(R.drawable.notificationicon);
                notifyBuilder.setTicker(getString(R.string.app_name));
                notifyBuilder.setWhen(System.currentTimeMillis());
                notifyBuilder.setContentTitle(getString(R.string.notification_title));
                notifyBuilder.setContentText(String.format(getString(R.string.notification_body)));

                // Restart the main activity on return - create a pending intent to do this
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK makes a tap start a fresh task, with this activity as
                // its only entry.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with an equal intent yields the same PendingIntent on later
                // calls. FLAG_IMMUTABLE keeps senders from altering the intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE);

                notifyBuilder.setContentIntent(pendingIntent);

                // Set Autocancel
                notifyBuilder.setAutoCancel(true);
                notificationManager = NotificationManagerCompat.from(this);

                ExecutorService executor = Executors.newSingleThreadExecutor();
                // The event header is read off the UI thread, so onCreate does not wait for the
                // network. checkEventsInput posts the notification once the read has ended.
                executor.submit(new checkEventsInput());
                executor.shutdown();
            }
        }
    }

    public void displayToast(String message) {
        Context context = getApplicationContext();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

// -----------
// Output a log message to a database table
// -----------
    protected static void outputLogEntry(String process, String message) {
        // This method depends on the static mCr set in onCreate. It must not be called before the
        // activity has been created. Entries are stamped to the minute.
        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String dCreated = sdf1.format(rightNow.getTime());

        ContentValues values = new ContentValues();
        values.put("process", process);
        values.put("message", message);
        values.put("dateCreated", dCreated);
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
        values.clear();
    }

// ---------------------------------------------------------------------------------------------
    class UserNotes {
        String collectionId;
        String userNotes;

        /**
         * The constructor is private, so only code inside MainActivity can create UserNotes.
         */
        private UserNotes(String colId, String uNotes) {
            collectionId = colId;
            userNotes = uNotes;
        }

        protected String getCollectionId() {
            return collectionId;
        }

        protected String getUserNotes() {
            return userNotes;
        }
    }
}
