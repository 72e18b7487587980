/*
 * Tests the home screen of MainActivity: the banner pager, the newest and popular sections, the
 * train button that cycles the newest stories, the member and free pages, press feedback, and the
 * gift dialog after a first login. Small helpers read the fragment in a given container, a bound
 * row of a list with its tvTitle, and the rc_list_cat list of the top page. stepUntil runs the
 * main looper one task at a time, with a 15 second limit. firstLogin goes through LoginActivity
 * with an SMS code and builds the MainActivity that login starts, and giftDialog returns a shown
 * GiftDialog or null.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.LoginActivity;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.dailogs.GiftDialog;
import bst.bluelion.story.views.viewpager.AdapterBanner;

import com.jude.rollviewpager.RollPagerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Home, its banners, sections, train, member/free pages and the gift dialog.
 */
public class HomeFragmentTest extends AppTest {

    private static Fragment top(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    private static View row(RecyclerView list, int position) {
        // Settles before the lookup, because the position must be bound; for an unbound position
        // findViewHolderForAdapterPosition returns null and itemView throws.
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    private static RecyclerView list(MainActivity main) {
        return top(main, R.id.rl_fragment_container).getView().findViewById(R.id.rc_list_cat);
    }

    /** Runs the main looper one task at a time until cond holds, so a player started on the way doesn't run on. */
    private static void stepUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // The deadline is wall-clock time: 15000 ms after the first check, the loop fails with
        // timed out.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs only one queued task per turn and sleeps 10 ms while the looper is idle, so
            // cond is checked between tasks instead of after the whole queue has drained.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else Thread.sleep(10);
        }
    }

