/*
 * Holds one post's title, content, type, image and isValid flag, with no behaviour.
 */
package bst.bluelion.story.views.models;

import java.io.Serializable;

public class PostModel implements Serializable {
    public int id;
    public String title;
    public String content;
    public String type;
    public String image;
    public boolean isValid;
}
