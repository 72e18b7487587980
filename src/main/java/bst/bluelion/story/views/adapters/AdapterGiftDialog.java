/*
 * Lists story models in the gift dialog layout, one row per model showing its image and title. A
 * tap on a row sends the view, the model and its index at bind time to the callback given to the
 * constructor.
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
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterGiftDialog extends RecyclerView.Adapter<AdapterGiftDialog.MyViewHolder> {

    private Context context;
    private CallBack callBack;
    private List<StoryModel> list;
    private Helpers helpers;

    public AdapterGiftDialog(Context context, List<StoryModel> list, CallBack callBack) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_dialog_gift, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Declared final so the click listener below can capture this model and position; each
        // bind installs a new listener, so a recycled row reports its current item.
        final StoryModel storyModel = list.get(position);
        helpers.setImage(holder.imageView, storyModel.getImage());
        holder.tvTitle.setText(storyModel.title);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickCallBack(view,storyModel,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list element; an empty list shows no rows.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Gets row taps; item is the tapped StoryModel passed as Object, and position is its index at
     * bind time.
     */
    public interface CallBack {
        public void onItemClickCallBack(View view, Object item, int position);
    }
}
