/*
 * Shows event models as rows with an image, name, date and address, plus an enroll button that is
 * visible only when the event type is "Drama". Taps on the row and on the button share one
 * listener. That listener reads the row index from the tapped view's tag, which is set during
 * binding, and looks up the model in the list. A receiver is attached after construction with
 * setCallbackListener; until then taps do nothing.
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
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.models.EventModel;

import java.util.List;

public class AdapterEvent extends RecyclerView.Adapter<AdapterEvent.MyViewHolder> {
    private Helpers helpers;
    private List<EventModel> modelList;
    /**
     * The vertical gap between rows, read from the large_margin dimension in the constructor.
     */
    private int itemMargin = 0;
    private CallbackListener callbackListener = null;

    public AdapterEvent(Context context, List<EventModel> modelList) {
        this.helpers = new Helpers(context);
        this.modelList = modelList;
        this.itemMargin = GetResourceUtils.getDimen(context, R.dimen.large_margin);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_event, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        EventModel event = modelList.get(position);
        helpers.setImage(holder.iv_picture, event.image);
        holder.tv_name.setText(event.name);
        holder.tv_date.setText(event.date);
        holder.tv_address.setText(event.address);
        // The first row gets no top margin and every later row gets itemMargin, so gaps appear
        // only between rows. Both branches assign a value, so a recycled row's old margin is
        // always reset.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position > 0) {
            layoutParams.topMargin = itemMargin;
        } else {
            layoutParams.topMargin = 0;
        }

        // Calls equals on the type field, so each event's type must be non-null. INVISIBLE keeps
        // the button's space, so all rows keep the same layout.
        if (event.type.equals("Drama")) {
            holder.btn_enroll.setVisibility(View.VISIBLE);
        } else {
            holder.btn_enroll.setVisibility(View.INVISIBLE);
        }
        // Both tags hold the position at bind time. The shared listener reads this tag back to
        // find the row and its model.
        holder.btn_enroll.setTag(position);
        holder.itemView.setTag(position);
        holder.btn_enroll.setOnClickListener(clickListener);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_picture;
        public TextView tv_name;
        public TextView tv_date;
        public TextView tv_address;
        public View btn_enroll;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_picture = itemView.findViewById(R.id.iv_picture);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_address = itemView.findViewById(R.id.tv_address);
            btn_enroll = itemView.findViewById(R.id.btn_enroll);
        }
    }

    /**
     * One instance serves every row and both click targets. The Integer tag is unboxed by the
     * cast, and the model is fetched from the current list at that index. The button and the row
     * report the same callback, so the receiver cannot tell which one was tapped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(callbackListener != null) {
                int position = (int) view.getTag();
                callbackListener.onItemClickListener(modelList.get(position), position);
            }
        }
    };

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public interface CallbackListener {
        public void onItemClickListener(EventModel event, int position);
    }
}
