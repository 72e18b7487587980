/*
 * Lists playlists by name with a cover image and a story count, and reports taps to the
 * ListenerCallback. The cover and count come from each PlaylistModel's listStory, falling back to
 * the ic_default image when that list is null or empty. Both getItemCount and bind read the list
 * reference passed at construction.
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
import bst.bluelion.story.views.models.PlaylistModel;

import java.util.List;

public class AdapterBottomPlaylist extends RecyclerView.Adapter<AdapterBottomPlaylist.MyViewHolder> {
    private List<PlaylistModel> list;
    private Helpers helpers;
    private ListenerCallback callBack;
    private Context context;

    /**
     * The object passed on a tap is the bound PlaylistModel.
     */
    public interface ListenerCallback {
        void onItemClick(View view, Object object, int position);
    }

    public AdapterBottomPlaylist(Context context, List<PlaylistModel> list, ListenerCallback listener) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        callBack = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bottom_playlist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final PlaylistModel item = list.get(position);
        holder.tv_title.setText(item.name);

        // A null listStory shows as an empty list.
        if (item.listStory != null) {
            // A non-empty list uses its first story's image as the cover, and the count is
            // followed by str_stories, e.g. "3 " + str_stories. An empty list gets "0 " +
            // str_story and the default cover.
            if (item.listStory.size() > 0) {
                // helpers.setImage takes a story's image here and a drawable resource id in the
                // fallbacks below.
                helpers.setImage(holder.iv_picture, item.listStory.get(0).getImage());
                holder.tv_number_of_story.setText(item.listStory.size() + " " + context.getResources().getString(R.string.str_stories));
            }
            else {
                helpers.setImage(holder.iv_picture, R.drawable.ic_default);
                holder.tv_number_of_story.setText(item.listStory.size() + " " + context.getResources().getString(R.string.str_story));
            }
        } else {
            helpers.setImage(holder.iv_picture, R.drawable.ic_default);
            // With no list to count, the number is written as a literal 0, giving the same text as
            // an empty list.
            holder.tv_number_of_story.setText("0 " + context.getResources().getString(R.string.str_story));
        }

        // The tag holds the position as an Integer.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time, not looked up again at click
                // time.
                callBack.onItemClick(view, item, position);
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
        TextView tv_title, tv_number_of_story;
        ImageView iv_picture;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_number_of_story = itemView.findViewById(R.id.tv_number_of_story);
            iv_picture = itemView.findViewById(R.id.iv_picture);
        }
    }
}
