/*
 * Walks the map screens with touches, draws and menu clicks. It covers floor and room maps with
 * coloured circles, the strip of items, pan and pinch gestures, reset, item detail pages, spoken
 * text, user notes and the large image. The helpers build on each other: groundFloor opens the
 * floor from the main menu, billiardRoom waits for the small images and touches the room's link on
 * that floor, and portrait touches the portrait's circle in the room. Maps are drawn with
 * TestData.draw before they are touched, and their pixels are compared with the app's colours.
 * Position and scale are read from MyImageMap or back from the content provider.
 */
package org.veltelix.wallace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    /** Opens the ground floor from the main screen's menu, drawn as the screen shows it. */
    private static SiteMaps groundFloor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.clickMenu(main, R.id.floor_ground);
        SiteMaps floor = TestData.next(SiteMaps.class);
        TestData.draw(map(floor));
        return floor;
    }

    private static View map(android.app.Activity activity) {
        return activity.findViewById(R.id.sitebackscreen1);
    }

    /** Opens the billiard room, with its strip of items, from the ground floor. */
    private static SiteMapSplit billiardRoom() throws InterruptedException {
        // The small images arrive after the start. Waiting until at least two rows exist, up to
        // 100 tries of 100 ms, keeps the room's strip from being built short.
        for (int i = 0; i < 100 && TestData.rows(DataContentProvider.SMALL_IMAGES_URI,
                new String[] {"collectionId"}, null).size() < 2; i++) {
            Thread.sleep(100);
        }
        // The point (160, 200) on the ground floor is the billiard room's link circle.
        TestData.touch(map(groundFloor()), 50, 160, 200);
        SiteMapSplit room = TestData.next(SiteMapSplit.class);
        TestData.draw(map(room));
        return room;
    }

    private static DetailDisplay portrait() throws InterruptedException {
        // The point (100, 150) in the room is the circle of portrait P122.
        TestData.touch(map(billiardRoom()), 50, 100, 150);
        return TestData.next(DetailDisplay.class);
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static String scale(String screenId) {
        return TestData.rows(DataContentProvider.SCREEN_CONTENT_URI, new String[] {"scale"},
                "screenId = ?", screenId).get(0)[0];
    }

    @Test
    public void floorMapsShowTheirMapWithCirclesByType() throws Exception {
        Bitmap floor = TestData.draw(map(groundFloor()));
        // Link circles on floors are light blue. In the room, one item's circle is orange and the
        // other red, and the pixel at (5, 5) is 0xFFF5F0E1.
        assertEquals(color(R.color.colorLightBlue), floor.getPixel(160, 200));
        Bitmap room = TestData.draw(map(billiardRoom()));
        assertEquals(color(R.color.colorOrange), room.getPixel(100, 150));
        assertEquals(color(R.color.colorRed), room.getPixel(220, 220));
        assertEquals(0xFFF5F0E1, room.getPixel(5, 5));
    }

    @Test
    public void roomsOpenFromTheirLinksAndBackGoesUp() throws Exception {
        SiteMapSplit room = billiardRoom();
        RecyclerView strip = room.findViewById(R.id.my_recycler_view);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertTrue(((android.widget.ImageView) strip.findViewHolderForAdapterPosition(0).itemView)
                .getDrawable() != null);
        // Clicking the second strip entry turns its circle at (220, 220) blue.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(color(R.color.colorBlue), TestData.draw(map(room)).getPixel(220, 220));
        // Back from the room opens its floor, floor1, and back from that floor opens the main
        // screen.
        room.getOnBackPressedDispatcher().onBackPressed();
        SiteMaps floor = TestData.next(SiteMaps.class);
        assertEquals("floor1", floor.getIntent().getStringExtra("screenId"));
        floor.getOnBackPressedDispatcher().onBackPressed();
        TestData.next(MainActivity.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.clickMenu(main, R.id.floor_first);
        SiteMaps first = TestData.next(SiteMaps.class);
        TestData.draw(map(first));
        // A touch at (10, 10) hits no circle, so no activity starts. The point (160, 200) on the
        // first floor opens the boud screen.
        TestData.touch(map(first), 50, 10, 10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestData.touch(map(first), 50, 160, 200);
        assertEquals("boud", TestData.next(SiteMaps.class).getIntent().getStringExtra("screenId"));
    }

    @Test
    public void gesturesPanZoomAndClearTheSelection() throws Exception {
        SiteMapSplit room = billiardRoom();
        View map = map(room);
        // Dragging from (100, 100) to (160, 80) moves the map by (60, -20). The orange circle
        // drawn at (100, 150) therefore shows at (160, 130), and a tap there opens P122.
        TestData.touch(map, 50, 100, 100, 160, 80);
        assertEquals(60, MyImageMap.mScreen.getXPoint());
        assertEquals(-20, MyImageMap.mScreen.getYPoint());
        assertEquals(color(R.color.colorOrange), TestData.draw(map).getPixel(160, 130));
        TestData.touch(map, 50, 160, 130);
        assertEquals("P122", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra("collectionId"));

        long down = android.os.SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1. The second goes down at index 1, which is encoded by
        // shifting it into the action's pointer-index bits.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Each step holds the y values of the two pointers at x = 150. While both pointers are
        // down, their distance goes 100, 200, 400.
        float[][] steps = {{100, 100}, {100, 200}, {50, 250}, {0, 400}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            a.x = 150; a.y = steps[i][0];
            b.x = 150; b.y = steps[i][1];
            map.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, actions[i], i == 0 ? 1 : 2, ids,
                    new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // After the spread grows from 100 to 400 pixels, the room's stored scale reads 200.
        assertEquals("200", scale("billr"));

        RecyclerView strip = room.findViewById(R.id.my_recycler_view);
        // P122 has current index 1 here, before any strip click.
        assertEquals(1, MyImageMap.getCollectionSelectedByCollectionId("P122").getCurrentInd());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, MyImageMap.getCollectionSelectedByCollectionId("P128").getSelected());
        // The touch with 1500 in place of 50, at an empty point, clears the selection of P128 made
        // by the strip click.
        TestData.touch(map(room), 1500, 10, 10);
        assertEquals(0, MyImageMap.getCollectionSelectedByCollectionId("P128").getSelected());
        // A long click on a strip entry opens that item's detail, whereas a plain click selects
        // it.
        strip.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("P122", TestData.next(DetailDisplay.class).getIntent().getStringExtra("collectionId"));
    }

    @Test
    public void resetPutsPositionAndScaleBack() throws Exception {
        SiteMaps floor = groundFloor();
        // The floor is dragged and its scale set to 1.5. Reset then puts the X point back to 0 and
        // the stored scale back to "100".
        TestData.touch(map(floor), 50, 100, 100, 140, 120);
        MyImageMap.setScreenScale(1.5f);
        TestData.clickMenu(floor, R.id.action_reset_screen);
        assertEquals(0, MyImageMap.mScreen.getXPoint());
        assertEquals("100", scale("floor1"));

        DetailDisplay detail = portrait();
        MyImageMap.setScreenScale(1.5f);
        // Reset from the detail screen puts back the scale of billr, the room the detail was
        // opened from.
        TestData.clickMenu(detail, R.id.action_reset_screen);
        assertEquals("100", scale("billr"));
    }

    private static TextView text(androidx.fragment.app.Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static androidx.fragment.app.Fragment page(DetailDisplay detail, int position) {
        ((ViewPager2) detail.findViewById(R.id.pager)).setCurrentItem(position, false);
        TestData.idle();
        return detail.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    @Test
    public void itemDetailsShowTheNotesTheArtistAndTheHighlight() throws Exception {
        DetailDisplay detail = portrait();
        assertEquals("P122", detail.getIntent().getStringExtra("collectionId"));
        assertEquals(4, ((ViewPager2) detail.findViewById(R.id.pager)).getAdapter().getItemCount());
        androidx.fragment.app.Fragment front = page(detail, 0);
        assertEquals("Billiard Room", text(front, R.id.location).getText().toString());
        assertEquals("Oil on canvas", text(front, R.id.objectMedium).getText().toString());
        assertEquals("P122", text(front, R.id.invCode).getText().toString());
        // The label 1/4 matches the four pages of the pager.
        assertEquals("1/4", text(front, R.id.screenPage).getText().toString());
        SwitchCompat highlight = front.getView().findViewById(R.id.highlightSwitch);
        // Each click flips P122's highlight column, first to 1 and then back to 0.
        highlight.performClick();
        assertEquals("1", TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"highlight"},
                "collectionId = ?", "P122").get(0)[0]);
        highlight.performClick();
        assertEquals("0", TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"highlight"},
                "collectionId = ?", "P122").get(0)[0]);
        assertEquals("The frame was made for this room.", text(page(detail, 2), R.id.screentext1).getText().toString());
        androidx.fragment.app.Fragment artist = page(detail, 3);
        assertEquals("Anne Ashby", text(artist, R.id.screenHeader).getText().toString());
        assertEquals("Anne Ashby painted portraits of the household.", text(artist, R.id.screentext1).getText().toString());
    }

    @Test
    public void playSoundSpeaksThePageAlsoAfterComingBack() throws Exception {
        TestData.touch(map(billiardRoom()), 50, 100, 150);
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<DetailDisplay> controller =
                Robolectric.buildActivity(DetailDisplay.class, intent).setup();
        DetailDisplay detail = controller.get();
        // Text is spoken only after the engine reports SUCCESS to its init listener; the front
        // page's text is spoken then.
        android.view.Menu menu = TestData.clickMenu(detail, R.id.play_sound);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("A portrait in oils of a lady in a blue dress.", shadowOf(speech).getLastSpokenText());
        TestData.idle();
        // When the utterance starts, the menu icon changes, and its pixel at (20, 24) becomes
        // 0xFFFFEB3B.
        shadowOf(speech).getUtteranceProgressListener().onStart("UniqueID");
        assertEquals(0xFFFFEB3B, ((android.graphics.drawable.BitmapDrawable) menu.findItem(R.id.play_sound)
                .getIcon()).getBitmap().getPixel(20, 24));

        // After a full stop and restart, the same speech object still speaks the current page:
        // first page 2's notes, then page 3's artist text.
        controller.pause().stop().restart().start().resume();
        page(detail, 2);
        TestData.clickMenu(detail, R.id.play_sound);
        assertEquals("The frame was made for this room.", shadowOf(speech).getLastSpokenText());
        assertEquals("Anne Ashby", text(page(detail, 3), R.id.screenHeader).getText().toString());
        TestData.clickMenu(detail, R.id.play_sound);
        assertEquals("Anne Ashby painted portraits of the household.", shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void userNotesAreAddedEditedAndDropped() throws Exception {
        DetailDisplay detail = portrait();
        page(detail, 0);
        // Add opens the dialog tagged userNotesDialog. Saving stores the note for P122 and shows
        // it on the front page.
        TestData.clickMenu(detail, R.id.user_notes_add);
        DialogDisplayUserNotes dialog = (DialogDisplayUserNotes) detail.getSupportFragmentManager()
                .findFragmentByTag("userNotesDialog");
        ((TextView) dialog.getView().findViewById(R.id.userNote)).setText("Seen on the tour");
        dialog.getView().findViewById(R.id.saveButton).performClick();
        TestData.idle();
        assertEquals("Seen on the tour", TestData.rows(DataContentProvider.USER_NOTES_URI,
                new String[] {"userNotes"}, "collectionId = ?", "P122").get(0)[0]);
        assertEquals("Seen on the tour", text(page(detail, 0), R.id.userNote).getText().toString());

        // Edit opens the same dialog, and saving replaces the stored text.
        TestData.clickMenu(detail, R.id.user_notes_edit);
        dialog = (DialogDisplayUserNotes) detail.getSupportFragmentManager().findFragmentByTag("userNotesDialog");
        ((TextView) dialog.getView().findViewById(R.id.userNote)).setText("Seen twice");
        dialog.getView().findViewById(R.id.saveButton).performClick();
        assertEquals("Seen twice", TestData.rows(DataContentProvider.USER_NOTES_URI,
                new String[] {"userNotes"}, "collectionId = ?", "P122").get(0)[0]);

        // Drop shows a toast, leaves no note rows and hides the note view on the front page.
        TestData.clickMenu(detail, R.id.user_notes_drop);
        assertEquals("Note dropped", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestData.rows(DataContentProvider.USER_NOTES_URI, new String[] {"userNotes"}, null).size());
        assertEquals(View.GONE, text(page(detail, 0), R.id.userNote).getVisibility());

        // Saving a note with nothing typed and then confirming Clear in its own dialog also leaves
        // the note view hidden. The last Add must still open without error.
        TestData.clickMenu(detail, R.id.user_notes_add);
        dialog = (DialogDisplayUserNotes) detail.getSupportFragmentManager().findFragmentByTag("userNotesDialog");
        dialog.getView().findViewById(R.id.saveButton).performClick();
        TestData.clickMenu(detail, R.id.user_notes_clear);
        ((androidx.fragment.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("confirmDialog"))
                .getView().findViewById(R.id.confirmButton).performClick();
        TestData.idle();
        assertEquals(View.GONE, text(page(detail, 0), R.id.userNote).getVisibility());
        TestData.clickMenu(detail, R.id.user_notes_add);
    }

    private static int pixel(View view) {
        return TestData.draw(view).getPixel(5, 5);
    }

    @Test
    public void largeImageOpensOncePerTapAndKeepsPositionAndScale() throws Exception {
        DetailDisplay detail = portrait();
        View picture = page(detail, 0).getView().findViewById(R.id.screenImage);
        // A drag of two pixels acts as a tap and must start the large image screen exactly once,
        // so the second read of started activities finds nothing.
        TestData.touch(picture, 50, 10, 10, 12, 12);
        org.robolectric.android.controller.ActivityController<ImageDisplay> controller = Robolectric.buildActivity(
                ImageDisplay.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ImageDisplay large = controller.get();
        View image = large.findViewById(R.id.sitebackscreen1);
        // The image loads in the background. The loop draws and idles, up to 100 times, until the
        // pixel at (5, 5) has a red channel within 8 of 0x5D.
        for (int i = 0; i < 100 && Math.abs(((pixel(image) >> 16) & 0xFF) - 0x5D) > 8; i++) {
            Thread.sleep(50);
            TestData.idle();
        }
        assertTrue(Math.abs(((pixel(image) >> 16) & 0xFF) - 0x5D) <= 8);

        // Dragging from (10, 10) to (40, 30) stores an X point of 30, and the image content moves
        // with it to (35, 25).
        TestData.touch(image, 50, 10, 10, 40, 30);
        assertEquals("30", TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"largeImageXPoint"},
                "collectionId = ?", "P122").get(0)[0]);
        assertTrue(Math.abs(((TestData.draw(image).getPixel(35, 25) >> 16) & 0xFF) - 0x5D) <= 8);
        View plus = large.findViewById(R.id.plusScale);
        long down = android.os.SystemClock.uptimeMillis();
        // Holding the plus button for half a second between down and up raises the shown scale to
        // at least 105.
        plus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(500);
        plus.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        String scale = ((TextView) large.findViewById(R.id.textScale)).getText().toString();
        assertTrue(Integer.parseInt(scale) >= 105);
        // Stopping the screen saves the shown scale to the item's row. After a reset and another
        // stop, the row holds scale 100 and X point 0.
        controller.pause().stop();
        assertEquals(scale, TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"largeImageScale"},
                "collectionId = ?", "P122").get(0)[0]);
        controller.restart().start().resume();
        TestData.clickMenu(large, R.id.action_reset_screen);
        assertEquals("100", ((TextView) large.findViewById(R.id.textScale)).getText().toString());
        controller.pause().stop();
        assertEquals("100", TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"largeImageScale"},
                "collectionId = ?", "P122").get(0)[0]);
        assertEquals("0", TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"largeImageXPoint"},
                "collectionId = ?", "P122").get(0)[0]);
        controller.restart().start().resume();
        large.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("P122", TestData.next(DetailDisplay.class).getIntent().getStringExtra("collectionId"));
    }

    @Test
    public void missingLargeImageIsLogged() throws Exception {
        groundFloor();
        // Opening P128's large image fails and the failing address is logged. The screen then
        // settles on 0xFFFFEBEE.
        MyImageMap.setCollectionId("P128");
        ImageDisplay large = Robolectric.buildActivity(ImageDisplay.class).setup().get();
        View image = large.findViewById(R.id.sitebackscreen1);
        pixel(image);
        TestData.clickMenu(large, R.id.action_reset_screen);
        assertEquals("Large image P128 not opened: http://www.events-host.example/wallace/large/floor1/P128.jpg",
                TestData.awaitLog("Large image"));
        for (int i = 0; i < 100 && pixel(image) != 0xFFFFEBEE; i++) {
            Thread.sleep(50);
            TestData.idle();
        }
        assertEquals(0xFFFFEBEE, pixel(image));
    }

    @Test
    public void mapScreensKeepOneFragmentAfterARotationAndExitHomeOnce() throws Exception {
        // Registering the room id and choosing P122 lets each screen be built straight from an
        // intent, without the earlier taps.
        MyImageMap.addScreenId("billr", true);
        MyImageMap.setCollectionId("P122");
        List<org.robolectric.android.controller.ActivityController<? extends androidx.fragment.app.FragmentActivity>> screens = List.of(
                Robolectric.buildActivity(SiteMaps.class, new android.content.Intent().putExtra("screenId", "floor1")).setup(),
                Robolectric.buildActivity(SiteMapSplit.class, new android.content.Intent().putExtra("screenId", "billr")).setup(),
                Robolectric.buildActivity(ImageDisplay.class).setup());
        for (org.robolectric.android.controller.ActivityController<? extends androidx.fragment.app.FragmentActivity> screen : screens) {
            // Recreating stands for a rotation. Exactly one fragment may sit in
            // item_image_container afterwards, not both the restored one and a new one.
            screen.recreate();
            TestData.idle();
            androidx.fragment.app.FragmentActivity host = screen.get();
            assertEquals(1, host.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getId() == R.id.item_image_container).count());
            if (host instanceof ImageDisplay) {
                ((ImageDisplay) host).exitToHomeScreen(0);
            } else {
                ((MapViewCallBack) host).exitToHomeScreen(0);
            }
            TestData.next(MainActivity.class);
            // Exit must start the main screen only once; a second start would show up here.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void roomMapDrawsAgainAfterTheLog() throws Exception {
        // The room is left and then reached again by tapping its link, so this room screen starts
        // from the floor's intent.
        billiardRoom().getOnBackPressedDispatcher().onBackPressed();
        TestData.touch(map(TestData.next(SiteMaps.class)), 50, 160, 200);
        org.robolectric.android.controller.ActivityController<SiteMapSplit> controller = Robolectric.buildActivity(
                SiteMapSplit.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SiteMapSplit room = controller.get();
        TestData.draw(map(room));
        // The log screen is opened, then the room is stopped and restarted as when coming back.
        // After idling, its map must draw again with 0xFFC8E6C9 at (300, 100).
        TestData.clickMenu(room, R.id.action_display_log);
        TestData.next(MainLog.class);
        controller.pause().stop().restart().start().resume();
        TestData.idle();
        assertEquals(0xFFC8E6C9, TestData.draw(map(room)).getPixel(300, 100));
        // A final drag on the redrawn map must run without error.
        TestData.touch(map(room), 50, 100, 100, 120, 100);
    }
}
