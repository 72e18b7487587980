/*
 * Exercises MainActivity's sliding player panel against the test server, with audio played by the
 * ExoPlayer that AudioPlayerService owns. Tests open the player as a logged-in user or as a guest,
 * then start a story from a Home tile, from a series's Play All or by story id. They move the
 * clock with playUntil and pump until the activity's flags (isPlayerRunning, currentSoundPosition,
 * storyId, isTrail) reach the expected values. Taps go to panel views through player(id), and
 * bottom-sheet dialogs are found by fragment tag. Results are read from the ExoPlayer, the panel's
 * text, toasts, the notification with id 1001, the log and the server's JSON. CurrentSession
 * statics such as playerMode and IS_PLAYING_CONTINUE carry shared state the tests check directly.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.CreatePlayListActivity;
import bst.bluelion.story.views.activities.LoginActivity;
import bst.bluelion.story.views.activities.SubscribeMemberActivity;
import bst.bluelion.story.views.dailogs.BottomSheetDialog;
import bst.bluelion.story.views.dailogs.ShareDialog;
import bst.bluelion.story.views.dailogs.TimerBottomDialog;
import bst.bluelion.story.views.models.StoryModel;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The sliding player panel, with ExoPlayer inside AudioPlayerService.
 */
public class SoundPlayerFragmentTest extends PlayerAppTest {

    /** Taps the story's Home tile (after logging in, unless phone is null); returns once it plays. */
    private SimpleExoPlayer play(String phone, String title) {
        // A null phone skips logging in, so a second story can be started in the same session.
        if (phone != null) openPlayer(phone);
        tapTile(title);
        // The wait also matches the title, so a story that was already playing does not end it
        // early.
        playUntil(() -> main.isPlayerRunning && title.equals(main.getCurrentPlayingStory().title));
        return main.exoPlayer;
    }

    /** Plays all of series 30, three free episodes. */
    private SimpleExoPlayer playSeries(String phone) {
        openPlayer(phone);
        // Opens the series page by id; Play All then queues its episodes in the current play mode.
        main.openSeriesPage(30);
        settle();
        tap(main.seriesFragment.tvPlayAll);
        playUntil(() -> main.isPlayerRunning);
        return main.exoPlayer;
    }

    /** Plays all of the series in order mode: two taps take the default shuffle through repeat to order. */
    private void playSeriesInOrder(String phone, int series) {
        openPlayer(phone);
        // The mode numbers in CurrentSession.playerMode cycle 3, 1, 2 (repeat, order, shuffle), so
        // from shuffle the two taps go 2 to 3 to 1. The method does not wait for playback; callers
        // do.
        tap(player(R.id.imgPlayOrder));
        tap(player(R.id.imgPlayOrder));
        main.openSeriesPage(series);
        settle();
        tap(main.seriesFragment.tvPlayAll);
    }

    private void panel(PanelState state) {
        // The panel animates between states, so the state is polled rather than read once.
        playUntil(() -> main.slidingUpPanelLayout.getPanelState() == state);
    }

    private String text(int id) {
        return ((TextView) player(id)).getText().toString();
    }

    private Notification notification() {
        // Reads the notification posted under id 1001 through Robolectric's NotificationManager
        // shadow.
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
    }

    private <T> T dialog(String tag) {
        // The tagged fragment can exist before its Dialog is created, so both are awaited.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) instanceof BottomSheetDialog
                && ((BottomSheetDialog) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        // An unchecked cast: the caller's target type must match the fragment's class, or the
        // assignment throws ClassCastException.
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private int listened() {
        try {
            // The total is in seconds: the listening-time test expects 2 after 2000 ms of play.
            return new JSONObject(serverGet("api/play/histories")).getInt("total_time_listens");
        } catch (Exception e) {
            // Wrapping turns checked exceptions into a failure, so the method can be called inside
            // await lambdas.
            throw new AssertionError(e);
        }
    }

    /** Plays the story's row in the play-history sheet opened from the player. */
    private void playFromHistory(String title) {
        tap(player(R.id.iv_play_histories));
        RecyclerView list = this.<BottomSheetDialog>dialog("PlayHistoriesDialog").getDialog().findViewById(R.id.list);
        // The sheet loads its rows after opening, so the list must be visible and non-empty before
        // scanning.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                // Clicking the row whose title matches starts that story; the wait ends only once
                // it is the one playing.
                row(list, i).performClick();
                playUntil(() -> main.isPlayerRunning && title.equals(main.getCurrentPlayingStory().title));
                return;
            }
        }
        // Reached only when no row has the title.
        throw new AssertionError("not in the history: " + title);
    }

