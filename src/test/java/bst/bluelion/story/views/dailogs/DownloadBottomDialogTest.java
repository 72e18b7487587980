/*
 * Runs a batch download of a two-story playlist through the bottom sheet opened from the playlist
 * page's download counter. The counter and the sheet's start button both show how many stories are
 * still to download, in the form "( n )". Selecting all enables the start button, and a second
 * start tap while the batch runs only toasts. Once isDownloading clears, every story in the
 * sheet's static listStory must have a non-empty file at its local path, both rows read
 * downloaded, and the downloads page lists them.
 */
package bst.bluelion.story.views.dailogs;

import static bst.bluelion.story.ListSteps.playlistPage;
import static bst.bluelion.story.ListSteps.profileMenu;
import static bst.bluelion.story.ListSteps.row;
import static bst.bluelion.story.ListSteps.sheetList;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.fragments.PLStoryListFragment;
import bst.bluelion.story.views.models.StoryModel;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A playlist's stories downloaded in one batch.
 */
public class DownloadBottomDialogTest extends AppTest {
    private static final String RABBIT = "The Little Rabbit", PIGS = "The Three Little Pigs";

    @Test
    public void selectAllDownloadsEveryStoryOnce() {
        MainActivity main = openMain("13909000541");
        PLStoryListFragment page = playlistPage(main, RABBIT, PIGS);
        String download = main.getString(R.string.str_download);
        TextView counter = page.getView().findViewById(R.id.tvDownload);
        // Two stories are in the playlist and none is on disk yet, so the counter reads 2.
        assertEquals(download + "( 2 )", counter.getText().toString());

        counter.performClick();
        settle();
        DownloadBottomDialog sheet = (DownloadBottomDialog) page.getChildFragmentManager().findFragmentByTag("Show bottom download");
        TextView start = sheet.getDialog().findViewById(R.id.tvDownload);
        // The start button stays disabled until some row is selected.
        assertFalse(start.isEnabled());
        sheet.getDialog().findViewById(R.id.llSelectAll).performClick();
        assertEquals(download + "( 2 )", start.getText().toString());
        start.performClick();
        // The second tap lands while the first batch is running, which is what produces the
        // downloading toast.
        start.performClick();
        assertEquals(main.getString(R.string.str_downloading), ShadowToast.getTextOfLatestToast());
        // Waits on the dialog's own flag instead of a fixed delay before the files are checked.
        waitFor(() -> !sheet.isDownloading);
        settle();
        for (StoryModel story : DownloadBottomDialog.listStory) {
            assertTrue(new File(Helpers.getStoryLocalPath(main, story, Helpers.isEnglish())).length() > 0);
        }
        String done = main.getString(R.string.str_downloaded);
        assertEquals(Arrays.asList(done, done), texts(sheetList(sheet), R.id.tvStatus));
        // With both stories on disk, the counter drops its count suffix.
        assertEquals(download, counter.getText().toString());

        // Nothing is left to download.
        sheet.getDialog().findViewById(R.id.llSelectAll).performClick();
        assertEquals(download, start.getText().toString());
        // Downloaded rows are disabled, so select all picks nothing and the start button keeps its
        // bare label.
        assertFalse(row(sheetList(sheet), 0).isEnabled());

        profileMenu(main, 1);
        // Menu index 1 is the downloads page, which lists the stories in playlist order.
        assertEquals(Arrays.asList(RABBIT, PIGS), texts(main.findViewById(R.id.rc_list_download), R.id.tvName));
    }
}
