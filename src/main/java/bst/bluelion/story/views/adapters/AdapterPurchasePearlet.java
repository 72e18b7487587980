/*
 * Shows the purchase options in pearletModel.listRMB as selectable tiles, each with a whole-number
 * price and a pearlet count. A tap flips the tapped option's isCheck flag, swaps the tile
 * background between the select and unselect frames, and then tells the ItemClickCallBack. Item
 * count and each bind read listRMB through the held model, so changes to that list show after the
 * adapter is notified.
 */
package bst.bluelion.story.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.models.PearletModel;

public class AdapterPurchasePearlet extends RecyclerView.Adapter<AdapterPurchasePearlet.MyViewHolder> {
    private PearletModel pearletModel;
    private ItemClickCallBack callBack;
    private Helpers helpers;
    public AdapterPurchasePearlet(Context context, PearletModel pearletModel, ItemClickCallBack callBack){
        this.callBack = callBack;
        this.pearletModel = pearletModel;
        this.helpers = new Helpers(context);
    }

    @Override
    @NonNull
    public AdapterPurchasePearlet.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_purchase_pearlet, viewGroup, false);
        return new AdapterPurchasePearlet.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterPurchasePearlet.MyViewHolder holder, int position) {
        final PearletModel.RMB item = pearletModel.listRMB.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the tapped item is toggled; this adapter clears no other item's isCheck,
                // and the callback sees the flag already updated.
                if(item.isCheck) {
                    item.isCheck = false;
                    holder.con.setBackground(helpers.getDrawable(R.drawable.ic_framge_pearlet_unselect));
                }else {
                    item.isCheck = true;
                    holder.con.setBackground(helpers.getDrawable(R.drawable.ic_framge_pearlet_select));
                }
                callBack.onItemClickCallBack(view, item, position);
            }
        });

        // price is a string parsed as a double and truncated toward zero, e.g. "12.99" shows 12; a
        // non-numeric price throws NumberFormatException during bind.
        double price = Double.parseDouble(item.price);
        holder.tvTotal.setText(String.valueOf((int) price));
        // Two spaces separate the count from the pearlet label.
        holder.tvPearlet.setText(String.valueOf(item.pearlet_number) + "  " + helpers.getString(R.string.pearlet));
    }

    @Override
    public int getItemCount() {
        return pearletModel.listRMB.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTotal, tvPearlet;
        RelativeLayout con;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvPearlet = itemView.findViewById(R.id.tvPearlet);
            con = itemView.findViewById(R.id.con);
        }
    }

    public interface ItemClickCallBack{
        void onItemClickCallBack(View view, Object data, int posi);
    }
}