    @Test
    public void playAStoryFromHome() {
        SimpleExoPlayer exo = play("13800080101", "The Little Rabbit");
        // The panel and the service share one ExoPlayer instance.
        assertSame(service.get().exoPlayer, exo);
        assertEquals(server.baseUrl() + "media/audio/1_en.wav", exo.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(exo.getPlayWhenReady());
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        // The story is 5000 ms long, and it plays the English file at first.
        assertEquals(5000, exo.getContentDuration());
        panel(PanelState.EXPANDED);
        assertEquals("The Little Rabbit", text(R.id.tvTitle));
        assertEquals("The Little Rabbit", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        long at = exo.getCurrentPosition();
        pump(1000);
        // After pumping 1000 ms, the position has moved on by about as much, within 100 ms.
        assertEquals(at + 1000, exo.getCurrentPosition(), 100);
        ProgressBar mini = main.findViewById(R.id.rl_play_resume).findViewById(R.id.progressBar);
        assertEquals(5000, mini.getMax());
        // The mini progress bar takes the duration as its max and follows the playing position.
        assertEquals(exo.getCurrentPosition(), mini.getProgress(), 100);
    }

    @Test
    public void pauseResumeAndSeek() {
        SimpleExoPlayer exo = play("13800080102", "The Three Little Pigs");
        pump(2000);
        tap(player(R.id.imgPlayer));
        assertFalse(exo.getPlayWhenReady());
        // A short pump lets the pause settle before the paused position is read.
        pump(100);
        long paused = exo.getCurrentPosition();
        pump(1000);
        tap(player(R.id.ivForward));
        // Forward does nothing while paused: the position still equals the paused one.
        assertEquals(paused, exo.getCurrentPosition());

        tap(player(R.id.imgPlayer));
        assertTrue(exo.getPlayWhenReady());
        // The tap's step may run a drawing frame, which moves Robolectric's clock a few ms on.
        tap(player(R.id.ivRewind));
        // Rewind returns to the start even while playing.
        assertEquals(0, exo.getCurrentPosition(), 100);

        // Dragging the seek bar while paused moves the story there; letting go plays again.
        tap(player(R.id.imgPlayer));
        SeekBar bar = (SeekBar) player(R.id.seekBar);
        // The touch lands at the midpoint of the track inside its padding, which the test expects
        // to map to 3500 ms, within 200.
        float x = bar.getPaddingLeft() + 0.5f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(3500, exo.getCurrentPosition(), 200);
        assertTrue(exo.getPlayWhenReady());

        tap(player(R.id.ivForward));
        // Forward jumps to the end of the content, within 1 ms.
        assertEquals(exo.getContentDuration(), exo.getCurrentPosition(), 1);
    }

    @Test
    public void nextPreviousAndContinuation() {
        playSeries("13800080103");
        // A copy, because the activity's list grows later in the test.
        List<StoryModel> queue = new ArrayList<>(main.getSoundList());
        // Previous is off at index 0 and Next is off at the last index (2 of three).
        assertFalse(player(R.id.imgPrevious).isEnabled());
        tap(player(R.id.imgNext));
        assertEquals(queue.get(1).id, main.storyId);
        assertTrue(player(R.id.imgPrevious).isEnabled());
        tap(player(R.id.imgNext));
        assertFalse(player(R.id.imgNext).isEnabled());
        tap(player(R.id.imgPrevious));
        assertEquals(queue.get(1).id, main.storyId);

        // At its end the next story plays; at the queue's end the random stories are appended.
        playUntil(() -> main.currentSoundPosition == 2 && main.isPlayerRunning);
        assertEquals(queue.get(2).id, main.storyId);
        // Position 3 only exists after random stories are appended to the three-episode queue.
        playUntil(() -> main.currentSoundPosition == 3);
        assertTrue(main.isAddedRandomStories);
        assertTrue(main.getSoundList().size() > 3);
    }

    @Test
    public void playModeCyclesAndRepeatWraps() {
        playSeries("13800080104");
        // From the default shuffle (2), each tap gives repeat 3, order 1, shuffle 2, repeat 3.
        // Each tap also shows a toast and stores the mode in the data_project preferences.
        int[] modes = {3, 1, 2, 3};
        int[] toasts = {R.string.play_mode_repeate, R.string.play_mode_order, R.string.play_mode_shuffle, R.string.play_mode_repeate};
        for (int i = 0; i < modes.length; i++) {
            tap(player(R.id.imgPlayOrder));
            assertEquals(modes[i], CurrentSession.playerMode);
            assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], main.getSharedPreferences("data_project", Context.MODE_PRIVATE).getInt("is_player_mode_repeat", 0));
        }
        // Repeat: the last story's end goes back to the first, and nothing is appended.
        tap(player(R.id.imgNext));
        // Two Next taps reach the last story; in repeat its end goes back to index 0, and the
        // queue stays at three stories.
        tap(player(R.id.imgNext));
        playUntil(() -> main.currentSoundPosition == 0 && main.isPlayerRunning);
        assertEquals(3, main.getSoundList().size());
    }

