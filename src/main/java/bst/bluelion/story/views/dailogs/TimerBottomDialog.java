/*
 * Bottom sheet that lists timer choices through AdapterTimer and hands the picked one to a
 * caller-supplied callback before closing. newInstance keeps one shared instance in a static field
 * and swaps in the latest callback on each call. Every caller therefore gets the same dialog
 * object, along with the selection it last recorded.
 */
package bst.bluelion.story.views.dailogs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bst.bluelion.story.R;
import bst.bluelion.story.views.adapters.AdapterTimer;
import bst.bluelion.story.views.custom_view.TextViewClickable;

import retrofit2.Response;

public class TimerBottomDialog extends BottomSheetDialog implements View.OnClickListener, AdapterTimer.AdapterTimerCallBack {
    public static final int DEFAULT_PLAY = 0, PLAY_15_MINS = 15, PLAY_30_MINS = 30, PLAY_45_MINS = 45,
            PLAY_60_MINS = 60, PLAY_OFF = 1;
    /**
     * Position of the last picked item, -1 until a pick is made. Because the instance is shared,
     * the value carries over between showings.
     */
    public int selectedPosition = -1;
    private TextViewClickable tvClose;
    private RecyclerView rcList;
    private static TimerBottomDialog timerBottomDialog;
    /**
     * Static, so it holds whichever callback was passed to the most recent newInstance call; it
     * must be set before any item is clicked.
     */
    private static TimerBottomDialogCallBack callBack;

    public interface TimerBottomDialogCallBack {
        void timerBottomDialogCallBack(View view, Object o, int type, int selectedPosition);
    }

    public static TimerBottomDialog newInstance(TimerBottomDialogCallBack _callBack) {
        if (timerBottomDialog == null) {
            timerBottomDialog = new TimerBottomDialog();
        }
        callBack = _callBack;
        return timerBottomDialog;
    }

    @Override
    public void findView() {
        initial();
        rcList = rootView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(layoutManager);
        rcList.setAdapter(new AdapterTimer(mainActivity, this));

        tvClose = rootView.findViewById(R.id.tvClose);
        tvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tvClose) {
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_timer_bottom_dialog;
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {

    }

    @Override
    public void onTimerItemClick(View view, Object o, int type, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        callBack.timerBottomDialogCallBack(view, o, type, selectedPosition);
        dismiss();
    }
}
