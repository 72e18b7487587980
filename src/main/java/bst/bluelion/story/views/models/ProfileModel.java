/*
 * Maps the profile response: the children list, VIP status, listening totals from "play_histories"
 * and the "total_pearled" count. Each value is bound by its @SerializedName key.
 */
package bst.bluelion.story.views.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProfileModel implements Serializable {
    /**
     * vipType is a String here, while UserModel.Vip reads the same "vip_type" key as an int, so
     * the two classes parse it independently.
     */
    public class VIP implements Serializable {
        @SerializedName("is_vip_member")
        public boolean isVIPMember = false;
        @SerializedName("vip_type")
        public String vipType;
        @SerializedName("invalid_time")
        public String invalidTime;
    }

    /**
     * UserModel reuses this class for its own "play_histories" key. totalTimeListens is a double,
     * so fractional totals survive parsing.
     */
    public class TopProfile implements Serializable {
        @SerializedName("total_favorite")
        public int totalFavorite = 0;
        @SerializedName("total_time_listens")
        public double totalTimeListens = 0.0;
        @SerializedName("total_stories_listens")
        public int totalStoriesListens = 0;
    }

    @SerializedName("babies")
    public List<BabyModel> listBaby;
    public VIP vip;
    /**
     * "play_histories" is read as one object here, not as a list.
     */
    @SerializedName("play_histories")
    public TopProfile topProfile;
    @SerializedName("total_pearled")
    public int totalPearlet = 0;
}
