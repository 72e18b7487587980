/*
 * Renders the pearlet history list: each entry of a RechargeHisModel.HistoryPearletModel list
 * becomes one row showing the reformatted time, the amount and a label. Rows whose plus_minus
 * equals "plus" in any letter case are shown as recharges with a leading plus sign. All other rows
 * are shown as redemptions tied to their story name.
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

public class AdapterPearletHis extends RecyclerView.Adapter<AdapterPearletHis.MyViewHolder> {
    private List<RechargeHisModel.HistoryPearletModel> list;
    private Context context;
    private Helpers helpers;
    public AdapterPearletHis(Context context, List<RechargeHisModel.HistoryPearletModel> list){
        helpers = new Helpers(context);
        this.list = list;
        this.context = context;
    }

    @Override
    @NonNull
    public AdapterPearletHis.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_pearlet_his_lis, viewGroup, false);
        return new AdapterPearletHis.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterPearletHis.MyViewHolder holder, int position) {
        RechargeHisModel.HistoryPearletModel data = list.get(position);
        // create_time is reformatted from a pattern with a literal T between date and time to a
        // date-and-minute pattern, which drops the seconds.
        holder.tvTime.setText(helpers.formatDate(data.create_time, "yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd HH:mm"));
        holder.tvPrice.setText(String.valueOf(data.pearled_number));
        String tvName = context.getResources().getString(R.string.str_redeem) + " - " + data.story_name;
        // plus_minus must be non-null here. For pearled_number 50, "PLUS" yields "+50" with the
        // recharge label, while "minus" keeps "50" and shows the redeem label followed by " - "
        // and story_name.
        if(data.plus_minus.equalsIgnoreCase("plus")){
            holder.tvPrice.setText("+" + data.pearled_number);
            tvName = context.getResources().getString(R.string.str_recharge);
        }
        holder.tvName.setText(tvName);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvName, tvPrice;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }
}
