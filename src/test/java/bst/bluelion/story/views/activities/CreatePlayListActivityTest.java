/*
 * Checks creating a playlist against the stub server. The first test logs in, opens a home story's
 * add sheet while the user has no playlists, and starts the create screen from that sheet. It
 * finishes the screen with ListSteps.createPlaylist, then expects a success toast, a closed sheet
 * and one new playlist holding one story. The second test opens the create screen directly with a
 * story id: an empty title gets a field error, and a create the server refuses leaves the screen
 * open.
 */
package bst.bluelion.story.views.activities;

import static bst.bluelion.story.ListSteps.createPlaylist;
import static bst.bluelion.story.ListSteps.homeTile;
import static bst.bluelion.story.ListSteps.profileMenu;
import static bst.bluelion.story.ListSteps.sheet;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.dailogs.AddToPlayListDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * A new playlist, made from the add-to-playlist sheet of a story.
 */
public class CreatePlayListActivityTest extends AppTest {

    @Test
    public void newPlaylistFromTheAddSheetHoldsTheStory() {
        MainActivity main = openMain("13909000451");
        homeTile(main, "The Little Rabbit").findViewById(R.id.imgAdd).performClick();
        settle();
        AddToPlayListDialog add = (AddToPlayListDialog) sheet(main, "AddToPlayListDialog");
        // This phone number is used by no other test, so the user starts with no playlists and the
        // sheet shows its empty notice.
        assertEquals(View.VISIBLE, add.getDialog().findViewById(R.id.tvNoPlaylist).getVisibility());

        add.getDialog().findViewById(R.id.imgAddNew).performClick();
        CreatePlayListActivity create = createPlaylist(main, "Bunnies");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        // The sheet is closed once host has received the create screen's result.
        assertFalse(add.isShowing());

        profileMenu(main, 0);
        RecyclerView lists = main.plListFragment.getView().findViewById(R.id.rc_playlist);
        assertEquals(Arrays.asList("Bunnies"), texts(lists, R.id.tv_title));
        // The count of 1 shows that the new playlist already holds the story the sheet was opened
        // for.
        assertEquals(Arrays.asList("1 " + main.getString(R.string.str_story)), texts(lists, R.id.tv_number_of_story));
    }

    @Test
    public void titleIsRequiredAndARefusedCreateKeepsTheScreenOpen() {
        login("13909000452");
        // Story 3 is paid and not redeemed, so the server refuses to put it in a playlist.
        Intent intent = new Intent().putExtra(CreatePlayListActivity.EXTRA_STORY_ID, 3);
        CreatePlayListActivity create = Robolectric.buildActivity(CreatePlayListActivity.class, intent).setup().get();
        click(create, R.id.btn_submit);
        // The error is set on et_title itself, and the check compares it with the str_require
        // text.
        assertEquals(create.getString(R.string.str_require), ((EditText) create.findViewById(R.id.et_title)).getError());

        type(create, R.id.et_title, "Locked");
        click(create, R.id.btn_submit);
        settle();
        // settle lets the refusal land; the screen still open is the check.
        assertFalse(create.isFinishing());
    }
}
