/*
 * Shows a read-only list of VIP recharge history entries, each with its description, its creation
 * time and its price. onCreateViewHolder inflates row_vip_his_lis and MyViewHolder caches the
 * three text views. onBindViewHolder fills them for the position being bound. There is no
 * callback, so rows do not react to taps.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.models.RechargeHisModel;

import java.util.List;

public class AdapterVIPHis extends RecyclerView.Adapter<AdapterVIPHis.MyViewHolder> {

    private List<RechargeHisModel.HistoryVIPModel> list;
    private Context context;
    private Helpers helpers;

    public AdapterVIPHis(Context context, List<RechargeHisModel.HistoryVIPModel> list) {
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_vip_his_lis, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        RechargeHisModel.HistoryVIPModel model = list.get(i);

        viewHolder.tvName.setText(model.description);
        // The creation time is reparsed from the yyyy-MM-dd'T'HH:mm:ss pattern into the shorter
        // yyyy-MM-dd HH:mm display form. This drops the seconds and the 'T' separator.
        viewHolder.tvTime.setText(helpers.formatDate(model.create_time, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"));
        // The price is displayed exactly as stored in the model, with no formatting.
        viewHolder.tvPrice.setText(model.price);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvPrice;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvPrice = itemView.findViewById(R.id.tvPrice);

        }
    }

}
