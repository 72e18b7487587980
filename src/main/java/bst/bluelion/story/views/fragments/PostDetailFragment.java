/*
 * Shows one post passed in the fragment arguments: its image in a resized view, its title, a
 * description heading chosen by the post type, and its content rendered from HTML. setViewData
 * fills the views from findView and again when the connection returns, so item must already be set
 * through newInstance before either runs.
 */
package bst.bluelion.story.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.models.PostModel;

public class PostDetailFragment extends BaseBackFragment implements View.OnClickListener {

    private ImageView iv_picture;

    private TextView tv_name;
    private PostModel item;
    private static final String EXTRA_EVENT_ITEM = "EXTRA_EVENT_ITEM";
    private TextView tv_description_tag, tv_description;

    public static PostDetailFragment newInstance(PostModel object) {
        PostDetailFragment fragment = new PostDetailFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_EVENT_ITEM, object);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            this.item = (PostModel) extras.getSerializable(EXTRA_EVENT_ITEM);
        }
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_detail;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.post_detail);
    }

    @Override
    public void findView() {
        iv_picture = containerView.findViewById(R.id.iv_picture);
        Helpers.resizeEventImageView(mainActivity, iv_picture);
        tv_name = containerView.findViewById(R.id.tv_name);
        tv_description_tag = containerView.findViewById(R.id.tv_description_tag);
        tv_description = containerView.findViewById(R.id.tv_description);
        setViewData();
    }

    private void setViewData() {
        helpers.setImageNoRound(iv_picture, item.image);
        tv_name.setText(item.title);
        tv_description_tag.setText(isCamp() ? R.string.camp_description : R.string.drama_description);
        // Html.fromHtml turns the markup into styled text for the TextView.
        tv_description.setText(Html.fromHtml(item.content));
    }

    @Override
    public void onConnected() {
        super.onConnected();
        setViewData();
    }

    private boolean isCamp() {
        // The match is exact and case-sensitive, so any type other than "Drama", including
        // "drama", counts as camp.
        return !item.type.equals("Drama");
    }

}
