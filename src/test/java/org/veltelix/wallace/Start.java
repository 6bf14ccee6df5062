package org.veltelix.wallace;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.StubServer;

/**
 * Starts the app in Robolectric, as README says; not a test. With the stand-in server on, it
 * creates the app from its manifest (MyImageMap, the database from the data set, the first events
 * import) and MainActivity, lets its first picture and MainView4's drawing run for 10 s, writes
 * the screen to target/start.png and prints the log table.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start(StubServer.PORT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png\nLog:");
        for (String[] row : TestData.rows(DataContentProvider.LOG_CONTENT_URI,
                new String[] {"dateCreated", "process", "message"}, null)) {
            System.out.println(String.join(" | ", row));
        }
        StubServer.stop();
    }
}
