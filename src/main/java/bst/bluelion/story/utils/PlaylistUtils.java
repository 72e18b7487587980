/*
 * Static helpers that turn playlist and download actions into ServiceAction requests. Adding a
 * story always goes through base, which packs a new name, a remark and a playlist id into a JSON
 * body with type 1. Each caller fills either the new-playlist fields or the playlist id and leaves
 * the others empty. Playlist requests carry request code 10 and downloads carry 15, which lets the
 * response listener tell them apart, as CreatePlayListActivity does with 10.
 */
package bst.bluelion.story.utils;

import android.util.Log;

import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.views.models.StoryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistUtils {
    private static final String TAG = "PlaylistUtils";

    public static void updatePlaylistName(ServiceAction action, int playlistId, String playlistName) {
        action.actionUpdatePlaylistName(playlistId, playlistName, 10);
    }

    public static void addToNewPlaylist(ServiceAction action, int storyId, String newPlayListName, String remark) {
        base(action, storyId, newPlayListName, remark, "");
    }

    public static void addToPlaylist(ServiceAction action, int storyId, String playListId) {
        base(action, storyId, "", "", playListId);
    }

    /**
     * Example: addToPlaylist(action, 7, "3") sends the body
     * {"type":1,"name":"","remark":"","playlist":"3"} for story 7. A JSONException is only logged,
     * so no request is sent.
     */
    public static void base(ServiceAction action, int storyId, String newPlayListName, String remark, String playListId) {
        int code = 10;
        try {
            JSONObject object = new JSONObject();
            object.put("type", 1);
            object.put("name", newPlayListName);
            object.put("remark", remark);
            object.put("playlist", playListId);
            action.actionAddStoryToPlayList(storyId, object.toString(), code);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Wraps the single story id in a one-element array so it uses the same batch call as
     * downloadStoriesById.
     */
    public static void downloadStory(ServiceAction action, StoryModel storyModel) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(storyModel.id);
        action.actionAddStoryToDownload(jsonArray, false, 15);
    }

    /**
     * The id array is passed on as given, with the same false flag and code 15 as downloadStory.
     */
    public static void downloadStoriesById(ServiceAction action, JSONArray storyIds) {
        action.actionAddStoryToDownload(storyIds, false, 15);
    }
}
