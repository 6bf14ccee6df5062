/*
 * Starts the main activity under Robolectric and checks four things about that start: the data-set
 * load log line, the first picture, the background screen cycle across a pause and resume, and the
 * action bar height at a fractional density. The two helpers work through MyImageMap and live
 * threads. eventsCheckedToday writes today's date into parameter 5 so that a start queues no
 * events import. cycleAfter finds the cycle's worker by the frames on its stack.
 */
package org.veltelix.wallace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsTheDataSetAndShowsTheFirstPicture() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Data loaded: 4 screens, 13 parameters, 5 items, 2 artists, 4 notes",
                TestData.logMessages().get(0));
        // The picture is set away from the main thread. The sleep gives that work time to finish,
        // and idling the main looper then runs the updates it posted, which set the drawable.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = controller.get().findViewById(R.id.image1);
        assertNotNull(image.getDrawable());
        controller.pause().stop().destroy();
    }

    /** Marks today's event check as done, so a start queues no events import. */
    private static void eventsCheckedToday() {
        MyImageMap.updateParameter(5, new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                .format(new java.util.Date()));
    }

    /** The screen cycle's worker started after the given thread id, once it runs. */
    private static Thread cycleAfter(long id) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, scanning every live thread's stack
        // for a frame from the cycleScreens class. The id bound skips cycle threads left over from
        // earlier starts.
        for (int i = 0; i < 100; i++) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (thread.getKey().getId() > id && frame.getClassName().endsWith("MainActivity$cycleScreens")) {
                        return thread.getKey();
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen cycle");
    }

    @Test
    public void aPauseEndsTheScreenCycleBeforeTheResumeStartsAnother() throws Exception {
        eventsCheckedToday();
        // Threads with larger ids than this fresh, unstarted one are taken as made after it, so
        // only the cycle of the start below can match.
        long last = new Thread().getId();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Thread first = cycleAfter(last);
        controller.pause().resume();
        first.join(2000);
        assertFalse(first.isAlive());
        assertNotNull(cycleAfter(first.getId()));
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void actionBarHeightFollowsAFractionalDensity() {
        eventsCheckedToday();
        Robolectric.buildActivity(MainActivity.class).setup();
        // At 420 dpi the density is 420 / 160 = 2.625, so 147 px is 56 dp. Rounding the density to
        // 3 would give 168 instead.
        assertEquals(147, MyImageMap.getActionBarHeight());
    }
}
