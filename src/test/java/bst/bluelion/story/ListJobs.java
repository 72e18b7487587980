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
import android.widget.TextView;

import bst.bluelion.story.service.AudioPlayerService;
import bst.bluelion.story.views.activities.CreatePlayListActivity;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.dailogs.AddToPlayListDialog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Helpers for the playlist, favourite, download and history tests: they reach pages and rows the
 * way the user does.
 */
public final class ListJobs {
    private ListJobs() {
    }

    /** Lays the list out and returns the row at pos. */
    public static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The text of the view textId in every row. */
    public static List<String> texts(RecyclerView list, int textId) {
        List<String> l = new ArrayList<>();
        int n = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) l.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        return l;
    }

    /** The row whose textId view reads text. */
    public static View rowWith(RecyclerView list, int textId, String text) {
        int i = texts(list, textId).indexOf(text);
        if (i < 0) throw new AssertionError(text + " not in " + texts(list, textId));
        return row(list, i);
    }

    /** The profile tab, then its menu entry: 0 my playlists, 1 my downloads, 2 play history. */
    public static void profileMenu(MainActivity main, int entry) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavLeft)).setSelectedItemId(R.id.itemProfile);
        settle();
        row(main.profileFragment.getView().findViewById(R.id.rlv_grid), entry).performClick();
        settle();
    }

    /** A story tile in the home page's recommended row, by its title. */
    public static View homeTile(MainActivity main, String title) {
        return rowWith(main.homeFragment.getView().findViewById(R.id.rc_recommend_story), R.id.tvTitle, title);
    }

    public static DialogFragment sheet(MainActivity main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static RecyclerView sheetList(DialogFragment sheet) {
        return sheet.getDialog().findViewById(R.id.list);
    }

    /**
     * Finishes the create-playlist screen that host just opened: types the title, submits, and
     * hands the screen's result back to host. Returns the screen.
     */
    public static CreatePlayListActivity createPlaylist(Activity host, String title) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        CreatePlayListActivity create = Robolectric.buildActivity(CreatePlayListActivity.class, request.intent).setup().get();
        type(create, R.id.et_title, title);
        click(create, R.id.btn_submit);
        waitFor(create::isFinishing);
        shadowOf(host).receiveResult(request.intent, shadowOf(create).getResultCode(), null);
        settle();
        return create;
    }

    /** A new empty playlist, made from my playlists' header "+"; the page is left afterwards. */
    public static void newPlaylist(MainActivity main, String title) {
        profileMenu(main, 0);
        main.plListFragment.imgShare.performClick();
        createPlaylist(main, title);
        main.onBackPressed();
        settle();
    }

    /** A home story's "+", then the playlist tapped in the sheet that opens. */
    public static AddToPlayListDialog addToPlaylist(MainActivity main, String story, String playlist) {
        homeTile(main, story).findViewById(R.id.imgAdd).performClick();
        settle();
        AddToPlayListDialog add = (AddToPlayListDialog) sheet(main, "AddToPlayListDialog");
        rowWith(sheetList(add), R.id.tv_title, playlist).performClick();
        settle();
        return add;
    }

    /** Binding the player service hands its binder over, as Android does. */
    public static void bindablePlayer() {
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), service.onBind(null));
    }
}
