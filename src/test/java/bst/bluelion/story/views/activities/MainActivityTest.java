/*
 * Drives MainActivity under Robolectric. Each test opens it with the AppTest helper openMain. A
 * null argument gives a guest, as the first test's login prompt shows, and a number string gives a
 * signed-in user. Tests act through views and call settle before asserting, so posted work has
 * run. The helpers read the pager page, the checked bottom-nav item and the fragment back stack,
 * so a test can tell the highlighted tab from the page actually shown. Tests change process-wide
 * state: the shadow network, a system property, CurrentSession and SettingPreference. The network
 * test therefore puts its state back in a finally block.
 */
package bst.bluelion.story.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.SettingPreference;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's tabs, Back, the no-connection view, the language switch and the
 * notification prompt.
 */
public class MainActivityTest extends AppTest {

    /**
     * Setting the selected id fires the same listener a tap would. The settle that follows makes
     * the page switch, or any activity started in response, visible to the next assertion.
     */
    private static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavLeft)).setSelectedItemId(item);
        settle();
    }

    /**
     * The tests rely on the page order home 0, dashboard 1, favourite 2 and profile 3.
     */
    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.noSwipePager)).getCurrentItem();
    }

    /**
     * This can differ from the page. When a guest taps profile and is refused, the item stays on
     * the previous tab.
     */
    private static int checked(MainActivity main) {
        return ((BottomNavigationView) main.findViewById(R.id.bottomNavLeft)).getSelectedItemId();
    }

    /**
     * Counts pages pushed over the tabs, such as the free or member section, which Back should
     * pop.
     */
    private static int backStack(MainActivity main) {
        return main.getSupportFragmentManager().getBackStackEntryCount();
    }

    /** Draws frames as the screen would, so the player panel slides to its new state. */
    private static void frames(MainActivity main) {
        // The bitmap matches the decor size so each draw has a target. Sixty steps of 16 ms
        // advance 960 ms of looper time, and drawing every step lets the panel animate to its
        // state instead of stopping part way.
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
    }

    /**
     * Only the latest dialog is checked. The result is true only if it is still showing and its
     * message equals the allow-notification string, so no dialog, a dismissed one or any other
     * dialog gives false.
     */
    private static boolean notificationPrompt(MainActivity main) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return dialog != null && dialog.isShowing() && message != null
                && message.getText().toString().equals(main.getString(R.string.allow_notification));
    }

    /**
     * A guest tapping profile is sent to login while the pager and the nav stay on favourite. When
     * login returns RESULT_OK, the profile tab opens with a balance of 0.
     */
    @Test
    public void tabsSwitchPagesAndProfileAsksGuestToLogIn() {
        MainActivity main = openMain(null);
        tab(main, R.id.itemDashboard);
        assertEquals(1, page(main));
        // The dashboard's age list holds three entries with the test data.
        assertEquals(3, ((RecyclerView) main.categoryFragment.getView().findViewById(R.id.rc_age)).getAdapter().getItemCount());
        tab(main, R.id.itemFavorite);
        assertEquals(2, page(main));

        tab(main, R.id.itemProfile);
        // getNextStartedActivity removes the intent from the queue. The same object is later
        // passed to receiveResult, so the result matches this request.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, page(main));
        assertEquals(R.id.itemFavorite, checked(main));

        // Signs in through the AppTest helper before the result arrives, so the activity sees a
        // logged-in user when it handles RESULT_OK.
        login("13800000091");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        settle();
        assertEquals(3, page(main));
        assertEquals(R.id.itemProfile, checked(main));
        assertEquals("0", ((TextView) main.profileFragment.getView().findViewById(R.id.tv_pearlet)).getText().toString());
        tab(main, R.id.itemHome);
        assertEquals(0, page(main));
    }

    /**
     * Back acts in layers. From another tab it returns home. With the player expanded it only
     * collapses the panel. Only then does it pop the pushed page, and popping the last page leaves
     * the activity running.
     */
    @Test
    public void backGoesHomeThenCollapsesThePlayerThenPopsPages() {
        MainActivity main = openMain(null);
        tab(main, R.id.itemDashboard);
        main.onBackPressed();
        assertEquals(0, page(main));
        assertEquals(R.id.itemHome, checked(main));

        // Opening the free section pushes one page onto the back stack.
        main.homeFragment.getView().findViewById(R.id.rl_free).performClick();
        settle();
        assertEquals(1, backStack(main));
        SlidingUpPanelLayout panel = main.findViewById(R.id.slidingUpPanelLayout);
        // The panel is expanded and animated first so the next Back has something to collapse. The
        // count stays at 1, which shows the panel consumed that Back.
        panel.setPanelState(PanelState.EXPANDED);
        frames(main);
        main.onBackPressed();
        frames(main);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(1, backStack(main));
        main.onBackPressed();
        settle();
        assertEquals(0, backStack(main));
        assertFalse(main.isFinishing());

        // The member page's own back arrow must pop it just as Back does.
        main.homeFragment.getView().findViewById(R.id.rl_member).performClick();
        settle();
        main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container).getView().findViewById(R.id.imgBack).performClick();
        settle();
        assertEquals(0, backStack(main));
    }

    @Test
    public void noConnectionViewRecoversByRefreshAndListsPullToRefresh() throws Exception {
        // Keeps the real network info so the recovery step and the finally block can restore it.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Port 0 makes the system pick a free port. Closing the socket at once leaves a port
        // nothing listens on, so the ping URL fails locally without depending on an outside
        // network.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // With no active network and an unreachable ping, both the event page and the free page
        // show the no-connection view and give their lists no adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        System.setProperty("story.ping.url", "http://127.0.0.1:" + closed + "/ping");
        try {
            MainActivity main = openMain(null);
            View events = main.eventFragment.getView();
            assertEquals(View.VISIBLE, events.findViewById(R.id.llNoConnection).getVisibility());
            assertNull(((ViewPager) events.findViewById(R.id.viewPager)).getAdapter());

            main.homeFragment.getView().findViewById(R.id.rl_free).performClick();
            settle();
            View free = main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container).getView();
            assertEquals(View.VISIBLE, free.findViewById(R.id.llNoConnection).getVisibility());
            assertNull(((RecyclerView) free.findViewById(R.id.rc_list_cat)).getAdapter());

            // The network comes back before refresh is tapped, so the free page reloads. The event
            // page recovers only when the connectivity broadcast is delivered.
            shadowOf(cm).setActiveNetworkInfo(online);
            System.clearProperty("story.ping.url");
            free.findViewById(R.id.btnRefresh).performClick();
            settle();
            assertEquals(View.GONE, free.findViewById(R.id.llNoConnection).getVisibility());
            assertTrue(((RecyclerView) free.findViewById(R.id.rc_list_cat)).getAdapter().getItemCount() > 0);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle();
            assertEquals(View.GONE, events.findViewById(R.id.llNoConnection).getVisibility());
            assertNotNull(((ViewPager) events.findViewById(R.id.viewPager)).getAdapter());

            // The swipe listener is a private field, so reflection reads it to trigger a refresh
            // as a pull would. A different adapter instance afterwards shows the list was rebuilt.
            RecyclerView newest = main.homeFragment.getView().findViewById(R.id.rc_newest_story);
            RecyclerView.Adapter before = newest.getAdapter();
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.homeFragment.getView().findViewById(R.id.swipe_refresh))).onRefresh();
            settle();
            assertNotSame(before, newest.getAdapter());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
            System.clearProperty("story.ping.url");
        }
    }

    /**
     * Tapping CN does several things. It stores locale zh, switches the API locale to zh-CN and
     * empties the cached homepage and category data. It then restarts MainActivity in a new,
     * cleared task while the old instance finishes.
     */
    @Test
    public void languageSwitchRestartsMainInChinese() {
        MainActivity main = openMain(null);
        View header = main.homeFragment.getView();
        // The button for the current language is disabled, and English is current at the start.
        assertFalse(header.findViewById(R.id.tvEN).isEnabled());
        header.findViewById(R.id.tvCN).performClick();
        assertEquals("zh", Helpers.getSharedString(main, "locale"));
        assertEquals("zh-CN", Helpers.getLocaleForApi());
        assertEquals("", CurrentSession.homepageData);
        assertEquals("", CurrentSession.categoryData);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with both flags checks that each one is set, whatever other flags the intent
        // carries.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(main.isFinishing());

        // The new instance is built from the restart intent, just as the system would start it.
        MainActivity zh = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        settle();
        // The menu title, the category title and the first newest story are compared with the
        // texts expected under the Chinese locale.
        assertEquals("首页", ((BottomNavigationView) zh.findViewById(R.id.bottomNavLeft)).getMenu().findItem(R.id.itemHome).getTitle().toString());
        assertEquals("故事分类", ((TextView) zh.categoryFragment.getView().findViewById(R.id.title)).getText().toString());
        assertFalse(zh.homeFragment.getView().findViewById(R.id.tvCN).isEnabled());
        RecyclerView newest = zh.homeFragment.getView().findViewById(R.id.rc_newest_story);
        assertEquals("小红帽", ((TextView) newest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString());

        zh.homeFragment.getView().findViewById(R.id.tvEN).performClick();
        assertEquals("en-US", Helpers.getLocaleForApi());
    }

    /**
     * The prompt needs notifications to be disabled and the one-shot flag in SettingPreference to
     * be unset. It appears after a delay covered by one second of looper time, and it never
     * appears again once the flag is set.
     */
    @Test
    public void notificationPromptOnlyWhenDisabledAndOnlyOnce() {
        MainActivity main = openMain("13800000131");
        tab(main, R.id.itemProfile);
        // One second covers the prompt's delay, so the missing dialog here is due to notifications
        // being enabled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, page(main));
        assertFalse(notificationPrompt(main));
        assertFalse(SettingPreference.getInstance().isAlreadyRequestNotification());

        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        tab(main, R.id.itemHome);
        tab(main, R.id.itemProfile);
        // Straight after the tab switch the prompt has not appeared yet. It shows only after the
        // looper runs one more second.
        assertFalse(notificationPrompt(main));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(notificationPrompt(main));
        assertTrue(SettingPreference.getInstance().isAlreadyRequestNotification());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button opens the system's notification settings for this app, which it
        // names by the package extra.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Profile is visited again with notifications still disabled, and the flag set earlier
        // keeps the prompt away.
        tab(main, R.id.itemHome);
        tab(main, R.id.itemProfile);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(notificationPrompt(main));
    }
}
