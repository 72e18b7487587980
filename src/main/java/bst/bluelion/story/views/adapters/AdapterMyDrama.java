/*
 * Shows the user's drama entries. Each row combines the linked event's name, date, address and
 * image with the entry's own enroll date, reference number and barcode image. Only the use button
 * is clickable; it passes its view, the entry and the position at bind time to the callback given
 * at construction. The binder reads the event's fields directly, so each entry must carry a
 * non-null event.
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
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.models.MyDramaModel;

import java.util.List;

public class AdapterMyDrama extends RecyclerView.Adapter<AdapterMyDrama.MyViewHolder> {
    private ListenerCallBack callBack;
    private List<MyDramaModel> list;
    private Helpers helpers;

    public AdapterMyDrama(Context context, List<MyDramaModel> list, ListenerCallBack callBack) {
        this.callBack = callBack;
        this.list = list;
        this.helpers = new Helpers(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_drama_list, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Declared final so the use-button listener can capture the entry and position; each bind
        // replaces the listener, so a recycled row reports its new entry.
        final MyDramaModel myDramaLocal = list.get(position);
        holder.tvName.setText(myDramaLocal.event.name);
        holder.tvDate.setText(myDramaLocal.event.date);
        holder.tvAddress.setText(myDramaLocal.event.address);
        holder.tvPurchase.setText(myDramaLocal.enrollDate);
        holder.tv_barcode.setText(myDramaLocal.referenceNumber);
        helpers.setImage(holder.imgCover, myDramaLocal.event.image);
        // The barcode image uses the setImage overload that also takes a drawable id, here the
        // sample barcode drawable.
        helpers.setImage(holder.imgBarcode, myDramaLocal.barCode, R.drawable.ic_barcode_sample);
        holder.tvUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onToUseClickCallBack(view, myDramaLocal, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry; an empty list shows no rows.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCover;
        ImageView imgBarcode;
        TextView tvName;
        IconTextView tvDate;
        IconTextView tvAddress;
        TextView tvPurchase;
        IconTextViewClickable tvUse;
        TextView tv_barcode;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCover = itemView.findViewById(R.id.imgCover);
            imgBarcode = itemView.findViewById(R.id.imgBarcode);
            tvName = itemView.findViewById(R.id.tvName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            // The purchase field is the view with id tvPuTime, and binding fills it with
            // enrollDate.
            tvPurchase = itemView.findViewById(R.id.tvPuTime);
            tvUse = itemView.findViewById(R.id.tvUse);
            tv_barcode = itemView.findViewById(R.id.tv_barcode);
        }
    }

    /**
     * Gets use-button taps; item is the tapped MyDramaModel passed as Object, and position is its
     * index at bind time.
     */
    public interface ListenerCallBack {
        public void onToUseClickCallBack(View view, Object item, int position);
    }
}
