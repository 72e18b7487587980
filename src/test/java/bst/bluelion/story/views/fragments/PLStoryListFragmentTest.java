/*
 * Tests one playlist's page: sorting, playing all, removing stories, renaming, deleting and
 * sharing. openMix logs in, builds a playlist holding the given stories in order and leaves its
 * PLStoryListFragment on screen. tap() and confirm() click inside that fragment and settle, so
 * each assertion sees the outcome after the server has answered. Delete confirmations come from a
 * sheet in the fragment's child fragment manager, while the rename sheet lives in the activity's
 * manager.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.ListSteps.bindablePlayer;
import static bst.bluelion.story.ListSteps.playlistPage;
import static bst.bluelion.story.ListSteps.profileMenu;
import static bst.bluelion.story.ListSteps.queue;
import static bst.bluelion.story.ListSteps.row;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * One playlist's page, opened from my playlists.
 */
public class PLStoryListFragmentTest extends AppTest {
    /**
     * Story titles the playlist is built from; the tests compare rows and the play queue against
     * them.
     */
    private static final String RABBIT = "The Little Rabbit", PIGS = "The Three Little Pigs", STARS = "Goodnight, Stars";

    private MainActivity openMix(String phone, String... stories) {
        MainActivity main = openMain(phone);
        // playlistPage adds the stories in the given order and opens the playlist page.
        playlistPage(main, stories);
        return main;
    }

    private RecyclerView stories(MainActivity main) {
        return main.plStoryListFragment.getView().findViewById(R.id.rc_story_list);
    }

    private void tap(MainActivity main, int id) {
        main.plStoryListFragment.getView().findViewById(id).performClick();
        settle();
    }

    /** The delete sheet the page just opened: confirm it. */
    private void confirm(MainActivity main) {
        settle();
        // The delete sheet is looked up by its tag in the page's child fragment manager, not the
        // activity's.
        DialogFragment sheet = (DialogFragment) main.plStoryListFragment.getChildFragmentManager().findFragmentByTag("Show Delete Baby Dialog.");
        // Clicking tvDelete confirms the removal; settle then lets the server reply and the page
        // update.
        sheet.getDialog().findViewById(R.id.tvDelete).performClick();
        settle();
    }

    @Test
    public void sortThenPlayAll() {
        MainActivity main = openMix("13909000471", RABBIT, PIGS, STARS);
        // Before sorting, rows follow the order the stories were added.
        assertEquals(Arrays.asList(RABBIT, PIGS, STARS), texts(stories(main), R.id.tvName));
        tap(main, R.id.tvOrder);
        // The first tvOrder tap gives PIGS, RABBIT, STARS; the second gives STARS, RABBIT, PIGS.
        assertEquals(Arrays.asList(PIGS, RABBIT, STARS), texts(stories(main), R.id.tvName));
        tap(main, R.id.tvOrder);
        assertEquals(Arrays.asList(STARS, RABBIT, PIGS), texts(stories(main), R.id.tvName));

        bindablePlayer();
        tap(main, R.id.tvPlayAll);
        // Play all queues the stories in the order currently on screen, that is, the second sort.
        assertEquals(Arrays.asList(STARS, RABBIT, PIGS), queue(main));
    }

    @Test
    public void removedStoriesStayRemovedAndAnEmptiedPlaylistCloses() {
        MainActivity main = openMix("13909000481", RABBIT, PIGS);
        // Row 0's delete icon removes one story; the playlist row itself stays.
        row(stories(main), 0).findViewById(R.id.iv_delete).performClick();
        confirm(main);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(PIGS), texts(stories(main), R.id.tvName));

        main.onBackPressed();
        settle();
        profileMenu(main, 0);
        RecyclerView lists = main.plListFragment.getView().findViewById(R.id.rc_playlist);
        // When the list is reloaded, the playlist's count reads "1 " plus the story label, so the
        // removal reached the server.
        assertEquals(Arrays.asList("1 " + main.getString(R.string.str_story)), texts(lists, R.id.tv_number_of_story));
        row(lists, 0).performClick();
        settle();
        PLStoryListFragment page = main.plStoryListFragment;
        row(stories(main), 0).findViewById(R.id.iv_delete).performClick();
        confirm(main);
        // Removing the last story closes the playlist page.
        assertFalse(page.isAdded());
    }

    @Test
    public void renameKeepsTheNewName() {
        MainActivity main = openMix("13909000491", RABBIT);
        tap(main, R.id.tvName);
        // The rename sheet is found by its tag in the activity's fragment manager.
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Show Update Baby Name.");
        EditText name = sheet.getDialog().findViewById(R.id.etBabyName);
        name.setText("");
        sheet.getDialog().findViewById(R.id.tvSave).performClick();
        // An empty name is refused with str_require as the field's error, and the sheet stays
        // open.
        assertEquals(main.getString(R.string.str_require), name.getError());

        name.setText("Bedtime");
        sheet.getDialog().findViewById(R.id.tvSave).performClick();
        // The page title changes at once, before settle; the success toast only comes after the
        // server replies.
        assertEquals("Bedtime", ((TextView) main.plStoryListFragment.getView().findViewById(R.id.tvName)).getText().toString());
        settle();
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        settle();
        // Going back shows the new name in the playlists list.
        assertEquals(Arrays.asList("Bedtime"), texts(main.plListFragment.getView().findViewById(R.id.rc_playlist), R.id.tv_title));
    }

    @Test
    public void deletedPlaylistIsGone() {
        MainActivity main = openMix("13909000501", RABBIT);
        PLStoryListFragment page = main.plStoryListFragment;
        // iv_delete in the page header deletes the whole playlist, not one story.
        tap(main, R.id.iv_delete);
        confirm(main);
        assertFalse(page.isAdded());
        // After deletion the playlists page is shown empty, and it is still empty after reopening
        // from the menu, so the playlist is gone on the server.
        assertEquals(View.VISIBLE, main.plListFragment.getView().findViewById(R.id.llEmpty).getVisibility());
        main.onBackPressed();
        settle();
        profileMenu(main, 0);
        assertEquals(View.VISIBLE, main.plListFragment.getView().findViewById(R.id.llEmpty).getVisibility());
    }

    @Test
    public void shareOffersWechatTheText() {
        MainActivity main = openMix("13909000511", RABBIT);
        // Sharing starts a chooser rather than sending directly.
        main.plStoryListFragment.imgShare.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The wrapped ACTION_SEND is limited to one package and carries the text "test".
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals("test", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
