// Stand-in for Bubble-Picker's item: the title and text colour of one bubble.
package com.igalata.bubblepicker.model;

import android.graphics.Color;

public class PickerItem {
    private String title;
    private int textColor = Color.WHITE;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
