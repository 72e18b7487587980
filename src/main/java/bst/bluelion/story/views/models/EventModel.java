/*
 * Describes one event with its date, address, image and description. Both prices and the currency
 * are kept as strings, so no price arithmetic happens in this class.
 */
package bst.bluelion.story.views.models;

import java.io.Serializable;

public class EventModel implements Serializable {
    public int id;
    public String name;
    public String date;
    public String address;
    public String image;
    public String normalPrice;
    public String vipPrice;
    public String currency;
    public String type;
    public String description;

    public String enrollRuleDesc;
}
