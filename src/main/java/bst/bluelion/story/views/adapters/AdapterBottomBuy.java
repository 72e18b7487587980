/*
 * Shows stories offered for purchase as rows with a cover, title, price and select mark, and lets
 * the user toggle each row's selection. A tap flips the isSelected flag on the StoryModel itself
 * and swaps the icon, then reports the story to the ListenerCallback, so the caller can read the
 * chosen set from the shared list. Binding draws the icon from that same flag, so a recycled row
 * always shows the current selection.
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
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterBottomBuy extends RecyclerView.Adapter<AdapterBottomBuy.MyViewHolder> {
    private List<StoryModel> list;
    private Helpers helpers;
    private ListenerCallback callBack;
    private Context context;
    private String stringDownloading;
    private String stringDownloaded;

    /**
     * Receives the tapped row, its StoryModel as an Object, and the position captured at bind
     * time.
     */
    public interface ListenerCallback {
        void onItemClick(View view, Object object, int position);
    }

    public AdapterBottomBuy(Context context, List<StoryModel> list, ListenerCallback listener) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        callBack = listener;
        stringDownloading = GetResourceUtils.getString(context, R.string.str_downloading);
        stringDownloaded = GetResourceUtils.getString(context, R.string.str_downloaded);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bottom_buy, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final StoryModel item = list.get(position);
        holder.tvTitle.setText(item.title);
        // The price is shown as the plain String.valueOf text of getPrice, with no formatting.
        holder.tvPearlet.setText(String.valueOf(item.getPrice()));
        helpers.setImage(holder.imgCover, item.getImage());
        // The icon follows the model's flag, so a row scrolled away and back shows the stored
        // selection, not the holder's last one.
        holder.imgSelect.setImageResource(item.isSelected ? R.drawable.ic_item_selected : R.drawable.ic_item_select);
        // The row's tag holds the StoryModel itself.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is updated before the callback runs, so the listener already sees the
                // new value. For example, tapping an unselected row sets isSelected to true and
                // shows ic_item_selected before onItemClick is called.
                if (!item.isSelected) {
                    holder.imgSelect.setImageResource(R.drawable.ic_item_selected);
                    item.isSelected = true;
                } else {
                    holder.imgSelect.setImageResource(R.drawable.ic_item_select);
                    item.isSelected = false;
                }
                callBack.onItemClick(view, item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvPearlet;
        CardView cardView;
        ImageView imgCover;
        ImageView imgSelect;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPearlet = itemView.findViewById(R.id.tvPearlet);
            cardView = itemView.findViewById(R.id.tvCard);
            imgCover = itemView.findViewById(R.id.imgCover);
            imgSelect = itemView.findViewById(R.id.imgSelect);
        }
    }
}
