/*
 * Asks the user to confirm deleting a baby entry. Back only dismisses, while delete calls the
 * registered callback and then dismisses. setMessage can swap the title text for another string
 * resource before the sheet is shown.
 */
package bst.bluelion.story.views.dailogs;

import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.TextViewClickable;

import retrofit2.Response;

public class DeleteBabyDialog extends BottomSheetDialog implements View.OnClickListener {
    private TextViewClickable tvBack, tvDelete;
    private UpdateDeleteBabyCallBack callBack;
    /**
     * Holds a string resource id; 0 keeps the layout's own title. It is read only in findView, so
     * setMessage has to be called before the sheet is shown.
     */
    private int mes=0;
    private TextView tvPreviousTitle;
    public void setCallBack(UpdateDeleteBabyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void findView() {
        initial();
        tvBack = rootView.findViewById(R.id.tvBack);
        tvDelete = rootView.findViewById(R.id.tvDelete);
        tvPreviousTitle = rootView.findViewById(R.id.tvPreviousTitle);
        if(mes>0)
            tvPreviousTitle.setText(mes);
        tvBack.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }
    public void setMessage(int message){
        this.mes=message;
    }
    @Override
    public int getLayoutId() {
        return R.layout.frame_delete_baby;
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
    }

    @Override
    public void onResponseError(Throwable throwable) {

    }

    @Override
    public void onClick(View v) {
        if (v == tvBack) {
            dismiss();
        } else if (v == tvDelete) {
            // setCallBack must be called before this tap, or this line throws; the callback runs
            // before the sheet closes.
            callBack.onDeleteBaby();
            dismiss();
        }
    }

    public interface UpdateDeleteBabyCallBack {
        void onDeleteBaby();
    }

}