    @Test
    public void shuffleMidQueueKeepsThePlayingStoryCurrent() throws Exception {
        playSeriesInOrder("13800080118", 30);
        playUntil(() -> main.isPlayerRunning);
        // In order mode, Next makes the second story (index 1) current.
        tap(player(R.id.imgNext));
        StoryModel playing = main.getCurrentPlayingStory();
        // From order (1), one tap selects shuffle (2).
        tap(player(R.id.imgPlayOrder));
        // repeat and order leave the queue as it is; shuffle again until the playing story moves
        while (main.getSoundList().indexOf(playing) == 1) {
            // Three taps go 2 to 3 to 1 to 2, ending in shuffle with a new shuffle of the queue.
            for (int i = 0; i < 3; i++) tap(player(R.id.imgPlayOrder));
        }
        assertEquals(playing.title, text(R.id.tvTitle));
        assertSame(playing, main.getCurrentPlayingStory());
        // In a three-story queue, Next is enabled below index 2 and Previous above 0.
        assertEquals(main.currentSoundPosition < 2, player(R.id.imgNext).isEnabled());
        assertEquals(main.currentSoundPosition > 0, player(R.id.imgPrevious).isEnabled());
        // Favouriting acts on the same StoryModel object, which is now at its new index.
        tap(player(R.id.imgFavorite));
        await(() -> playing.favorite == 1);
        assertTrue(favourites().contains(playing.id));
    }