    @Test
    public void homeShowsTheServersBannersAndSections() {
        MainActivity main = openMain(null);
        View home = main.homeFragment.getView();
        // A plain start shows three banners, six stories in each section and the recommend block,
        // with no dialog showing; CurrentSession.homepageData must contain a banner key.
        assertEquals(3, ((RollPagerView) home.findViewById(R.id.viewPager)).getViewPager().getAdapter().getCount());
        RecyclerView newest = home.findViewById(R.id.rc_newest_story);
        assertEquals("Little Red Riding Hood", title(newest, 0));
        assertEquals(6, newest.getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) home.findViewById(R.id.rc_popular_story)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRecommendStory).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(CurrentSession.homepageData.contains("\"banner\""));
    }

    @Test
    public void bannersPlayAStoryOpenAnEventOrALink() throws Exception {
        MainActivity main = openMain(null);
        AdapterBanner banners = (AdapterBanner) ((RollPagerView) main.homeFragment.getView().findViewById(R.id.viewPager)).getViewPager().getAdapter();
        // Banner 1 opens an event page in rl_fragment_container, banner 2 starts an ACTION_VIEW
        // intent for a web link, and banner 0 plays story 9.
        banners.getCardViewAt(1).performClick();
        settle();
        View event = top(main, R.id.rl_fragment_container).getView();
        assertEquals("The Three Little Pigs – a children's play", ((TextView) event.findViewById(R.id.tv_name)).getText().toString());
        main.onBackPressed();
        settle();

        banners.getCardViewAt(2).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/story-club", browser.getDataString());

        SlidingUpPanelLayout panel = main.findViewById(R.id.slidingUpPanelLayout);
        banners.getCardViewAt(0).performClick();
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Each step idles the main looper for 16 ms and draws the whole decor view into a bitmap,
        // for at most 60 steps or until the panel leaves COLLAPSED.
        for (int i = 0; i < 60 && panel.getPanelState() == PanelState.COLLAPSED; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
        // stepUntil then waits, one task at a time, for main.storyId to become 9, and the first
        // sound in the list must be story 9.
        stepUntil(() -> main.storyId == 9);
        assertEquals(9, main.getSoundList().get(0).id);
    }

    @Test
    public void sectionMoreListsAllItsStories() {
        MainActivity main = openMain(null);
        // The tv_more inside llNewestStory opens a page titled str_newest_story that lists 8
        // stories, more than the 6 shown on home.
        main.homeFragment.getView().findViewById(R.id.llNewestStory).findViewById(R.id.tv_more).performClick();
        settle();
        Fragment page = top(main, R.id.rl_fragment_container);
        assertEquals(main.getString(R.string.str_newest_story), ((TextView) page.getView().findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView stories = list(main);
        assertEquals(8, stories.getAdapter().getItemCount());
        // Row 1 opens a SeriesFragment, while row 0, tapped after going back, plays story 9 at
        // once.
        row(stories, 1).performClick();
        settle();
        assertTrue(top(main, R.id.rl_fragment_container) instanceof SeriesFragment);
        main.onBackPressed();
        settle();
        stories.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(9, main.getSoundList().get(0).id);
    }

    @Test
    public void trainShowsTheNextSixNewestThenShuffles() {
        MainActivity main = openMain(null);
        View home = main.homeFragment.getView();
        RecyclerView newest = home.findViewById(R.id.rc_newest_story);
        // The first train tap puts the next newest stories in front, starting with The Little
        // Rabbit. After the second tap, listStoryNew still holds 8 stories while the section shows
        // 6.
        home.findViewById(R.id.imgTrain).performClick();
        assertEquals("The Little Rabbit", title(newest, 0));
        assertEquals("The Ugly Duckling", title(newest, 1));
        assertEquals("Little Red Riding Hood", title(newest, 2));
        home.findViewById(R.id.imgTrain).performClick();
        settle();
        assertEquals(8, main.homeFragment.listStoryNew.size());
        assertEquals(6, newest.getAdapter().getItemCount());
    }

    @Test
    public void memberAndFreeListStoriesBySaleKind() {
        MainActivity main = openMain(null);
        // rl_member opens a str_member_group page whose first row shows the member watermark.
        main.homeFragment.getView().findViewById(R.id.rl_member).performClick();
        settle();
        assertEquals(main.getString(R.string.str_member_group), ((TextView) top(main, R.id.rl_fragment_container).getView().findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView member = list(main);
        assertTrue(member.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, row(member, 0).findViewById(R.id.iv_warter_mark_member).getVisibility());
        main.onBackPressed();
        settle();

        // rl_free opens a str_free page whose first row hides the watermark and whose tvNoData is
        // gone.
        main.homeFragment.getView().findViewById(R.id.rl_free).performClick();
        settle();
        assertEquals(main.getString(R.string.str_free), ((TextView) top(main, R.id.rl_fragment_container).getView().findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView free = list(main);
        assertEquals(View.GONE, row(free, 0).findViewById(R.id.iv_warter_mark_member).getVisibility());
        assertEquals(View.GONE, top(main, R.id.rl_fragment_container).getView().findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void aPressTheScrollingPageTakesOverLeavesNoDimming() {
        MainActivity main = openMain(null);
        View member = main.homeFragment.getView().findViewById(R.id.rl_member);
        // The press check runs first on the home member block, then on the tvAddPlayList button of
        // the member page's first row.
        pressThenScroll(member);
        member.performClick();
        settle();
        pressThenScroll(row(list(main), 0).findViewById(R.id.tvAddPlayList));
    }

    /** A press that a scrolling parent takes over: the parent sends the view a cancel. */
    private static void pressThenScroll(View view) {
        long t = SystemClock.uptimeMillis();
        // Both events are at local coordinates (1, 1) with meta state 0, and the cancel is timed
        // 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Alpha must be exactly 1 after the cancel; the delta is 0.
        assertEquals(1f, view.getAlpha(), 0);
    }

    @Test
    public void giftFlagWithNoGiftsAndAnEarlyTrainTapLeaveHomeWorking() {
        // The GIFT flag is set and MainActivity is built with Robolectric.buildActivity instead of
        // openMain, then the train is tapped at once. The section must still show six stories, and
        // the flag must be cleared.
        new Helpers(RuntimeEnvironment.getApplication()).actionShared("GIFT", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.homeFragment.getView().findViewById(R.id.imgTrain).performClick();
        settle();
        assertEquals(6, ((RecyclerView) main.homeFragment.getView().findViewById(R.id.rc_newest_story)).getAdapter().getItemCount());
        assertFalse(Helpers.getSharedBoolean(main, "GIFT"));
    }

    private MainActivity firstLogin(String phone) {
        // The intent marks the login as coming from the welcome page through
        // LoginActivity.CON_FROM.
        Intent intent = new Intent().putExtra(LoginActivity.CON_FROM, LoginActivity.FROM_WELCOME_PAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        settle();
        type(login, R.id.et_phone_number, phone);
        clickForToast(login.findViewById(R.id.btnGetCode));
        // The SMS code is read back from the test server for this phone after btnGetCode has asked
        // for one.
        type(login, R.id.et_sms_code, server.lastSmsCode(phone));
        click(login, R.id.btn_submit);
        waitFor(login::isFinishing);
        // MainActivity is built from the intent that LoginActivity started before finishing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        settle();
        return main;
    }

    private static GiftDialog giftDialog() {
        // Scans every shown dialog, so null means no GiftDialog has been shown since the last
        // ShadowDialog.reset().
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof GiftDialog) return (GiftDialog) dialog;
        return null;
    }

    @Test
    public void firstLoginGiftsShowOnceAndPlayOrOpenTheHistory() {
        MainActivity main = firstLogin("13800000221");
        GiftDialog gifts = giftDialog();
        // After the first login the dialog shows a body for 2 gifts with the GIFT flag already
        // cleared. btnDetail closes it and opens a history page in searching_container with 2 rows
        // and pull-to-refresh off.
        assertTrue(gifts.isShowing());
        assertFalse(Helpers.getSharedBoolean(main, "GIFT"));
        assertEquals(main.getString(R.string.str_body_dialog_gift, "2"), ((TextView) gifts.findViewById(R.id.tvBody)).getText().toString());
        gifts.findViewById(R.id.btnDetail).performClick();
        settle();
        assertFalse(gifts.isShowing());
        View history = top(main, R.id.searching_container).getView();
        assertFalse(((SwipeRefreshLayout) history.findViewById(R.id.refresh)).isEnabled());
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.rc_list)).getAdapter().getItemCount());

        // Clearing the shown dialogs and building a fresh MainActivity checks that the gifts are
        // shown only once.
        ShadowDialog.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertNull(giftDialog());

        // A second new phone gets gifts again. The list is measured unspecified and laid out 1000
        // by 400 so that row 0 has a holder; tapping it closes the dialog and plays story 8 or 10.
        main = firstLogin("13800000222");
        gifts = giftDialog();
        RecyclerView list = gifts.findViewById(R.id.rc_gift);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(gifts.isShowing());
        assertTrue(main.getSoundList().get(0).id == 8 || main.getSoundList().get(0).id == 10);
    }
}
