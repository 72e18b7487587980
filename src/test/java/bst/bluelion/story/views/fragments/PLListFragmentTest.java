package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.ListJobs.createPlaylist;
import static bst.bluelion.story.ListJobs.profileMenu;
import static bst.bluelion.story.ListJobs.row;
import static bst.bluelion.story.ListJobs.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * Job 46: my playlists, from the profile menu.
 */
public class PLListFragmentTest extends AppTest {

    @Test
    public void myPlaylistsAreListedAgainWhenTheListReopens() {
        MainActivity main = openMain("13900000461");
        profileMenu(main, 0);
        assertEquals(View.VISIBLE, main.plListFragment.getView().findViewById(R.id.llEmpty).getVisibility());
        main.plListFragment.imgShare.performClick();
        createPlaylist(main, "Morning");
        main.plListFragment.imgShare.performClick();
        createPlaylist(main, "Evening");
        main.onBackPressed();
        settle();

        profileMenu(main, 0);
        RecyclerView lists = main.plListFragment.getView().findViewById(R.id.rc_playlist);
        assertEquals(Arrays.asList("Morning", "Evening"), texts(lists, R.id.tv_title));
        row(lists, 1).performClick();
        assertEquals(main.getString(R.string.str_no_story), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyListLeadsBackHome() {
        MainActivity main = openMain("13900000462");
        profileMenu(main, 0);
        PLListFragment page = main.plListFragment;
        page.getView().findViewById(R.id.btnGo).performClick();
        settle();
        assertTrue(page.isRemoving() || !page.isAdded());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.noSwipePager)).getCurrentItem());
    }
}
