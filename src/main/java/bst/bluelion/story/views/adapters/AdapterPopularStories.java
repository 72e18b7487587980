/*
 * Binds StoryModel items into popular-story cards showing title, description, image and a footer
 * whose icon and text depend on whether the story is a series. Taps on the card or the row go to
 * the AdapterPopularStoryCallBack with the item and its bind-time position. The list is used by
 * reference, so changes to it only appear after the caller notifies the adapter.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterPopularStories extends RecyclerView.Adapter<AdapterPopularStories.MyViewHolder> {
    private List<StoryModel> list;
    private Context context;
    private Helpers helpers;
    private AdapterPopularStoryCallBack callBack;

    public AdapterPopularStories(Context context, List<StoryModel> list, AdapterPopularStoryCallBack callBack){
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_popular_story, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final StoryModel item = list.get(position);
        holder.tvTitle.setText(item.title);
        holder.tvDescription.setText(item.description);
        helpers.setImage(holder.imageView, item.getImage());

        // The card and the row root share one callback, so whichever of them receives the tap, the
        // same item and position are reported.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickPopularStoryCallBack(view, item, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickPopularStoryCallBack(view, item, position);
            }
        });
        // A positive series count marks a series: the folder icon goes on the left of tvSeries at
        // its intrinsic size, and the text is the count plus the audios label, e.g. 5 gives "5 "
        // followed by the label. Zero or a negative count falls through to the duration branch.
        if (item.series > 0) {
            Drawable icon = context.getResources().getDrawable(R.drawable.ic_folder);
            holder.tvSeries.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            holder.tvSeries.setText(String.valueOf(item.series) + " " + GetResourceUtils.getString(context, R.string.str_audios));
        } else {
            Drawable icon = context.getResources().getDrawable(R.drawable.ic_player);
            holder.tvSeries.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            // The duration is narrowed to int before Helpers.formatTime, and the " Min" suffix is
            // a literal string rather than a translated resource.
            holder.tvSeries.setText(Helpers.formatTime((int)item.getDuration()) + " Min");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSeries, tvDescription;
        ImageView imageView;
        CardView cardView;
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
     * Implementers receive the StoryModel as an Object and must cast it back to use it.
     */
    public interface AdapterPopularStoryCallBack {
        void onItemClickPopularStoryCallBack(View view, Object data, int posi);
    }
}
