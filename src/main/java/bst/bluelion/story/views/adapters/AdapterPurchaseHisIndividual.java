/*
 * Lists purchased stories one per row with title, description and image, switching the details
 * shown by whether the story has children. Row taps go to onItemClickCallBack with the item and
 * bind-time position. Taps on the add-to-playlist view go to onAddToPlayList with only the item.
 * The callback must be non-null by the time a row is tapped.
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
import bst.bluelion.story.views.custom_view.IconTextView;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterPurchaseHisIndividual extends RecyclerView.Adapter<AdapterPurchaseHisIndividual.MyViewHolder> {
    private List<StoryModel> list;
    private Context context;
    private Helpers helpers;
    private AdapterCallBack callBack;

    public AdapterPurchaseHisIndividual(Context context, List<StoryModel> list, AdapterCallBack callBack){
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_list_purchase_his, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final StoryModel item = list.get(position);
        holder.tvName.setText(item.title);
        holder.tvBrief.setText(item.description);
        helpers.setImage(holder.imageView, item.getImage());
        // Each branch sets the visibility of all three detail views, so a recycled row never keeps
        // the previous story's layout. With children, only the count with the videos label shows;
        // the audio view is INVISIBLE, so it still takes space, while the play time is GONE and
        // takes none.
        if(item.hasChild){
            holder.tvSeries.setVisibility(View.VISIBLE);
            holder.tvSeries.setText(String.valueOf(item.series) + " " + context.getResources().getString(R.string.str_videos));
            holder.tvAudioNum.setVisibility(View.INVISIBLE);
            holder.tvPlayTime.setVisibility(View.GONE);
        }else{
            holder.tvSeries.setVisibility(View.GONE);
            holder.tvPlayTime.setVisibility(View.VISIBLE);
            holder.tvAudioNum.setVisibility(View.VISIBLE);
            // The duration and totalPlayTime are shown as raw numbers, with no unit or formatting.
            holder.tvAudioNum.setText(String.valueOf(item.getDuration()));
            holder.tvPlayTime.setText(item.totalPlayTime + "");
        }

        // The listener reports the item and position captured when the row was bound, and both
        // stay as they were until the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickCallBack(view, item, position);

            }
        });

        holder.tvAddPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onAddToPlayList(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvBrief;
        IconTextView tvSeries, tvAudioNum, tvPlayTime;
        TextViewClickable tvAddPlayList;
        ImageView imageView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvSeries = itemView.findViewById(R.id.tvSeries);
            tvBrief = itemView.findViewById(R.id.tvBrief);
            tvAudioNum = itemView.findViewById(R.id.tvAudioNumber);
            tvPlayTime = itemView.findViewById(R.id.tvPlayTime);
            tvAddPlayList = itemView.findViewById(R.id.tvAddPlayList);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * onItemClickCallBack carries the tapped view and position as well as the item, while
     * onAddToPlayList carries only the item; in both the item is passed as an Object.
     */
    public interface AdapterCallBack{
        void onItemClickCallBack(View view, Object data, int position);
        void onAddToPlayList(Object data);
    }
}
