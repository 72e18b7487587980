/*
 * Shows the stories of a playlist as rows with a cover, title, VIP badge and an optional remove
 * button. Instead of creating a new listener on each bind, every row shares one row listener (the
 * adapter itself) and one remove listener, and each reads the row's position back from the view
 * tag set during binding. A row tap then looks the story up in the list at click time, so it
 * reports whatever sits at that index then.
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
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterBottomStoryPlayList extends RecyclerView.Adapter<AdapterBottomStoryPlayList.MyViewHolder> implements View.OnClickListener {
    private List<StoryModel> list;
    private Helpers helpers;
    private ListenerCallback callBack;
    private Context context;
    /**
     * Defaults to true, so the three-argument constructor shows the remove button. When false, the
     * button is hidden with GONE, so it takes no space.
     */
    private boolean hasRemove = true;

    public interface ListenerCallback {
        void onItemClick(View view, Object object, int position);

        void onRemoveCallBack(int position);
    }

    public AdapterBottomStoryPlayList(Context context, List<StoryModel> list, ListenerCallback listener) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        callBack = listener;
    }

    public AdapterBottomStoryPlayList(Context context, List<StoryModel> list, ListenerCallback listener, boolean hasRemove) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        callBack = listener;
        this.hasRemove = hasRemove;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bottom_story_playlist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int i) {
        final StoryModel model = list.get(i);
        holder.tvTitle.setText(model.title);
        helpers.setImage(holder.iv_picture, model.getImage());
        holder.rl_vip.setVisibility(model.isFree() ? View.INVISIBLE : View.VISIBLE);
        // Both tags hold the position as an Integer. The shared listeners cast it back to int, so
        // these tags must stay set to an Integer on every bind.
        holder.itemView.setTag(i);
        holder.itemView.setOnClickListener(this);
        holder.imgRemove.setVisibility(hasRemove ? View.VISIBLE : View.GONE);
        holder.imgRemove.setTag(i);
        holder.imgRemove.setOnClickListener(onRemoveClickListener);
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    private View.OnClickListener onRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the position goes to the callback; the list is not changed here.
            int position = (int) view.getTag();
            callBack.onRemoveCallBack(position);
        }
    };

    @Override
    public void onClick(View v) {
        // The story is read from the list when the click happens, using the position stored at
        // bind. For example, a tag of 2 reports list.get(2) along with position 2.
        int position = (int) v.getTag();
        callBack.onItemClick(v, list.get(position), position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView iv_picture;
        ImageViewClickable imgRemove;
        View rl_vip;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            iv_picture = itemView.findViewById(R.id.iv_picture);
            imgRemove = itemView.findViewById(R.id.imgRemove);
            rl_vip = itemView.findViewById(R.id.rl_vip);
        }
    }
}
