/*
 * Shows the text of a single notification. getInstance stores the NotificationModel in the
 * arguments as a Serializable under "extra-item", onCreate reads it back into item, and findView
 * writes its content into tv_title.
 */
package bst.bluelion.story.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.models.NotificationModel;

public class NotificationDetailFragment extends BaseBackFragment implements View.OnClickListener {

    private NotificationModel item;
    private TextView tv_title;

    public static NotificationDetailFragment getInstance(NotificationModel item) {
        NotificationDetailFragment detailFragment = new NotificationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra-item", item);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // item is set only when arguments exist, so findView needs a fragment made by getInstance;
        // otherwise item is null when its content is read.
        if (bundle != null) {
            item = (NotificationModel) bundle.getSerializable("extra-item");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification_detail;
    }

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_notification);
    }

    @Override
    public void findView() {
        tv_title = containerView.findViewById(R.id.tv_title);
        tv_title.setText(item.content);
    }

    @Override
    public void onClick(View v) {
    }
}
