/*
 * Names a playlist and carries its stories, which Gson reads from the "details" key into
 * listStory; type is a bare int with no meaning defined here.
 */
package bst.bluelion.story.views.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlaylistModel implements Serializable {
    public int id;
    public String name;
    public String remark;
    public int type;
    @SerializedName("details")
    public List<StoryModel> listStory;
}
