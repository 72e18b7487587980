/*
 * Plays a queue of stories through an ExoPlayer that belongs to a bound AudioPlayerService, for
 * activities that host a sliding player panel. The openPlaySoundFragment and startPlayStoriesList
 * entry points fill soundsList and set currentSoundPosition. startPlaySound then picks a language
 * and a local or remote source, and starts or binds the service. Once the service is available,
 * onAudioPlayerReady prepares the player. playerEventListener reacts to state changes, and at the
 * end of a story it stops, wraps, advances or appends random stories, while runnableMedia keeps
 * polling progress. Subclasses supply the UI through the abstract hooks, and every method shares
 * the queue, position, language and trial fields.
 */
package bst.bluelion.story.views.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.view.View;

import bst.bluelion.story.R;
import bst.bluelion.story.service.AudioPlayerService;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.FileDownloadManager;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.PlayMode;
import bst.bluelion.story.views.fragments.SoundPlayerFragment;
import bst.bluelion.story.views.models.StoryModel;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement the abstract hooks for images, duration, progress, status, language and
 * story changes, and must set slidingUpPanelLayout and soundPlayerFragment before any playback
 * starts.
 */
public abstract class SoundPlayerActivity extends BaseActivity {
    public SlidingUpPanelLayout slidingUpPanelLayout;
    protected SoundPlayerFragment soundPlayerFragment;
    /**
     * Playback queue. currentSoundPosition indexes into it, and the methods here assume that index
     * is within range.
     */
    protected List<StoryModel> soundsList = new ArrayList<>();
    public int currentSoundPosition = 0;
    /**
     * Resume point in milliseconds. onAudioPlayerReady applies it once and then resets it to zero.
     */
    public long currentProgress = 0;
    public boolean isEnglish = false, isTrail = false, isPlaySeries = false;
    public Uri soundUri;
    public Handler mediaPlayerHandler = new Handler();
    public String soundUrl;
    public SimpleExoPlayer exoPlayer;
    public MediaSource videoSource;
    private boolean isPlayerInitialized = false;
    public boolean isPlayerRunning = false, isAddedRandomStories = false;
    public int[] playerProgressPosition = new int[2];
    /**
     * Id of the story last started. It stays -1 until then, and recordPlayedStoryHistory skips ids
     * that are not positive.
     */
    public int storyId = -1;
    Snackbar snackbar;

    /**
     * Set to true as soon as a bind is requested, before the connection arrives. This is why
     * callers also check mBoundAudioPlayerService for null.
     */
    private boolean mIsBoundAudioPlayerService;
    public AudioPlayerService mBoundAudioPlayerService;

    /**
     * When connected, takes the service's own player and registers the control callbacks, then
     * starts the current story. On disconnect only the reference is cleared, and the bound flag
     * stays set.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundAudioPlayerService = ((AudioPlayerService.LocalBinder) service).getService();
            mBoundAudioPlayerService.setAudioPlayerCallback(audioPlayerServiceCallback);
            exoPlayer = mBoundAudioPlayerService.exoPlayer;
            onAudioPlayerReady();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundAudioPlayerService = null;
        }
    };

    /**
     * Relays skip-back, play/pause and skip-forward requests from the service to the fragment, so
     * the fragment's own logic handles every control.
     */
    private AudioPlayerService.AudioPlayerCallback audioPlayerServiceCallback = new AudioPlayerService.AudioPlayerCallback() {
        @Override
        public void onSkipBack() {
            soundPlayerFragment.onRewindSkip();
        }

        @Override
        public void onTogglePlay() {
            soundPlayerFragment.togglePlay();
        }

        @Override
        public void onSkipForward() {
            soundPlayerFragment.onForwardSkip();
        }
    };