    @Test
    public void timerStopsAfterThisStoryOrAfterMinutes() {
        SimpleExoPlayer exo = playSeries("13800080105");
        tap(player(R.id.imgTimer));
        TimerBottomDialog timer = dialog("Show Timer");
        // Row 1 stops play when this story ends: it clears IS_PLAYING_CONTINUE until then.
        row(timer.getDialog().findViewById(R.id.list), 1).performClick();
        assertFalse(CurrentSession.IS_PLAYING_CONTINUE);
        playUntil(() -> !exo.getPlayWhenReady());
        // Play stops on the first story without moving on, and the flag goes back to true.
        assertEquals(0, main.currentSoundPosition);
        assertTrue(CurrentSession.IS_PLAYING_CONTINUE);

        // 15 minutes, on the last story in repeat mode, which would otherwise go on to the first.
        tap(player(R.id.imgNext));
        tap(player(R.id.imgNext));
        // After reaching the last story, one tap takes the default shuffle to repeat.
        tap(player(R.id.imgPlayOrder));
        tap(player(R.id.imgTimer));
        // Row 2 is the 15-minute timer.
        row(this.<TimerBottomDialog>dialog("Show Timer").getDialog().findViewById(R.id.list), 2).performClick();
        pump(500);
        assertTrue(exo.getPlayWhenReady());
        // Advancing the shadow clock 15 minutes, then pumping, fires the timer: play pauses on
        // index 2 instead of wrapping.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        pump(500);
        assertFalse(exo.getPlayWhenReady());
        assertEquals(2, main.currentSoundPosition);

        // A later choice replaces the timer: 15 minutes, then continuous play.
        tap(player(R.id.imgPrevious));
        tap(player(R.id.imgNext));
        // Choosing row 2 and then row 0 leaves only the later choice, so 15 minutes later playback
        // is still on.
        for (int choice : new int[] {2, 0}) {
            tap(player(R.id.imgTimer));
            tap(row(this.<TimerBottomDialog>dialog("Show Timer").getDialog().findViewById(R.id.list), choice));
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        pump(500);
        assertTrue(exo.getPlayWhenReady());
    }

    @Test
    public void switchAudioLanguage() {
        play("13800080106", "The Little Rabbit");
        panel(PanelState.EXPANDED);
        // Switching to Chinese changes the audio file, the title and the colour of the Chinese
        // label.
        tap(player(R.id.rl_language));
        assertFalse(main.isEnglish);
        assertEquals(server.baseUrl() + "media/audio/1_cn.wav", main.soundUri.toString());
        await(() -> "小兔子乖乖".equals(text(R.id.tvTitle)));
        assertEquals(GetResourceUtils.getColor(main, R.color.colorBottomDialogTitle), ((TextView) player(R.id.tv_lang_cn)).getCurrentTextColor());

        // A story with English audio only plays in English and does not switch.
        play(null, "Goodnight, Stars");
        assertTrue(main.isEnglish);
        tap(player(R.id.rl_language));
        // For an English-only story, the tap shows a message dialog and the language stays
        // English.
        assertEquals(main.getString(R.string.msg_no_chinese_audio), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        assertTrue(main.isEnglish);
    }

    @Test
    public void trialThenBuyingRestartsTheFullStory() {
        openPlayer("13800080107");
        // Opens story 9 by id; before it is bought, only its trial file plays.
        main.openPlaySoundFragment(9);
        playUntil(() -> main.isTrail && main.isPlayerRunning);
        assertEquals(server.baseUrl() + "media/audio/9_trial_en.wav", main.soundUri.toString());
        SoundPlayerFragment panel = (SoundPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.sound_player_fragment);
        // Download is off during a trial.
        assertFalse(panel.isAllowDownload);
        // At the trial's end the redeem dialog appears and playback pauses; the dialog gives the
        // story's price as 15.
        playUntil(() -> main.redeemStoryDialog != null && main.redeemStoryDialog.isShowing());
        assertFalse(main.exoPlayer.getPlayWhenReady());
        assertEquals("15", ((TextView) main.redeemStoryDialog.findViewById(R.id.tv_story_pearlet)).getText().toString());

        rechargeFromRedeemDialog();
        // After topping up through the dialog, submitting buys the story; the full file then
        // plays, download is allowed, and play resumes.
        tap(main.redeemStoryDialog.findViewById(R.id.btn_submit));
        await(() -> !main.isTrail);
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertEquals(server.baseUrl() + "media/audio/9_en.wav", main.soundUri.toString());
        assertTrue(panel.isAllowDownload);
        playUntil(() -> main.isPlayerRunning && main.exoPlayer.getPlayWhenReady());
    }

    /** After a locked episode's trial ends, Previous plays the free episode before it in full, from 0. */
    @Test
    public void afterATrialPreviousPlaysTheFreeEpisodeInFull() {
        playSeriesInOrder("13800080117", 20);
        // Order mode plays the series from its first episode, so story 21 comes before 22.
        playUntil(() -> main.storyId == 21 && main.isPlayerRunning);
        tap(player(R.id.imgNext));
        playUntil(() -> main.redeemStoryDialog != null && main.redeemStoryDialog.isShowing());
        // Story 22 is locked, so Next plays its trial until the redeem dialog shows.
        assertEquals(server.baseUrl() + "media/audio/22_trial_en.wav", main.soundUri.toString());
        tap(main.redeemStoryDialog.findViewById(R.id.iv_close));
        tap(player(R.id.imgPrevious));
        playUntil(() -> main.isPlayerRunning);
        // Closing the dialog and pressing Previous plays story 21's full file from the start,
        // within 300 ms.
        assertFalse(main.isTrail);
        assertEquals(server.baseUrl() + "media/audio/21_en.wav", main.soundUri.toString());
        assertEquals(0, main.exoPlayer.getCurrentPosition(), 300);
    }

    @Test
    public void noPlayOverMobileDataWhenTurnedOff() {
        openPlayer("13800080108");
        // Opens settings straight from the activity, without the parent check, and turns off play
        // over mobile data.
        main.openSettingPage();
        settle();
        main.settingFragment.getView().findViewById(R.id.imgPlay).performClick();
        play(null, "The Little Rabbit");
        step();
        // The story loads and isPlayerRunning is true, yet ExoPlayer stays paused and a toast
        // explains why.
        assertFalse(main.exoPlayer.getPlayWhenReady());
        assertEquals(main.getString(R.string.msg_you_not_enable_to_play_over_sim), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteAndUnfavouriteFromThePlayer() throws Exception {
        play("13800080109", "The Little Rabbit");
        tap(player(R.id.imgFavorite));
        // The flag changes on the queued StoryModel, and the server's favourite list gains and
        // loses story 1.
        await(() -> main.getSoundList().get(0).favorite == 1);
        assertTrue(favourites().contains(1));
        tap(player(R.id.imgFavorite));
        await(() -> main.getSoundList().get(0).favorite == 0);
        assertFalse(favourites().contains(1));
    }

    @Test
    public void shareToWechat() {
        play("13800080110", "The Little Rabbit");
        tap(player(R.id.iv_share));
        tap(this.<ShareDialog>dialog("Show share dialog").getDialog().findViewById(R.id.rl_button_wechat_chat));
        // ShareManager loads the thumbnail from the server and hands the page to WeChat's SDK,
        // which refuses here: no WeChat app is installed. The story's page goes once.
        String refused = "sendReq failed for wechat app signature check failed";
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(refused)));
        // Letting pending work finish before counting means a repeated send would already have
        // been logged.
        quiet();
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.contains(refused)).count());
    }

