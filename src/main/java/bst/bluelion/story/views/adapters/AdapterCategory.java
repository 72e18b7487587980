/*
 * Renders one group of category chips chosen by an integer type code, takes the names from a
 * CategoryModel, and reports taps to AdapterCategoryCallBack. The same code drives both the row
 * count and the chip text, so getItemCountForType and setName must handle the same cases for each
 * code. Codes 1, 4 and 5 take names from their CategoryModel lists, while codes 2 and 3 use fixed
 * string resources for their text.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.TextViewChip;
import bst.bluelion.story.views.models.CategoryModel;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.MyViewHolder> {
    private CategoryModel categoryModel;
    private AdapterCategoryCallBack callBack;
    /**
     * Codes 1 to 5 are handled; any other value yields zero rows and no text.
     */
    private int type;
    private Context context;

    public interface AdapterCategoryCallBack {
        /**
         * Receives the tapped chip, the adapter's type code and the bound position, but not the
         * item itself.
         */
        void onItemClickCallBack(View view, int type, int position);
    }

    public AdapterCategory(Context context, CategoryModel listData, int type, AdapterCategoryCallBack listener) {
        callBack = listener;
        categoryModel = listData;
        this.type = type;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        setName(holder.tvName, position);
        // Only the chip text view listens for taps, and it passes along the position captured at
        // bind time.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickCallBack(view, type, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return getItemCountForType();
    }

    /**
     * Returns the item count for the current type.
     */
    private int getItemCountForType() {
        switch (type) {
            case 1: {
                return categoryModel.listAgeGroups.size();
            }
            case 2: {
                // Type 2 always has exactly two chips, str_boy at position 0 and str_girl at
                // position 1, without reading the model.
                return 2;
            }
            case 3: {
                // The count comes from listMemebers, but setName shows str_member_story for
                // position 0 and str_free_story for every other position.
                return categoryModel.listMemebers.size();
            }
            case 4: {
                return categoryModel.listPopulars.size();
            }
            case 5: {
                return categoryModel.listStoryCategories.size();
            }
        }
        return 0;
    }

    private void setName(TextViewChip name, int position) {
        switch (type) {
            case 1: {
                // Age chips put str_age and a space before the group name, so a group named "3-5"
                // shows as str_age + " 3-5".
                name.setText(context.getResources().getString(R.string.str_age) + " " + categoryModel.listAgeGroups.get(position).name);
                break;
            }
            case 2: {
                if (position == 0) {
                    name.setText(context.getResources().getString(R.string.str_boy));
                }
                else {
                    name.setText(context.getResources().getString(R.string.str_girl));
                }
                break;
            }
            case 3: {
                name.setText(position == 0 ? context.getResources().getString(R.string.str_member_story) :
                                                                            context.getResources().getString(R.string.str_free_story));
                break;
            }
            case 4: {
                // Types 4 and 5 show each entry's name directly, with no prefix.
                name.setText(categoryModel.listPopulars.get(position).name);
                break;
            }
            case 5: {
                name.setText(categoryModel.listStoryCategories.get(position).name);
                break;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextViewChip tvName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