    /**
     * Records the previous story's listening time before storyId is overwritten, because
     * recordPlayedStoryHistory reads storyId and the player's current position.
     */
    public void startPlaySound() {
        initExoPlayer();

        recordPlayedStoryHistory();

        StoryModel story = soundsList.get(currentSoundPosition);

        storyId = story.id;

        // If the chosen language has no URL, isEnglish is flipped and kept. For example, with
        // isEnglish true and an empty storyAudioEn URL, the story plays in Chinese and isEnglish
        // stays false for the stories that follow.
        if (isTrail) {
            soundUrl = isEnglish ? story.trialAudioEn.sourceUrl : story.trialAudioCn.sourceUrl;
            if (Helpers.isEmpty(soundUrl)) {
                isEnglish = !isEnglish;
                soundUrl = isEnglish ? story.trialAudioEn.sourceUrl : story.trialAudioCn.sourceUrl;
            }
        } else {
            soundUrl = isEnglish ? story.storyAudioEn.sourceUrl : story.storyAudioCn.sourceUrl;
            if (Helpers.isEmpty(soundUrl)) {
                isEnglish = !isEnglish;
                soundUrl = isEnglish ? story.storyAudioEn.sourceUrl : story.storyAudioCn.sourceUrl;
            }
        }

        // With no usable URL the story is skipped. At the last position onNext does nothing, so
        // playback simply does not start.
        if (helpers.isNull(soundUrl)) {
            onNext();
            return;
        }

        File file = Helpers.getDownloadedStory(SoundPlayerActivity.this, story, isEnglish);
        // A downloaded file is used only while the current user's VIP status is valid. Otherwise
        // the story streams from the URL, even when the file is present.
        if (file.exists() && CurrentSession.currentUser.isVipValid()) {
            soundUri = Uri.fromFile(file);
        } else {
            soundUri = Uri.parse(soundUrl);
        }

        // Reuses an already connected service. Otherwise it starts the service in the foreground
        // if it is not running, then binds, and onServiceConnected continues with
        // onAudioPlayerReady.
        if (mIsBoundAudioPlayerService && mBoundAudioPlayerService != null) {
            exoPlayer = mBoundAudioPlayerService.exoPlayer;
            onAudioPlayerReady();
        } else {
            if (!isServiceRunning(AudioPlayerService.class)) {
                Util.startForegroundService(this, new Intent(this, AudioPlayerService.class));
            }

            doBindAudioPlayerService();
        }
    }

