/*
 * Shows playlists as cards, each with its name, a cover image from its first story and a story
 * count, and reports taps to the AdapterPlayListCallBack given at construction. The list is held
 * by reference, so the caller owns it and must notify the adapter after changing it. The callback
 * must be non-null by the time a row is tapped.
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
import bst.bluelion.story.views.models.PlaylistModel;

import java.util.List;

public class AdapterPlayList extends RecyclerView.Adapter<AdapterPlayList.MyViewHolder> {
    private List<PlaylistModel> list;
    private Context context;
    private Helpers helpers;
    private AdapterPlayListCallBack callBack;

    public AdapterPlayList(Context context, List<PlaylistModel> list, AdapterPlayListCallBack callBack) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    @NonNull
    public AdapterPlayList.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_list_playlist, viewGroup, false);
        return new AdapterPlayList.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterPlayList.MyViewHolder holder, int position) {
        final PlaylistModel item = list.get(position);
        holder.tvTitle.setText(item.name);
        // The cover comes from the first story. A null or empty story list gets the default cover.
        if (item.listStory != null && item.listStory.size() > 0)
            helpers.setImage(holder.imageView, item.listStory.get(0).getImage());
        else
            helpers.setImage(holder.imageView, R.drawable.ic_default);
        // A null listStory counts as no stories.
        if (item.listStory != null) {
            // Counts above one use the plural resource, while zero and one use the singular. An
            // empty list therefore reads "0" followed by the singular word, the same as a null
            // list below.
            if (item.listStory.size() > 1)
                holder.tvNumberStory.setText(item.listStory.size() + " " + context.getResources().getString(R.string.str_stories));
            else
                holder.tvNumberStory.setText(item.listStory.size() + " " + context.getResources().getString(R.string.str_story));
        } else {
            holder.tvNumberStory.setText("0 " + context.getResources().getString(R.string.str_story));
        }

        // The card and the row root get the same listener, so a tap reaches the callback whichever
        // of the two receives it. The position passed is the one captured when the row was bound.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickPlayListCallBack(view, item, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickPlayListCallBack(view, item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the card, title, cover and count views, looked up once per inflated row and reused
     * across binds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvNumberStory;
        ImageView imageView;
        CardView cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            imageView = itemView.findViewById(R.id.imageView);
            tvNumberStory = itemView.findViewById(R.id.tv_number_of_story);
        }
    }

    /**
     * Receives the tapped view, the PlaylistModel passed as an Object, and the bound position;
     * implementers must cast data back to use it.
     */
    public interface AdapterPlayListCallBack {
        void onItemClickPlayListCallBack(View view, Object data, int posi);
    }
}
