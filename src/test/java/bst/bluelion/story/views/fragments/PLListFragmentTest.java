/*
 * Tests the "my playlists" page opened from the profile menu, from its empty state to a listed
 * playlist. The empty state's button closes the page and returns the pager to its first tab. A
 * playlist made with newPlaylist then appears when the menu entry is opened again, and tapping a
 * playlist with no stories only shows a toast.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.ListSteps.newPlaylist;
import static bst.bluelion.story.ListSteps.profileMenu;
import static bst.bluelion.story.ListSteps.row;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * My playlists, from the profile menu.
 */
public class PLListFragmentTest extends AppTest {

    @Test
    public void myPlaylistsAreListedAgainWhenTheListReopens() {
        MainActivity main = openMain("13909000461");
        profileMenu(main, 0);
        PLListFragment page = main.plListFragment;
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.llEmpty).getVisibility());
        // btnGo in the empty state removes the page and switches noSwipePager to item 0.
        page.getView().findViewById(R.id.btnGo).performClick();
        settle();
        assertFalse(page.isAdded());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.noSwipePager)).getCurrentItem());

        newPlaylist(main, "Morning");
        // The menu entry is opened a second time, so the new playlist must come from a fresh load
        // of the list.
        profileMenu(main, 0);
        RecyclerView lists = main.plListFragment.getView().findViewById(R.id.rc_playlist);
        assertEquals(Arrays.asList("Morning"), texts(lists, R.id.tv_title));
        row(lists, 0).performClick();
        // The playlist has no stories, so tapping it shows str_no_story instead of opening it.
        assertEquals(main.getString(R.string.str_no_story), ShadowToast.getTextOfLatestToast());
    }
}
