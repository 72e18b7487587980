/*
 * Runs the story player screen: it binds the layout's controls, shows the story's text, pictures
 * and image banner, and passes user actions on to MainActivity, which holds the ExoPlayer, the
 * shared sound list and the current position. The activity calls back into the public state hooks
 * (ready, buffering, end) and the progress updaters, and the fragment turns them into icon, seek
 * bar and time label changes. When playback becomes ready, the mobile data setting, the login, VIP
 * or redemption status and trial availability decide whether to pause, switch to the trial or
 * carry on. The outcome is kept in isAllowDownload, which also gates downloading, adding to a
 * playlist and the play button. Server replies arrive in onResponseSuccess keyed by request code,
 * while play mode, continuous play and login state live in CurrentSession.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.FavoriteUtils;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.PlayMode;
import bst.bluelion.story.utils.PlaylistUtils;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.dailogs.MessageDialog;
import bst.bluelion.story.views.dailogs.RedeemStoryDialog;
import bst.bluelion.story.views.dailogs.TimerBottomDialog;
import bst.bluelion.story.views.models.StoryModel;
import bst.bluelion.story.views.viewpager.ImageAdapter;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SoundPlayerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds one static instance that every newInstance call reuses, so the page stays a single
     * fragment across stories.
     */
    private static SoundPlayerFragment soundPlayerFragment;
    private StoryModel storyModelObj = null;
    private MainActivity mainActivity;
    /**
     * Time labels in mm:ss form; both reset to 00:00 in initial.
     */
    private String mediaDuration, totalMediaDuration;
    private TextView tvDuration, tvTotalDuration, tvStoryTitle, tvStoryBrief, tv_story_description, tv_story_text,
            tv_lang_cn, tv_lang_en;
    private ImageViewClickable tvForward15, tvRewind15, imgPlayOrder, imgNext, imgPrevious, imgDownload, imgFavorite, iv_add_to_playlist,
            imgPlaylist, iv_play_histories, imgTimer;
    private IndicatorSeekBar seekBar;
    private ImageView imgPlayer, iv_story_description_picture, iv_story_text_picture, iv_share;
    private ProgressBar progressBar;
    private View rl_language, tc_close_down;
    private FavoriteUtils fav;
    TimerBottomDialog timerBottomDialog;
    /**
     * Cleared by checkMemberShip for a paid story the user has no right to. Only reStartPlayer
     * sets it back to true; until then, download, add-to-playlist and (for stories without a
     * trial) play open the redeem dialog instead.
     */
    public boolean isAllowDownload = true;
    /**
     * Created anew on each timer choice; the pending pause posted on it is what the sleep timer
     * cancels or replaces.
     */
    Handler handlerTimerExoPlayer = null;
    private RollPagerView rollPagerView;

    /**
     * Returns the cached instance after replacing its arguments with a bundle holding the given
     * story. onCreate reads that bundle, so the new story only takes effect when the fragment is
     * created again; setStory updates an already shown page.
     */
    public static SoundPlayerFragment newInstance(StoryModel storyModel) {
        if (soundPlayerFragment == null) {
            soundPlayerFragment = new SoundPlayerFragment();
        }
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_STORY_OBJ", storyModel);
        soundPlayerFragment.setArguments(args);
        return soundPlayerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            storyModelObj = (StoryModel) args.getSerializable("EXTRA_STORY_OBJ");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initial dereferences containerView right away, so it must be assigned before that call.
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_play_sound, container, false);
        initial();
        return containerView;
    }

    /**
     * Resets the labels, looks up every view, then wires the listeners and fills the page. This
     * order matters: the listeners, story detail, play mode icon and skip buttons all use the
     * views found above. The last three also use mainActivity, which onAttach has set by the time
     * the view is created.
     */
    @Override
    public void initial() {
        super.initial();
        mediaDuration = "00:00";
        totalMediaDuration = "00:00";

        tvDuration = containerView.findViewById(R.id.tvDuration);
        tvForward15 = containerView.findViewById(R.id.ivForward);
        tvRewind15 = containerView.findViewById(R.id.ivRewind);
        tvTotalDuration = containerView.findViewById(R.id.tvTotalDuration);
        tvStoryTitle = containerView.findViewById(R.id.tvTitle);
        tvStoryBrief = containerView.findViewById(R.id.tvStoryBrief);
        tv_story_description = containerView.findViewById(R.id.tv_story_description);
        tv_story_text = containerView.findViewById(R.id.tv_story_text);
        imgPlayer = containerView.findViewById(R.id.imgPlayer);
        iv_story_description_picture = containerView.findViewById(R.id.iv_story_description_picture);
        iv_story_text_picture = containerView.findViewById(R.id.iv_story_text_picture);
        progressBar = containerView.findViewById(R.id.progressBar);
        seekBar = containerView.findViewById(R.id.seekBar);

        tc_close_down = containerView.findViewById(R.id.tc_close_down);
        imgPlayOrder = containerView.findViewById(R.id.imgPlayOrder);
        imgNext = containerView.findViewById(R.id.imgNext);
        imgPrevious = containerView.findViewById(R.id.imgPrevious);
        imgDownload = containerView.findViewById(R.id.imgDownload);
        imgTimer = containerView.findViewById(R.id.imgTimer);
        imgFavorite = containerView.findViewById(R.id.imgFavorite);
        iv_add_to_playlist = containerView.findViewById(R.id.iv_add_to_playlist);
        imgPlaylist = containerView.findViewById(R.id.imgPlaylist);

        rl_language = containerView.findViewById(R.id.rl_language);
        tv_lang_cn = containerView.findViewById(R.id.tv_lang_cn);
        tv_lang_en = containerView.findViewById(R.id.tv_lang_en);
        iv_share = containerView.findViewById(R.id.iv_share);

        iv_play_histories = containerView.findViewById(R.id.iv_play_histories);

        // FavoriteUtils gets the base fragment's action object; the add and remove favorite
        // replies come back through onResponseSuccess with codes 12 and 19.
        fav = new FavoriteUtils(action);
        initListener();
        updateStoryDetail();
        togglePlayMode(false);
        refreshBackAndForwardSkipButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast from the base class's activity field. Almost every handler here goes through
        // mainActivity, so this must run before any of them, which the fragment lifecycle gives
        // for onCreateView.
        mainActivity = (MainActivity) this.activity;
    }

    /**
     * Swaps the shown story on a live page without recreating the fragment, then recomputes which
     * skip buttons are enabled.
     */
    public void setStory(StoryModel storyModel) {
        this.storyModelObj = storyModel;
        updateStoryDetail();
        refreshBackAndForwardSkipButton();
    }

    /**
     * Does nothing while no story is set. The favorite icon comes from the story's favorite flag
     * (1 means favorite). The download icon comes from whether the file for the current language
     * exists on disk.
     */
    public void updateStoryDetail() {
        if (storyModelObj != null) {
            updateStoryDesc(storyModelObj);
            rollPagerView = containerView.findViewById(R.id.viewPager);

            imgFavorite.setImageResource((storyModelObj.favorite == 1) ? R.drawable.ic_favorite_already : R.drawable.ic_unfavorite);
            setImageDownloaded(Helpers.getDownloadedStory(getContext(), storyModelObj, mainActivity.isEnglish).exists());
            setupTopBanner();
        }
    }

    /**
     * Disables the over-scroll glow, shows dot indicators and loads the story's images. pause()
     * stops the banner from rolling automatically.
     */
    private void setupTopBanner() {
        rollPagerView.getViewPager().setOverScrollMode(View.OVER_SCROLL_NEVER);
        rollPagerView.setHintView(new IconHintView(mainActivity, R.drawable.ic_point_focus, R.drawable.ic_point_normal));
        rollPagerView.setAdapter(new ImageAdapter(mainActivity, storyModelObj.images));
        rollPagerView.pause();
    }

    /**
     * Called by the activity while playing; the seek bar works in milliseconds, the same unit
     * setMax gets in updateSoundContentDetail.
     */
    public void updatePlayerProgress() {
        if (mainActivity.exoPlayer != null) {
            seekBar.setProgress((int) mainActivity.exoPlayer.getCurrentPosition());
            // Splits the position into whole minutes and leftover seconds. For 125000 ms, minutes
            // is 2 and seconds is 125 - 120 = 5, giving 02:05. Minutes are not wrapped into hours,
            // so 3725000 ms shows 62:05.
            mediaDuration = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(mainActivity.exoPlayer.getCurrentPosition()),
                    TimeUnit.MILLISECONDS.toSeconds(mainActivity.exoPlayer.getCurrentPosition()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mainActivity.exoPlayer.getCurrentPosition()))
            );
            tvDuration.setText(mediaDuration);
        }
    }

    public void updateSoundContentDetail() {
        // A zero or negative content duration, as ExoPlayer reports when the length is not known
        // yet, becomes 0, so the seek bar max and the total label fall back to zero.
        int duration = (mainActivity.exoPlayer.getContentDuration() > 0) ? (int) mainActivity.exoPlayer.getContentDuration() : 0;
        // Called once content details are known; the pause icon signals that playback is running.
        imgPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        seekBar.setMax(duration);
        totalMediaDuration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        tvTotalDuration.setText(totalMediaDuration);
        tvDuration.setText(mediaDuration);
    }

    /**
     * At the end of a track, the position label and seek bar return to the start and the button
     * offers play again.
     */
    public void onPlayerStateEnd(){
        mediaDuration = "00:00";
        seekBar.setProgress(0);
        tvDuration.setText(mediaDuration);
        imgPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
    }

    public void onPlayerStateReady(){
        progressBar.setVisibility(View.GONE);
        // Streaming over mobile data is refused when the user's setting forbids it, but a
        // downloaded story plays from disk, so it is let through.
        if(isNotAllowToPlayOverSIM() && !storyModelObj.isDownload()){
            onPauseStory();
            Toast.makeText(mainActivity, R.string.msg_you_not_enable_to_play_over_sim,
                    Toast.LENGTH_SHORT).show();
        }else {
            checkMemberShip();
        }
    }

    private boolean isNotAllowToPlayOverSIM(){
        // True only when the play-over-SIM setting is off and the device is on a mobile
        // connection.
        return !SettingPreference.getInstance().isPlayOverSIM() && Helpers.isMobileConnected(mainActivity);
    }

    /**
     * Logged-out users are always paused. For a logged-in user, the story is restricted unless the
     * user is a valid VIP, has redeemed it, or it is free.
     */
    private void checkMemberShip(){
        if (CurrentSession.isLoggedIn && CurrentSession.currentUser != null) {
            if ((!CurrentSession.currentUser.isVip() || !CurrentSession.currentUser.isVipValid())
                    && !storyModelObj.hasRedeemed && !storyModelObj.isFree()) {
                // Recorded before the trial check, so even a playing trial keeps download and
                // playlist actions behind the redeem dialog.
                isAllowDownload = false;
                // Once mainActivity.isTrail is set, later ready events skip this block and the
                // trial keeps playing.
                if(!mainActivity.isTrail){
                    // With no trial to fall back to, playback stops and the bound service's
                    // notification icon is refreshed to match.
                    if (!storyModelObj.hasTrail()) {
                        onPauseStory();
                        mainActivity.mBoundAudioPlayerService.refreshPlayIcon();
                        return;
                    }
                    // Marks trial mode before restarting playback through the activity.
                    mainActivity.isTrail = true;
                    mainActivity.startPlaySound();
                }
            }
        } else {
            onPauseStory();
        }
    }

    /**
     * Refreshes the redeem dialog, if one is open, after a recharge succeeds.
     */
    public void onRechargePearletSuccess(){
        if(mainActivity.redeemStoryDialog != null) {
            mainActivity.redeemStoryDialog.refreshUI();
        }
    }

    /**
     * While buffering, the play icon and spinner show; onPlayerStateReady hides the spinner again.
     */
    public void onPlayerStateBuffering(){
        imgPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        imgPlayer.setOnClickListener(this);
        tvRewind15.setOnClickListener(this);
        tvForward15.setOnClickListener(this);
        imgPlayOrder.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgPrevious.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
        iv_add_to_playlist.setOnClickListener(this);
        imgPlaylist.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        imgFavorite.setOnClickListener(this);
        imgTimer.setOnClickListener(this);
        iv_play_histories.setOnClickListener(this);
        tc_close_down.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        // The seek bar uses milliseconds, so its progress is passed straight to seekTo.
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                    if (mainActivity.exoPlayer != null) {
                        // Only drags by the user seek the player. Progress set by
                        // updatePlayerProgress or the skip methods is not sent back to the player.
                        if (seekParams.fromUser)
                            mainActivity.exoPlayer.seekTo(seekParams.progress);
                    }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Only the icon changes here; the player itself is not paused during the drag.
                imgPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    // Releasing the thumb always resumes playback, even if the story was paused
                    // before the drag.
                    mainActivity.exoPlayer.setPlayWhenReady(true);
                    imgPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Close and share work without a login. Every other control below sends a logged-out user
        // to the login screen.
        if (v == tc_close_down) {
            hideView();
            return;
        } else if(v == iv_share){
            mainActivity.onShare(storyModelObj);
            return;
        }
        if (!CurrentSession.isLoggedIn) {
            mainActivity.openLoginActivity();
            return;
        }

        if (v == imgNext) {
            mainActivity.onNext();

        } else if (v == imgPrevious) {
            mainActivity.onPrevious();

        } else if (v == imgPlayOrder) {
            // Moves to the next mode and wraps back to ORDER after REPEAT. togglePlayMode(true)
            // then updates the icon, shows a toast, saves the mode, and may shuffle the list.
            CurrentSession.playerMode++;
            if (CurrentSession.playerMode > PlayMode.REPEAT) {
                CurrentSession.playerMode = PlayMode.ORDER;
            }
            togglePlayMode(true);

        } else if (v == tvForward15) {
            onForwardSkip();

        } else if (v == tvRewind15) {
            onRewindSkip();

        } else if (v == imgDownload) {
            // A story whose file already exists for the current language is not downloaded again.
            if(Helpers.getDownloadedStory(getContext(), storyModelObj, mainActivity.isEnglish).exists()){
                helpers.showToast(getResources().getString(R.string.str_audio_exist));
                return;
            }
            // A restricted story pauses and offers the redeem dialog instead of downloading.
            if(!isAllowDownload){
                onPauseStory();
                showRedeemStoryDialog();
                return;
            }

            // Downloading over mobile data needs its own setting, separate from the play-over-SIM
            // check.
            if (!SettingPreference.getInstance().isDownloadOverSIM() && Helpers.isMobileConnected(mainActivity)) {
                Toast.makeText(mainActivity, R.string.msg_you_not_enable_to_download_over_sim,
                        Toast.LENGTH_SHORT).show();
            } else {
                mainActivity.onDownload(storyModelObj);
                onAddDownload(storyModelObj);
            }

        } else if (v == iv_add_to_playlist) {
            if (!isAllowDownload) {
                onPauseStory();
                showRedeemStoryDialog();
                return;
            }
            mainActivity.showAddToMyPlaylistDialog(storyModelObj);

        } else if (v == imgPlaylist) {
            mainActivity.showMyPlaylistDialog();

        } else if (v == rl_language) {
            toggleLanguage();

        } else if (v == imgFavorite) {
            // Acts on the list entry at currentSoundPosition rather than storyModelObj. The
            // favorite flag picks add (0) or remove; the reply in onResponseSuccess then updates
            // the icon and flag.
            if (mainActivity.getSoundList().get(mainActivity.currentSoundPosition).favorite == 0) {
                fav.onAddFavorite(mainActivity.getSoundList().get(mainActivity.currentSoundPosition));
            } else {
                fav.onUpFavorite(mainActivity.getSoundList().get(mainActivity.currentSoundPosition).id);
            }

        } else if (v == imgTimer) {
            showTimerDialog();

        } else if (v == iv_play_histories) {
            mainActivity.showMyPlayHistoriesDialog();

        } else if (v == imgPlayer) {
            // A restricted story that has a trial can still be toggled, since its trial plays; one
            // without a trial can only be redeemed.
            if (!isAllowDownload && !storyModelObj.hasTrail()) {
                showRedeemStoryDialog();
                return;
            }
            togglePlay();
        }

    }

    /**
     * Uses playWhenReady as the playing state, then syncs the bound service's play icon.
     */
    public void togglePlay(){
        if (mainActivity.exoPlayer.getPlayWhenReady()) {
            onPauseStory();
        } else {
            onPlayStory();
        }
        mainActivity.mBoundAudioPlayerService.refreshPlayIcon();
    }

    public void showRedeemStoryDialog(){
        // When the purchase succeeds, the series and home list views are refreshed and the player
        // restarts with full access. The home refresh happens only when seriesFragment exists.
        mainActivity.showRedeemStoryDialog(storyModelObj, new RedeemStoryDialog.OnPurchaseCompleteListener() {
            @Override
            public void onPurchaseComplete() {
                helpers.showToast(R.string.msg_success);
                if(mainActivity.seriesFragment != null) {
                    mainActivity.seriesFragment.refreshSeries();
                    mainActivity.homeFragment.refreshSeriesItem(storyModelObj);
                }
                reStartPlayer();
            }
        }, 4);
    }

    /**
     * Leaves trial mode and lifts the restriction before starting playback again, so the next
     * ready event goes through checkMemberShip with the new redemption state.
     */
    public void reStartPlayer(){
        mainActivity.isTrail = false;
        isAllowDownload = true;
        mainActivity.startPlaySound();
    }

    /**
     * Starts the activity's media handler before playing, so the progress updates run while audio
     * plays.
     */
    private void onPlayStory() {
        mainActivity.startRunMediaHandler();
        imgPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        mainActivity.exoPlayer.setPlayWhenReady(true);
        mainActivity.onUpdatePlayerStatus(true);
    }

    public void onPauseStory() {
        // The play history is recorded before the player is told to stop.
        mainActivity.recordPlayedStoryHistory();
        mainActivity.exoPlayer.setPlayWhenReady(false);
        imgPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        mainActivity.onUpdatePlayerStatus(false);
    }

    private void showTimerDialog() {
        // The dialog is built once and reused; its callback passes the chosen type to
        // playingTimer.
        if (timerBottomDialog == null) {
            timerBottomDialog = TimerBottomDialog.newInstance(new TimerBottomDialog.TimerBottomDialogCallBack() {
                @Override
                public void timerBottomDialogCallBack(View view, Object object, int type, int position) {
                    playingTimer(type);
                }
            });
        }
        timerBottomDialog.show(getFragmentManager(), "Show Timer");
    }

    /**
     * @param type
     * 0 keeps playing continuously
     * 1 turns continuous playing off
     * 15, 30, 45 or 60 pause the player after that many minutes
     */
    private void playingTimer(int type) {
        // A pause posted by an earlier selection is removed, so only the latest choice counts.
        // Types not listed below change nothing else.
        if (handlerTimerExoPlayer != null) handlerTimerExoPlayer.removeCallbacksAndMessages(null);
        // A Handler created without a Looper binds to the calling thread's Looper, here the UI
        // thread that handles the dialog callback, so the delayed pause runs there.
        handlerTimerExoPlayer = new Handler();
        switch (type) {
            case TimerBottomDialog.DEFAULT_PLAY:
                CurrentSession.IS_PLAYING_CONTINUE = true;
                break;

            case TimerBottomDialog.PLAY_OFF:
                CurrentSession.IS_PLAYING_CONTINUE = false;
                break;
            case TimerBottomDialog.PLAY_60_MINS:
                setExoTimer(type);
                break;

            case TimerBottomDialog.PLAY_45_MINS:
                setExoTimer(type);
                break;

            case TimerBottomDialog.PLAY_30_MINS:
                setExoTimer(type);
                break;

            case TimerBottomDialog.PLAY_15_MINS:
                setExoTimer(type);
                break;
        }

    }

    /**
     * @param type
     * Number of minutes after which playback is paused
     */
    private void setExoTimer(int type) {
        // A timed stop also turns continuous play on, so playback carries on across stories until
        // the timer fires.
        CurrentSession.IS_PLAYING_CONTINUE = true;
        handlerTimerExoPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pauses the player directly and swaps the icon, without going through
                // onPauseStory's history record or status update.
                mainActivity.exoPlayer.setPlayWhenReady(false);
                imgPlayer.setImageResource(R.drawable.ic_play);
            }
        }, delayTimer(type));
    }

    /**
     * Switching is allowed only when the playing story has audio in the other language; otherwise
     * a message dialog explains which language is missing.
     */
    private void toggleLanguage() {
        if (mainActivity.isEnglish) {
            if (mainActivity.getCurrentPlayingStory().isHasChinese()) {
                mainActivity.toggleLanguage();
            } else {
                MessageDialog.show(mainActivity, R.string.msg_no_chinese_audio);
            }
        } else {
            if (mainActivity.getCurrentPlayingStory().isHasEnglish()) {
                mainActivity.toggleLanguage();
            } else {
                MessageDialog.show(mainActivity, R.string.msg_no_english_audio);
            }
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onResponseSuccess(Response<Object> response, int code) {
        try {
            if (response.code() == 200) {

                // Add favorite reply: on success, the icon and the current list entry become
                // favorite; any other status shows the server's message.
                if (code == 12) {
                    JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        imgFavorite.setImageResource(R.drawable.ic_favorite_already);
                        mainActivity.getSoundList().get(mainActivity.currentSoundPosition).favorite = 1;
                    } else {
                        helpers.showToast(jsonObject.getString("message"));
                    }

                } else if (code == 15) {
                    // A download reply updates the icon and does not check the body; onDownload
                    // marks the story downloaded once its file is written.
                    setImageDownloaded(true);

                } else if (code == 19) {
                    // Remove favorite reply: on success, the icon and flag are cleared; a failure
                    // shows nothing.
                    JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        imgFavorite.setImageResource(R.drawable.ic_unfavorite);
                        mainActivity.getSoundList().get(mainActivity.currentSoundPosition).favorite = 0;
                    }
                }
            }

        } catch (JSONException err) {
            Log.e("JsonError", err.getMessage());
        }
    }

    public void onForwardSkip() {
        // Skipping works only while playing. The target is 15 s ahead, capped at the content
        // duration: at 50000 ms of a 60000 ms track, 65000 is capped to 60000.
        if (mainActivity.exoPlayer != null && mainActivity.exoPlayer.getPlayWhenReady()) {
            long lIncreaseDuration = mainActivity.exoPlayer.getCurrentPosition() + 15000L;
            if (lIncreaseDuration >= mainActivity.exoPlayer.getContentDuration()) {
                lIncreaseDuration = mainActivity.exoPlayer.getContentDuration();
            }
            mainActivity.exoPlayer.seekTo(lIncreaseDuration);
            // The seek bar is set by code, so the fromUser check in the seek listener keeps it
            // from seeking a second time.
            seekBar.setProgress((int) lIncreaseDuration);
        }
    }

    public void onRewindSkip() {
        if (mainActivity.exoPlayer != null && mainActivity.exoPlayer.getPlayWhenReady()) {
            // Goes back 15 s and clamps at zero: at 10000 ms the result is -5000, which becomes 0.
            int nDecreaseDuration = (int) (mainActivity.exoPlayer.getCurrentPosition() - 15000L);
            if (nDecreaseDuration < 0) {
                nDecreaseDuration = 0;
            }
            mainActivity.exoPlayer.seekTo(nDecreaseDuration);
            seekBar.setProgress(nDecreaseDuration);
        }
    }

    /**
     * Sets the mode icon from CurrentSession.playerMode, where any value other than REPEAT or
     * SHUFFLE shows as order. A toast appears only for user taps, since initial calls this with
     * false.
     */
    public void togglePlayMode(boolean userAction) {
        int playModeId;
            if (CurrentSession.playerMode == PlayMode.REPEAT) {
                imgPlayOrder.setImageResource(R.drawable.ic_play_repeat_one);
                playModeId = R.string.play_mode_repeate;
            } else if (CurrentSession.playerMode == PlayMode.SHUFFLE) {
                // Entering shuffle reorders the shared sound list in place, and only when playing
                // a series whose random stories have not been added yet. The playing story stays
                // the current entry, at its new index.
                if(!mainActivity.isAddedRandomStories && mainActivity.isPlaySeries){
                    StoryModel playing = mainActivity.getCurrentPlayingStory();
                    Collections.shuffle(mainActivity.getSoundList());
                    mainActivity.currentSoundPosition = mainActivity.getSoundList().indexOf(playing);
                    refreshBackAndForwardSkipButton();
                }
                imgPlayOrder.setImageResource(R.drawable.ic_play_shuffle);
                playModeId = R.string.play_mode_shuffle;
            } else {
                imgPlayOrder.setImageResource(R.drawable.ic_play_order);
                playModeId = R.string.play_mode_order;
            }
            if(userAction){
                Toast.makeText(mainActivity, playModeId, Toast.LENGTH_SHORT).show();
            }
        // Saves the current mode under this key through helpers on every call, including the call
        // from initial.
        helpers.actionShared("is_player_mode_repeat", CurrentSession.playerMode);
    }

    /**
     * Next is off on the last index and previous is off at index 0: with three stories and
     * position 2, next is disabled and previous is enabled.
     */
    public void refreshBackAndForwardSkipButton(){
        boolean isEnableForwardButton = mainActivity.currentSoundPosition != mainActivity.getSoundList().size()-1;
        boolean isEnableBackwardButton = mainActivity.currentSoundPosition > 0;
        setNextButtonEnable(isEnableForwardButton);
        setPreviousButtonEnable(isEnableBackwardButton);
    }

    /**
     * Both the enabled state and the greyed icon are set, so the look matches whether taps are
     * accepted.
     */
    public void setNextButtonEnable(boolean enabled){
        imgNext.setEnabled(enabled);
        imgNext.setImageResource(enabled ? R.drawable.ic_skip_forward : R.drawable.ic_skip_forward_dis);
    }

    public void setPreviousButtonEnable(boolean enabled){
        imgPrevious.setEnabled(enabled);
        imgPrevious.setImageResource(enabled ? R.drawable.ic_skip_back : R.drawable.ic_skip_back_dis);
    }

    public void hideView() {
        mainActivity.hideMediaPlayerPage();
    }

    /**
     * A downloaded story shows the disabled download icon; otherwise the grey one shows.
     */
    public void setImageDownloaded(boolean isDownloaded) {
        imgDownload.setImageResource(isDownloaded ?
                R.drawable.ic_download_dis : R.drawable.ic_download_gray);
    }

    /**
     * Registers the story through PlaylistUtils using the fragment's action; the code 15 reply
     * then marks the icon as downloaded.
     */
    public void onAddDownload(StoryModel storyModel) {
        PlaylistUtils.downloadStory(action, storyModel);

    }

    /**
     * The active language label gets the title color, and the other gets the disabled color.
     */
    public void updateToggleLanguageView(boolean isEnglishVersion) {
        if (isEnglishVersion) {
            tv_lang_cn.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorDisable));
            tv_lang_en.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorBottomDialogTitle));
        } else {
            tv_lang_en.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorDisable));
            tv_lang_cn.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorBottomDialogTitle));
        }
    }

    public void updateStoryDesc(StoryModel storyModelObj) {
        tvStoryBrief.setText(storyModelObj.description);
        tvStoryTitle.setText(storyModelObj.title);
        tv_story_description.setText(storyModelObj.fullDescription);
        tv_story_text.setText(storyModelObj.storyText);
        // When no picture path is given, the resource is cleared to 0, so a story without a
        // picture does not keep the previous story's image.
        if(!Helpers.isEmpty(storyModelObj.descriptionImage)) {
            helpers.setImageNoRound(iv_story_description_picture, storyModelObj.descriptionImage);
        } else {
            iv_story_description_picture.setImageResource(0);
        }
        if(!Helpers.isEmpty(storyModelObj.textImage)) {
            helpers.setImageNoRound(iv_story_text_picture, storyModelObj.textImage);
        } else {
            iv_story_text_picture.setImageResource(0);
        }
    }


    /**
     * Turns the timer type, which is a number of minutes, into milliseconds: 15 becomes 900000 and
     * 60 becomes 3600000.
     */
    private int delayTimer(int type) {
        return type * 60000;
    }


}
