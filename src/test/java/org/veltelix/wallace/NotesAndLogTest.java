/*
 * Robolectric tests for the user-notes menu, the notes file name dialog, the log screen and the
 * version dialog, run against the app's content provider. Notes are seeded straight through the
 * provider with note(), screens are driven through TestData.clickMenu, and results are read back
 * as provider rows, toasts and log messages. withPermission replays the deny, request and grant
 * sequence that the save and load items go through, and press checks that a dialog is gone once
 * its button is handled. MyImageMap's static screen and collection settings are set before the
 * activities that need them are built.
 */
package org.veltelix.wallace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesAndLogTest {
    /**
     * Projection for note rows read through TestData.rows: index 0 is the collection id and index
     * 1 the note text, which the tests compare.
     */
    private static final String[] NOTE = {"collectionId", "userNotes"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Finds a dialog by its fragment tag in the host's own fragment manager, so a dialog shown by
     * another activity is not found; the result is null once the dialog has been dismissed.
     */
    private static DialogFragment dialog(FragmentActivity host, String tag) {
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks a button inside a shown dialog, lets the main looper run the click's work, then
     * requires the dialog to be gone; a dialog that is not showing fails with a
     * NullPointerException before any click.
     */
    private static void press(FragmentActivity host, String tag, int button) {
        dialog(host, tag).getView().findViewById(button).performClick();
        TestData.idle();
        assertNull(dialog(host, tag));
    }

    /** Names the notes file through the File name dialog, as a user would. */
    private static void fileName(FragmentActivity host, String path) {
        // The menu item opens the dialog tagged userFileDialog; the typed path is taken only
        // through the save button, and press then checks that the dialog closed.
        TestData.clickMenu(host, R.id.action_io_edit);
        ((EditText) dialog(host, "userFileDialog").getView().findViewById(R.id.userFileName)).setText(path);
        press(host, "userFileDialog", R.id.saveButton);
    }

    /** Chooses a notes menu item; the app asks for the permission, which the user grants. */
    private static void withPermission(FragmentActivity host, int item, String permission) {
        // Denying first makes the menu item take its request path, which shows the not-granted
        // toast and records a permission request on the activity instead of doing the file work.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        TestData.clickMenu(host, item);
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        // Robolectric records the request but does not answer it, so the test grants the
        // permission and passes the recorded request code back itself, with one granted result for
        // the one requested permission.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /** Every screen with the notes menu, each with what it is opened with. */
    private static List<Intent> screens() {
        // Static app state is set before the intents are built: a screen id, the current
        // collection and the screen data. Ten intents result, each carrying the extras its screen
        // is opened with.
        MyImageMap.addScreenId("billr", true);
        MyImageMap.setCollectionId("P122");
        MyImageMap.setScreenData("billr");
        Context app = RuntimeEnvironment.getApplication();
        return List.of(new Intent(app, MainActivity.class), new Intent(app, MainLog.class),
                new Intent(app, Search1.class), new Intent(app, Search2.class).putExtra("char", "A"),
                new Intent(app, DisplayEvents.class), new Intent(app, NewEventDisplay.class).putExtra("event", "001"),
                new Intent(app, SiteMaps.class).putExtra("screenId", "floor1"),
                new Intent(app, SiteMapSplit.class).putExtra("screenId", "billr"), new Intent(app, ImageDisplay.class),
                new Intent(app, DetailDisplay.class).putExtra("collectionId", "P122").putExtra("artistId", "A001"));
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<FragmentActivity> open(Intent intent) throws Exception {
        // The activity class is resolved by name from the intent's component, which forces the
        // unchecked cast; setup takes the activity through create, start and resume, and the
        // controller is returned so callers can recreate it.
        return Robolectric.buildActivity((Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName()),
                intent).setup();
    }

    private static void note(String collectionId, String text) {
        // Inserts one note row, then reuses the same ContentValues after clear, so the update
        // carries only highlight = 1 for every collection row with that id.
        ContentValues values = new ContentValues();
        values.put("collectionId", collectionId);
        values.put("userNotes", text);
        MyImageMap.getSavedContentResolver().insert(DataContentProvider.USER_NOTES_URI, values);
        values.clear();
        values.put("highlight", 1);
        MyImageMap.getSavedContentResolver().update(DataContentProvider.CONTENT_URI, values,
                "collectionId = ?", new String[] {collectionId});
    }

    private static String highlight(String collectionId) {
        // Reads the highlight column of the first matching row as text, "0" or "1" in these tests;
        // get(0) throws when no row matches the id.
        return TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"highlight"},
                "collectionId = ?", collectionId).get(0)[0];
    }

    @Test
    public void fileNameDialogStoresThePathOnEveryScreen() throws Exception {
        MyImageMap.addScreenId("billr", true);
        MyImageMap.setCollectionId("P122");
        ImageDisplay large = Robolectric.buildActivity(ImageDisplay.class).setup().get();
        TestData.clickMenu(large, R.id.action_io_edit);
        // The dialog opens prefilled with the stored path, which is the default before any save.
        assertEquals("/storage/emulated/0/Download/WC_UserNotes.csv", ((TextView) dialog(large, "userFileDialog")
                .getView().findViewById(R.id.userFileName)).getText().toString());
        // Cancel must close the dialog and leave parameter 2 unchanged; only the save button
        // stores the typed path there.
        press(large, "userFileDialog", R.id.cancelButton);
        assertEquals("/storage/emulated/0/Download/WC_UserNotes.csv", MyImageMap.getParameter(2));
        fileName(large, "/tmp/notes.csv");
        assertEquals("File name saved", ShadowToast.getTextOfLatestToast());
        assertEquals("/tmp/notes.csv", MyImageMap.getParameter(2));
    }

    @Test
    public void notesAreSavedClearedAndLoadedBack() throws Exception {
        // A file in the rule's temporary folder, removed after the test, so writing and reading
        // run against a real path.
        File file = new File(folder.getRoot(), "notes.csv");
        note("P122", "First note");
        // A note holding a newline and a pipe checks that a record survives text containing the
        // file's own separators.
        note("P36", "Two lines\nwith | inside");
        MainLog log = Robolectric.buildActivity(MainLog.class).setup().get();
        fileName(log, file.getPath());

        // awaitLog polls while the looper runs, since the result may not be logged yet when the
        // menu call returns.
        withPermission(log, R.id.user_notes_save, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("User notes written: 2 records, 0 in error", TestData.awaitLog("User notes written"));
        // One record per note, joined by newlines, each a four-digit prefix, the id and the text
        // split by pipes; here each prefix equals the character count after it: P122|First note is
        // 15 characters and P36|Two lines, newline, with | inside is 27.
        assertEquals("0015|P122|First note\n0027|P36|Two lines\nwith | inside",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Clearing goes through a confirmation dialog; cancelling it must leave both rows in
        // place.
        TestData.clickMenu(log, R.id.user_notes_clear);
        assertEquals("Clear all user notes?", ((TextView) dialog(log, "confirmDialog").getView()
                .findViewById(R.id.confirmText)).getText().toString());
        press(log, "confirmDialog", R.id.cancelButton);
        assertEquals(2, TestData.rows(DataContentProvider.USER_NOTES_URI, NOTE, null).size());
        TestData.clickMenu(log, R.id.user_notes_clear);
        press(log, "confirmDialog", R.id.confirmButton);
        // Confirming deletes both notes, reports the count in a toast and in the log, and resets
        // P36's highlight to 0.
        assertEquals("2 user notes deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(TestData.logMessages().contains("2 user notes deleted"));
        assertEquals(0, TestData.rows(DataContentProvider.USER_NOTES_URI, NOTE, null).size());
        assertEquals("0", highlight("P36"));

        // P122 gets a new note so the load meets one existing note and one empty slot: P36 is
        // stored as read, while P122 keeps its text first, then a brace-wrapped stamp, then the
        // loaded text, joined by pipes.
        note("P122", "Kept");
        withPermission(log, R.id.user_notes_load, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("User notes read: 2 records, 0 in error", TestData.awaitLog("User notes read"));
        assertEquals("Two lines\nwith | inside", TestData.rows(DataContentProvider.USER_NOTES_URI, NOTE,
                "collectionId = ?", "P36").get(0)[1]);
        assertTrue(TestData.rows(DataContentProvider.USER_NOTES_URI, NOTE, "collectionId = ?", "P122")
                .get(0)[1].matches("Kept\\|\\{\\d{4}-\\d\\d-\\d\\d \\d{4}}\\|First note"));
        // Loading a note sets the collection's highlight back to 1.
        assertEquals("1", highlight("P36"));
    }

    @Test
    public void longNotesAndRepeatedRecordsAreReadWhole() throws Exception {
        // Both permissions are granted up front, so the save and load items act at once without
        // the request sequence.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String longNote = "x".repeat(10000);
        note("P122", "Kept");
        note("P36", longNote);
        MainLog log = Robolectric.buildActivity(MainLog.class).setup().get();
        File file = new File(folder.getRoot(), "notes.csv");
        fileName(log, file.getPath());
        TestData.clickMenu(log, R.id.user_notes_save);
        TestData.awaitLog("User notes written");
        // Appending a third record gives the file two records for P122; the prefix 0009 matches
        // the nine characters of P122|Next.
        Files.write(file.toPath(), "\n0009|P122|Next".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        TestData.clickMenu(log, R.id.user_notes_load);
        // Each record read is appended to what is already stored, in file order: P36's
        // 10000-character note is doubled around one stamp, and P122 grows to Kept, stamp, Kept,
        // stamp, Next.
        assertEquals("User notes read: 3 records, 0 in error", TestData.awaitLog("User notes read"));
        // The separator added on a merge: pipe, a brace-wrapped date-like stamp ending in four
        // digits, pipe.
        String stamp = "\\|\\{\\d{4}-\\d\\d-\\d\\d \\d{4}}\\|";
        assertTrue(TestData.rows(DataContentProvider.USER_NOTES_URI, NOTE, "collectionId = ?", "P36")
                .get(0)[1].matches(longNote + stamp + longNote));
        assertTrue(TestData.rows(DataContentProvider.USER_NOTES_URI, NOTE, "collectionId = ?", "P122")
                .get(0)[1].matches("Kept" + stamp + "Kept" + stamp + "Next"));
    }

    @Test
    public void clearingNotesOnTheMapsAndTheLargeImageLogsAndStays() {
        MyImageMap.addScreenId("billr", true);
        MyImageMap.setCollectionId("P122");
        // Each screen gets a fresh note, so every clear deletes exactly one; SiteMaps is opened
        // with floor1 and the other two with billr.
        for (Class<? extends FragmentActivity> screen : List.of(SiteMaps.class, SiteMapSplit.class, ImageDisplay.class)) {
            note("P122", "A note");
            FragmentActivity host = Robolectric.buildActivity(screen, new android.content.Intent()
                    .putExtra("screenId", screen == SiteMaps.class ? "floor1" : "billr")).setup().get();
            TestData.clickMenu(host, R.id.user_notes_clear);
            press(host, "confirmDialog", R.id.confirmButton);
            // logMessages lists oldest first, so the last entry is the newest; the null next
            // activity shows that confirming the clear does not move to another screen.
            assertEquals("1 user notes deleted", TestData.logMessages().get(TestData.logMessages().size() - 1));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void everyScreenLoadsAndSavesTheNotesOnceThePermissionIsGranted() throws Exception {
        for (Intent screen : screens()) {
            FragmentActivity host = open(screen).get();
            // Emptying the log before each screen keeps awaitLog from matching a message left by
            // the previous screen.
            MyImageMap.getSavedContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
            withPermission(host, R.id.user_notes_load, Manifest.permission.READ_EXTERNAL_STORAGE);
            // No file name is set, so both actions use the default WC_UserNotes.csv path and are
            // logged as failing; the short class name is the assertion message, naming the failing
            // screen.
            assertTrue(screen.getComponent().getShortClassName(),
                    TestData.awaitLog("User notes file not read").contains("WC_UserNotes.csv"));
            withPermission(host, R.id.user_notes_save, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertTrue(screen.getComponent().getShortClassName(),
                    TestData.awaitLog("User notes file not written").contains("WC_UserNotes.csv"));
        }
    }

    @Test
    public void dialogsAnswerTheirOwnScreenAlsoAfterARotation() throws Exception {
        // Two activities each show a confirmDialog under the same tag; pressing each through its
        // own host checks that each dialog is dismissed from its own fragment manager.
        MainLog log = Robolectric.buildActivity(MainLog.class).setup().get();
        TestData.clickMenu(log, R.id.user_notes_clear);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.clickMenu(main, R.id.user_notes_clear);
        press(log, "confirmDialog", R.id.cancelButton);
        press(main, "confirmDialog", R.id.cancelButton);

        // Parallel arrays: at each index, the dialog tag, the menu item that opens it, and the
        // button that closes it.
        String[] tags = {"versionDialog", "searchIdDialog", "confirmDialog"};
        int[] items = {R.id.action_version, R.id.action_search_id, R.id.user_notes_clear};
        int[] buttons = {R.id.returnButton, R.id.cancelButton, R.id.cancelButton};
        for (Intent screen : screens()) {
            ActivityController<FragmentActivity> controller = open(screen);
            for (int i = 0; i < tags.length; i++) {
                TestData.clickMenu(controller.get(), items[i]);
                // Recreating the activity, as a rotation does, builds a new instance; the dialog
                // must be restored in the new fragment manager and still close through its button,
                // and controller.get() returns that new instance.
                controller.recreate();
                TestData.idle();
                press(controller.get(), tags[i], buttons[i]);
            }
        }
    }

    @Test
    public void unreadableAndUnwritableFilesAreLogged() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The parent directory none does not exist, so reading and writing this path both fail,
        // and each log message names the file.
        File missing = new File(folder.getRoot(), "none/notes.csv");
        fileName(main, missing.getPath());
        TestData.clickMenu(main, R.id.user_notes_load);
        assertTrue(TestData.awaitLog("User notes file not read").contains("notes.csv"));
        TestData.clickMenu(main, R.id.user_notes_save);
        assertTrue(TestData.awaitLog("User notes file not written").contains("notes.csv"));

        File bad = folder.newFile("bad.csv");
        // The prefix 00x5 is not a number, so parsing it fails and the parser's message follows
        // the log prefix.
        Files.write(bad.toPath(), "00x5|P122|note".getBytes(StandardCharsets.UTF_8));
        fileName(main, bad.getPath());
        // Clearing the log first keeps awaitLog from returning the earlier not-read message for
        // the missing file.
        TestData.clickMenu(main, R.id.action_clear_log);
        TestData.clickMenu(main, R.id.user_notes_load);
        assertEquals("User notes file not read: For input string: \"00x5\"", TestData.awaitLog("User notes file not read"));
    }

    @Test
    public void logScreenListsNewestFirstAndClears() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the events entry makes sure the start-up entries are logged before the log
        // screen is opened.
        TestData.awaitLog("Events");
        TestData.clickMenu(main, R.id.action_display_log);
        MainLog log = TestData.next(MainLog.class);
        RecyclerView rows = log.findViewById(R.id.recycler_view);
        // Measuring and laying out makes the list create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 2000);
        // Two entries at this point; position 0 is the newest, the events input entry, with its
        // time shown to the minute.
        assertEquals(2, rows.getAdapter().getItemCount());
        android.view.View newest = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Events input", ((TextView) newest.findViewById(R.id.process)).getText().toString());
        assertTrue(((TextView) newest.findViewById(R.id.message)).getText().toString().startsWith("Events"));
        assertTrue(((TextView) newest.findViewById(R.id.dateCreated)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        TestData.clickMenu(log, R.id.action_clear_log);
        // Clearing reports both deleted entries and empties the adapter; the home item then must
        // start MainActivity.
        assertEquals("2 log entries deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getAdapter().getItemCount());
        TestData.clickMenu(log, R.id.homeScreen);
        TestData.next(MainActivity.class);
    }

    @Test
    public void versionDialogShowsTheAppAndCloses() {
        MainLog log = Robolectric.buildActivity(MainLog.class).setup().get();
        TestData.clickMenu(log, R.id.action_version);
        android.view.ViewGroup content = (android.view.ViewGroup) dialog(log, "versionDialog").getView();
        // Children 0 and 1 hold the app name and version; the loop requires each of the first four
        // text views to fit on one line.
        assertEquals("Wallace Guide", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("Version 1.0", ((TextView) content.getChildAt(1)).getText().toString());
        for (int i = 0; i < 4; i++) {
            assertEquals("cut off", 1, ((TextView) content.getChildAt(i)).getLineCount());
        }
        press(log, "versionDialog", R.id.returnButton);
    }
}