    /**
     * Requires mBoundAudioPlayerService and soundUri to be set. It builds an extractor source for
     * soundUri with a default data source and starts playback at once.
     */
    void onAudioPlayerReady() {
        StoryModel storyModel = soundsList.get(currentSoundPosition);
        mBoundAudioPlayerService.setStoryModel(storyModel);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(SoundPlayerActivity.this, Util.getUserAgent(SoundPlayerActivity.this, "BLUELION"));
        videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(soundUri);
        exoPlayer.prepare(videoSource);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(playerEventListener);

        // Seeking here applies a resume point saved when a trial ended. Clearing it afterwards
        // keeps later stories from starting at the same offset.
        if (currentProgress > 0) {
            exoPlayer.seekTo(currentProgress);
            currentProgress = 0;
        }

        onUpdateChangePlayerImage(storyModel.getImage());
        onChangeLanguage(isEnglish);
        soundPlayerFragment.setStory(storyModel);
        onPlayerChangeStory(storyModel);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The connection callback then completes setup
     * asynchronously.
     */
    void doBindAudioPlayerService() {
        bindService(new Intent(this, AudioPlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBoundAudioPlayerService = true;
    }

    void doUnbindAudioPlayerService() {
        if (mIsBoundAudioPlayerService) {
            unbindService(mConnection);
            mIsBoundAudioPlayerService = false;
        }
    }

    /**
     * Only the first call reports the player status to the subclass. Later stories do not report
     * it again.
     */
    private void initExoPlayer() {
        if (!isPlayerInitialized) {
            isPlayerInitialized = true;
            onUpdatePlayerStatus(true);
        }
    }

    /**
     * Copies the stories into the activity's own list, so later changes to the caller's list do
     * not affect the queue. Playback always starts at index 0 with the trial flag and resume point
     * cleared.
     */
    public void startPlayStoriesList(List<StoryModel> storyModels) {
        isTrail = false;
        currentProgress = 0;
        soundPlayerFragment.isAllowDownload = true;
        if (soundsList == null) {
            soundsList = new ArrayList<>();
        }
        soundsList.clear();
        soundsList.addAll(storyModels);
        currentSoundPosition = 0;
        // Shuffle mode applies only to this overload. Position 0 is then a random story.
        if (CurrentSession.playerMode == PlayMode.SHUFFLE) {
            Collections.shuffle(soundsList);
        }
        isAddedRandomStories = false;
        startPlaySound();
        action.actionGetAllStories(41);
    }

    public void startPlayStoriesList(List<StoryModel> storyModels, int currentPos) {
        // This keeps the caller's list itself, so stories appended at the end of the queue also
        // land in that list. The trial flag and resume point are cleared; shuffle is unchanged.
        isTrail = false;
        currentProgress = 0;
        this.soundsList = storyModels;
        this.currentSoundPosition = currentPos;
        isAddedRandomStories = false;
        startPlaySound();
        action.actionGetAllStories(41);
    }

    /**
     * Listener of exoPlayer
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // State changes are ignored while playWhenReady is false. After onPlayerStateEnd
            // pauses the player, the seek back to zero therefore does not trigger this code again.
            if (playWhenReady) {
                mediaPlayerHandler.post(runnableMedia);
                // isPlayerRunning is true only in STATE_READY. While buffering,
                // updatePlayerProgress reports 0.
                isPlayerRunning = playbackState == Player.STATE_READY;
                onUpdateMaxSoundDuration((int) exoPlayer.getContentDuration());
                soundPlayerFragment.updateSoundContentDetail();
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        onPlayerStateBuffering();
                        break;
                    case Player.STATE_READY:
                        onPlayerStateReady();
                        break;
                    case Player.STATE_ENDED:
                        onPlayerStateEnd();
                        break;
                }
            }
        }
    };

    /**
     * Runs when a story finishes. It records history, resets progress and seeks back to zero, then
     * decides what plays next.
     */
    private void onPlayerStateEnd() {
        isPlayerRunning = false;

        // Called before seekTo(0), so the recorded duration is the position where the story ended.
        recordPlayedStoryHistory();

        removeRunnableMedia();
        onSoundPlayerProgressUpdate(0);

        // For a trial, the end position is kept as the resume point before the seek resets the
        // player.
        if (isTrail) {
            currentProgress = exoPlayer.getCurrentPosition();
        }

        exoPlayer.seekTo(0);
        exoPlayer.setPlayWhenReady(false);

        soundPlayerFragment.onPlayerStateEnd();

        if (isTrail) {
            soundPlayerFragment.showRedeemStoryDialog();
            return;
        }

        // A false IS_PLAYING_CONTINUE suppresses auto-advance once. It is set back to true, so the
        // next story end continues normally.
        if (!CurrentSession.IS_PLAYING_CONTINUE) {
            CurrentSession.IS_PLAYING_CONTINUE = true;
            return;
        }

        // Repeat mode only wraps from the last story back to the first. At any other position it
        // stays stopped on the ended story.
        if (CurrentSession.playerMode == PlayMode.REPEAT) {
            if (currentSoundPosition == soundsList.size() - 1) {
                currentSoundPosition = 0;
                refreshPlayer();
            }
        } else {
            if (currentSoundPosition < soundsList.size() - 1) {
                currentSoundPosition++;
                refreshPlayer();
            } else {
                // At the end of the queue, outside repeat mode, stories stored as JSON in
                // CurrentSession.randomStoriesData are parsed, shuffled and appended. For example,
                // with 3 stories at position 2 and 5 random ones, the queue grows to 8 and
                // playback moves to position 3. An empty random list leaves playback stopped.
                Type type = new TypeToken<List<StoryModel>>() {
                }.getType();
                List<StoryModel> randomStoriesList = new Gson().fromJson(CurrentSession.randomStoriesData, type);
                Collections.shuffle(randomStoriesList);

                if (randomStoriesList.size() > 0) {
                    currentSoundPosition++;
                    soundsList.addAll(randomStoriesList);
                    isAddedRandomStories = true;
                    refreshPlayer();
                }
            }
        }
    }

    /**
     * Restarts playback of whatever currentSoundPosition now points to, and keeps the current
     * isTrail, isEnglish and currentProgress.
     */
    private void refreshPlayer() {
        startPlaySound();
    }

    private void onPlayerStateReady() {
        soundPlayerFragment.onPlayerStateReady();
    }

    private void onPlayerStateBuffering() {
        soundPlayerFragment.onPlayerStateBuffering();
    }

    /**
     * For update player controller
     */
    private Runnable runnableMedia = new Runnable() {
        @Override
        public void run() {
            if (exoPlayer != null) {
                updatePlayerProgress();
                soundPlayerFragment.updatePlayerProgress();
            }

            mediaPlayerHandler.postDelayed(this, 0);
        }
    };

    public void removeRunnableMedia() {
        mediaPlayerHandler.removeCallbacks(runnableMedia);
    }

    public void startRunMediaHandler() {
        mediaPlayerHandler.post(runnableMedia);
    }

    private void updatePlayerProgress() {
        // Reports 0 rather than the real position while the player is not in the ready state.
        int timeProgress = isPlayerRunning ? (int) exoPlayer.getCurrentPosition() : 0;
        onSoundPlayerProgressUpdate(timeProgress);
    }

    /**
     * Plays a single story as a one-item queue and opens the player panel only when asked.
     */
    public void openPlaySoundFragment(StoryModel storyModel, boolean isShowPlayPage) {
        isPlaySeries = false;
        if (isShowPlayPage) {
            showMediaPlayerPage();
        }
        List<StoryModel> storyModels = new ArrayList<>();
        storyModels.add(storyModel);
        startPlayStoriesList(storyModels);
    }

    /**
     * Plays from currentPos in the caller's own list, which becomes the queue.
     */
    public void openPlaySoundFragment(List<StoryModel> storyModels, int currentPos, boolean isShowPlatPage) {
        isPlaySeries = false;
        if (isShowPlatPage) {
            showMediaPlayerPage();
        }

        startPlayStoriesList(storyModels, currentPos);
    }

    public void openPlaySoundFragment(StoryModel storyModel) {
        isPlaySeries = false;
        showMediaPlayerPage();
        List<StoryModel> storyModels = new ArrayList<>();
        storyModels.add(storyModel);
        startPlayStoriesList(storyModels);
    }

    /**
     * Only opens the panel here. The story is requested once, on the first panel state change, and
     * the listener removes itself first so later panel changes do not fetch the story again.
     */
    public void openPlaySoundFragment(final int storyId) {
        isPlaySeries = false;
        showMediaPlayerPage();

        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                slidingUpPanelLayout.removePanelSlideListener(this);
                action.actionGetIndividualStory(storyId, Helpers.getLocaleForApi(), 26);
            }
        });
    }

