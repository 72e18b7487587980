/*
 * Checks that adding a story to an existing playlist succeeds once and is refused the second time.
 * The ListSteps helpers create the playlist and drive the add dialog from the main screen. On
 * success the dialog closes with a success toast, while the duplicate keeps it open with a
 * different toast. The profile's playlist list then shows a count of one, proving the duplicate
 * was not stored.
 */
package bst.bluelion.story.views.dailogs;

import static bst.bluelion.story.ListSteps.addToPlaylist;
import static bst.bluelion.story.ListSteps.newPlaylist;
import static bst.bluelion.story.ListSteps.profileMenu;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A story goes into an existing playlist, once.
 */
public class AddToPlayListDialogTest extends AppTest {

    @Test
    public void storyGoesIntoAnExistingPlaylistOnlyOnce() {
        MainActivity main = openMain("13909000441");
        newPlaylist(main, "Songs");

        AddToPlayListDialog add = addToPlaylist(main, "The Little Rabbit", "Songs");
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isShowing());

        // The same story and playlist as before, so the dialog must detect the duplicate.
        add = addToPlaylist(main, "The Little Rabbit", "Songs");
        assertEquals(main.getString(R.string.str_invalide_story_in_playlist), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());

        profileMenu(main, 0);
        RecyclerView lists = main.plListFragment.getView().findViewById(R.id.rc_playlist);
        // One row reading "1 " plus the story word shows the refused add left the playlist
        // unchanged.
        assertEquals(Arrays.asList("1 " + main.getString(R.string.str_story)), texts(lists, R.id.tv_number_of_story));
    }
}
