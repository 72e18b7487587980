/*
 * Tests the favourites sheet opened from the home page's favourite icon. Favourites are made by
 * the favourite helper, which opens a series from its home tile, taps its favourite toggle and
 * backs out, so the sheet lists series in the order they were added. A removal updates the sheet
 * at once and is still gone after reopening. Play all starts a story and closes the sheet only
 * when the favourites can be played.
 */
package bst.bluelion.story.views.dailogs;

import static bst.bluelion.story.ListSteps.bindablePlayer;
import static bst.bluelion.story.ListSteps.homeTile;
import static bst.bluelion.story.ListSteps.row;
import static bst.bluelion.story.ListSteps.sheetList;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * My favourites, opened from the home page. Favourites are added on series pages.
 */
public class FavoriteDialogTest extends AppTest {
    private static final String BEDTIME = "Bedtime Little Stories", FOREST = "Forest Adventures";

    /**
     * Backing out returns to home, so the next tile or the favourites icon can be reached.
     */
    private void favourite(MainActivity main, String series) {
        homeTile(main, series).performClick();
        settle();
        main.seriesFragment.tvFavorite.performClick();
        settle();
        main.onBackPressed();
        settle();
    }

    private FavoriteDialog open(MainActivity main) {
        main.homeFragment.getView().findViewById(R.id.imgFavorite).performClick();
        settle();
        // The sheet is read from MainActivity's field, so it is the instance the tap just showed.
        return main.favoriteDialog;
    }

    @Test
    public void removeThenPlayAllFavourites() {
        MainActivity main = openMain("13909000521");
        favourite(main, BEDTIME);
        favourite(main, FOREST);
        FavoriteDialog favourites = open(main);
        assertEquals(Arrays.asList(BEDTIME, FOREST), texts(sheetList(favourites), R.id.tvTitle));

        row(sheetList(favourites), 1).findViewById(R.id.imgRemove).performClick();
        settle();
        assertEquals(main.getString(R.string.msg_remove_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(BEDTIME), texts(sheetList(favourites), R.id.tvTitle));
        // Closes the sheet so the next open builds it afresh from stored data.
        favourites.getDialog().findViewById(R.id.tvBack).performClick();

        favourites = open(main);
        // Reopening shows that the removal was stored, not only dropped from the adapter.
        assertEquals(Arrays.asList(BEDTIME), texts(sheetList(favourites), R.id.tvTitle));
        bindablePlayer();
        favourites.getDialog().findViewById(R.id.tvPlayAll).performClick();
        // The playing story's title matches the remaining favourite, and the sheet closes after
        // starting it.
        assertEquals(BEDTIME, main.getCurrentPlayingStory().title);
        assertFalse(favourites.isShowing());
    }

    @Test
    public void lockedFavouritesDoNotPlayAndTheLastRemovalCloses() {
        MainActivity main = openMain("13909000522");
        favourite(main, FOREST);
        FavoriteDialog favourites = open(main);
        favourites.getDialog().findViewById(R.id.tvPlayAll).performClick();
        // For a locked favourite, play all starts nothing and the sheet stays open.
        assertTrue(favourites.isShowing());
        assertEquals(null, main.getCurrentPlayingStory());

        row(sheetList(favourites), 0).findViewById(R.id.imgRemove).performClick();
        settle();
        // Removing the last favourite closes the sheet, and reopening shows the no-data view.
        assertFalse(favourites.isShowing());
        favourites = open(main);
        assertEquals(View.VISIBLE, favourites.getDialog().findViewById(R.id.tvNoData).getVisibility());
    }
}
