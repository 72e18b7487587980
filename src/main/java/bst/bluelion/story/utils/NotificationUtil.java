/*
 * Posts a system notification built from a JSON payload, and creates the notification channel that
 * it posts to. showNotification reads an int "id" and a title picked by locale. It builds an
 * intent that carries the raw payload to WelcomeActivity or MainActivity, wraps it in a
 * PendingIntent keyed by that id, and posts the notification under the same id. It then raises the
 * unread counter kept by SettingPreference. On Android 8.0 and later, notifications on a channel
 * that does not exist are not shown, so createNotificationChannel must run before
 * showNotification. getInstance keeps the first instance, and the context it was built with, for
 * the whole process.
 */
package bst.bluelion.story.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
    /**
     * The builder in showNotification and the channel in createNotificationChannel both use this
     * id, so the two stay linked only while they share this value.
     */
    private String CHANNEL_ID = "REQUESTING_DRIVER_NOTIFICATION";
    private Context mContext;
    private static NotificationUtil prefer;
    public static final String RECHARGE_PEARLED = "Recharge Pearled";
    public static final String TYPE_VIP_MEMBER = "Vip Member";
    public static final String TYPE_STORY = "Story";
    public static final String TYPE_REDEEM_STORY = "Redeem Story";
    public static final String TYPE_CONTENT_NOTIFICATE = "Content Notificate";
    public static final String TYPE_DRAMA_POST = "Drama Post";
    public static final String TYPE_DRAMA_EVENT = "Drama Event";
    public static final String TYPE_CAMP_POST = "Camp Post";
    public static final String TYPE_CAMP_EVENT = "Camp Event";
    /**
     * Created lazily on the first call; the context passed later is ignored once an instance
     * exists.
     */
    public static NotificationUtil getInstance(Context context) {
        if(prefer == null) prefer = new NotificationUtil(context);
        return prefer;
    }

    public NotificationUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Any locale value other than "en" makes showNotification read the "titleZh" key.
     */
    private boolean isEnglish() {
        return Helpers.getLocale(mContext).equals("en");
    }

    /**
     * The payload must be a JSON object with an int "id" and the locale's title key; malformed
     * JSON or a missing key throws JSONException, so nothing is posted and the unread count is
     * left unchanged.
     */
    public void showNotification(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int id = jsonObject.getInt("id");
            String title = jsonObject.getString(isEnglish() ? "titleEn" : "titleZh");

            Intent intent;
            // A tap opens WelcomeActivity when MainActivity reports the app is not running, and
            // goes straight to MainActivity otherwise.
            if(!MainActivity.isAppRunning) intent = new Intent(mContext, WelcomeActivity.class);
            else intent = new Intent(mContext, MainActivity.class);

            // The origin marker and the untouched payload let the receiving activity tell a
            // notification tap apart and parse the payload again.
            intent.putExtra("from", "action_from_notification");
            intent.putExtra("data", data);
            // With SINGLE_TOP, a target activity already on top receives this intent in place of a
            // new instance being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and a tap delivers that notification's payload.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle(title)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
            // Posting a payload with an id already shown replaces that notification, while
            // FLAG_UPDATE_CURRENT refreshes the payload of its PendingIntent.
            notificationManager.notify(id, mBuilder.build());

            // add unread notification
            SettingPreference.getInstance().addNotification(1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Bluelion Notification", importance);
            channel.setDescription("Bluelion Notifcation");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
