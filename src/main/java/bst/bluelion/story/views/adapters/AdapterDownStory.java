/*
 * Binds story models into rows of the download list, one row per list element, and sends taps to
 * the callback given at construction. Each row shows the title, description, image and a
 * listened-percentage status. It then shows either a series count or the duration and play-time
 * fields, depending on whether the story has children. The selection and member-watermark icons
 * follow flags on each model, so changing them needs a model change plus a rebind. The constructor
 * stores the caller's list itself, so the caller must notify the adapter after changing it.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.IconTextView;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterDownStory extends RecyclerView.Adapter<AdapterDownStory.MyViewHolder> {

    /**
     * Read during binding to fetch the string resources for the status and series text.
     */
    private Context context;
    private AdapterDownloadCallBack callBack;
    private List<StoryModel> list;
    /**
     * Built once from the constructor's context and shared by every row to load images.
     */
    private Helpers helpers;

    public AdapterDownStory(Context context, List<StoryModel> list, AdapterDownloadCallBack callBack) {
        this.helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_list_download, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Declared final so the click listeners below can capture this model and index; each bind
        // replaces the listeners, so a recycled row reports its new item.
        final StoryModel storyModel = list.get(position);
        holder.tvName.setText(storyModel.title);
        holder.tvBrief.setText(storyModel.description);
        helpers.setImage(holder.imageView, storyModel.getImage());
        // The str_listened_status resource is used as a format pattern and filled with
        // playedPercentage.
        holder.tvStatus.setText(String.format(context.getResources().getString(R.string.str_listened_status), storyModel.playedPercentage));
        // Each branch sets the visibility of all three counters, so a recycled row never keeps the
        // other kind's layout. In the series case, tvAudioNum is INVISIBLE and keeps its space,
        // while tvPlayTime is GONE.
        if (storyModel.hasChild) {
            holder.tvSeries.setVisibility(View.VISIBLE);
            // Example: series 3 gives "3 " followed by the str_videos text.
            holder.tvSeries.setText(String.valueOf(storyModel.series) + " " + context.getResources().getString(R.string.str_videos));
            holder.tvAudioNum.setVisibility(View.INVISIBLE);
            holder.tvPlayTime.setVisibility(View.GONE);
        } else {
            holder.tvSeries.setVisibility(View.GONE);
            holder.tvPlayTime.setVisibility(View.VISIBLE);
            holder.tvAudioNum.setVisibility(View.VISIBLE);
            // Duration and totalPlayTime are shown as their String.valueOf text, without time
            // formatting.
            holder.tvAudioNum.setText(String.valueOf(storyModel.getDuration()));
            holder.tvPlayTime.setText(String.valueOf(storyModel.totalPlayTime));
        }
        // The member watermark shows only for stories that are not free.
        holder.iv_warter_mark_member.setVisibility((storyModel.isFree()) ? View.GONE : View.VISIBLE);
        holder.imgSelect.setVisibility(storyModel.isSelectable ? View.VISIBLE : View.GONE);
        // The icon follows isSelected even while isSelectable hides it, so it is already correct
        // when it is shown.
        holder.imgSelect.setImageResource(storyModel.isSelected ? R.drawable.ic_item_selected : R.drawable.ic_item_select);

        // The card and the whole row call the same callback with the same arguments, so a tap on
        // either one reaches onItemClickCallBack.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickCallBack(view, storyModel, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickCallBack(view, storyModel, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvName;
        TextView tvBrief;
        TextView tvStatus;
        ImageView imageView;
        IconTextView tvSeries;
        IconTextView tvAudioNum;
        IconTextView tvPlayTime;
        ImageView imgSelect;
        ImageView iv_warter_mark_member;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            tvName = itemView.findViewById(R.id.tvName);
            tvBrief = itemView.findViewById(R.id.tvBrief);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            imageView = itemView.findViewById(R.id.imageView);
            tvSeries = itemView.findViewById(R.id.tvSeries);
            tvAudioNum = itemView.findViewById(R.id.tvAudioNumber);
            tvPlayTime = itemView.findViewById(R.id.tvPlayTime);
            imgSelect = itemView.findViewById(R.id.imgSelect);
            iv_warter_mark_member = itemView.findViewById(R.id.iv_warter_mark_member);
        }
    }



    /**
     * Gets row taps; item is the tapped StoryModel passed as Object, and positon is the index at
     * bind time.
     */
    public interface AdapterDownloadCallBack {
        public void onItemClickCallBack(View view, Object item, int positon);
    }
}
