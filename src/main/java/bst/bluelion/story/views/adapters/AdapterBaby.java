/*
 * Binds a list of BabyModel entries into rows that each show a round avatar, and forwards avatar
 * taps to the ListenerCallback given at construction. The adapter holds the caller's list
 * reference rather than a copy, so getItemCount and each bind read its current contents.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.models.BabyModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdapterBaby extends RecyclerView.Adapter<AdapterBaby.MyViewHolder> {
    private List<BabyModel> list;
    private Helpers helpers;
    private ListenerCallback callBack;
    private Context context;

    /**
     * Receives the tapped avatar view, the bound BabyModel passed as an Object, and the position
     * captured when the row was bound.
     */
    public interface ListenerCallback {
        void onItemClick(View view, Object object, int position);
    }

    public AdapterBaby(Context context, List<BabyModel> list, ListenerCallback listener) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        callBack = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_baby, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final BabyModel item = list.get(position);
        // The avatar image is loaded through Helpers from the model's avatar value.
        helpers.setImageProfile(holder.ivAvatar, item.avatar);
        // Only the avatar is clickable, so a tap elsewhere in the row never reaches the callback.
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClick(view, item, position);
            }
        });
        // When the list holds two or more babies, each bound row is given the
        // size_of_baby_re_bigger_1 height. With zero or one entry, the height from row_list_baby
        // is left untouched. requestLayout is needed for the changed height to take effect.
        if (list.size() > 1) {
            holder.itemView.getLayoutParams().height =  (int) context.getResources().getDimension(R.dimen.size_of_baby_re_bigger_1);
            holder.itemView.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivAvatar;
        CardView cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
        }
    }


}
