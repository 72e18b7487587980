/*
 * Static holder of the logged-in user, playback preferences and cached page JSON, read and written
 * directly by screens; clearCurrentSession resets the user-bound parts.
 */
package bst.bluelion.story.utils;

import bst.bluelion.story.views.models.UserModel;

import org.json.JSONArray;

/**
 * In-memory session and page caches, shared by every screen.
 */
public class CurrentSession {

    public static UserModel currentUser;
    public static boolean isLoggedIn = false;
    /**
     * 1 order, 2 shuffle, 3 repeat one (see PlayMode). MyApplication loads the saved value.
     */
    public static int playerMode = PlayMode.SHUFFLE;
    public static boolean IS_PLAYING_CONTINUE = true;

    // Cached JSON texts. Empty, never null, since readers build JSONObjects from them.
    public static String categoryData = "";
    public static String homepageData = "";
    public static String eventDramaPageData = "";
    public static String eventCampPageData = "";
    /**
     * Held as the text of an empty JSON array, so parsing it gives an array with no items.
     */
    public static String randomStoriesData = "[]";
    public static JSONArray bgAtSeriesJson;
    public static JSONArray searchingJson;
    /**
     * "phone", "wx" or "qq".
     */
    public static String LOGIN_TYPE = "";

    /**
     * Only static members; no instance is ever made.
     */
    private CurrentSession() {
    }

    /**
     * Runs at logout: forgets the user and every cache that holds the user's data.
     */
    public static void clearCurrentSession() {
        // playerMode, IS_PLAYING_CONTINUE and bgAtSeriesJson are left as they are and survive
        // logout.
        currentUser = null;
        isLoggedIn = false;
        LOGIN_TYPE = "";
        categoryData = "";
        homepageData = "";
        eventDramaPageData = "";
        eventCampPageData = "";
        randomStoriesData = "[]";
        searchingJson = null;
    }
}
