/*
 * Steps shared by the playlist, favourite, download and history tests, which act on screens the
 * way a user would. Most steps click and then call AppTest.settle, so network answers and fragment
 * changes land before the next step reads the screen. Rows are always reached through row, which
 * forces a layout on a large fixed area so that each adapter position has a view holder. The
 * higher steps are built from the lower ones: playlistPage uses newPlaylist and addToPlaylist, and
 * these use profileMenu, homeTile and sheet. bindablePlayer swaps the service's player for one
 * whose only renderer is never ready, so playback stays buffering.
 */
package bst.bluelion.story;

import static bst.bluelion.story.AppTest.click;
import static bst.bluelion.story.AppTest.settle;
import static bst.bluelion.story.AppTest.type;
import static bst.bluelion.story.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bst.bluelion.story.service.AudioPlayerService;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.CreatePlayListActivity;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.dailogs.AddToPlayListDialog;
import bst.bluelion.story.views.fragments.PLStoryListFragment;
import bst.bluelion.story.views.models.StoryModel;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Helpers for the playlist, favourite, download and history tests: they reach pages and rows the
 * way the user does.
 */
public final class ListSteps {
    private ListSteps() {
    }

    /** Lays the list out and returns the row at pos. */
    public static View row(RecyclerView list, int pos) {
        // An exact 1080 x 8000 px area so that every row gets a holder; a row outside it, or a pos
        // past the adapter, leaves findViewHolderForAdapterPosition null and this throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The text of the view textId in every row. */
    public static List<String> texts(RecyclerView list, int textId) {
        List<String> l = new ArrayList<>();
        // A list with no adapter yet reads as empty.
        int n = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) l.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        return l;
    }

    /** The row whose textId view reads text. */
    public static View rowWith(RecyclerView list, int textId, String text) {
        // Takes the first match, so with duplicate texts the lowest position wins; the failure
        // message lists what the rows read.
        int i = texts(list, textId).indexOf(text);
        if (i < 0) throw new AssertionError(text + " not in " + texts(list, textId));
        return row(list, i);
    }

