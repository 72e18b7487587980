// Stand-in for Bubble-Picker's adapter: supplies the bubbles a BubblePicker shows.
package com.igalata.bubblepicker.adapter;

import com.igalata.bubblepicker.model.PickerItem;

public interface BubblePickerAdapter {
    int getTotalCount();

    PickerItem getItem(int position);
}
