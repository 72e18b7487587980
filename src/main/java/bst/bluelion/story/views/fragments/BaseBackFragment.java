/*
 * Base for screens with a back-and-title header. It inflates the subclass's layout, wires the back
 * and share buttons, then calls findView so the subclass can look up its own views. Subclasses
 * supply the layout, title and findView, and hasShare decides whether the share button shows.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.custom_view.ImageViewClickable;

public abstract class BaseBackFragment extends BaseFragment implements View.OnClickListener{

    public ImageViewClickable imgShare;
    public ImageView imgBack;
    public TextView tvTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host as MainActivity, so these screens attach only to that activity; onBack
        // and subclasses rely on it.
        mainActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a RelativeLayout containing imgBack, imgShare and tvTitle, or
        // the cast and the lookups in initial fail.
        containerView = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
        initial();
        return containerView;
    }

    @Override
    public void initial() {
        // Creates helpers and action first, since findView and subclass code use both.
        super.initial();

        imgBack = containerView.findViewById(R.id.imgBack);
        imgShare = containerView.findViewById(R.id.imgShare);
        tvTitle = containerView.findViewById(R.id.tvTitle);

        tvTitle.setText(getTitle());

        if (hasShare()) imgShare.setVisibility(View.VISIBLE);
        else imgShare.setVisibility(View.GONE);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares a fixed plain-text message through a chooser limited to one hard-coded
                // app package.
                Intent target = new Intent(Intent.ACTION_SEND);
                target.setType("text/plain");
                target.setPackage("com.tencent.mm");

                target.putExtra(Intent.EXTRA_TEXT,"test");
                startActivity(Intent.createChooser(target, ""));
            }
        });

        // Runs last, once the header is set up and helpers and action exist.
        findView();
    }

    @Override
    public void onClick(View view) {

    }

    public void onBack() {
        mainActivity.onFragmentBackPressed();
    }

    public abstract void findView();
    public abstract String getTitle();
    public abstract int getLayoutId();
    public int getTitleColor(){
        return R.color.colorBlack;
    }

    public boolean hasShare(){
        return false;
    }

    public int getBackButtonIcon(){
        return R.drawable.ic_back_gray;
    }

}
