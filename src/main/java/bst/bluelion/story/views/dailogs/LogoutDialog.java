/*
 * A bottom sheet that asks the user to confirm logging out. "Yes" calls LogoutCallBack.onLogout
 * and then dismisses the sheet, while "No" only dismisses it. The sheet makes no requests, so its
 * response callbacks are empty.
 */
package bst.bluelion.story.views.dailogs;

import android.view.View;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.TextViewClickable;

import retrofit2.Response;

public class LogoutDialog extends BottomSheetDialog implements View.OnClickListener{
    private TextViewClickable tvNo;
    private TextViewClickable tvYes;

    private LogoutCallBack callBack;

    public LogoutDialog(LogoutCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getLayoutId(){
        return R.layout.frame_logout_dialog;
    }

    @Override
    public void findView() {
        initial();
        tvNo = rootView.findViewById(R.id.tvNo);
        tvYes = rootView.findViewById(R.id.tvYes);

        tvNo.setOnClickListener(this);
        tvYes.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == tvNo){
            dismiss();
        }else if(view == tvYes){
            callBack.onLogout();
            dismiss();
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int request) {

    }

    @Override
    public void onResponseError(Throwable t) {

    }

    public interface LogoutCallBack{
        void onLogout();
    }
}
