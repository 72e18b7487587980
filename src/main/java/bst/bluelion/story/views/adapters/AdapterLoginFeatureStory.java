/*
 * Shows feature story models in the login-feature layout, with an image, title and formatted
 * duration, plus an optional member watermark. The watermark flag is fixed for the whole adapter.
 * The two-argument constructor leaves it false, and the three-argument one sets it for every row.
 * These rows have no click handling.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterLoginFeatureStory extends RecyclerView.Adapter<AdapterLoginFeatureStory.MyViewHolder> {

    List<StoryModel> featureStoryList;
    private Helpers helpers;
    private int itemMargin = 0;
    private int itemPageMargin = 0;
    /**
     * One flag for all rows rather than one per story; it controls only whether the watermark is
     * visible.
     */
    private boolean isVIP = false;

    public AdapterLoginFeatureStory(Context context, List<StoryModel> featureStoryList) {
        this.featureStoryList = featureStoryList;
        this.helpers = new Helpers(context);
        this.itemMargin = GetResourceUtils.getDimen(context, R.dimen.general_margin);
        this.itemPageMargin = GetResourceUtils.getDimen(context, R.dimen.page_margin);
    }

    /**
     * Same setup as the other constructor, plus the watermark flag that is applied to every row.
     */
    public AdapterLoginFeatureStory(Context context, List<StoryModel> featureStoryList,boolean isVIP){
        this.featureStoryList = featureStoryList;
        this.helpers = new Helpers(context);
        this.itemMargin = GetResourceUtils.getDimen(context, R.dimen.general_margin);
        this.itemPageMargin = GetResourceUtils.getDimen(context, R.dimen.page_margin);
        this.isVIP = isVIP;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_login_feature_story, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        StoryModel featureStoryModel = featureStoryList.get(position);
        helpers.setImage(holder.iv_picture, featureStoryModel.getImage());
        holder.tv_name.setText(featureStoryModel.title);
        // The duration is cast to int and formatted by Helpers.formatTime, with " Min" appended,
        // as the home list does.
        holder.tv_duration.setText(Helpers.formatTime((int) featureStoryModel.getDuration()) + " Min");
        // Same margin rules as the home list. This count is not capped, so "last" is the list's
        // final item. With a single item, only the first branch runs. Only the last item has a
        // right margin; a row recycled from it drops it here.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.rightMargin = 0;
        if (position == 0) {
            layoutParams.leftMargin = itemPageMargin;
        } else if (position == getItemCount() - 1) {
            layoutParams.rightMargin = itemPageMargin;
            layoutParams.leftMargin = itemMargin;
        } else {
            layoutParams.leftMargin = itemMargin;
        }
        // Set on every bind, so a recycled row always matches the adapter's flag.
        holder.iv_warter_mark_member.setVisibility(isVIP ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Not capped, unlike the home list, so every story in the list gets a row.
        return featureStoryList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_picture;
        public ImageView iv_warter_mark_member;
        public TextView tv_name;
        public TextView tv_duration;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_picture = itemView.findViewById(R.id.iv_picture);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            iv_warter_mark_member = itemView.findViewById(R.id.iv_warter_mark_member);
        }
    }
}
