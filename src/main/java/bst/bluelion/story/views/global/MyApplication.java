/*
 * Applies the saved language before anything else; at start it keeps the application context in a
 * static field, creates the notification channel and loads the saved player mode into
 * CurrentSession.
 */
package bst.bluelion.story.views.global;

import android.app.Application;
import android.content.Context;

import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.LocaleManager;
import bst.bluelion.story.utils.NotificationUtil;

public class MyApplication extends Application {

    /**
     * Read by Helpers and SettingPreference before any activity exists.
     */
    public static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        NotificationUtil.getInstance(this).createNotificationChannel();
        // Replaces the SHUFFLE default before any screen reads playerMode.
        CurrentSession.playerMode = Helpers.getPrefPlayMode(this, "is_player_mode_repeat");
    }
}
