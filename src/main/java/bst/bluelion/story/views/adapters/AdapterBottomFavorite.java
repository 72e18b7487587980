/*
 * Shows favourite stories as rows with a cover, title, VIP badge and remove button. Row taps
 * report the story and its bound position to the ListenerCallback, while the remove button reports
 * only the position through onRemoveCallBack. The adapter never changes the list itself, so
 * removing the entry and notifying the adapter are left to whoever implements the callback.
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

public class AdapterBottomFavorite extends RecyclerView.Adapter<AdapterBottomFavorite.MyViewHolder> {
    private List<StoryModel> list;
    private Helpers helpers;
    private ListenerCallback callBack;
    private Context context;

    public interface ListenerCallback {
        void onItemClick(View view, Object object, int position);

        /**
         * Receives only the position captured at bind time, not the story.
         */
        void onRemoveCallBack(int position);
    }

    public AdapterBottomFavorite(Context context, List<StoryModel> list, ListenerCallback listener) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        callBack = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bottom_story_playlist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final StoryModel item = list.get(position);
        holder.tvTitle.setText(item.title);
        helpers.setImage(holder.iv_picture, item.getImage());
        // The tag holds the position as an Integer rather than the model.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClick(view, item, position);
            }
        });

        // Free stories hide the VIP badge with INVISIBLE, which keeps its space in the row layout.
        holder.rl_vip.setVisibility(item.isFree() ? View.INVISIBLE : View.VISIBLE);
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onRemoveCallBack(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (list == null) {
            return 0;
        }
        return list.size();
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
