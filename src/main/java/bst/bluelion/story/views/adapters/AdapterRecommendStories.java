/*
 * Shows a list of recommended stories as cards. Each card has a title, a description, an image and
 * a badge that is either a series count or a playing time. onCreateViewHolder inflates
 * row_recommend_story and MyViewHolder looks up its child views once. onBindViewHolder then fills
 * those views from the StoryModel at the bound position. A tap on the card, or anywhere else on
 * the row, goes to the AdapterRecommendStoryCallBack given to the constructor. The list is held by
 * reference, so the caller must notify the adapter after changing it.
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
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.IconTextView;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterRecommendStories extends RecyclerView.Adapter<AdapterRecommendStories.MyViewHolder> {

    private List<StoryModel> list;
    private Context context;
    private Helpers helpers;
    private AdapterRecommendStoryCallBack callBack;

    public AdapterRecommendStories(Context context, List<StoryModel> list, AdapterRecommendStoryCallBack callBack) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_recommend_story, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        // The item and the position i are captured here, so the click listeners below report the
        // position the row had when it was last bound.
        final StoryModel item = list.get(i);

        viewHolder.tvTitle.setText(item.title);
        viewHolder.tvDescription.setText(item.description);

        helpers.setImage(viewHolder.imageView, item.getImage());
        // Both the card and the whole row send the same callback, so a tap reports identically
        // whichever view receives it.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemRecommendStoryCallBack(view, item, i);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemRecommendStoryCallBack(view, item, i);
            }
        });

        // When the story has episodes, the folder icon and the count are shown: series 3 gives "3
        // " followed by the str_audios string. Otherwise the player icon and the duration are
        // shown, cast to int, passed through Helpers.formatTime and followed by " Min".
        if (item.series > 0) {
            viewHolder.tvSeries.setDrawable(R.drawable.ic_folder);
            viewHolder.tvSeries.setText(item.series + " "
                    + GetResourceUtils.getString(context, R.string.str_audios));
        } else {
            viewHolder.tvSeries.setDrawable(R.drawable.ic_player);
            viewHolder.tvSeries.setText(Helpers.formatTime((int) item.getDuration()) + " Min");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        IconTextView tvSeries;
        TextView tvDescription;
        CardView cardView;
        ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSeries = itemView.findViewById(R.id.tvSeries);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * The item arrives as Object, so receivers must cast it back to StoryModel.
     */
    public interface AdapterRecommendStoryCallBack {
        void onItemRecommendStoryCallBack(View view, Object item, int position);
    }
}
