/*
 * Maps a catalog response: Gson binds each JSON key named in @SerializedName to its field.
 * Renaming a Java field keeps parsing intact, but changing an annotation string breaks it. The
 * inner classes hold the entries of each list.
 */
package bst.bluelion.story.views.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoryModel implements Serializable {

    @SerializedName("genders")
    public Genders genders;
    @SerializedName("age_groups")
    public List<AgeGroup> listAgeGroups;
    @SerializedName("members")
    public List<String> listMemebers;
    @SerializedName("populars")
    public List<Populars> listPopulars;
    @SerializedName("story_categories")
    public List<StoryCategories> listStoryCategories;

    public class Genders implements Serializable {
        /**
         * The JSON key "F" fills female and "M" fills male; each keeps whatever string the
         * response sends for that key.
         */
        @SerializedName("F")
        public String female;
        @SerializedName("M")
        public String male;
    }

    /**
     * min and max are stored as given; nothing here checks that min is not above max.
     */
    public class AgeGroup implements Serializable {
        public int id;
        public int min;
        public int max;
        public String name;
    }

    public class Populars implements Serializable {
        public int id;
        public String name;
    }

    public class StoryCategories implements Serializable {
        public int id;
        public String name;
        public String picurl;
    }
}
