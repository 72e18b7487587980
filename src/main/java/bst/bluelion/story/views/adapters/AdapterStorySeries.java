/*
 * Lists the episodes of a story series. Each row has a name, a brief, an image, a duration, a play
 * count, a trial or VIP badge, an add-to-list button and a play/pause indicator. onBindViewHolder
 * decides the badge from CurrentSession.currentUser and the item's free, trial and redeemed flags.
 * It highlights the row whose isPlaying flag is set. It also sends three kinds of tap to
 * AdapterStorySeriesCallBack: the card, the whole row, and the add button. The caller updates
 * isPlaying or hasRedeemed on the models and notifies the adapter to refresh the badges and
 * highlights.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.IconTextView;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

public class AdapterStorySeries extends RecyclerView.Adapter<AdapterStorySeries.MyViewHolder> {

    private List<StoryModel> list;
    private Context context;
    private Helpers helpers;
    private AdapterStorySeriesCallBack callBack;

    public AdapterStorySeries(Context context, List<StoryModel> list, AdapterStorySeriesCallBack callBack) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_list_series, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        final StoryModel item = list.get(i);

        viewHolder.tvName.setText(item.title);
        viewHolder.tvBrief.setText(item.description);

        helpers.setImage(viewHolder.imageView, item.getImage());
        viewHolder.tvAudioDuration.setText(Helpers.formatTime((int) item.getDuration()));
        viewHolder.tvPlayTime.setText(String.valueOf(item.totalPlayTime));
        // The icons are reset on every bind, so the gray variants are always shown regardless of
        // the layout's defaults.
        viewHolder.tvAudioDuration.setDrawable(R.drawable.ic_duration_gray);
        viewHolder.tvPlayTime.setDrawable(R.drawable.ic_player_gray);

        // The badge is considered only when there is no logged-in user or the user's VIP is not
        // valid. A valid VIP, or a free item, always hides it.
        if (CurrentSession.currentUser == null || !CurrentSession.currentUser.isVipValid()) {
            if (!item.isFree()) {
                // A paid item with a trial is labelled "Trail"; one without a trial gets the VIP
                // image and "VIP". In both cases the badge is hidden once hasRedeemed is true.
                if (item.hasTrail()) {
                    viewHolder.rl_trail.setVisibility(item.hasRedeemed ? View.GONE : View.VISIBLE);
                    viewHolder.tvCard.setText("Trail");
                } else {
                    viewHolder.rl_trail.setVisibility(item.hasRedeemed ? View.GONE : View.VISIBLE);
                    viewHolder.img.setImageResource(R.drawable.ic_vip_at_series);
                    viewHolder.tvCard.setText("VIP");
                }
            } else {
                viewHolder.rl_trail.setVisibility(View.GONE);
            }
        } else {
            viewHolder.rl_trail.setVisibility(View.GONE);
        }


        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickStorySeriesCallBack(view, item, i);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onItemClickStorySeriesCallBack(view, item, i);
            }
        });

        // The add button reports only the position, so the receiver must look the item up in its
        // own copy of the list.
        viewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onImageAddToListCallBack(i);
            }
        });

        // Both branches set the title colour and the play/pause icon. A recycled row therefore
        // never keeps the accent colour or the pause icon from a playing item.
        if (item.isPlaying) {
            viewHolder.tvName.setTextColor(GetResourceUtils.getColor(context, R.color.colorAccent));
            viewHolder.imgPlayResume.setImageResource(R.drawable.ic_pause_on_item_at_series);

        } else {
            viewHolder.imgPlayResume.setImageResource(R.drawable.ic_play_on_item_at_series);
            viewHolder.tvName.setTextColor(GetResourceUtils.getColor(context, R.color.colorBlack));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvBrief;
        public CardView cardView;
        public ImageView imageView;
        public ImageView img, imgPlayResume;
        public TextView tvCard;
        public IconTextView tvAudioDuration;
        public IconTextView tvPlayTime;
        public ImageViewClickable imgAdd;
        public View rl_trail;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            tvName = itemView.findViewById(R.id.tvName);
            tvBrief = itemView.findViewById(R.id.tvBrief);
            imageView = itemView.findViewById(R.id.imageView);
            img = itemView.findViewById(R.id.img);
            tvCard = itemView.findViewById(R.id.tvCard);
            tvAudioDuration = itemView.findViewById(R.id.tvAudioNumber);
            tvPlayTime = itemView.findViewById(R.id.tvPlayTime);
            imgAdd = itemView.findViewById(R.id.imgAddList);
            imgPlayResume = itemView.findViewById(R.id.imgPlayResume);
            rl_trail = itemView.findViewById(R.id.rl_trail);
        }
    }

    /**
     * onImageAddToListCallBack carries a position but no item.
     */
    public interface AdapterStorySeriesCallBack {
        void onItemClickStorySeriesCallBack(View view, Object item, int position);

        void onImageAddToListCallBack(int position);
    }
}
