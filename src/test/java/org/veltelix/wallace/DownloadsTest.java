/*
 * Drives the Downloads menu against a local stub server and checks what a download writes through
 * the content provider and what the room screens then show. billiardRoom registers the floor and
 * room screen ids and opens the room directly by intent. download chooses a radio button and a
 * dialog button, then checks that the dialog has gone. items counts the item rows. The tests cover
 * a furniture download that runs through to the strip, the map and the detail pages, and error
 * paths that leave the item count at five.
 */
package org.veltelix.wallace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    private static SiteMapSplit billiardRoom() {
        MyImageMap.addScreenId("floor1", true);
        MyImageMap.addScreenId("billr", false);
        SiteMapSplit room = Robolectric.buildActivity(SiteMapSplit.class,
                new android.content.Intent().putExtra("screenId", "billr")).setup().get();
        // Lets the work posted while the room starts run before the room is used.
        TestData.idle();
        return room;
    }

    /** Chooses Downloads in the menu, then the radio button (0 for none) and the button. */
    private static void download(FragmentActivity host, int choice, int button) {
        TestData.clickMenu(host, R.id.downloads);
        DialogDisplayDownload dialog = (DialogDisplayDownload) host.getSupportFragmentManager()
                .findFragmentByTag("downloadDialog");
        // Choice 0 leaves the radio group untouched, so the confirm button can be tested with
        // nothing chosen.
        if (choice != 0) {
            ((RadioGroup) dialog.getView().findViewById(R.id.userGroupRadio)).check(choice);
        }
        dialog.getView().findViewById(button).performClick();
        TestData.idle();
        // Confirm and cancel must both dismiss the dialog, whichever choice was made.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("downloadDialog"));
    }

    private static int items() {
        return TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"collectionId"}, null).size();
    }

    @Test
    public void downloadAddsAndUpdatesItemsWithTheirPicturesAndNotes() throws Exception {
        download(billiardRoom(), R.id.furniture_id3, R.id.confirmButton);
        // The file's two lines give one new item and one updated item, taking the count from the
        // five loaded at start to six.
        assertEquals("Furniture: 2 lines read, 0 errors, 1 inserted, 1 updated", TestData.awaitLog("Furniture"));
        assertEquals(6, items());
        assertEquals("1", TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI, new String[] {"displaySource"},
                "collectionId = ?", "P391").get(0)[0]);
        assertEquals(1, TestData.rows(DataContentProvider.SMALL_IMAGES_URI, new String[] {"screenId"},
                "collectionId = ?", "P391").size());
        // The room's stored item count becomes 3, which is why the reopened strip below has three
        // entries.
        assertEquals("3", TestData.rows(DataContentProvider.SCREEN_CONTENT_URI, new String[] {"itemCount"},
                "screenId = ?", "billr").get(0)[0]);
        assertEquals("Mahogany and gilt bronze", TestData.rows(DataContentProvider.COLLECTION_NOTES,
                new String[] {"objectMedium"}, "collectionId = ?", "P391").get(0)[0]);

        SiteMapSplit room = billiardRoom();
        RecyclerView strip = room.findViewById(R.id.my_recycler_view);
        assertEquals(3, strip.getAdapter().getItemCount());
        android.view.View map = room.findViewById(R.id.sitebackscreen1);
        TestData.draw(map);
        // A touch at (60, 250) must land on a circle for P391, since the detail screen it opens
        // carries that id.
        TestData.touch(map, 50, 60, 250);
        DetailDisplay detail = TestData.next(DetailDisplay.class);
        assertEquals("P391", detail.getIntent().getStringExtra("collectionId"));
        ImageView picture = detail.getSupportFragmentManager().findFragmentByTag("f0").getView()
                .findViewById(R.id.screenImage);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        ((ViewPager2) detail.findViewById(R.id.pager)).setCurrentItem(1, false);
        TestData.idle();
        assertEquals("A commode with gilt mounts.", ((TextView) detail.getSupportFragmentManager()
                .findFragmentByTag("f1").getView().findViewById(R.id.screentext1)).getText().toString());

        // The point (220, 220) opens a detail screen whose first page also has a picture.
        TestData.touch(map, 50, 220, 220);
        picture = TestData.next(DetailDisplay.class).getSupportFragmentManager().findFragmentByTag("f0").getView()
                .findViewById(R.id.screenImage);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void downloadErrorPathsChangeNothing() throws Exception {
        SiteMapSplit room = billiardRoom();
        // A nonzero download item number means a download is running, so the menu shows only a
        // toast. Setting the number back to 0 lets the later downloads open the dialog.
        MyImageMap.setDownloadItemNo(6);
        TestData.clickMenu(room, R.id.downloads);
        assertEquals("A download is already running", ShadowToast.getTextOfLatestToast());
        MyImageMap.setDownloadItemNo(0);

        download(room, 0, R.id.confirmButton);
        // Cancelling after making a choice must start nothing, so the item number stays 0.
        download(room, R.id.ceramic_id2, R.id.cancelButton);
        assertEquals(0, MyImageMap.getDownloadItemNo());

        download(room, R.id.ceramic_id2, R.id.confirmButton);
        // The ceramics file fails before its first line. That gives one error and no rows, the
        // failing address is logged, and the item count stays at five.
        assertEquals("Ceramics: 0 lines read, 1 errors, 0 inserted, 0 updated", TestData.awaitLog("Ceramics"));
        assertTrue(TestData.logMessages().contains(
                "Items file stopped at line 0: http://www.events-host.example/wallace/ceramics/items_6.txt"));
        assertEquals(5, items());
    }
}
