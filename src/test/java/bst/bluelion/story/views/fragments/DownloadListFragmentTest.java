/*
 * Checks the My downloads page reached from profile menu entry 1, after withDownloads has
 * downloaded two stories through the player. The fields main, rabbitFile and pigsFile are set by
 * withDownloads and used by the list and tap helpers, so every test must call it first. One test
 * checks the listing order and Play all. The other checks that removal deletes only the selected
 * file and that the result holds when the page is reopened.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.ListSteps.bindablePlayer;
import static bst.bluelion.story.ListSteps.downloadFromPlayer;
import static bst.bluelion.story.ListSteps.profileMenu;
import static bst.bluelion.story.ListSteps.queue;
import static bst.bluelion.story.ListSteps.row;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * My downloads, from the profile menu.
 */
public class DownloadListFragmentTest extends AppTest {
    private static final String RABBIT = "The Little Rabbit", PIGS = "The Three Little Pigs";

    private MainActivity main;
    /**
     * Files returned by downloadFromPlayer, kept so that removal can be checked on disk and not
     * only in the list.
     */
    private File rabbitFile, pigsFile;

    /** Two stories downloaded from the player, then my downloads. */
    private void withDownloads(String phone) {
        main = openMain(phone);
        bindablePlayer();
        rabbitFile = downloadFromPlayer(main, RABBIT);
        pigsFile = downloadFromPlayer(main, PIGS);
        profileMenu(main, 1);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.rc_list_download);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        settle();
    }

    @Test
    public void downloadsAreListedAndPlayAll() {
        withDownloads("13909000551");
        // Rows appear in download order, and tvPlayAll queues them in that same order.
        assertEquals(Arrays.asList(RABBIT, PIGS), texts(list(), R.id.tvName));
        tap(R.id.tvPlayAll);
        assertEquals(Arrays.asList(RABBIT, PIGS), queue(main));
    }

    @Test
    public void removeDeletesOnlyTheChosenDownloads() {
        withDownloads("13909000561");
        // With nothing chosen, the second tvRemove tap ends in the str_select_to_remove toast.
        tap(R.id.tvRemove);
        tap(R.id.tvRemove);
        assertEquals(main.getString(R.string.str_select_to_remove), ShadowToast.getTextOfLatestToast());

        // Tapping row 0 (RABBIT) selects it; the next tvRemove deletes only that download, from
        // the list and as a file on disk, while pigsFile stays.
        row(list(), 0).performClick();
        tap(R.id.tvRemove);
        assertEquals(main.getString(R.string.msg_remove_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(PIGS), texts(list(), R.id.tvName));
        assertFalse(rabbitFile.exists());
        assertTrue(pigsFile.exists());

        // Leaving and reopening the page checks that the removal holds after the list is rebuilt.
        main.onBackPressed();
        settle();
        profileMenu(main, 1);
        assertEquals(Arrays.asList(PIGS), texts(list(), R.id.tvName));
        tap(R.id.tvRemove);
        row(list(), 0).performClick();
        tap(R.id.tvRemove);
        assertFalse(pigsFile.exists());
        // Once the last download is removed, llEmpty is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEmpty).getVisibility());
    }
}
