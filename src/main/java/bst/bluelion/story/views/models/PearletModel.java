/*
 * Wraps the list of purchasable packages that Gson reads from the "RMB" key; each entry pairs a
 * count with a string price.
 */
package bst.bluelion.story.views.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PearletModel implements Serializable {
    @SerializedName("RMB")
    public List<RMB> listRMB;

    public class RMB implements Serializable {
        public int id;
        /**
         * The JSON key "pearled_number" fills this differently named field.
         */
        @SerializedName("pearled_number")
        public int pearlet_number;
        public String price;
        public int currency;
        public String description;
        /**
         * Starts false, so each freshly parsed package is unchecked until set later.
         */
        public boolean isCheck = false;
    }
}
