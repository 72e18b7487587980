/*
 * Shows stories of one category, each with a title, a brief description and an image. A story that
 * has child items shows a video count. Any other story shows its duration and total play count. A
 * member watermark appears on stories that are not free. onCreateViewHolder inflates
 * row_list_story_cat, MyViewHolder caches the child views, and onBindViewHolder fills them. It
 * also wires three taps to AdapterStoryCategoryCallBack: the card, the whole row, and the
 * add-to-playlist text.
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
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterStoryCategory extends RecyclerView.Adapter<AdapterStoryCategory.MyViewHolder> {

    private List<StoryModel> list;
    private Context context;
    private Helpers helpers;
    private AdapterStoryCategoryCallBack callBack;

    public AdapterStoryCategory(Context context, List<StoryModel> list, AdapterStoryCategoryCallBack callBack) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_list_story_cat, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        final StoryModel item = list.get(i);

        viewHolder.tvName.setText(item.title);
        viewHolder.tvBrief.setText(item.description);

        helpers.setImage(viewHolder.imageView, item.getImage());
        // Both branches set the visibility of all three badge views. This matters because recycled
        // holders keep whatever state the previous item left on them.
        if (item.hasChild) {
            viewHolder.tvSeries.setVisibility(View.VISIBLE);
            viewHolder.tvSeries.setText(item.series + " " +
                    context.getResources().getString(R.string.str_videos));
            // INVISIBLE keeps the audio-number slot's space in the layout. GONE removes the
            // play-time view entirely.
            viewHolder.tvAudioNum.setVisibility(View.INVISIBLE);
            viewHolder.tvPlayTime.setVisibility(View.GONE);

        } else {
            viewHolder.tvSeries.setVisibility(View.GONE);
            viewHolder.tvPlayTime.setVisibility(View.VISIBLE);
            viewHolder.tvAudioNum.setVisibility(View.VISIBLE);
            // Here the duration is shown as its raw number, unlike the other adapters, which pass
            // it through Helpers.formatTime.
            viewHolder.tvAudioNum.setText(String.valueOf(item.getDuration()));
            viewHolder.tvPlayTime.setText(String.valueOf(item.totalPlayTime));
        }

        // The watermark is hidden only for free items and shown for every paid one.
        viewHolder.iv_warter_mark_member.setVisibility(item.isFree() ? View.GONE : View.VISIBLE);

        // The card tap and the whole-row tap both report the item and its bind-time position.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickCallBack(view, item, i);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickCallBack(view, item, i);
            }
        });

        // Adding to the playlist sends only the item, without the view or the position.
        viewHolder.tvAddPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onAddToPlayList(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        IconTextView tvSeries;
        TextView tvBrief;
        IconTextView tvAudioNum;
        IconTextView tvPlayTime;
        CardView cardView;
        TextViewClickable tvAddPlayList;
        ImageView imageView,iv_warter_mark_member;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            tvName = itemView.findViewById(R.id.tvName);
            tvSeries = itemView.findViewById(R.id.tvSeries);
            tvBrief = itemView.findViewById(R.id.tvBrief);
            tvAudioNum = itemView.findViewById(R.id.tvAudioNumber);
            tvPlayTime = itemView.findViewById(R.id.tvPlayTime);
            tvAddPlayList = itemView.findViewById(R.id.tvAddPlayList);
            imageView = itemView.findViewById(R.id.imageView);
            iv_warter_mark_member = itemView.findViewById(R.id.iv_warter_mark_member);
        }
    }

    /**
     * onItemClickCallBack receives the item as Object, while onAddToPlayList receives it without a
     * position.
     */
    public interface AdapterStoryCategoryCallBack {
        void onItemClickCallBack(View view, Object item, int position);
        void onAddToPlayList(Object item);
    }
}
