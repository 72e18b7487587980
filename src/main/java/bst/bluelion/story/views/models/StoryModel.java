/*
 * Models a story: its audio tracks, price, flags, counters and per-user state, parsed by Gson and
 * then read through helper methods. The language-dependent methods call Helpers.isEnglish() to
 * choose between the English and Chinese audio or download flags. isAllowAddToPlaylist also reads
 * the shared CurrentSession.currentUser. Fields such as isSelected, isSelectable, downloadProgress
 * and isPlaying carry no annotation and start at their defaults.
 */
package bst.bluelion.story.views.models;

import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StoryModel implements Serializable {
    /**
     * The JSON key "story" holds the audio URL; duration is a double in whatever unit the server
     * sends.
     */
    public class AudioModel implements Serializable {
        @SerializedName("story")
        public String sourceUrl;
        public double duration;
    }

    public class Label implements Serializable {
        public int id;
        public String name;
    }

    public int id;
    public String title;
    public String author;
    public String reader;
    public int detail_id;
    @SerializedName("simple_describe")
    public String description;
    @SerializedName("story_desc")
    public String fullDescription;
    @SerializedName("story_audio_en")
    public AudioModel storyAudioEn;
    @SerializedName("story_audio_cn")
    public AudioModel storyAudioCn;
    @SerializedName("trial_audio_cn")
    public AudioModel trialAudioCn;
    @SerializedName("trial_audio_en")
    public AudioModel trialAudioEn;
    @SerializedName("story_desc_image")
    public String descriptionImage;

    /**
     * Parsed as a double but read only through getPrice, which truncates toward zero, so 9.99
     * reads as 9.
     */
    private double price;
    @SerializedName("is_valid")
    public boolean isValid;
    @SerializedName("has_child")
    public boolean hasChild;
    @SerializedName("is_child_free")
    public boolean isChildFree;
    @SerializedName("is_new")
    public boolean isNew;
    /**
     * isFree treats the value 3 as free when hasChild is false.
     */
    @SerializedName("story_for")
    public int storyFor;

    public String[] images;
    @SerializedName("story_text")
    public String storyText;
    @SerializedName("story_text_image")
    public String textImage;

    public boolean isFavorite;
    public int favorite = 0;

    /**
     * download and downloadEn count as downloaded only when they equal 1; any other value means
     * not downloaded.
     */
    public int download = 0;
    @SerializedName("download_en")
    public int downloadEn = 0;

    /**
     * The JSON key "child_count" fills series.
     */
    @SerializedName("child_count")
    public int series = 0;
    @SerializedName("customized_label")
    public List<Label> labels;

    @SerializedName("total_favorite")
    public int totalFavorite;
    @SerializedName("total_play_time")
    public int totalPlayTime;
    @SerializedName("total_play_list")
    public int totalPlayList;

    @SerializedName("played_percentage")
    public String playedPercentage;

    @SerializedName("has_redeemed")
    public boolean hasRedeemed;

    public boolean isSelected = false;
    public boolean isSelectable = false;

    //for download
    public int downloadProgress = 0;
    public boolean isPlaying;

    /**
     * True only when Chinese audio exists and Helpers.isEmpty rejects its URL; a null storyAudioCn
     * gives false instead of throwing.
     */
    public boolean isHasChinese() {
        if (storyAudioCn != null) {
            return !Helpers.isEmpty(storyAudioCn.sourceUrl);
        }
        return false;
    }

    /**
     * Mirrors isHasChinese for the English track.
     */
    public boolean isHasEnglish() {
        if (storyAudioEn != null) {
            return !Helpers.isEmpty(storyAudioEn.sourceUrl);
        }
        return false;
    }

    /**
     * Returns the first image, or an empty string when images is null or has no elements; a first
     * element that is itself null is returned unchanged.
     */
    public String getImage() {
        if (this.images != null && this.images.length > 0) {
            return this.images[0];
        }
        return "";
    }

    /**
     * Uses the English duration only when the app is in English and the English audio has a URL;
     * otherwise it uses the Chinese duration, or without Chinese audio the English one, or 0.
     */
    public double getDuration() {
        // Example: in Chinese mode with storyAudioCn null and an English URL set, it returns
        // storyAudioEn.duration; with both tracks null it returns 0. A Chinese track with an empty
        // URL still supplies its duration, because the else branch checks only for null.
        if (Helpers.isEnglish() && isHasEnglish()) {
            return storyAudioEn.duration;
        } else {
            return storyAudioCn != null ? storyAudioCn.duration : isHasEnglish() ? storyAudioEn.duration : 0;
        }
    }

    /**
     * A story with children takes isChildFree as is; otherwise it is free only when storyFor is 3,
     * so hasChild false with storyFor 2 gives false.
     */
    public boolean isFree() {
        if (hasChild) {
            return isChildFree;
        }
        return storyFor == 3;
    }

    public boolean isDownload() {
        boolean result = false;
        // Reads downloadEn in English mode and download otherwise, so each language keeps its own
        // flag.
        if (Helpers.isEnglish()) {
            result = downloadEn == 1;
        } else {
            result = download == 1;
        }
        return result;
    }

    /**
     * Same test as isDownload(), with the language passed in instead of read from Helpers.
     */
    public boolean isDownload(boolean isEnglish) {
        boolean result = false;
        if (isEnglish) {
            result = downloadEn == 1;
        } else {
            result = download == 1;
        }
        return result;
    }

    /**
     * Writes 1 or 0 only into the current language's flag and leaves the other language's flag
     * untouched.
     */
    public void setIsDownload(boolean download) {
        if (Helpers.isEnglish()) {
            downloadEn = download ? 1 : 0;
        } else {
            this.download = download ? 1 : 0;
        }
    }

    /**
     * Dereferences both trialAudioCn and trialAudioEn, so both must be non-null. It returns true
     * when either trial URL is non-empty.
     */
    public boolean hasTrail() {
        return !Helpers.isEmpty(trialAudioCn.sourceUrl) || !Helpers.isEmpty(trialAudioEn.sourceUrl) ;
    }

    /**
     * With no session user it returns false. Otherwise it allows the story when it was redeemed,
     * the user passes isVipValid, or the story is free, checked in that order with
     * short-circuiting.
     */
    public boolean isAllowAddToPlaylist() {
        if(CurrentSession.currentUser == null){
            return false;
        }

        return hasRedeemed || CurrentSession.currentUser.isVipValid() || isFree();
    }

    public int getPrice() {
        return (int) price;
    }

    /**
     * Keeps the full double; only getPrice truncates it.
     */
    public void setPrice(double price) { this.price = price; }
}
