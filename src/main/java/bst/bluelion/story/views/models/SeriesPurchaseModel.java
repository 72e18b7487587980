/*
 * Groups the stories of one series with the parent title that Gson reads from "parent_title".
 */
package bst.bluelion.story.views.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SeriesPurchaseModel implements Serializable {
    public List<StoryModel> stories;
    @SerializedName("parent_title")
    public String parentTitle;
}
