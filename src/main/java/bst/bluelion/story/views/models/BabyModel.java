/*
 * Holds one child's profile (id, parent_id, nickname, avatar, gender and birthday as text); Gson
 * fills it from the "babies" lists of the profile and user records.
 */
package bst.bluelion.story.views.models;

import java.io.Serializable;

public class BabyModel implements Serializable {
    public int id;
    public int parent_id;
    public String nickname;
    public String avatar;
    public String gender;
    public String birthday;
}