    /**
     * The only overload that sets isPlaySeries to true. It plays the whole list from the start,
     * shuffled when shuffle mode is on.
     */
    public void openPlaySoundFragment(List<StoryModel> storyModels) {
        isPlaySeries = true;
        showMediaPlayerPage();
        startPlayStoriesList(storyModels);
    }

    public void showMediaPlayerPage() {
        // Opens the panel to ANCHORED, which isPlayerPageShowing does not count as showing.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    public void hideMediaPlayerPage() {
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public boolean isPlayerPageShowing() {
        // Only a fully EXPANDED panel counts as showing.
        return slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    /**
     * Player method
     */
    public void onNext() {
        // Does nothing at the last story. This differs from the end-of-story logic, which can
        // append random stories.
        if (currentSoundPosition < soundsList.size() - 1) {
            currentSoundPosition++;
            isTrail = false;
            currentProgress = 0;
            refreshPlayer();
        }
    }

    public void onPrevious() {
        // Does nothing at the first story, and there is no wrap-around.
        if (currentSoundPosition > 0) {
            currentSoundPosition--;
            isTrail = false;
            currentProgress = 0;
            refreshPlayer();
        }
    }

    public List<StoryModel> getSoundList() {
        return soundsList;
    }

    public StoryModel getCurrentPlayingStory() {
        // Returns null for a null or empty queue. Otherwise it assumes currentSoundPosition is
        // within range.
        if (soundsList != null && soundsList.size() > 0) {
            return soundsList.get(currentSoundPosition);
        }
        return null;
    }

    public void onDownload(StoryModel storyModel) {
        snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_downloading, Snackbar.LENGTH_LONG);
        snackbar.show();

        // The URL follows the current isEnglish, with no fallback to the other language. The
        // language is captured in the final flag so that the completion callback marks the right
        // language even if the user toggles it during the download.
        final String audioUrl = (isEnglish) ? storyModel.storyAudioEn.sourceUrl : storyModel.storyAudioCn.sourceUrl;
        final boolean english = isEnglish;
        FileDownloadManager fileDownloadManager = new FileDownloadManager();
        fileDownloadManager.setCallback(new FileDownloadManager.DownloaderCallback() {
            @Override
            public void onFinish(String filePath) {
                snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_download_success, Snackbar.LENGTH_LONG);
                snackbar.show();
                soundPlayerFragment.setImageDownloaded(true);
                // The story is marked downloaded in the language of its file, when that file was
                // written.
                if (new File(filePath).exists()) {
                    if (english) storyModel.downloadEn = 1; else storyModel.download = 1;
                }
            }

            @Override
            public void onProgress(String progress) {

            }

            @Override
            public void onError(String error) {

            }
        });
        // The file is written to the same path scheme that startPlaySound reads through
        // Helpers.getDownloadedStory.
        fileDownloadManager.start(audioUrl, Helpers.getStoryLocalPath(this, storyModel, isEnglish));
    }

