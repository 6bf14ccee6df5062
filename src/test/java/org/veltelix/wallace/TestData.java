package org.veltelix.wallace;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's menus and reads back what the app stored, for the tests. */
final class TestData {
    private TestData() {}

    /** Chooses a menu item as a user would: from the menu that the activity itself builds. */
    static void clickMenu(Activity activity, int itemId) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        assertNotNull("menu item missing", item);
        activity.onOptionsItemSelected(item);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The log's messages, oldest first. */
    static List<String> logMessages() {
        List<String> messages = new ArrayList<>();
        for (String[] row : rows(DataContentProvider.LOG_CONTENT_URI, new String[] {"_id", "message"}, null)) {
            messages.add(0, row[1]);
        }
        return messages;
    }

    /** Waits, while the main looper runs, for a log message that starts with the text. */
    static String awaitLog(String start) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (String message : logMessages()) {
                if (message.startsWith(start)) {
                    return message;
                }
            }
            idle();
            Thread.sleep(100);
        }
        fail("no log message " + start + " in " + logMessages());
        return null;
    }

    /** The rows of a query, each column as text. */
    static List<String[]> rows(Uri uri, String[] projection, String selection, String... args) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = MyImageMap.getSavedContentResolver().query(uri, projection, selection,
                args.length == 0 ? null : args, null)) {
            while (c.moveToNext()) {
                String[] row = new String[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
