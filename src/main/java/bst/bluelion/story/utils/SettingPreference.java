/*
 * A single process-wide wrapper over a private SharedPreferences file. It stores whether playback
 * and downloads may use SIM data, whether notifications were already requested, and a count of
 * unread notifications. getInstance builds the instance from MyApplication.mContext, so that
 * context must be set before the first call. Setters write with apply, which updates the in-memory
 * value at once and saves to disk in the background. Getters return false or 0 if settings is
 * null, and otherwise the stored value or the key's default.
 */
package bst.bluelion.story.utils;

import android.content.Context;
import android.content.SharedPreferences;

import bst.bluelion.story.views.global.MyApplication;

public class SettingPreference {
    public final static String packName = "bst.bluelion.story.setting";
    private static SettingPreference prefer;
    private SharedPreferences settings;
    public SettingPreference(Context context) {
        settings = context.getSharedPreferences(packName, context.MODE_PRIVATE);
    }
    public static SettingPreference getInstance() {
        if(prefer == null)
            prefer = new SettingPreference(MyApplication.mContext);
        return prefer;
    }

    public void setIsPlayOverSIM(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_play_over_sim", flag);
        editor.apply();
    }

    public boolean isPlayOverSIM() {
        // With no stored value the SIM flag defaults to true, but a null settings object yields
        // false.
        if(settings == null) return false;
        return settings.getBoolean("is_play_over_sim", true);
    }

    public void setIsAlreadyRequestNotification(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_already_request_notification", flag);
        editor.apply();
    }

    public boolean isAlreadyRequestNotification() {
        if(settings == null) return false;
        return settings.getBoolean("is_already_request_notification", false);
    }

    public void setIsDownloadOverSIM(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_download_over_sim", flag);
        editor.apply();
    }

    public boolean isDownloadOverSIM() {
        if(settings == null) return false;
        return settings.getBoolean("is_download_over_sim", true);
    }

    /**
     * Read-modify-write on one key: a stored 2 with count 1 becomes 3, and the count is added
     * exactly as given.
     */
    public void addNotification(int count) {
        SharedPreferences.Editor editor = settings.edit();
        int before = getNotification();
        editor.putInt("unread_notification", before + count);
        editor.apply();
    }

    /**
     * Resets the unread counter to 0 whatever its previous value.
     */
    public void clearNotification() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("unread_notification", 0);
        editor.apply();
    }

    public int getNotification() {
        if(settings == null) return 0;
        return settings.getInt("unread_notification", 0);
    }
}