    protected abstract void onUpdateChangePlayerImage(String url);

    public abstract void onUpdateMaxSoundDuration(int max);

    /**
     * @param isPlayerRunning - updated player status
     */
    public abstract void onUpdatePlayerStatus(boolean isPlayerRunning);

    public abstract void onSoundPlayerProgressUpdate(int currentPosition);

    public abstract void onChangeLanguage(boolean isEnglish);

    /**
     * Flips the language, requests the story again in the new locale and restarts the current
     * story. If the new language has no URL, startPlaySound flips it back.
     */
    public void toggleLanguage() {
        isEnglish = !isEnglish;
        String lang = (isEnglish) ? "en-US" : "zh-CN";
        action.actionGetIndividualStory(storyId, lang, 44);
        refreshPlayer();
    }

    public abstract void onPlayerChangeStory(StoryModel storyModel);

    /**
     * Sends whole seconds only. For example, 999 ms truncates to 0 and is not recorded, and
     * neither is anything while storyId is still -1.
     */
    public void recordPlayedStoryHistory() {
        if (exoPlayer == null) {
            return;
        }

        long progress = exoPlayer.getCurrentPosition();
        long progressSeconds = TimeUnit.MILLISECONDS.toSeconds(progress);

        if (progressSeconds > 0 && storyId > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("duration", progressSeconds);
                action.actionRecordPlayStoryDuration(storyId, jsonObject.toString(), 28);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Matches the running services against the class's fully qualified name and returns true on
     * the first match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
