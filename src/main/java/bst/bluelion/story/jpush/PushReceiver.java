/*
 * Turns JPush custom-message broadcasts into local notifications: onReceive drops every other
 * action, pulls the extras JSON string, logs it and hands it to NotificationUtil.
 */
package bst.bluelion.story.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bst.bluelion.story.utils.NotificationUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * Takes the push messages JPush delivers and posts them as notifications. The message's extras
 * carry the JSON NotificationUtil reads (id, titleEn, titleZh, type, referenceId).
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the custom-message action passes; any other JPush broadcast sent to this receiver
        // ends here.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) return;
        String data = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        Logger.d(TAG, "push: " + data);
        // A message with no extras posts nothing.
        if (data != null) NotificationUtil.getInstance(context).showNotification(data);
    }
}
