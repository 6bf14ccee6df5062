/*
 * Checks the events feature against a local stub server. Three areas are covered: the import run
 * by a first start or by an update menu, the daily check, and the list and detail pages built from
 * the imported rows. The daily check stores the server's event number and posts a notification.
 * MyImageMap parameter 5 holds the date of the last check and parameter 6 holds the event number.
 * The tests set parameter 6 to "1" to get the check alone, and leave it at its start value to get
 * a full import. Waits rely on the log lines and the notification that the background work leaves,
 * and results are read back through the content provider with TestData.rows.
 */
package org.veltelix.wallace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Columns read back for events: the id at index 0 and the title at index 1.
     */
    private static final String[] EVENT = {"eventId", "eventTitle"};

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    private static int count(android.net.Uri uri) {
        return TestData.rows(uri, new String[] {"eventId"}, null).size();
    }

    /**
     * Runs an import from the events list's update menu and waits for the log line written once
     * its read ends.
     */
    private static void importEvents() throws Exception {
        ActivityController<DisplayEvents> events = Robolectric.buildActivity(DisplayEvents.class).setup();
        TestData.clickMenu(events.get(), R.id.action_update_events);
        TestData.awaitLog("Events read");
    }

    @Test
    public void firstStartWithEventNumberZeroImportsTheEvents() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Seven rows from the server give two events, three dates, two tickets and four images.
        // The stored event number becomes "2" and today's date is saved as the last check.
        assertEquals("Events read: 7 rows, 0 in error", TestData.awaitLog("Events read"));
        assertEquals(2, count(DataContentProvider.EVENT_CONTENT_URI));
        assertEquals(3, count(DataContentProvider.EVENT_DATES_CONTENT_URI));
        assertEquals(2, count(DataContentProvider.TICKET_CONTENT_URI));
        assertEquals(4, count(DataContentProvider.IMAGES_CONTENT_URI));
        assertEquals("2", MyImageMap.getParameter(6));
        assertEquals(today(), MyImageMap.getParameter(5));
        main.pause().stop().destroy();
    }

    /** Waits for the daily check's notification, which it posts once its read has ended. */
    private static void awaitNotification() throws InterruptedException {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 times at 50 ms, about five seconds, for as long as no notification has
        // been posted.
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void dailyCheckStoresTheEventNumberAndNotifies() throws Exception {
        // With the event number at "1", the start only checks: it stores "2" and notifies, but the
        // event table stays empty.
        MyImageMap.updateParameter(6, "1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitNotification();
        assertEquals("2", MyImageMap.getParameter(6));
        assertEquals(today(), MyImageMap.getParameter(5));
        assertEquals(0, count(DataContentProvider.EVENT_CONTENT_URI));
        main.pause().stop().destroy();
    }

    @Test
    public void dailyCheckDoesNotHoldUpTheStartWhileTheServerIsSlow() throws Exception {
        MyImageMap.updateParameter(6, "1");
        StubServer.stop();
        // A listening socket on the stub's port that never replies makes the check's read wait.
        try (ServerSocket silent = new ServerSocket(StubServer.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            long start = System.currentTimeMillis();
            Robolectric.buildActivity(MainActivity.class).setup();
            // Setup must return within five seconds while that read is still waiting, so the check
            // cannot be blocking the main thread.
            assertTrue(System.currentTimeMillis() - start < 5000);
            // Accepting and then closing the pending connection ends the read. The check still
            // posts its notification but keeps the event number at "1".
            silent.accept().close();
            silent.close();
            awaitNotification();
            assertEquals("1", MyImageMap.getParameter(6));
        } finally {
            // Starts the stub again so the later tests in the class can reach it.
            StubServer.start(StubServer.PORT);
        }
    }

    @Test
    public void updateEventsInsertsUpdatesAndDeletes() throws Exception {
        ContentValues old = new ContentValues();
        old.put("eventId", "001");
        old.put("eventTitle", "Old title");
        old.put("eventTextType", "2");
        MyImageMap.getSavedContentResolver().insert(DataContentProvider.EVENT_CONTENT_URI, old);
        // The same values are reused under a new id, giving a second stale event, 009.
        old.put("eventId", "009");
        MyImageMap.getSavedContentResolver().insert(DataContentProvider.EVENT_CONTENT_URI, old);

        importEvents();

        List<String[]> events = TestData.rows(DataContentProvider.EVENT_CONTENT_URI, EVENT, null);
        // Event 001 takes the server's title, 002 is inserted with two images, and 009 is deleted,
        // which the Deleted log line counts as one event.
        assertEquals(2, events.size());
        assertEquals("Portrait Talk", TestData.rows(DataContentProvider.EVENT_CONTENT_URI, EVENT,
                "eventId = ?", "001").get(0)[1]);
        assertEquals("Garden Trail", TestData.rows(DataContentProvider.EVENT_CONTENT_URI, EVENT,
                "eventId = ?", "002").get(0)[1]);
        assertEquals(2, TestData.rows(DataContentProvider.IMAGES_CONTENT_URI, new String[] {"imageType"},
                "eventId = ?", "002").size());
        assertEquals("Deleted: 1 events, 0 dates, 0 tickets, 0 images", TestData.awaitLog("Deleted"));
    }

    @Test
    public void updateEventsWithTheServerDownKeepsTheData() throws Exception {
        importEvents();
        StubServer.stop();
        try {
            ActivityController<NewEventDisplay> detail = Robolectric.buildActivity(NewEventDisplay.class,
                    new Intent().putExtra("event", "001")).setup();
            TestData.clickMenu(detail.get(), R.id.action_update_events);
            TestData.awaitLog("Events reference file not read");
        } finally {
            StubServer.start(StubServer.PORT);
        }
        // The counts still match the earlier import, so the failed read changed no rows.
        assertEquals(2, count(DataContentProvider.EVENT_CONTENT_URI));
        assertEquals(4, count(DataContentProvider.IMAGES_CONTENT_URI));
    }

    @Test
    public void eventsListShowsTheComingEventsAndOpensTheirDetails() throws Exception {
        importEvents();
        // Built and then paused, the list has no adapter yet; the resume below sets it.
        ActivityController<DisplayEvents> paused = Robolectric.buildActivity(DisplayEvents.class).setup().pause();
        RecyclerView rows = paused.get().findViewById(R.id.recycler_view);
        assertNull(rows.getAdapter());
        DisplayEvents list = paused.resume().get();
        // Measuring and laying out the recycler creates the view holders that the test reads.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        assertEquals("Garden Trail", ((TextView) first.itemView.findViewById(R.id.eventTitle)).getText().toString());
        // Garden Trail (event 002, 15/01/2099) is first, and event 001, dated 30/11/2099 in its
        // detail, is at position 1.
        assertEquals("15/01/2099", ((TextView) first.itemView.findViewById(R.id.eventDate)).getText().toString());
        assertEquals("Free, no booking", ((TextView) first.itemView.findViewById(R.id.eventTicket)).getText().toString());
        assertNotNull(((android.widget.ImageView) first.itemView.findViewById(R.id.eventImage)).getDrawable());

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("001", next.getStringExtra("event"));
        NewEventDisplay detail = Robolectric.buildActivity(NewEventDisplay.class, next).setup().get();
        ViewPager2 pager = detail.findViewById(R.id.pager);
        // Event 001 has three pages, the third being its tickets.
        assertEquals(3, pager.getAdapter().getItemCount());
        pager.setCurrentItem(1, false);
        TestData.idle();
        ListFragment dates = (ListFragment) detail.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals("30/11/2099", ((TextView) dates.getListAdapter().getView(0, null, dates.getListView())
                .findViewById(R.id.eventDate)).getText().toString());
        pager.setCurrentItem(2, false);
        TestData.idle();
        ListFragment tickets = (ListFragment) detail.getSupportFragmentManager().findFragmentByTag("f2");
        View adult = tickets.getListAdapter().getView(0, null, tickets.getListView());
        assertEquals("Adult", ((TextView) adult.findViewById(R.id.ticketDesc)).getText().toString());
        assertEquals("\u00a312.50", ((TextView) adult.findViewById(R.id.ticketCost)).getText().toString());

        NewEventDisplay free = Robolectric.buildActivity(NewEventDisplay.class,
                new Intent().putExtra("event", "002")).setup().get();
        // Event 002, which is free, has only two pages.
        assertEquals(2, ((ViewPager2) free.findViewById(R.id.pager)).getAdapter().getItemCount());
        ContentValues untyped = new ContentValues();
        untyped.put("eventId", "003");
        untyped.put("eventTitle", "Open Day");
        // Event 003 has an empty text type and empty descriptions, yet still gets three pages.
        for (String column : new String[] {"eventTextType", "eventDesc1", "eventDesc2", "eventDesc3", "eventDesc4"}) {
            untyped.put(column, "");
        }
        MyImageMap.getSavedContentResolver().insert(DataContentProvider.EVENT_CONTENT_URI, untyped);
        NewEventDisplay open = Robolectric.buildActivity(NewEventDisplay.class,
                new Intent().putExtra("event", "003")).setup().get();
        assertEquals(3, ((ViewPager2) open.findViewById(R.id.pager)).getAdapter().getItemCount());

        // With event 001's images deleted, binding position 1 again into the first holder leaves
        // its image with a null bitmap.
        MyImageMap.getSavedContentResolver().delete(DataContentProvider.IMAGES_CONTENT_URI, "eventId = ?", new String[] {"001"});
        ((EventsAdapter) rows.getAdapter()).onBindViewHolder((EventsAdapter.EventsViewHolder) first, 1);
        assertNull(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) first.itemView
                .findViewById(R.id.eventImage)).getDrawable()).getBitmap());
    }
}
