/*
 * Holds one banner's image, description and link, plus page and referenceKey ints; the class has
 * no behaviour.
 */
package bst.bluelion.story.views.models;

import java.io.Serializable;

public class BannerModel implements Serializable {
    public int id;
    public String image;
    public String description;
    public String link;

    public int page;

    public int referenceKey;
}
