/*
 * Base class for tests that drive MainActivity with real playback. openPlayer must run first: it
 * sets main, creates AudioPlayerService, swaps its ExoPlayer for one whose only renderer is
 * ClockRenderer, and makes bindService return that service's binder. After that, step, pump,
 * await, playUntil and quiet move time forward: step drains a bounded share of the main looper,
 * advance moves the Robolectric clock in 10 ms slices, and the waiting helpers poll with real
 * sleeps so the player's own thread and server replies can catch up. payIn and
 * rechargeFromRedeemDialog build on these to run a purchase screen and pass its result back to
 * main.
 */
package bst.bluelion.story.views.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.service.AudioPlayerService;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.PurchasePearletActivity;
import bst.bluelion.story.wxapi.WXPayEntryActivity;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MediaClock;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.StandaloneMediaClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * MainActivity with its player. While a story plays, the app re-posts its progress runnable with no
 * delay, so the main looper is never idle: these helpers run its tasks a few at a time instead of
 * settle()/waitFor() (and never Robolectric's setup() or startCommand(), which idle it), and draw
 * the sliding panel's frames (computeScroll), which Robolectric does not.
 */
abstract class PlayerAppTest extends AppTest {
    /**
     * Set by openPlayer; step checks it for null so it can also run before any activity exists.
     */
    protected MainActivity main;
    /**
     * Kept so tests can reach the created service's lifecycle and instance.
     */
    protected ServiceController<AudioPlayerService> service;

    /**
     * Opens MainActivity (phone null: a guest). bindService hands out the binder of the real
     * AudioPlayerService. Robolectric has no audio decoder, so ExoPlayer would select no track and
     * end each story at once: the service's player gets ClockRenderer in the decoder's place.
     */
    protected MainActivity openPlayer(String phone) {
        main = openMain(phone);
        service = Robolectric.buildService(AudioPlayerService.class).create();
        AudioPlayerService s = service.get();
        // The service's own player is released before the field is replaced, so its playback
        // thread does not keep running alongside the new one.
        s.exoPlayer.release();
        // The renderers factory ignores its handler and output arguments and returns a single
        // ClockRenderer, so every track goes to it.
        s.exoPlayer = new SimpleExoPlayer.Builder(s, (h, v, a, t, m) -> new Renderer[] {new ClockRenderer()}).build();
        // Any bindService for this component name gets this instance's binder, so MainActivity
        // controls the player built above.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, AudioPlayerService.class), s.onBind(null));
        return main;
    }

    /** Takes a screen started over MainActivity up to resumed. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // Runs the same lifecycle steps as Robolectric's setup but leaves out visible(), ending at
        // postResume.
        return Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().postResume();
    }

    protected View player(int id) {
        // The player's views live in the fragment held by sound_player_fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.sound_player_fragment).getView().findViewById(id);
    }

    protected void tap(View view) {
        view.performClick();
        step();
    }

    /** Runs due main-thread tasks, a bounded number, and one frame of the sliding panel. */
    protected void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 30 tasks per call, stopping early when the queue is empty. The progress runnable
        // re-posts itself, so a loop to idle would never end.
        for (int i = 0; i < 30 && !looper.isIdle(); i++) looper.runOneTask();
        // One computeScroll call advances the sliding panel's animation by one frame.
        if (main != null) main.slidingUpPanelLayout.computeScroll();
    }

    /** Lets the clock, and with it the playing story, run ms further. */
    protected void pump(long ms) {
        advance(ms);
        // The player's own thread catches up with the clock.
        for (long last = -1, at = 0; last != at; sleep(20)) {
            last = at;
            at = main.exoPlayer == null ? 0 : main.exoPlayer.getCurrentPosition();
        }
        step();
    }

    private void advance(long ms) {
        // The clock moves in 10 ms slices, so any ms that is not a multiple of 10 rounds up:
        // advance(25) runs slices at 0, 10 and 20, which is 30 ms. The 1 ms real sleep gives the
        // player's thread time between slices.
        for (long t = 0; t < ms; t += 10) {
            step();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            sleep(1);
        }
    }

    /** Waits, with the clock standing still, for the server's answers to land. */
    protected void await(BooleanSupplier cond) {
        // A 20-second real-time deadline; the fake clock is not advanced here, so only queued work
        // and network replies can make cond true.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            step();
            sleep(10);
        }
    }

    protected void playUntil(BooleanSupplier cond) {
        // Unlike await, each round advances the fake clock by 10 ms, so the playing story moves
        // on; the 30-second limit is real time.
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out playing");
            advance(10);
        }
    }

    /** Lets answers in flight land with the clock standing still. */
    protected void quiet() {
        // About 40 rounds of step plus a 10 ms sleep, roughly 400 ms of real time, with the fake
        // clock still.
        for (int i = 0; i < 40; i++) {
            step();
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is turned into a test failure, since the helpers cannot go on without
            // their waits.
            throw new AssertionError(e);
        }
    }

    protected static View row(RecyclerView list, int position) {
        // An unspecified measure and a 5000 by 5000 layout make the list bind holders for every
        // row that fits. A row outside that area has no holder, and .itemView then throws.
        list.measure(0, 0);
        list.layout(0, 0, 5000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the story's tile in Home's recommended row. */
    protected void tapTile(String title) {
        RecyclerView tiles = main.homeFragment.getView().findViewById(R.id.rc_recommend_story);
        // Scans the recommended row in adapter order and clicks the first tile whose title
        // matches.
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = row(tiles, i);
            if (title.equals(((TextView) tile.findViewById(R.id.tvTitle)).getText().toString())) {
                tile.performClick();
                return;
            }
        }
        // Reached only when no tile's title matched.
        throw new AssertionError("no tile " + title);
    }

    /** GET on the stand-in server as the logged-in user: what it now holds. */
    protected static String serverGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Sends the same token, key and device headers the app uses, so the server answers for the
        // logged-in user.
        c.setRequestProperty("Authorization", Helpers.getUserToken());
        c.setRequestProperty("x-api-key", Helpers.encodeSecret());
        c.setRequestProperty("device-id", Helpers.getDeviceId());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    protected static List<Integer> favourites() throws Exception {
        // Reads playlist 2's first playlist and returns its story ids in the server's order.
        JSONArray details = new JSONObject(serverGet("api/playlists/2")).getJSONArray("playlists").getJSONObject(0).getJSONArray("details");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < details.length(); i++) ids.add(details.getJSONObject(i).getInt("id"));
        return ids;
    }

    /**
     * Pays in the screen the redeem dialog's button opened, as the user would (the payment
     * permissions granted), the test playing WeChat's paid answer; the result goes to MainActivity.
     */
    protected <T extends Activity> void payIn(Class<T> type, int button, Predicate<T> loaded) {
        // The redeem dialog's button started this screen for a result; its intent is reused to
        // launch the screen and later to deliver the result.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<T> controller = launch(type, opened.intent);
        T screen = controller.get();
        // loaded runs on every await round, so it may also act once the screen is ready, as
        // rechargeFromRedeemDialog does when it selects a package.
        await(() -> loaded.test(screen));
        // Permissions are granted before the pay button is tapped, so the payment path does not
        // stop at a permission request.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen.findViewById(button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnPay));
        quiet();
        // errCode is set before the screen is paused and resumed, so the value is already in place
        // when it resumes.
        WXPayEntryActivity.errCode = 0;
        controller.pause().resume();
        await(screen::isFinishing);
        // Forwards the screen's result code and data to main as the answer to the original
        // request.
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** From the redeem dialog showing "please recharge": the first pearl package. */
    protected void rechargeFromRedeemDialog() {
        tap(main.redeemStoryDialog.findViewById(R.id.btn_submit));
        // The balance before paying; the later await waits until the top-up raises it.
        int before = CurrentSession.currentUser.getTotalPearlet();
        payIn(PurchasePearletActivity.class, R.id.btnSubmit, pearls -> {
            RecyclerView packages = pearls.findViewById(R.id.rcList);
            // A null adapter means the package list has not loaded yet, so await keeps stepping;
            // once it has loaded, row 0 is selected.
            if (packages.getAdapter() == null) return false;
            row(packages, 0).performClick();
            return true;
        });
        await(() -> CurrentSession.currentUser.getTotalPearlet() > before);
        quiet();
    }

    /** Stands in for the missing audio decoder: reads the samples and keeps time by the clock. */
    static class ClockRenderer extends BaseRenderer implements MediaClock {
        /**
         * One buffer is reused for every read and cleared after each one.
         */
        private final DecoderInputBuffer buffer = new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
        /**
         * Clock.DEFAULT reads SystemClock, which under Robolectric moves only when
         * ShadowSystemClock is advanced, so playback time follows advance().
         */
        private final StandaloneMediaClock clock = new StandaloneMediaClock(Clock.DEFAULT);
        /**
         * Set when the end-of-stream buffer is read; a position reset clears it so reading starts
         * again.
         */
        private boolean inputEnded;
        /**
         * Time of the last real sample read; the story counts as ended once the clock reaches it.
         */
        private long lastSampleUs;

        ClockRenderer() {
            super(C.TRACK_TYPE_AUDIO);
        }

        @Override
        public void render(long positionUs, long elapsedRealtimeUs) {
            int result;
            // Drains every sample available on each render call and stops when the source has
            // nothing ready or the stream has ended.
            while (!inputEnded && (result = readSource(getFormatHolder(), buffer, 0)) != C.RESULT_NOTHING_READ) {
                if (result == C.RESULT_BUFFER_READ) {
                    if (buffer.isEndOfStream()) inputEnded = true;
                    else lastSampleUs = buffer.timeUs;
                }
                // Clearing lets the same buffer take the next sample.
                buffer.clear();
            }
        }

        @Override
        public boolean isEnded() {
            // Ending needs both the end of the stream and the clock: with the last sample at
            // 4,000,000 µs, isEnded turns true only once the clock reaches 4 s.
            return inputEnded && clock.getPositionUs() >= lastSampleUs;
        }

        @Override
        protected void onPositionReset(long positionUs, boolean joining) {
            // A seek moves the clock to the new position and allows reading again after an earlier
            // end.
            clock.resetPosition(positionUs);
            inputEnded = false;
        }

        @Override
        public int supportsFormat(Format format) {
            // Audio formats are accepted and everything else refused, so the track selector gives
            // this renderer only the audio track.
            return RendererCapabilities.create(MimeTypes.isAudio(format.sampleMimeType) ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_TYPE);
        }

        @Override protected void onStarted() { clock.start(); }
        @Override protected void onStopped() { clock.stop(); }
        /**
         * Always ready, so playback never waits on buffering in this renderer.
         */
        @Override public boolean isReady() { return true; }
        @Override public String getName() { return "ClockRenderer"; }
        /**
         * The renderer is its own media clock, so the player's position comes from the clock
         * above.
         */
        @Override public MediaClock getMediaClock() { return this; }
        @Override public long getPositionUs() { return clock.getPositionUs(); }
        /**
         * Speed changes are ignored; playback parameters stay at the default.
         */
        @Override public void setPlaybackParameters(PlaybackParameters parameters) { }
        @Override public PlaybackParameters getPlaybackParameters() { return PlaybackParameters.DEFAULT; }
    }
}
