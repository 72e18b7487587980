/*
 * Lists purchased series. Each outer row is titled with the series' parentTitle and holds one
 * inner row per story, built by hand into a LinearLayout from the same row layout the individual
 * purchase list uses. Inner rows are inflated fresh and filled by setData on every bind, so a
 * series with many stories costs that many inflations each time it scrolls into view. Taps on an
 * inner row or on its add-to-playlist view reach the AdapterCallBack with that story.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.IconTextView;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.SeriesPurchaseModel;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterPurchaseHisSeries extends RecyclerView.Adapter<AdapterPurchaseHisSeries.StoryViewHolder> {

    private List<SeriesPurchaseModel> list;
    private Context context;
    private Helpers helpers;
    private AdapterCallBack callBack;

    public AdapterPurchaseHisSeries(Context context, List<SeriesPurchaseModel> list, AdapterCallBack callBack){
        helpers = new Helpers(context);
        this.context = context;
        this.list = list;
        this.callBack = callBack;
    }

    @Override
    @NonNull
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_list_series_purchase_his, viewGroup, false);
        return new StoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position) {
        SeriesPurchaseModel model = list.get(position);
        holder.tvTitle.setText(context.getResources().getString(R.string.str_story_title) + " " + model.parentTitle);
        // A recycled holder still carries the rows of its previous binding
        holder.llContainer.removeAllViews();
        // The LinearLayout does not recycle views, so each story gets a new one, and model.stories
        // must be non-null. Inflating with a null parent leaves the row's root layout parameters
        // from XML unapplied, and addView gives it the container's defaults.
        for (StoryModel item  : model.stories) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.row_list_purchase_his, null);
            setData(itemView, item, position);
            holder.llContainer.addView(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        LinearLayout llContainer;
        public StoryViewHolder(@NonNull View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.llContainer);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * These fields are overwritten by each setData call and afterwards refer to the views of the
     * most recently built inner row. The click listeners use only item, posi and callBack, not
     * these fields.
     */
    TextView tvName, tvBrief;
    IconTextView tvSeries, tvAudioNum, tvPlayTime;
    TextViewClickable tvAddPlayList;
    ImageView imageView;

    private void setData(View itemView, StoryModel item, int posi){
        tvName = itemView.findViewById(R.id.tvName);
        tvSeries = itemView.findViewById(R.id.tvSeries);
        tvBrief = itemView.findViewById(R.id.tvBrief);
        tvAudioNum = itemView.findViewById(R.id.tvAudioNumber);
        tvPlayTime = itemView.findViewById(R.id.tvPlayTime);
        tvAddPlayList = itemView.findViewById(R.id.tvAddPlayList);
        imageView = itemView.findViewById(R.id.imageView);

        tvName.setText(item.title);
        tvBrief.setText(item.description);
        helpers.setImage(imageView, item.getImage());
        // Inner rows always show the duration and play-time views and hide the series view, unlike
        // the individual adapter, which chooses by hasChild.
        tvSeries.setVisibility(View.GONE);
        tvPlayTime.setVisibility(View.VISIBLE);
        tvAudioNum.setVisibility(View.VISIBLE);
        tvAudioNum.setText(String.valueOf(item.getDuration()));
        tvPlayTime.setText(item.totalPlayTime + "");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // posi is the outer series row's position, so every story in one series reports
                // the same position.
                callBack.onItemSeriesClickCallBack(view, item, posi);
            }
        });

        tvAddPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onAddSeriesToPlayList(item);
            }
        });
    }

    public interface AdapterCallBack{
        void onItemSeriesClickCallBack(View view, Object data, int posi);
        void onAddSeriesToPlayList(Object data);
    }
}
