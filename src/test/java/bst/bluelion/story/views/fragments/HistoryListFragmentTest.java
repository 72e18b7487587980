/*
 * Checks the play history page opened from profile menu entry 2. openHistory records a listening
 * duration for stories 1, 7 and 3 through main.action.actionRecordPlayStoryDuration, with a
 * settle() after each. It then opens the page and returns its HistoryListFragment, which the tests
 * read through the list helper. The tests cover ordering and playing a row, removing selected
 * rows, the download count, and a download-sheet row that is scrolled away and back.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.ListSteps.bindablePlayer;
import static bst.bluelion.story.ListSteps.profileMenu;
import static bst.bluelion.story.ListSteps.row;
import static bst.bluelion.story.ListSteps.sheetList;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.dailogs.DownloadBottomDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * My play history, from the profile menu. Listening time reaches the server the way
 * the player records it (ServiceAction.actionRecordPlayStoryDuration).
 */
public class HistoryListFragmentTest extends AppTest {
    private static final String STARS = "Goodnight, Stars", RABBIT = "The Little Rabbit", TORTOISE = "The Tortoise and the Hare";

    /** Stories 1 and 7 (free) and 3 (paid, its trial) listened to, then my play history. */
    private HistoryListFragment openHistory(MainActivity main) {
        // Recorded in the order 1, 7, 3; the page then lists STARS, RABBIT, TORTOISE by default.
        for (int story : new int[] {1, 7, 3}) {
            main.action.actionRecordPlayStoryDuration(story, "{\"duration\":30}", 28);
            settle();
        }
        profileMenu(main, 2);
        return (HistoryListFragment) main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container);
    }

    private RecyclerView list(HistoryListFragment page) {
        // The history page uses the rc_list_download id for its list.
        return page.getView().findViewById(R.id.rc_list_download);
    }

    private void tap(View view) {
        view.performClick();
        settle();
    }

    @Test
    public void historyIsListedByTitleAndPlays() {
        MainActivity main = openMain("13909000571");
        HistoryListFragment page = openHistory(main);
        assertEquals(Arrays.asList(STARS, RABBIT, TORTOISE), texts(list(page), R.id.tvName));
        // One tvOrder tap reverses the listing, so STARS, RABBIT, TORTOISE becomes TORTOISE,
        // RABBIT, STARS.
        tap(page.getView().findViewById(R.id.tvOrder));
        assertEquals(Arrays.asList(TORTOISE, RABBIT, STARS), texts(list(page), R.id.tvName));
        // The player is prepared before the row tap; row 1 is RABBIT both before and after the
        // reversal, and it must become the current story.
        bindablePlayer();
        tap(row(list(page), 1));
        assertEquals(RABBIT, main.getCurrentPlayingStory().title);
    }

    @Test
    public void removedStoriesLeaveTheHistory() {
        MainActivity main = openMain("13909000581");
        HistoryListFragment page = openHistory(main);
        // The removal flow starts from page.imgShare; tvRemove with nothing selected then yields
        // the str_select_to_remove toast.
        tap(page.imgShare);
        TextView remove = page.getView().findViewById(R.id.tvRemove);
        tap(remove);
        assertEquals(main.getString(R.string.str_select_to_remove), ShadowToast.getTextOfLatestToast());

        // Rows 0 and 2 in the default order are STARS and TORTOISE, so after removal only RABBIT
        // remains, and it still does after the page is opened again.
        tap(row(list(page), 0));
        tap(row(list(page), 2));
        tap(remove);
        assertEquals(main.getString(R.string.msg_remove_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(RABBIT), texts(list(page), R.id.tvName));

        main.onBackPressed();
        settle();
        profileMenu(main, 2);
        page = (HistoryListFragment) main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container);
        assertEquals(Arrays.asList(RABBIT), texts(list(page), R.id.tvName));
    }

    @Test
    public void onlyStoriesTheUserMayHaveCountForDownload() {
        MainActivity main = openMain("13909000582");
        HistoryListFragment page = openHistory(main);
        String download = main.getString(R.string.str_download);
        // Of the three stories only two count, so the label reads the str_download text followed
        // by ( 2 ).
        assertEquals(download + "( 2 )", ((TextView) page.getView().findViewById(R.id.tvDownload)).getText().toString());

        tap(page.getView().findViewById(R.id.tvDownload));
        // The sheet is found in the page's child fragment manager by the tag Show bottom download.
        DownloadBottomDialog sheet = (DownloadBottomDialog) page.getChildFragmentManager().findFragmentByTag("Show bottom download");
        // Select all keeps the count at 2, and row 2 stays disabled, so it cannot be picked.
        sheet.getDialog().findViewById(R.id.llSelectAll).performClick();
        assertEquals(download + "( 2 )", ((TextView) sheet.getDialog().findViewById(R.id.tvDownload)).getText().toString());
        assertFalse(row(sheetList(sheet), 2).isEnabled());
    }

    @Test
    public void aRowScrolledBackIntoTheSheetIsSelectableAgain() {
        MainActivity main = openMain("13909000583");
        // Stories 4 and 5 are recorded before openHistory adds 1, 7 and 3, which gives the sheet
        // five rows.
        main.action.actionRecordPlayStoryDuration(4, "{\"duration\":30}", 28);
        main.action.actionRecordPlayStoryDuration(5, "{\"duration\":30}", 28);
        HistoryListFragment page = openHistory(main);
        tap(page.getView().findViewById(R.id.tvDownload));
        DownloadBottomDialog sheet = (DownloadBottomDialog) page.getChildFragmentManager().findFragmentByTag("Show bottom download");
        // Two free stories above three paid ones, one row in view: down to the end and back.
        RecyclerView rows = sheetList(sheet);
        // The list is laid out 1080 pixels wide and exactly one row tall, so rows leaving the view
        // get their holders recycled.
        int height = row(rows, 0).getHeight();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, height);
        // Scrolling down four row heights brings index 4, the last of five rows, into view;
        // scrolling back returns to index 0.
        rows.scrollBy(0, 4 * height);
        rows.scrollBy(0, -4 * height);
        // Row 0 is bound again after the scroll, possibly into a holder that last showed a
        // disabled row, and it must come back enabled with imgSelect visible.
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(first.isEnabled());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgSelect).getVisibility());
    }
}
