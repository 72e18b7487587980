/*
 * Holds two transaction histories that Gson reads from "subscribe_transaction" and
 * "pearled_transaction". The entry fields have no @SerializedName, so their snake_case names must
 * match the JSON keys exactly.
 */
package bst.bluelion.story.views.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RechargeHisModel implements Serializable {

    /**
     * price stays a string while currency is an int, and full_description sits beside the short
     * description.
     */
    public class HistoryVIPModel implements Serializable {
        public String price;
        public int currency;
        public String create_time;
        public String action_type;
        public String description;
        public String full_description;
    }

    /**
     * Each entry pairs a creation time and an int count with plus_minus, story_name and currency.
     */
    public class HistoryPearletModel implements Serializable {
        public String create_time;
        public int pearled_number;
        public String plus_minus;
        public String story_name;
        public int currency;
    }

    @SerializedName("subscribe_transaction")
    public List<HistoryVIPModel> listVIPHis;
    @SerializedName("pearled_transaction")
    public List<HistoryPearletModel> listPearletHis;
}