    /** The profile tab, then its menu entry: 0 my playlists, 1 my downloads, 2 play history. */
    public static void profileMenu(MainActivity main, int entry) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavLeft)).setSelectedItemId(R.id.itemProfile);
        // Selecting the tab swaps in the profile page; settle lets it and its grid load before the
        // row is looked up.
        settle();
        row(main.profileFragment.getView().findViewById(R.id.rlv_grid), entry).performClick();
        settle();
    }

    /** A story tile in the home page's recommended row, by its title. */
    public static View homeTile(MainActivity main, String title) {
        return rowWith(main.homeFragment.getView().findViewById(R.id.rc_recommend_story), R.id.tvTitle, title);
    }

    public static DialogFragment sheet(MainActivity main, String tag) {
        // Null when no fragment carries that tag, for example if the sheet never opened.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static RecyclerView sheetList(DialogFragment sheet) {
        // Reads through the dialog, so the sheet must already be showing.
        return sheet.getDialog().findViewById(R.id.list);
    }

    /**
     * Finishes the create-playlist screen that host just opened: types the title, submits, and
     * hands the screen's result back to host. Returns the screen.
     */
    public static CreatePlayListActivity createPlaylist(Activity host, String title) {
        // Takes the next activity host started for a result, so it must follow the click that
        // opened the create screen; if none was started, the null request throws.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        CreatePlayListActivity create = Robolectric.buildActivity(CreatePlayListActivity.class, request.intent).setup().get();
        type(create, R.id.et_title, title);
        click(create, R.id.btn_submit);
        // The screen finishes only after the server accepts the playlist; a refusal makes this
        // time out.
        waitFor(create::isFinishing);
        // Hands the create screen's result code back with no data, the way Android would deliver
        // it to host's onActivityResult.
        shadowOf(host).receiveResult(request.intent, shadowOf(create).getResultCode(), null);
        settle();
        return create;
    }

    /** A new empty playlist, made from my playlists' header "+"; the page is left afterwards. */
    public static void newPlaylist(MainActivity main, String title) {
        profileMenu(main, 0);
        // On my playlists the header's imgShare button is the "+" that starts the create screen
        // for a result.
        main.plListFragment.imgShare.performClick();
        createPlaylist(main, title);
        // Leaves my playlists, so later steps start from the page underneath it.
        main.onBackPressed();
        settle();
    }

    /** A home story's "+", then the playlist tapped in the sheet that opens. */
    public static AddToPlayListDialog addToPlaylist(MainActivity main, String story, String playlist) {
        homeTile(main, story).findViewById(R.id.imgAdd).performClick();
        settle();
        AddToPlayListDialog add = (AddToPlayListDialog) sheet(main, "AddToPlayListDialog");
        // Tapping the playlist's row in the sheet adds the story to it; settle lets the server's
        // answer land.
        rowWith(sheetList(add), R.id.tv_title, playlist).performClick();
        settle();
        return add;
    }

    /** The player's queue, its titles sorted. */
    public static List<String> queue(MainActivity main) {
        List<String> l = new ArrayList<>();
        for (StoryModel story : main.getSoundList()) l.add(story.title);
        // Sorted so that tests can compare queues without depending on the player's order.
        Collections.sort(l);
        return l;
    }

    /** A new playlist "Mix" holding the given home stories, opened from my playlists. */
    public static PLStoryListFragment playlistPage(MainActivity main, String... stories) {
        // Always named Mix; position 0 below opens it only when it is the first playlist listed,
        // as it is for a user who had none.
        newPlaylist(main, "Mix");
        for (String story : stories) addToPlaylist(main, story, "Mix");
        profileMenu(main, 0);
        row(main.plListFragment.getView().findViewById(R.id.rc_playlist), 0).performClick();
        settle();
        return main.plStoryListFragment;
    }

    /** True when a TextView under root reads text. */
    public static boolean shows(View root, String text) {
        // Searches the whole subtree depth-first and ignores visibility, so a hidden TextView also
        // counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    public static View playerView(MainActivity main, int id) {
        // Looks the view up inside the player fragment at sound_player_fragment; it throws if that
        // fragment or its view is not there yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.sound_player_fragment).getView().findViewById(id);
    }

    /** Plays a home story, taps the player's download and waits for the success message: the file. */
    public static File downloadFromPlayer(MainActivity main, String story) {
        homeTile(main, story).performClick();
        settle();
        playerView(main, R.id.imgDownload).performClick();
        String done = main.getString(R.string.msg_download_success);
        // Waits up to 15 s for the success text to appear anywhere in the window.
        waitFor(() -> shows(main.getWindow().getDecorView(), done));
        settle();
        // The path is worked out from the story playing now and the language flag, so it names the
        // downloaded file only while that story is still current.
        return new File(Helpers.getStoryLocalPath(main, main.getCurrentPlayingStory(), main.isEnglish));
    }

    /**
     * Binding the player service hands its binder over, as Android does. Robolectric has no audio
     * decoder: the service's player gets a renderer that never has audio ready, so a story stays
     * buffering, as on a slow network (once playing, the app's progress task posts itself without
     * end, which settle() could not get past).
     */
    public static void bindablePlayer() {
        // A real service instance; Robolectric is then told to hand its binder to any bindService
        // for this component, so the app binds to this very instance.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // The service's own player is released before the new one takes its place.
        service.exoPlayer.release();
        // The renderers factory ignores all its arguments and always returns one Buffering
        // renderer.
        service.exoPlayer = new SimpleExoPlayer.Builder(service, (h, v, a, t, m) -> new Renderer[] {new Buffering()}).build();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), service.onBind(null));
    }

    /**
     * Claims every audio format as handled but is never ready or ended and renders nothing, so the
     * player waits for it without end.
     */
    private static class Buffering extends BaseRenderer {
        Buffering() {
            super(C.TRACK_TYPE_AUDIO);
        }

        @Override public void render(long positionUs, long elapsedRealtimeUs) { }
        @Override public boolean isReady() { return false; }
        @Override public boolean isEnded() { return false; }
        @Override public String getName() { return "Buffering"; }
        @Override public int supportsFormat(Format format) { return RendererCapabilities.create(C.FORMAT_HANDLED); }
    }
}
