/*
 * Tests the player's playlist sheets. The player's playlist icon opens the list of the user's
 * playlists, and a row opens that playlist's story sheet as a child fragment tagged with the
 * playlist's name. The checks cover creating a playlist from the sheet, an empty playlist that
 * only toasts, reversing the order, playing a row, and removing a story, which also updates the
 * count in the parent sheet.
 */
package bst.bluelion.story.views.dailogs;

import static bst.bluelion.story.ListSteps.addToPlaylist;
import static bst.bluelion.story.ListSteps.bindablePlayer;
import static bst.bluelion.story.ListSteps.createPlaylist;
import static bst.bluelion.story.ListSteps.newPlaylist;
import static bst.bluelion.story.ListSteps.playerView;
import static bst.bluelion.story.ListSteps.row;
import static bst.bluelion.story.ListSteps.sheetList;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * From the player: my playlists' sheet, then one playlist's sheet.
 */
public class StoryPlayListDialogTest extends AppTest {
    private static final String RABBIT = "The Little Rabbit", PIGS = "The Three Little Pigs";

    @Test
    public void playlistSheetsSortRemoveAndPlay() {
        MainActivity main = openMain("13909000463");
        newPlaylist(main, "Mix");
        addToPlaylist(main, RABBIT, "Mix");
        addToPlaylist(main, PIGS, "Mix");

        playerView(main, R.id.imgPlaylist).performClick();
        settle();
        MyPlayListDialog mine = main.myPlayListDialog;
        mine.getDialog().findViewById(R.id.imgAddNew).performClick();
        createPlaylist(main, "Empty");
        // New playlists are appended after existing ones.
        assertEquals(Arrays.asList("Mix", "Empty"), texts(sheetList(mine), R.id.tv_title));
        row(sheetList(mine), 1).performClick();
        // Tapping an empty playlist only shows the no-story toast.
        assertEquals(main.getString(R.string.str_no_story), ShadowToast.getTextOfLatestToast());

        row(sheetList(mine), 0).performClick();
        settle();
        // The child sheet is looked up by the playlist's name as its tag.
        StoryPlayListDialog mix = (StoryPlayListDialog) mine.getChildFragmentManager().findFragmentByTag("Mix");
        assertEquals(Arrays.asList(RABBIT, PIGS), texts(sheetList(mix), R.id.tvTitle));
        mix.getDialog().findViewById(R.id.tvOrder).performClick();
        // The order toggle reverses the list: the stories were added rabbit first, then pigs.
        assertEquals(Arrays.asList(PIGS, RABBIT), texts(sheetList(mix), R.id.tvTitle));
        bindablePlayer();
        // After the reversal, row 1 is the rabbit, which starts playing.
        row(sheetList(mix), 1).performClick();
        settle();
        assertEquals(RABBIT, main.getCurrentPlayingStory().title);

        // Counting toasts rather than reading their text checks that the removal shows exactly one
        // toast.
        int toasts = ShadowToast.shownToastCount();
        row(sheetList(mix), 0).findViewById(R.id.imgRemove).performClick();
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList(RABBIT), texts(sheetList(mix), R.id.tvTitle));
        // The parent sheet's count for Mix drops to 1 without the sheet being reopened.
        assertTrue(texts(sheetList(mine), R.id.tv_number_of_story).get(0).startsWith("1 "));
    }
}
