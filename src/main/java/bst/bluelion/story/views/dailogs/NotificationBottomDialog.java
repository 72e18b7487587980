/*
 * Bottom sheet with three actions: cancel just dismisses, while "all read" and "clean all" call
 * the matching callback method and then dismiss.
 */
package bst.bluelion.story.views.dailogs;

import android.view.View;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.TextViewClickable;

import retrofit2.Response;

public class NotificationBottomDialog extends BottomSheetDialog implements View.OnClickListener {
    private TextViewClickable tvCancel, tvAllRead, tvCleanAll;
    private NotificationDialogCallBack callBack;

    /**
     * The callback is required, because onClick calls it without a null check.
     */
    public NotificationBottomDialog(NotificationDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void findView() {
        initial();
        tvCancel = rootView.findViewById(R.id.tvCancel);
        tvAllRead = rootView.findViewById(R.id.tvAllRead);
        tvCleanAll = rootView.findViewById(R.id.tvCleanAll);
        tvCleanAll.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvAllRead.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in findView. In each action
        // branch the callback runs before dismiss.
        if (v == tvCancel) {
            dismiss();
        } else if (v == tvAllRead) {
            callBack.onAllRead();
            dismiss();
        } else if (v == tvCleanAll) {
            callBack.onCleanAll();
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_notification_bottom_dialog;
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    public interface NotificationDialogCallBack {
        void onAllRead();

        void onCleanAll();
    }
}
