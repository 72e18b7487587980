/*
 * Builds favorite requests for a story and passes them to the ServiceAction given at construction.
 * Adding sends a JSON body with type 2 and the story title as both name and remark. Removing sends
 * only the story id.
 */
package bst.bluelion.story.utils;

import android.util.Log;

import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.views.models.StoryModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteUtils {

    private ServiceAction action;

    public FavoriteUtils(ServiceAction action) {
        this.action = action;
    }

    /*add favorite*/
    public void onAddFavorite(StoryModel story) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", 2);
            json.put("name", story.title);
            json.put("remark", story.title);
            json.put("playlist", "");
            // The action receives the JSON as text. If a put fails, the error is only logged and
            // no request is made.
            action.actionAddStoryToPlayList(story.id, json.toString(), 12);
        } catch (JSONException e) {
            Log.e("JonsError", e.getMessage());
        }
    }

    public void onUpFavorite(int storyId) {
        action.actionRemoveFavorite(storyId, 19);
    }
}
