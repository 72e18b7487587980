/*
 * Shows notification rows from a list the caller owns, filling title, content, date and an unread
 * marker, and forwards a row click to an optional callback.
 */
package bst.bluelion.story.views.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.models.NotificationModel;

import java.util.List;

/**
 * Notification rows. The list is the caller's own, which it fills and clears itself.
 */
public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.MyViewHolder> {
    /**
     * Read live in getItemCount and onBindViewHolder; after changing it, the caller must notify
     * the adapter.
     */
    private List<NotificationModel> list;
    private ItemClickCallBack callBack;

    public AdapterNotification(List<NotificationModel> list) {
        this.list = list;
    }

    /**
     * May be set or replaced after construction; until then clicks do nothing.
     */
    public void setCallBack(ItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notification, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        final NotificationModel item = list.get(i);
        holder.tvTitle.setText(item.title);
        holder.tvContent.setText(item.content);
        holder.tvDate.setText(item.createDate);
        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows keep the
        // same layout.
        holder.viewUnread.setVisibility(item.isRead ? View.INVISIBLE : View.VISIBLE);
        // Reset on every bind because holders are reused across items.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the model, not the position.
                if (callBack != null) callBack.onItemClickCallBack(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the four views found once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvContent, tvDate;
        View viewUnread;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvDate = itemView.findViewById(R.id.tvDate);
            viewUnread = itemView.findViewById(R.id.viewUnread);
        }
    }

    public interface ItemClickCallBack {
        void onItemClickCallBack(NotificationModel item);
    }
}
