/*
 * Tests the series page that a Home tile opens, building on PlayerAppTest for main, openPlayer,
 * tapTile, tap, playUntil, await and the server helpers. page signs in with the given phone, or
 * stays a guest with null, taps the named tile and returns the SeriesFragment view. The tests
 * cover the tabs and episode order, play-all against a single episode, the trial, buying episodes
 * with recharged pearls, favouriting, opening a label, and how guests and locked episodes are
 * handled.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.views.dailogs.RedeemStoryBottomDialog;
import bst.bluelion.story.views.models.StoryModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The series page, opened from its Home tile.
 */
public class SeriesFragmentTest extends PlayerAppTest {

    /**
     * settle runs after the tile tap so seriesFragment has loaded before its view is returned.
     */
    private View page(String phone, String title) {
        openPlayer(phone);
        tapTile(title);
        settle();
        return main.seriesFragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the redeem dialog's window decor view, where tv_desc, tv_story_pearlet and
     * btn_submit are looked up.
     */
    private View redeemDialog() {
        return main.redeemStoryDialog.getWindow().getDecorView();
    }

    /**
     * Collects story ids in list order; the tests compare them with containsAll, so the order does
     * not matter.
     */
    private static List<Integer> ids(List<StoryModel> stories) {
        List<Integer> ids = new ArrayList<>();
        for (StoryModel story : stories) ids.add(story.id);
        return ids;
    }

    @Test
    public void openAndReadSeries() {
        View page = page("13800080001", "Forest Adventures");
        assertEquals("Forest Adventures", text(page, R.id.tvName));
        // Forest Adventures has four episodes; that count ends the audio-number text and appears
        // as ( 4 ) on the episodes tab.
        assertTrue(text(page, R.id.tvAudioNumber).endsWith(" 4"));
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        assertTrue(tabs.getTabAt(1).getText().toString().contains("( 4 )"));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.rc_label)).getAdapter().getItemCount());
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, page.findViewById(R.id.llAudioList).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.llDescription).getVisibility());

        RecyclerView episodes = page.findViewById(R.id.rc_series);
        assertEquals("Episode 1: Setting Off", text(row(episodes, 0), R.id.tvName));
        // The order toggle reverses the list, so row 0 becomes episode 4 and row 3 becomes episode
        // 1, which the badge check treats as the free episode.
        page.findViewById(R.id.tvOrder).performClick();
        assertEquals("Episode 4: Home Again", text(row(episodes, 0), R.id.tvName));
        // Unbought paid episodes carry the trial badge; the free one none.
        assertEquals(View.VISIBLE, row(episodes, 0).findViewById(R.id.rl_trail).getVisibility());
        assertEquals(View.GONE, row(episodes, 3).findViewById(R.id.rl_trail).getVisibility());
    }

    @Test
    public void playAllThenOneEpisode() {
        View page = page("13800080002", "Bedtime Little Stories");
        tap(main.seriesFragment.tvPlayAll);
        playUntil(() -> main.isPlayerRunning);
        assertTrue(main.isPlaySeries);
        // Play all queues the three stories 31, 32 and 33, in any order, and starts with the first
        // one in the queue.
        assertEquals(3, main.getSoundList().size());
        assertTrue(ids(main.getSoundList()).containsAll(Arrays.asList(31, 32, 33)));
        assertEquals(main.getSoundList().get(0).id, main.storyId);

        row(page.findViewById(R.id.rc_series), 1).performClick();
        // Tapping row 1 switches to story 31 on its own and turns series mode off. The URI is the
        // server base URL, then media/audio/, the id, and en or cn depending on main.isEnglish.
        playUntil(() -> main.isPlayerRunning && main.storyId == 31);
        assertFalse(main.isPlaySeries);
        assertEquals(server.baseUrl() + "media/audio/31_" + (main.isEnglish ? "en" : "cn") + ".wav", main.soundUri.toString());
        assertTrue(main.seriesFragment.getStoryById(31).isPlaying);
        assertFalse(main.seriesFragment.getStoryById(32).isPlaying);
    }

    @Test
    public void trialPlaysTheUnboughtEpisodesTrialAudio() {
        View trial = page("13800080003", "Forest Adventures").findViewById(R.id.llTrial);
        assertEquals(View.VISIBLE, trial.getVisibility());
        tap(trial);
        // The trial queues only the three unbought paid episodes, 22, 23 and 24, and plays their
        // _trial audio files.
        playUntil(() -> main.isTrail && main.isPlayerRunning);
        assertEquals(3, main.getSoundList().size());
        assertTrue(ids(main.getSoundList()).containsAll(Arrays.asList(22, 23, 24)));
        assertTrue(main.soundUri.toString().matches(".*/media/audio/2[234]_trial_(en|cn)\\.wav"));
    }

    @Test
    public void buyEpisodesWithRechargedPearls() throws Exception {
        tap(page("13800080004", "Forest Adventures").findViewById(R.id.llBuyNow));
        settle();
        RedeemStoryBottomDialog sheet = main.seriesFragment.redeemStoryBottomDialog;
        RecyclerView rows = sheet.getDialog().findViewById(R.id.list);
        // The sheet lists the three unbought episodes. Picking one sets the confirm count to (1),
        // and the redeem dialog prices it at 5 pearls. The new account cannot pay that, so its
        // button asks for a recharge.
        assertEquals(3, rows.getAdapter().getItemCount());
        row(rows, 0).performClick();
        TextView confirm = sheet.getDialog().findViewById(R.id.tvConfirm);
        assertTrue(confirm.getText().toString().endsWith("(1)"));
        tap(confirm);
        assertEquals("Forest Adventures - 1", text(redeemDialog(), R.id.tv_desc));
        assertEquals("5", text(redeemDialog(), R.id.tv_story_pearlet));
        assertEquals(main.getString(R.string.please_recharge), text(redeemDialog(), R.id.btn_submit));

        rechargeFromRedeemDialog();
        assertEquals(main.getString(R.string.str_confirm_purchase), text(redeemDialog(), R.id.btn_submit));
        tap(main.redeemStoryDialog.findViewById(R.id.btn_submit));
        // After the purchase two episodes are still unbought, the sheet has closed, story 22 is
        // marked redeemed and the balance settles at 55.
        await(() -> main.seriesFragment.listStoryNotBuy.size() == 2);
        assertFalse(sheet.isShowing());
        assertTrue(main.seriesFragment.getStoryById(22).hasRedeemed);
        await(() -> CurrentSession.currentUser.getTotalPearlet() == 55);
        JSONArray children = new JSONObject(serverGet("stories/20?locale=en-US")).getJSONArray("children");
        for (int i = 0; i < children.length(); i++) {
            // For each child of series 20 on the server, has_redeemed must be true exactly when
            // the id is 22.
            assertEquals(children.getJSONObject(i).getInt("id") == 22, children.getJSONObject(i).getBoolean("has_redeemed"));
        }
    }

    @Test
    public void favouriteAndUnfavouriteTheSeries() throws Exception {
        page("13800080005", "Forest Adventures");
        SeriesFragment series = main.seriesFragment;
        // Favouriting completes asynchronously, so await waits for parent.favorite to reach 1, and
        // later 0, before the server's favourites are checked for series 20.
        tap(series.tvFavorite);
        await(() -> series.parent.favorite == 1);
        assertTrue(favourites().contains(20));
        tap(series.tvFavorite);
        await(() -> series.parent.favorite == 0);
        assertFalse(favourites().contains(20));
    }

    @Test
    public void labelOpensItsStories() {
        RecyclerView labels = page("13800080006", "Forest Adventures").findViewById(R.id.rc_label);
        // Tapping the first label opens StoryCategoryFragment, which is found by its class-name
        // tag.
        row(labels, 0).findViewById(R.id.tvName).performClick();
        settle();
        StoryCategoryFragment stories = (StoryCategoryFragment) main.getSupportFragmentManager().findFragmentByTag(StoryCategoryFragment.class.getName());
        // Label 3, Adventure: stories 9 and 10 and series 20 and 40.
        assertEquals(4, ((RecyclerView) stories.getView().findViewById(R.id.rc_list_cat)).getAdapter().getItemCount());
    }

    @Test
    public void guestsAreTurnedAwayAndLockedChoicesGoToRedeem() {
        View page = page(null, "Forest Adventures");
        View[] needLogin = {page.findViewById(R.id.tvFavorite), page.findViewById(R.id.llBuyNow), page.findViewById(R.id.tvDownload),
                row(page.findViewById(R.id.rc_series), 1).findViewById(R.id.imgAddList)};
        // A guest gets only the login toast from favourite, buy, download and the + on episode row
        // 1. The toast is reset before each click so that every view must raise its own.
        for (View view : needLogin) {
            ShadowToast.reset();
            view.performClick();
            assertEquals(main.getString(R.string.msg_pls_login), ShadowToast.getTextOfLatestToast());
        }

        page = page("13800080007", "Forest Adventures");
        tap(page.findViewById(R.id.llBuyNow));
        settle();
        // Confirming the sheet with no episode selected only toasts.
        tap(main.seriesFragment.redeemStoryBottomDialog.getDialog().findViewById(R.id.tvConfirm));
        assertEquals(main.getString(R.string.str_select_story_to_redeem), ShadowToast.getTextOfLatestToast());
        // "+" on a locked episode, or on the series, offers to redeem it: the series at the price
        // of its unbought episodes.
        tap(row(page.findViewById(R.id.rc_series), 1).findViewById(R.id.imgAddList));
        assertEquals("Episode 2: The Lost Bear Cub", text(redeemDialog(), R.id.tv_desc));
        assertEquals("5", text(redeemDialog(), R.id.tv_story_pearlet));
        tap(page.findViewById(R.id.tvAddPlayList));
        assertEquals("Forest Adventures - 3", text(redeemDialog(), R.id.tv_desc));
        // The series + offers all three unbought episodes at 5 pearls each: 3 × 5 = 15.
        assertEquals("15", text(redeemDialog(), R.id.tv_story_pearlet));

        // Sort and favourite tapped before the series has loaded do nothing.
        main.openSeriesPage(30);
        // Pending transactions run at once so the fragment is attached and the taps land before
        // the series has loaded. afterwards the bottom bar llBottom is still hidden.
        main.getSupportFragmentManager().executePendingTransactions();
        main.seriesFragment.tvOrder.performClick();
        main.seriesFragment.tvFavorite.performClick();
        settle();
        assertEquals(View.GONE, main.seriesFragment.getView().findViewById(R.id.llBottom).getVisibility());
    }
}
