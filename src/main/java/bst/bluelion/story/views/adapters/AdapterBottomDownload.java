/*
 * Lists stories the user can choose for download, marking each with a select icon, its duration, a
 * VIP badge for paid stories and a status line. Each bind derives every visible state from the
 * StoryModel fields isSelected, downloadProgress, isDownload and isAllowAddToPlaylist. A row tap
 * only forwards the story and position to the ListenerCallback; the adapter itself changes no
 * state on a tap.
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

public class AdapterBottomDownload extends RecyclerView.Adapter<AdapterBottomDownload.MyViewHolder> {
    private List<StoryModel> list;
    private Helpers helpers;
    private ListenerCallback callBack;
    private Context context;
    private String stringDownloading;
    private String stringDownloaded;

    public interface ListenerCallback {
        void onItemClick(View view, Object object, int position);
    }

    public AdapterBottomDownload(Context context, List<StoryModel> list, ListenerCallback listener) {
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bottom_list_download, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final StoryModel item = list.get(position);
        // Duration is shown as the raw String.valueOf of getDuration, with no unit or formatting.
        holder.tvDuration.setText(String.valueOf(item.getDuration()));
        holder.tvTitle.setText(item.title);
        helpers.setImage(holder.imgCover, item.getImage());
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClick(view, item, position);
            }
        });

        holder.imgSelect.setImageResource(item.isSelected ? R.drawable.ic_item_selected : R.drawable.ic_item_select);
        // Progress text appears only for a selected story with progress above zero. For example, a
        // progress of 42 gives str_downloading + " 42 %". Otherwise the status is cleared, so a
        // recycled row does not keep another story's text.
        if (item.downloadProgress > 0 && item.isSelected) {
            holder.tvStatus.setText(stringDownloading + " " + item.downloadProgress + " %");
        } else {
            holder.tvStatus.setText("");
        }

        holder.rl_vip.setVisibility(!item.isFree() ? View.VISIBLE : View.INVISIBLE);
        // Visibility and enabled state are reset here, before the checks below, because a recycled
        // holder may still be INVISIBLE or disabled from the story it showed before.
        holder.imgSelect.setVisibility(View.VISIBLE);
        holder.itemView.setEnabled(true);

        // A downloaded story shows str_downloaded in place of any progress text, hides its select
        // icon and disables the row, so taps on it do not fire the click listener.
        if (item.isDownload()) {
            holder.tvStatus.setText(stringDownloaded);

            holder.imgSelect.setVisibility(View.INVISIBLE);
            holder.itemView.setEnabled(false);
        }

        // This check runs last, so a story that may not be added to a playlist is hidden and
        // disabled whatever its download state. Its status text is left as set above.
        if (!item.isAllowAddToPlaylist()) {
            holder.imgSelect.setVisibility(View.INVISIBLE);
            holder.itemView.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDuration, tvStatus;
        CardView cardView;
        ImageView imgCover, imgSelect;
        View rl_vip;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            cardView = itemView.findViewById(R.id.cardView);
            imgCover = itemView.findViewById(R.id.imgCover);
            imgSelect = itemView.findViewById(R.id.imgSelect);
            rl_vip = itemView.findViewById(R.id.rl_vip);
        }
    }
}
