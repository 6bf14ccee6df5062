package org.veltelix.wallace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's menus and reads back what the app stored, for the tests. */
final class TestData {
    private TestData() {}

    /** Chooses a menu item as a user would: from the menu that the activity itself builds. */
    static Menu clickMenu(Activity activity, int itemId) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        assertNotNull("menu item missing", item);
        assertTrue("menu item off", item.isEnabled() && item.isVisible());
        activity.onOptionsItemSelected(item);
        idle();
        return menu;
    }

    /** Starts the activity that the app asked for last, which must be of the given class. */
    static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Touches the view at x, y for the given time, with moves to each further x, y pair. */
    static void touch(View view, long millis, float x, float y, float... moves) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i + 1 < moves.length; i += 2) {
            x = moves[i];
            y = moves[i + 1];
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Draws the view as the screen would show it. */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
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
