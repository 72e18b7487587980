/*
 * Lists the stories in a playlist on a profile screen. Each row has a name, a brief, an image, a
 * formatted duration and a play count, plus a delete icon. Taps on the card or on the row go to
 * onItemClickCallBack. Taps on the delete icon go through the adapter's own single onClick, which
 * finds the row's position from the view's tag and calls onRemoveStory.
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

/**
 * The adapter itself is the click listener for every delete icon, so no new listener object is
 * created per bind.
 */
public class AdapterStoryPLProfile extends RecyclerView.Adapter<AdapterStoryPLProfile.MyViewHolder> implements View.OnClickListener {

    private List<StoryModel> list;
    private Context context;
    private Helpers helpers;
    private AdapterStoryPLProfileCallBack callBack;

    public AdapterStoryPLProfile(Context context, List<StoryModel> list, AdapterStoryPLProfileCallBack callBack) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_list_story_pl_profile, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        final StoryModel item = list.get(i);

        viewHolder.tvName.setText(item.title);
        viewHolder.tvBrief.setText(item.description);

        helpers.setImage(viewHolder.imageView, item.getImage());
        // The duration is cast to int before formatTime, so any fractional part is dropped.
        viewHolder.tvAudioDuration.setText(Helpers.formatTime((int)item.getDuration()));
        viewHolder.tvPlayTime.setText(String.valueOf(item.totalPlayTime));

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

        // The tag carries the row position to the shared onClick. It is rewritten on every bind,
        // so a recycled icon always points at its current row.
        viewHolder.iv_delete.setTag(i);
        viewHolder.iv_delete.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only delete-icon clicks reach this method. The position is read from the tag and the item is
     * looked up in the list at click time. So removing the item from the list must be followed by
     * a notify call, which rebinds the rows and refreshes their tags.
     */
    @Override
    public void onClick(View view) {
        // Only this delete path checks for a null callback. The card and row listeners call it
        // directly.
        if (null != callBack) {
            int position = (int) view.getTag();
            callBack.onRemoveStory(list.get(position));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvBrief;
        public CardView cardView;
        public ImageView imageView;
        public IconTextView tvAudioDuration;
        public IconTextView tvPlayTime;
        public ImageView iv_delete;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            tvName = itemView.findViewById(R.id.tvName);
            tvBrief = itemView.findViewById(R.id.tvBrief);
            imageView = itemView.findViewById(R.id.imageView);
            tvAudioDuration = itemView.findViewById(R.id.tvAudioNumber);
            tvPlayTime = itemView.findViewById(R.id.tvPlayTime);
            iv_delete=itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * onRemoveStory receives a typed StoryModel, while onItemClickCallBack receives an Object.
     */
    public interface AdapterStoryPLProfileCallBack {
        void onItemClickCallBack(View view, Object item, int position);
        void onRemoveStory(StoryModel item);
    }
}