    @Test
    public void myPlaylistsFromThePlayer() {
        play("13800080111", "The Little Rabbit");
        tap(player(R.id.imgPlaylist));
        View sheet = this.<BottomSheetDialog>dialog("MyPlayListDialog").getDialog().getWindow().getDecorView();
        await(() -> sheet.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);

        tap(sheet.findViewById(R.id.imgAddNew));
        // The sheet starts CreatePlayListActivity for a result; Robolectric only records that, so
        // the test launches it with the same intent.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        CreatePlayListActivity create = launch(CreatePlayListActivity.class, opened.intent).get();
        type(create, R.id.et_title, "Bedtime");
        tap(create.findViewById(R.id.btn_submit));
        await(create::isFinishing);
        // The OK result is handed back to main by hand, after which the sheet reloads and shows
        // the new playlist.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        RecyclerView lists = sheet.findViewById(R.id.list);
        await(() -> lists.getVisibility() == View.VISIBLE && lists.getAdapter().getItemCount() == 1);
    }

    @Test
    public void playHistoryFromThePlayer() {
        openPlayer("13800080112");
        tap(player(R.id.iv_play_histories));
        View empty = this.<BottomSheetDialog>dialog("PlayHistoriesDialog").getDialog().findViewById(R.id.tvNoData);
        // A new user's history starts empty.
        await(() -> empty.getVisibility() == View.VISIBLE);
        main.playHistoryDialog.dismiss();

        play(null, "The Three Little Pigs");
        pump(2000);
        // Starting the next story records this one.
        play(null, "The Little Rabbit");
        // Playing the recorded story from the sheet also closes the sheet.
        playFromHistory("The Three Little Pigs");
        assertFalse(main.playHistoryDialog.isShowing());
    }

    @Test
    public void listeningTimeIsRecordedWhenPausedOrEnded() {
        SimpleExoPlayer exo = play("13800080113", "The Three Little Pigs");
        pump(500);
        tap(player(R.id.imgPlayer));
        quiet();
        // The 500 ms heard before the first pause adds nothing to the total.
        assertEquals(0, listened());
        tap(player(R.id.imgPlayer));
        pump(2000);
        tap(player(R.id.imgPlayer));
        // A further 2000 ms of play, then a pause, records 2 seconds.
        await(() -> listened() == 2);
        tap(player(R.id.imgPlayer));
        pump(2000);
        // Stopping the activity also records time: two more seconds make 4.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        await(() -> listened() == 4);
        playUntil(() -> main.storyId != 2 || !exo.getPlayWhenReady());
        // Letting the story end or the player pause records the remaining play, for at least 6
        // seconds in all.
        await(() -> listened() >= 6);
    }

