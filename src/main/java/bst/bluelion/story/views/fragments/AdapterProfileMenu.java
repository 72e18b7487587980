/*
 * Shows a fixed six-entry profile menu in a RecyclerView. Each row pairs the string in titles with
 * the drawable at the same index in icons. A tap passes that row's index to the
 * AdapterProfileCallBack given at construction, and the receiver maps the index back to a menu
 * action, so the array order is the contract between them.
 */
package bst.bluelion.story.views.fragments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;

class AdapterProfileMenu extends RecyclerView.Adapter<AdapterProfileMenu.MyViewHolder> {

    private AdapterProfileCallBack callBack;
    private Context context;
    private int [] titles, icons;

    public AdapterProfileMenu(AdapterProfileCallBack callBack){
        this.callBack = callBack;
        // Index order here must match icons and whatever handles the callback: 0 is the playlist
        // entry and 5 the recharge history.
        titles = new int[]{R.string.my_play_list, R.string.my_download, R.string.play_history,R.string.my_purchased_story, R.string.my_drama, R.string.my_recharge_history};
        icons = new int[]{R.drawable.ic_my_playlist ,R.drawable.ic_my_download, R.drawable.ic_play_history, R.drawable.ic_purchased_history, R.drawable.ic_my_drama, R.drawable.ic_recharge_history};
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_menu, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        viewHolder.iv_icon.setImageResource(icons[position]);
        viewHolder.tv_title.setText(titles[position]);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position this holder was bound at, which is an index into titles,
                // not a resource id.
                callBack.onProfileMenuClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at 6, the length of titles and icons; a larger count would index past both arrays
        // in onBindViewHolder.
        return 6;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_icon;
        public TextView tv_title;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface AdapterProfileCallBack{
        void onProfileMenuClick(int position);
    }

}
