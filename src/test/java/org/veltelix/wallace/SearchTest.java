/*
 * Robolectric tests of the search paths: by artist through the letter and artist lists, by id
 * through the searchIdDialog, and clearing. Results are checked as the sorted ids of rows with
 * searchItem = 1, which hold both marked items and the screens containing them, plus the toast
 * each action shows. list() lays out a RecyclerView so its rows exist as views before they are
 * clicked.
 */
package org.veltelix.wallace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The ids of the items and links marked as searched. */
    private static List<String> marked() {
        // Collection ids of rows marked by a search; sorting makes the comparison independent of
        // query order, and String ordering puts upper-case ids first, so P122 sorts before billr.
        List<String> ids = new ArrayList<>();
        for (String[] row : TestData.rows(DataContentProvider.SEARCH_COLLECTION_URI,
                new String[] {"collectionId"}, "searchItem = 1")) {
            ids.add(row[0]);
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    private static RecyclerView list(FragmentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A RecyclerView creates no view holders until it is measured and laid out; the 320 by
        // 2000 size leaves room for the rows that are clicked.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /**
     * Types the id into the search dialog and clicks search; the looper then runs so the toast and
     * the marks are in place before the caller checks them.
     */
    private static void searchId(FragmentActivity host, String id) {
        TestData.clickMenu(host, R.id.action_search_id);
        DialogDisplaySearchId dialog = (DialogDisplaySearchId) host.getSupportFragmentManager()
                .findFragmentByTag("searchIdDialog");
        ((EditText) dialog.getView().findViewById(R.id.userCollectionId)).setText(id);
        dialog.getView().findViewById(R.id.searchButton).performClick();
        TestData.idle();
    }

    @Test
    public void searchByArtistMarksTheirItemsAndTheScreensAbove() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.clickMenu(main, R.id.action_search);
        Search1 letters = TestData.next(Search1.class);
        RecyclerView alphabet = list(letters);
        // One row per letter; row 0 leads to the first letter's artists, of whom only one is
        // listed.
        assertEquals(26, alphabet.getAdapter().getItemCount());
        alphabet.findViewHolderForAdapterPosition(0).itemView.performClick();
        Search2 artists = TestData.next(Search2.class);
        RecyclerView names = list(artists);
        assertEquals(1, names.getAdapter().getItemCount());
        View ashby = names.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ashby, Anne", ((TextView) ashby.findViewById(R.id.rowData)).getText().toString());
        // Clicking the artist marks that artist's item and the screen holding it, reported as one
        // item.
        ashby.performClick();
        assertEquals("1 items marked", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("P122", "billr"), marked());

        // The ground floor map is opened from the artists screen, drawn, and one pixel compared
        // with the light-blue colour resource.
        TestData.clickMenu(artists, R.id.floor_ground);
        SiteMaps floor = TestData.next(SiteMaps.class);
        View map = floor.findViewById(R.id.sitebackscreen1);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getColor(R.color.colorLightBlue), TestData.draw(map).getPixel(196, 200));

        // The first screen's list is still usable after other screens open; row 25, the last
        // letter, lists no artists.
        alphabet.findViewHolderForAdapterPosition(25).itemView.performClick();
        assertEquals(0, list(TestData.next(Search2.class)).getAdapter().getItemCount());
    }

    @Test
    public void searchByIdMarksTheItemOrSaysItIsUnknown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lower-case p128 is found as P128, and the toast names the room holding it.
        searchId(main, "p128");
        assertEquals("Item P128 is in Billiard Room", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("P128", "billr"), marked());
        searchId(main, "X9");
        assertEquals("Item X9 not found", ShadowToast.getTextOfLatestToast());
        // An empty id is also reported unknown; the double space in the toast is the empty id
        // between the words.
        searchId(main, "");
        assertEquals("Item  not found", ShadowToast.getTextOfLatestToast());

        TestData.clickMenu(main, R.id.action_search_id);
        DialogDisplaySearchId dialog = (DialogDisplaySearchId) main.getSupportFragmentManager()
                .findFragmentByTag("searchIdDialog");
        // Cancel must close the dialog without searching.
        dialog.getView().findViewById(R.id.cancelButton).performClick();
        TestData.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("searchIdDialog"));
    }

    @Test
    public void pausedArtistListDropsItsClosedCursorAndComesBack() {
        ActivityController<Search2> artists = Robolectric.buildActivity(Search2.class,
                new Intent().putExtra("char", "A")).setup();
        // Pausing removes the list's adapter; resuming sets one again with the same single row.
        artists.pause();
        assertNull(((RecyclerView) artists.get().findViewById(R.id.recycler_view)).getAdapter());
        artists.resume();
        assertEquals(1, list(artists.get()).getAdapter().getItemCount());
    }

    @Test
    public void clearSearchUnmarksEverything() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Marking P36 also marks its screen boud; the clear menu item then unmarks every row.
        searchId(main, "P36");
        assertEquals(List.of("P36", "boud"), marked());
        TestData.clickMenu(main, R.id.action_clear);
        assertEquals("Search cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), marked());
    }
}
