/*
 * Shows PostModel images as a row of picture tiles, spacing the first and last tiles with the page
 * margin and the others with the item margin. Both margins come from dimension resources and also
 * size each tile's image when its holder is created. Taps go to an optional CallbackListener set
 * through setCallbackListener; until one is set, taps do nothing.
 */
package bst.bluelion.story.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.models.PostModel;

import java.util.List;

public class AdapterPost extends RecyclerView.Adapter<AdapterPost.MyViewHolder> {
    private List<PostModel> modelList;
    private Helpers helpers;
    private Context context;
    private int itemMargin = 0;
    private int itemPageMargin = 0;
    private CallbackListener callbackListener = null;

    public AdapterPost(Context context, List<PostModel> modelList) {
        this.context = context;
        helpers = new Helpers(context);
        this.modelList = modelList;
        // Both margins are read once here and reused by every bind and every holder creation.
        itemMargin = GetResourceUtils.getDimen(context, R.dimen.general_margin);
        itemPageMargin = GetResourceUtils.getDimen(context, R.dimen.page_margin);
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_post, viewGroup, false);
        return new AdapterPost.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final PostModel item = modelList.get(position);
        helpers.setImage(holder.iv_picture, item.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives taps on rows already shown.
                if (callbackListener != null)
                    callbackListener.onItemPostClickListener(item, position);
            }
        });
        // The cast assumes the row sits directly in a RecyclerView. The first item gets only the
        // page margin on its left. The last item gets the item margin on its left and the page
        // margin on its right. With a single item only the first branch runs. Only the last item
        // has a right margin; a row recycled from it drops it here.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.rightMargin = 0;
        if(position == 0){
            layoutParams.leftMargin = itemPageMargin;
        }else if(position == getItemCount() - 1){
            layoutParams.rightMargin = itemPageMargin;
            layoutParams.leftMargin = itemMargin;
        }else{
            layoutParams.leftMargin = itemMargin;
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public interface CallbackListener {
        void onItemPostClickListener(PostModel item, int posi);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_picture;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_picture = itemView.findViewById(R.id.iv_picture);
            // The image width is the first value from Helpers.getScreenSize minus both page
            // margins and one item margin, then 80 percent of that in integer math: 1080 with page
            // margin 32 and item margin 16 gives (1080 - 80) * 80 / 100 = 800. The context must be
            // an Activity for the cast, and this runs once per created holder, not on each bind.
            Helpers.resizeEventImageViewByWidth((Helpers.getScreenSize((Activity)context)[0] - (itemPageMargin*2 + itemMargin)) * 80/100, iv_picture);
        }
    }

}
