package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.WelcomeActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 77-81: push notifications and the notification page.
 */
public class NotificationFragmentTest extends AppTest {

    @Test
    public void pushIsPosted() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":5,\"titleEn\":\"Hi\",\"titleZh\":\"你好\",\"type\":\"Story\",\"referenceId\":9}"));
        settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("NOTES " + shadowOf(nm).getAllNotifications().size() + " unread " + SettingPreference.getInstance().getNotification());
        Notification n = shadowOf(nm).getNotification(5);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("TAP " + tap + " " + tap.getExtras());
    }

    @Test
    public void listAndOpen() {
        MainActivity main = ProfileFragmentTest.openProfile("13900000079");
        main.profileFragment.getView().findViewById(R.id.imgNotification).performClick();
        settle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.searching_container);
        RecyclerView rc = f.getView().findViewById(R.id.rc_list_notification);
        rc.measure(0, 0);
        rc.layout(0, 0, 1000, 2000);
        System.out.println("ROWS " + rc.getAdapter().getItemCount());
        for (int i = 0; i < rc.getAdapter().getItemCount(); i++) {
            View row = rc.findViewHolderForAdapterPosition(i).itemView;
            System.out.println(((TextView) row.findViewById(R.id.tvTitle)).getText() + " | " + ((TextView) row.findViewById(R.id.tvDate)).getText() + " | " + row.findViewById(R.id.viewUnread).getVisibility());
        }
        rc.findViewHolderForAdapterPosition(3).itemView.performClick();
        settle();
        System.out.println("TOP " + main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container));
        main.onBackPressed();
        settle();
        rc.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        System.out.println("TOP " + main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container));
    }
}
