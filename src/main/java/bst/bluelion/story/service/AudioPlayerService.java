/*
 * Keeps one ExoPlayer alive in a foreground service and mirrors its state in a media notification.
 * onCreate builds the player, creates the channel on Android O and later, and starts in the
 * foreground; every play-state change or new story rebuilds the notification. The notification's
 * three buttons start this service again with an action, and onStartCommand forwards that action
 * to whatever AudioPlayerCallback the bound screen registered through LocalBinder.
 */
package bst.bluelion.story.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.models.StoryModel;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Foreground service that owns the player, so playback goes on behind other apps. Its media
 * notification's buttons are handed to the bound screen through AudioPlayerCallback.
 */
public class AudioPlayerService extends Service {
    private static final String CHANNEL_ID = "audio_player";
    /**
     * startForeground and every refresh use the same id, so each rebuild replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * These action strings are the only commands onStartCommand acts on.
     */
    public static final String ACTION_SKIP_BACK = "bst.bluelion.story.action.SKIP_BACK";
    public static final String ACTION_TOGGLE_PLAY = "bst.bluelion.story.action.TOGGLE_PLAY";
    public static final String ACTION_SKIP_FORWARD = "bst.bluelion.story.action.SKIP_FORWARD";

    /**
     * Public so a bound screen drives playback directly; it is released in onDestroy.
     */
    public SimpleExoPlayer exoPlayer;
    private final IBinder binder = new LocalBinder();
    /**
     * Null until a screen registers one; button presses are dropped while it is null.
     */
    private AudioPlayerCallback callback;
    private StoryModel storyModel;

    /**
     * Returned from onBind so an in-process client reaches this instance through getService.
     */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        // Play and pause from any source, screen or notification, flip the notification's middle
        // button.
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                refreshPlayIcon();
            }
        });
        // Channels exist only from Android O, and the channel must exist before the first
        // notification is posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.audio_player_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Called from onCreate so the service is in the foreground as soon as it is created.
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system may deliver a null intent, hence the guard.
        String action = intent == null ? null : intent.getAction();
        if (callback != null && action != null) {
            switch (action) {
                case ACTION_SKIP_BACK:
                    callback.onSkipBack();
                    break;
                case ACTION_TOGGLE_PLAY:
                    callback.onTogglePlay();
                    break;
                case ACTION_SKIP_FORWARD:
                    callback.onSkipForward();
                    break;
            }
        }
        // The service is not recreated after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setAudioPlayerCallback(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Retitles the notification at once.
     */
    public void setStoryModel(StoryModel storyModel) {
        this.storyModel = storyModel;
        refreshPlayIcon();
    }

    /**
     * Shows play or pause on the notification, whichever the player would do next.
     */
    public void refreshPlayIcon() {
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        // True when the player will play once ready, so the middle button offers pause; false, or
        // no player yet, offers play.
        boolean playing = exoPlayer != null && exoPlayer.getPlayWhenReady();
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a copy.
        Intent open = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The compact view shows all three actions (indexes 0, 1, 2); setOnlyAlertOnce keeps the
        // frequent rebuilds silent.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(storyModel == null ? getString(R.string.app_name) : storyModel.title)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_skip_back, getString(R.string.notification_skip_back), actionIntent(ACTION_SKIP_BACK))
                .addAction(playing ? R.drawable.ic_pause : R.drawable.ic_play,
                        getString(playing ? R.string.notification_pause : R.string.notification_play), actionIntent(ACTION_TOGGLE_PLAY))
                .addAction(R.drawable.ic_skip_forward, getString(R.string.notification_skip_forward), actionIntent(ACTION_SKIP_FORWARD))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .setOnlyAlertOnce(true)
                .build();
    }

    private PendingIntent actionIntent(String action) {
        // All three share request code 0 yet stay distinct PendingIntents because their actions
        // differ; FLAG_UPDATE_CURRENT refreshes an existing one.
        return PendingIntent.getService(this, 0, new Intent(this, AudioPlayerService.class).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification when leaving the foreground.
        stopForeground(true);
        exoPlayer.release();
        super.onDestroy();
    }

    /**
     * Implemented by the bound screen; each method matches one notification button.
     */
    public interface AudioPlayerCallback {
        void onSkipBack();

        void onTogglePlay();

        void onSkipForward();
    }
}
