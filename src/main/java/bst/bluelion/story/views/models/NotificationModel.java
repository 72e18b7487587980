/*
 * Holds one notification with its reference id and creation time; the read state comes from the
 * "is_read" key.
 */
package bst.bluelion.story.views.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationModel implements Serializable {
    public int id;
    public String title;
    public String content;
    public String type;
    public int referenceId;
    /**
     * Only this field needs an annotation; the other fields use their Java names as JSON keys.
     */
    @SerializedName("is_read")
    public boolean isRead;
    public String createDate;
}
