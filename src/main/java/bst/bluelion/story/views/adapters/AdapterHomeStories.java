/*
 * Shows a capped preview of story models, at most MAX_SHOW rows, each with a title, description,
 * image and a label for series or duration. Taps on the card or on the whole row go to
 * onItemClickHomeStoryCallBack with the view, model and position. The add image goes to
 * onImageClickCallback with only the model. Margins depend on a row's place relative to
 * getItemCount, so the cap decides which row counts as the last one. Both margin sizes are read
 * from dimension resources once, in the constructor.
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
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterHomeStories extends RecyclerView.Adapter<AdapterHomeStories.MyViewHolder> {
    /**
     * The upper bound on rows shown; list items past index 5 are never bound.
     */
    public static final int MAX_SHOW = 6;
    private Context context;
    private AdapterHomeStoryCallBack callBack;
    private List<StoryModel> list;
    private Helpers helpers;
    private int itemMargin = 0;
    private int itemPageMargin = 0;

    public AdapterHomeStories(Context context, List<StoryModel> list, AdapterHomeStoryCallBack callBack) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
        // itemMargin separates neighbouring rows; itemPageMargin lines up the first and last rows
        // with the page edge.
        this.itemMargin = GetResourceUtils.getDimen(context, R.dimen.general_margin);
        this.itemPageMargin = GetResourceUtils.getDimen(context, R.dimen.page_margin);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_home_story, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Declared final so the three click listeners below can capture this model and index; each
        // bind replaces them.
        final StoryModel storyModel = list.get(position);
        holder.tvTitle.setText(storyModel.title);
        holder.tvDescription.setText(storyModel.description);
        helpers.setImage(holder.imageView, storyModel.getImage());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickHomeStoryCallBack(view, storyModel, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickHomeStoryCallBack(view, storyModel, position);
            }
        });

        // The add image reports only the model, not the view or position.
        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onImageClickCallback(storyModel);
            }
        });

        // When series is above zero, the row shows a folder icon and the audio count; for example,
        // series 4 gives "4 " plus the str_audios text. Otherwise it shows a player icon and the
        // duration, cast to int and formatted by Helpers.formatTime, followed by " Min". Both
        // branches set the drawable and the text, so a recycled row is fully overwritten.
        if (storyModel.series > 0) {
            holder.tvSeries.setDrawable(R.drawable.ic_folder);
            holder.tvSeries.setText(String.valueOf(storyModel.series) + " " + GetResourceUtils.getString(context, R.string.str_audios));
        }else {
            holder.tvSeries.setDrawable(R.drawable.ic_player);
            holder.tvSeries.setText(Helpers.formatTime((int) storyModel.getDuration()) + " Min");
        }

        // The first item gets the page margin on the left. The last shown item gets the page
        // margin on the right and the item margin on the left, and every other item gets the item
        // margin on the left. "Last" follows getItemCount, so with more than MAX_SHOW stories it
        // is position 5. With a single item, only the first branch runs. Only the last item has a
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
    }

    @Override
    public int getItemCount() {
        // Example: a list of 10 stories gives 6 rows, and a list of 4 gives 4.
        if (list.size() > MAX_SHOW)
            return MAX_SHOW;
        else return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvTitle;
        TextView tvDescription;
        IconTextView tvSeries;
        ImageView imageView;
        ImageViewClickable imgAdd;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvSeries = itemView.findViewById(R.id.tvSeries);
            imageView = itemView.findViewById(R.id.imageView);
            imgAdd = itemView.findViewById(R.id.imgAdd);
        }
    }

    /**
     * Two events: a row tap with the view, model and position at bind time, and an add-image tap
     * with the model only, both passed as Object.
     */
    public interface AdapterHomeStoryCallBack {
        void onItemClickHomeStoryCallBack(View view, Object item, int position);
        void onImageClickCallback(Object item);
    }
}
