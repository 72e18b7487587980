/*
 * Shows at most two of a story's labels as chip rows and reports which one was tapped. Only the
 * index reaches the callback, so the receiver maps it back to a label in its own list.
 */
package bst.bluelion.story.views.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.TextViewChipSeries;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterLabel extends RecyclerView.Adapter<AdapterLabel.MyViewHolder> {
    private AdapterCategoryCallBack callBack;
    private List<StoryModel.Label> labels;

    public AdapterLabel(List<StoryModel.Label> labels, AdapterCategoryCallBack callBack) {
        this.callBack = callBack;
        this.labels = labels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_label, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int i) {
        // The index is final so the listener can report it; the listener is attached to the chip
        // text, not to the whole row.
        final StoryModel.Label label = labels.get(i);
        holder.tvName.setText(label.name);
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickCallBack(view, i);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Only the first two labels are ever bound. For example, 5 labels give 2 rows and 1 label
        // gives 1.
        if (labels.size() > 2) return 2;
        return labels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextViewChipSeries tvName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Gets the tapped chip view and its index in the labels list.
     */
    public interface AdapterCategoryCallBack {
        public void onItemClickCallBack(View view, int position);
    }
}
