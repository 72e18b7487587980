/*
 * Shows the choice of sleep-timer durations as a list of labels, with the current choice coloured.
 * Labels come from the arr_timer_to_play string array and durations from int_arr_timer_to_play.
 * The initially selected index is read from the callback, which must be a TimerBottomDialog. A row
 * tap passes the label, the duration and the index back through AdapterTimerCallBack.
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
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.dailogs.TimerBottomDialog;

public class AdapterTimer extends RecyclerView.Adapter<AdapterTimer.MyViewHolder> {

    private String[] arrTimer;
    private int[] arrDuration;
    private AdapterTimerCallBack callBack;
    private int selectedPosition;
    private Helpers helpers;
    public AdapterTimer(Context context, AdapterTimerCallBack callBack) {
        this.callBack = callBack;
        helpers = new Helpers(context);
        // The two resource arrays are parallel, so index i in one pairs with index i in the other.
        // getItemCount uses the label array's length, so the duration array must be at least as
        // long, or a tap throws ArrayIndexOutOfBoundsException.
        arrTimer = context.getResources().getStringArray(R.array.arr_timer_to_play);
        arrDuration = context.getResources().getIntArray(R.array.int_arr_timer_to_play);
        // The cast throws ClassCastException for any other callback implementation. The selected
        // index is copied once here, so a later change in the dialog does not recolour the rows.
        selectedPosition = ((TimerBottomDialog) callBack).selectedPosition;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_timer, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, final int i) {
        viewHolder.tvItem.setText(arrTimer[i]);
        // The selected row uses colorPrimary and every other row uses colorTextGray. Setting the
        // colour on each bind also resets rows that are recycled.
        viewHolder.tvItem.setTextColor(
                GetResourceUtils.getColor(viewHolder.tvItem.getContext(),
                        this.selectedPosition == i ? R.color.colorPrimary : R.color.colorTextGray));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onTimerItemClick(view, arrTimer[i], arrDuration[i], i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrTimer.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tvItem);
        }
    }

    public interface AdapterTimerCallBack {
        void onTimerItemClick(View view, Object item, int duration, int position);
    }
}
