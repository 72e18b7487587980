/*
 * Holds a date string with its timezone text and timezone_type int. It has no accessors, so its
 * private fields are set only through reflection, such as Gson's when it parses
 * UserModel.birthday.
 */
package bst.bluelion.story.views.models;

public class DateTimeModel {
    private String date;
    private String timezone;
    private int timezone_type;
}
