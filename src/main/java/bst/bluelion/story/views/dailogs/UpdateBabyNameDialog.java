/*
 * Bottom sheet for editing a baby's name. The text field starts with the name passed in, Save
 * checks it and hands it to the callback, and Back closes without saving. An optional title
 * resource set through setTitle replaces the layout's title text.
 */
package bst.bluelion.story.views.dailogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.TextViewClickable;

import retrofit2.Response;

public class UpdateBabyNameDialog extends BottomSheetDialog implements View.OnClickListener {
    private TextViewClickable tvBack, tvSave;
    private EditText etBabyName;
    private String defaultName;
    /**
     * Title string resource id; 0 keeps the layout's own title.
     */
    private int res = 0;

    public interface UpdateBabyNameCallBack {
        void onSaveBabyName(String name);
    }

    private TextView tvPreviousTitle;
    private UpdateBabyNameCallBack callBack;

    public UpdateBabyNameDialog(UpdateBabyNameCallBack callBack, String name) {
        this.callBack = callBack;
        this.defaultName = name;
    }

    @Override
    public void findView() {
        initial();
        tvBack = rootView.findViewById(R.id.tvBack);
        tvSave = rootView.findViewById(R.id.tvSave);
        etBabyName = rootView.findViewById(R.id.etBabyName);
        tvPreviousTitle = rootView.findViewById(R.id.tvPreviousTitle);
        // The title is applied only here, so setTitle must be called before findView runs to have
        // any effect.
        if (res != 0) {
            tvPreviousTitle.setText(res);
        }
        etBabyName.setText(defaultName);
        tvBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tvBack) {
            dismiss();
        } else if (v == tvSave) {
            // When helpers.isNull flags the entered text, the field shows the required-field error
            // and the sheet stays open.
            if (helpers.isNull(etBabyName.getText().toString())) {
                etBabyName.setError(mainActivity.getResources().getString(R.string.str_require));
                return;
            }
            callBack.onSaveBabyName(etBabyName.getText().toString());
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_update_baby_name;
    }

    /**
     * Only stores the id; findView applies it.
     */
    public void setTitle(int res) {
        this.res = res;
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
    }
}
