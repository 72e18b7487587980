/*
 * Bottom sheet offering two share targets and a back button. Each share choice calls the matching
 * callback method and then dismisses. An optional string resource set through setMessage replaces
 * the header text when the views are bound.
 */
package bst.bluelion.story.views.dailogs;

import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;

import retrofit2.Response;

public class ShareDialog extends BottomSheetDialog implements View.OnClickListener {
    private View tvBack, rl_button_wechat_chat, rl_button_wechat_group;
    private TextView tvPreviousTitle;
    /**
     * String resource id for the header; 0 means the layout's own text is kept.
     */
    private int mes = 0;
    private UpdateDeleteBabyCallBack callBack;

    /**
     * This must be set before a share option is tapped, because onClick calls it without a null
     * check.
     */
    public void setCallBack(UpdateDeleteBabyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void findView() {
        initial();
        tvBack = rootView.findViewById(R.id.tvBack);
        rl_button_wechat_chat = rootView.findViewById(R.id.rl_button_wechat_chat);
        rl_button_wechat_group = rootView.findViewById(R.id.rl_button_wechat_group);
        tvPreviousTitle = rootView.findViewById(R.id.tvPreviousTitle);
        // setMessage only has effect if it runs before findView, since the text is applied only
        // here. setText with an int reads it as a resource id.
        if (mes > 0) {
            tvPreviousTitle.setText(mes);
        }

        tvBack.setOnClickListener(this);
        rl_button_wechat_chat.setOnClickListener(this);
        rl_button_wechat_group.setOnClickListener(this);

    }

    public void setMessage(int message) {
        this.mes = message;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in findView.
        if (v == tvBack) {
            dismiss();
        } else if (v == rl_button_wechat_chat) {
            callBack.onShareToWechat();
            dismiss();
        } else if (v == rl_button_wechat_group) {
            callBack.onShareToGroup();
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_share;
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    public interface UpdateDeleteBabyCallBack {
        void onShareToWechat();

        void onShareToGroup();
    }
}
