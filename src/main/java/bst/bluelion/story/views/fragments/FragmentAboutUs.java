/*
 * Shows a static about page whose text is a format string filled with a fixed version label and
 * the current year; the connection hook is left empty.
 */
package bst.bluelion.story.views.fragments;

import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;

public class FragmentAboutUs extends BaseBackFragment {
    private TextView tvAbout;

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_about_us);
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void findView() {
        tvAbout = containerView.findViewById(R.id.tvAbout);
        // The format resource must take two arguments in this order: the version label, then the
        // year.
        String content = String.format(mainActivity.getResources().getString(R.string.str_about_us_page), "1.0.3", Helpers.getCurrentYear());
        tvAbout.setText(content);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about_us;
    }
}
