/*
 * Tests push handling and the notification page against the test server's notification list.
 * push() sends the JPush broadcast the app listens for, lets the app settle, and reads back the
 * intent saved in the posted notification's content PendingIntent. onServer() and pushAndTap()
 * build each push from the server's own entry for a type, so the tap can be checked against
 * is_read afterwards. The page tests open NotificationFragment from the profile's notification
 * icon and read rows through its RecyclerView, laying the list out first so view holders exist.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.WelcomeActivity;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Push notifications and the notification page.
 */
public class NotificationFragmentTest extends AppTest {

    /** JPush hands a message to the app as this broadcast; returns the tap's intent, if one was posted. */
    private static Intent push(String json, int id) {
        // The payload travels as the EXTRA_EXTRA string, the same shape JPush uses for a custom
        // message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, json));
        settle();
        // Returns null when nothing was posted under this id, for example a message with no id.
        // Otherwise it returns the intent stored in the notification's PendingIntent, which is
        // what a tap would launch.
        return notification(id) == null ? null : shadowOf(notification(id).contentIntent).getSavedIntent();
    }

    private static Notification notification(int id) {
        // Looks the notification up by the id it was posted with, through Robolectric's
        // NotificationManager shadow.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The user's notification of this type on the server. */
    private static JSONObject onServer(String type) throws Exception {
        // Reads the logged-in user's whole notification list from the server as a JSON array.
        JSONArray list = new JSONArray(ProfileFragmentTest.api("GET", "api/notification", null));
        // The loop has no bound. If no entry has this type, getJSONObject runs past the end and
        // throws JSONException, so the test fails rather than loops.
        for (int i = 0; ; i++) if (list.getJSONObject(i).getString("type").equals(type)) return list.getJSONObject(i);
    }

    /** It pushed as JPush would, then tapped. */
    private static Intent pushAndTap(String type) throws Exception {
        JSONObject n = onServer(type);
        // Adds the two title fields to the server entry and posts it under the entry's own id, so
        // the tap carries the server's id and referenceId.
        return push(n.put("titleEn", "t").put("titleZh", "t").toString(), n.getInt("id"));
    }

    private static Fragment top(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void pushIsPosted() throws Exception {
        // Expected here: a Story push with referenceId 9 posts under id 5 with the English title,
        // and its tap opens WelcomeActivity carrying the payload in "data".
        Intent tap = push("{\"id\":5,\"titleEn\":\"New story\",\"titleZh\":\"新故事\",\"type\":\"Story\",\"referenceId\":9}", 5);
        assertEquals("New story", shadowOf(notification(5)).getContentTitle().toString());
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_from_notification", tap.getStringExtra("from"));
        assertEquals(9, new JSONObject(tap.getStringExtra("data")).optInt("referenceId"));
        // The counter counts posted pushes: this first one makes it 1.
        assertEquals(1, SettingPreference.getInstance().getNotification());
        // a later push leaves the earlier notification's tap with its own payload
        push("{\"id\":7,\"titleEn\":\"x\",\"titleZh\":\"x\",\"referenceId\":8}", 7);
        // The earlier notification's saved intent still holds referenceId 9 after the push with 8.
        // Each post gets its own intent rather than overwriting a shared one.
        assertEquals(9, new JSONObject(shadowOf(notification(5).contentIntent).getSavedIntent().getStringExtra("data")).optInt("referenceId"));

        // while the app runs, a tap goes to the main screen; a message without an id posts nothing
        MainActivity.isAppRunning = true;
        // With isAppRunning set, the saved intent targets MainActivity instead of WelcomeActivity.
        assertEquals(MainActivity.class.getName(), push("{\"id\":6,\"titleEn\":\"x\",\"titleZh\":\"x\"}", 6).getComponent().getClassName());
        assertNull(push("{\"titleEn\":\"x\",\"titleZh\":\"x\"}", 0));
        // Counter trace: 1 after id 5, 2 after id 7, 3 after id 6. The message without an id
        // posted nothing and left it at 3.
        assertEquals(3, SettingPreference.getInstance().getNotification());
    }

    @Test
    public void openAppFromPush() throws Exception {
        login("13900000078");
        // The tapped intent is the launch intent, so the notification data reaches WelcomeActivity
        // and is passed on when skip starts MainActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, pushAndTap("Drama Event")).setup().get();
        welcome.findViewById(R.id.tv_skip).performClick();
        Intent toMain = shadowOf(welcome).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        MainActivity main = controller.get();
        settle();
        // A "Drama Event" notification opens EventDetailFragment in the main container, and the
        // server marks it read.
        assertTrue(top(main, R.id.rl_fragment_container) instanceof EventDetailFragment);
        assertTrue(onServer("Drama Event").getBoolean("is_read"));

        // the app already running: the tap arrives as a new intent
        controller.newIntent(pushAndTap("Camp Post"));
        settle();
        assertTrue(top(main, R.id.rl_fragment_container) instanceof PostDetailFragment);
        assertTrue(onServer("Camp Post").getBoolean("is_read"));
    }

    private NotificationFragment openNotifications(MainActivity main) {
        // The page is opened the way the user does it, from the notification icon on the profile
        // fragment.
        main.profileFragment.getView().findViewById(R.id.imgNotification).performClick();
        settle();
        // The page is added to searching_container, not to the main fragment container used by
        // detail screens.
        return (NotificationFragment) top(main, R.id.searching_container);
    }

    private static View row(NotificationFragment page, int i) {
        RecyclerView list = page.getView().findViewById(R.id.rc_list_notification);
        // Laid out first so that findViewHolderForAdapterPosition finds a holder for the row.
        ProfileFragmentTest.layout(list);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int rows(NotificationFragment page) {
        return ((RecyclerView) page.getView().findViewById(R.id.rc_list_notification)).getAdapter().getItemCount();
    }

    @Test
    public void viewNotifications() {
        MainActivity main = ProfileFragmentTest.openProfile("13900000079");
        SettingPreference.getInstance().addNotification(1);
        // The pending count is set to 1 and the profile refreshed before the page opens, so the
        // assertions below show that opening it clears both.
        main.profileFragment.refreshNotification();
        NotificationFragment page = openNotifications(main);
        // Opening the page resets the pending count to 0 and puts the profile icon back to the
        // plain chat drawable.
        assertEquals(0, SettingPreference.getInstance().getNotification());
        assertEquals(R.drawable.ic_button_profile_chat,
                shadowOf(((ImageView) main.profileFragment.getView().findViewById(R.id.imgNotification)).getDrawable()).getCreatedFromResId());
        // This user's server list has 4 entries; row 0 carries the camp title and row 3 the
        // welcome text.
        assertEquals(4, rows(page));
        assertEquals("Summer camp highlights", ((TextView) row(page, 0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("New stories every day. Enjoy!", ((TextView) row(page, 3).findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.viewUnread).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.llEmpty).getVisibility());

        // pull to refresh reloads the same list; on a short screen the user scrolls before it comes
        page.getView().findViewById(R.id.rc_list_notification).layout(0, 0, 1080, 100);
        page.onRefresh();
        page.getView().findViewById(R.id.rc_list_notification).scrollBy(0, 1000);
        settle();
        // After the reload lands the list still shows exactly the 4 server rows.
        assertEquals(4, rows(page));
    }

    @Test
    public void openOneNotification() throws Exception {
        MainActivity main = ProfileFragmentTest.openProfile("13900000080");
        NotificationFragment page = openNotifications(main);
        // Row 3 is the welcome notification; its detail screen shows the text as the title.
        row(page, 3).performClick();
        settle();
        Fragment detail = top(main, R.id.rl_fragment_container);
        assertTrue(detail instanceof NotificationDetailFragment);
        assertEquals("New stories every day. Enjoy!", ((TextView) detail.getView().findViewById(R.id.tv_title)).getText().toString());
        // The unread dot becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(page, 3).findViewById(R.id.viewUnread).getVisibility());
        // The server's unread count drops by one for each notification opened: 3 here, then 2
        // after row 0.
        assertEquals(3, ProfileFragmentTest.profile().getInt("unread_notifications"));

        main.onBackPressed();
        settle();
        row(page, 0).performClick();
        settle();
        // Row 0 is a post notification, so it opens PostDetailFragment instead of the generic
        // detail screen.
        assertTrue(top(main, R.id.rl_fragment_container) instanceof PostDetailFragment);
        assertEquals(2, ProfileFragmentTest.profile().getInt("unread_notifications"));
    }

    private static Dialog more(MainActivity main, NotificationFragment page) {
        // imgShare is the page's "more" button; it shows a DialogFragment found by its tag.
        page.imgShare.performClick();
        settle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("show more option in notification!")).getDialog();
    }

    @Test
    public void markAllReadThenClearAll() throws Exception {
        MainActivity main = ProfileFragmentTest.openProfile("13900000081");
        NotificationFragment page = openNotifications(main);
        more(main, page).findViewById(R.id.tvAllRead).performClick();
        settle();
        // After "all read" none of the 4 rows shows its unread dot, and the server count is 0.
        for (int i = 0; i < 4; i++) assertEquals(View.INVISIBLE, row(page, i).findViewById(R.id.viewUnread).getVisibility());
        assertEquals(0, ProfileFragmentTest.profile().getInt("unread_notifications"));
        String readToast = ShadowToast.getTextOfLatestToast();

        more(main, page).findViewById(R.id.tvCleanAll).performClick();
        settle();
        assertEquals(0, rows(page));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.llEmpty).getVisibility());
        // Clearing empties the server list too, and the page shows its empty view.
        assertEquals("[]", ProfileFragmentTest.api("GET", "api/notification", null));
        String cleanToast = ShadowToast.getTextOfLatestToast();
        // The two actions end with different toasts, so the later toast really comes from
        // clearing.
        assertTrue(!cleanToast.equals(readToast));

        // nothing left: no request
        ShadowToast.reset();
        // With the list empty, "all read" shows no toast at all; the reset above makes a null
        // toast mean none appeared.
        more(main, page).findViewById(R.id.tvAllRead).performClick();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
