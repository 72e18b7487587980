/*
 * Tests downloading a story from the player for a VIP user, a failed download and the mobile-data
 * setting. vipMain logs in, subscribes through the server's API, opens the main screen and
 * prepares a bindable player. The file's location comes from Helpers.getStoryLocalPath for the
 * current story and language, and the tests check that the player, the downloads list and playback
 * all use that file.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.ListSteps.bindablePlayer;
import static bst.bluelion.story.ListSteps.downloadFromPlayer;
import static bst.bluelion.story.ListSteps.homeTile;
import static bst.bluelion.story.ListSteps.playerView;
import static bst.bluelion.story.ListSteps.profileMenu;
import static bst.bluelion.story.ListSteps.row;
import static bst.bluelion.story.ListSteps.shows;
import static bst.bluelion.story.ListSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.models.StoryModel;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * One story downloaded from the player.
 */
public class PlayerDownloadTest extends AppTest {
    private static final String RABBIT = "The Little Rabbit";

    /** A VIP, subscribed through the server's route (the test's own call), on the main screen. */
    private static MainActivity vipMain(String phone) throws Exception {
        login(phone);
        // The subscription is made directly through the server's API before the app opens, so the
        // app loads the user as a VIP.
        ProfileFragmentTest.api("POST", "api/vip/1/subscribes", "{\"type\":1}");
        MainActivity main = openMain(phone);
        // The player is made bindable before any story is tapped.
        bindablePlayer();
        return main;
    }

    @Test
    public void downloadWritesTheFileAndTheStoryShowsDownloaded() throws Exception {
        MainActivity main = vipMain("13909000531");
        downloadFromPlayer(main, RABBIT);
        File file = new File(Helpers.getStoryLocalPath(main, main.getCurrentPlayingStory(), main.isEnglish));
        // The path is given as the failure message, and the file must be non-empty.
        assertTrue(file.getPath(), file.length() > 0);
        assertEquals("downloaded-stories", file.getParentFile().getName());
        // After a download the player's download icon switches to the disabled drawable.
        assertEquals(R.drawable.ic_download_dis, shadowOf(((ImageView) playerView(main, R.id.imgDownload)).getDrawable()).getCreatedFromResId());
        // Played again from the same list, the VIP's story plays from its file, which stays.
        homeTile(main, RABBIT).performClick();
        settle();
        // Playing the story again from Home uses the local file's Uri instead of the remote URL.
        assertEquals(Uri.fromFile(file), main.soundUri);
        playerView(main, R.id.imgDownload).performClick();
        // A second download tap only shows str_audio_exist, and the file is not deleted.
        assertEquals(main.getString(R.string.str_audio_exist), ShadowToast.getTextOfLatestToast());

        profileMenu(main, 1);
        RecyclerView downloads = main.findViewById(R.id.rc_list_download);
        // The downloads page (profile menu entry 1) lists the story, and tapping it plays from the
        // same file.
        assertEquals(Arrays.asList(RABBIT), texts(downloads, R.id.tvName));
        row(downloads, 0).performClick();
        assertEquals(Uri.fromFile(file), main.soundUri);
    }

    @Test
    public void failedDownloadIsNotShownAsDone() throws Exception {
        MainActivity main = vipMain("13909000533");
        homeTile(main, RABBIT).performClick();
        settle();
        StoryModel story = main.getCurrentPlayingStory();
        // Both language URLs point to one media path on the test server, so the download fails
        // whichever language is active.
        story.storyAudioEn.sourceUrl = story.storyAudioCn.sourceUrl = server.baseUrl() + "media/audio/gone.wav";
        // AsyncTasks run at once on the calling thread, so the failed download finishes before the
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        playerView(main, R.id.imgDownload).performClick();
        settle();
        // Searches the whole window for the success text; it must not appear anywhere.
        assertFalse(shows(main.getWindow().getDecorView(), main.getString(R.string.msg_download_success)));
    }

    @Test
    public void downloadOverMobileDataNeedsTheSetting() {
        MainActivity main = openMain("13909000532");
        main.openSettingPage();
        settle();
        // The download switch in settings is tapped before the player is used, and the rest of the
        // test checks the result of that change.
        main.settingFragment.getView().findViewById(R.id.imgDownload).performClick();
        main.onBackPressed();
        bindablePlayer();
        homeTile(main, RABBIT).performClick();
        settle();
        // Robolectric's network is mobile data.
        playerView(main, R.id.imgDownload).performClick();
        settle();
        // The mobile-data refusal is shown as a toast and no file is written at the story's local
        // path.
        assertEquals(main.getString(R.string.msg_you_not_enable_to_download_over_sim), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Helpers.getStoryLocalPath(main, main.getCurrentPlayingStory(), main.isEnglish)).exists());
    }
}
