/*
 * Integer codes 1 to 3 for ordered, shuffled and repeating playback.
 */
package bst.bluelion.story.utils;

public class PlayMode {
    public static final int ORDER = 1;
    public static final int SHUFFLE = 2;
    public static final int REPEAT = 3;
}
