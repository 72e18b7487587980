/*
 * Binds a list of story categories to rows of row_category_story, showing each name and loading
 * its picture URL through Helpers, and reports row clicks with the category and its position to
 * the callback passed in.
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
import bst.bluelion.story.views.models.CategoryModel;

import java.util.List;

/**
 * Story categories as picture cards with their names.
 */
public class AdapterCategoryStory extends RecyclerView.Adapter<AdapterCategoryStory.MyViewHolder> {
    private Helpers helpers;
    /**
     * Held by reference, not copied; changes to it show once the caller notifies the adapter.
     */
    private List<CategoryModel.StoryCategories> list;
    /**
     * Must not be null, since the click listener calls it with no check.
     */
    private AdapterCategoryStoryCallBack callBack;

    public AdapterCategoryStory(Context context, List<CategoryModel.StoryCategories> list, AdapterCategoryStoryCallBack callBack) {
        this.helpers = new Helpers(context);
        this.list = list;
        this.callBack = callBack;
    }

    /**
     * Inflated against the parent but not attached to it, as RecyclerView requires.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_category_story, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Rebinding a reused holder replaces its click listener, so a click reports the item last
     * bound there.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int i) {
        final CategoryModel.StoryCategories item = list.get(i);
        holder.tvName.setText(item.name);
        helpers.setImage(holder.imgStory, item.picurl);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one at bind time; the item is passed as Object, so the
                // receiver casts it back to StoryCategories.
                callBack.onItemClickStoryCallBack(view, item, i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up both views once per holder, not on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgStory;
        TextView tvName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgStory = itemView.findViewById(R.id.imgStory);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    public interface AdapterCategoryStoryCallBack {
        void onItemClickStoryCallBack(View view, Object item, int position);
    }
}