    @Test
    public void notificationControlsThePlayer() {
        SimpleExoPlayer exo = play("13800080114", "The Three Little Pigs");
        pump(3000);
        Notification.Action[] actions = notification().actions;
        // The notification's three actions are back, play-pause and forward, in that order.
        Intent back = shadowOf(actions[0].actionIntent).getSavedIntent();
        Intent toggle = shadowOf(actions[1].actionIntent).getSavedIntent();
        Intent forward = shadowOf(actions[2].actionIntent).getSavedIntent();

        // The saved intents go straight to the service's onStartCommand, each with a new start id.
        service.get().onStartCommand(toggle, 0, 1);
        assertFalse(exo.getPlayWhenReady());
        // The toggle action's title follows the state, offering play while paused and pause while
        // playing.
        assertEquals(main.getString(R.string.notification_play), notification().actions[1].title.toString());
        service.get().onStartCommand(toggle, 0, 2);
        assertTrue(exo.getPlayWhenReady());
        assertEquals(main.getString(R.string.notification_pause), notification().actions[1].title.toString());
        service.get().onStartCommand(back, 0, 3);
        assertEquals(0, exo.getCurrentPosition());
        service.get().onStartCommand(forward, 0, 4);
        // Forward jumps to the end of the content, within 1 ms.
        assertEquals(exo.getContentDuration(), exo.getCurrentPosition(), 1);
    }

    @Test
    public void collapseThePlayer() {
        play("13800080115", "The Little Rabbit");
        panel(PanelState.EXPANDED);
        // The close-down arrow collapses the panel, and tapping the mini player expands it again.
        tap(player(R.id.tc_close_down));
        panel(PanelState.COLLAPSED);
        tap(main.findViewById(R.id.rl_play_resume));
        panel(PanelState.EXPANDED);
        // Back collapses an expanded panel instead of leaving the activity.
        main.onBackPressed();
        panel(PanelState.COLLAPSED);
    }

    /**
     * A downloaded story plays from its file only while the user is a valid VIP; subscribing from
     * the redeem dialog at a trial's end restarts that story in full.
     */
    @Test
    public void downloadedFilePlaysOnlyForValidVipAndSubscribingUnlocks() {
        play("13800080116", "The Little Rabbit");
        pump(1500);
        File file = new File(Helpers.getStoryLocalPath(main, main.getCurrentPlayingStory(), true));
        tap(player(R.id.imgDownload));
        // The download is polled until the file reaches its expected size.
        await(() -> file.length() == 40044);
        tap(player(R.id.imgPlayer));
        quiet();
        playFromHistory("The Little Rabbit");
        assertTrue(file.exists());
        // The file exists, but a user without a valid VIP still streams the story from the server.
        assertEquals(server.baseUrl() + "media/audio/1_en.wav", main.soundUri.toString());

        play(null, "Little Red Riding Hood");
        playUntil(() -> main.redeemStoryDialog != null && main.redeemStoryDialog.isShowing());
        // At the trial's end, choosing subscribe and paying in SubscribeMemberActivity makes the
        // user a valid VIP and unlocks story 9 in full.
        tap(main.redeemStoryDialog.findViewById(R.id.tv_goto_subscribe));
        payIn(SubscribeMemberActivity.class, R.id.btn_submit, vip -> ((RecyclerView) vip.findViewById(R.id.rc_list)).getAdapter() != null);
        await(() -> !main.isTrail);
        assertTrue(CurrentSession.currentUser.isVipValid());
        assertEquals(server.baseUrl() + "media/audio/9_en.wav", main.soundUri.toString());
        assertFalse(main.redeemStoryDialog.isShowing());

        playFromHistory("The Little Rabbit");
        // Now that the user is a valid VIP, the same story plays from the downloaded file.
        assertEquals(Uri.fromFile(file), main.soundUri);
    }

    @Test
    public void guestsArePausedAndSentToLogin() {
        openPlayer(null);
        tap(main.findViewById(R.id.rl_play_resume));
        // A guest with nothing loaded gets a toast from the mini player.
        assertEquals(main.getString(R.string.msg_no_story_to_play), ShadowToast.getTextOfLatestToast());
        // By id, as a banner or a push opens a story.
        main.openPlaySoundFragment(1);
        playUntil(() -> main.storyId == 1 && main.isPlayerRunning);
        step();
        // The story loads for a guest but stays paused.
        assertFalse(main.exoPlayer.getPlayWhenReady());
        tap(player(R.id.imgPlayer));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Pressing play sends the guest to LoginActivity, tagged as coming from another page.
        assertEquals(LoginActivity.FROM_OTHER_PAGE, login.getStringExtra(LoginActivity.CON_FROM));
    }
}
