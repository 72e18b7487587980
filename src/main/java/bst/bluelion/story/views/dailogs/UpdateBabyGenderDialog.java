/*
 * Bottom sheet for picking a baby's gender as "M" or "F". The current choice lives in
 * defaultGender, which starts from the constructor value. Tapping a row highlights it and updates
 * the field, Save reports the field to the callback, and Back closes without reporting.
 */
package bst.bluelion.story.views.dailogs;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.TextViewClickable;

import retrofit2.Response;

public class UpdateBabyGenderDialog extends BottomSheetDialog implements View.OnClickListener {
    private TextViewClickable tvBack, tvSave;
    /**
     * Current choice. It must be non-null when findView runs, because it is compared with
     * equalsIgnoreCase.
     */
    private String defaultGender;
    public interface UpdateBabySexCallBack {
        void onSaveBabySex(String gender);
    }
    private RelativeLayout llMale, llFemale;
    private TextView tvMale, tvFemale;
    private UpdateBabySexCallBack callBack;

    public UpdateBabyGenderDialog(UpdateBabySexCallBack callBack, String gender) {
        this.callBack = callBack;
        this.defaultGender = gender;
    }

    @Override
    public void findView() {
        initial();
        tvBack = rootView.findViewById(R.id.tvBack);
        tvSave = rootView.findViewById(R.id.tvSave);
        llMale = rootView.findViewById(R.id.llMale);
        llFemale = rootView.findViewById(R.id.llFemale);
        tvMale = rootView.findViewById(R.id.tvMale);
        tvFemale = rootView.findViewById(R.id.tvFemale);
        tvBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        llMale.setOnClickListener(this);
        llFemale.setOnClickListener(this);
        // Any starting value other than "M" or "m", such as "F", "" or "x", selects female.
        if (defaultGender.equalsIgnoreCase("M")) {
            setMale();
        } else {
            setFemale();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvBack) {
            dismiss();
        } else if (v == tvSave) {
            // Reports the current choice, which after findView is always "M" or "F".
            callBack.onSaveBabySex(defaultGender);
            dismiss();
        } else if (v == llMale) {
            setMale();
        } else if (v == llFemale) {
            setFemale();
        }
    }

    /**
     * Colours the chosen label with colorPrimary and the other with colorBottomDialogTitle, so
     * only one looks selected.
     */
    private void setMale() {
        tvFemale.setTextColor(mainActivity.getResources().getColor(R.color.colorBottomDialogTitle));
        tvMale.setTextColor(mainActivity.getResources().getColor(R.color.colorPrimary));
        defaultGender = "M";
    }

    private void setFemale() {
        tvFemale.setTextColor(mainActivity.getResources().getColor(R.color.colorPrimary));
        tvMale.setTextColor(mainActivity.getResources().getColor(R.color.colorBottomDialogTitle));
        defaultGender = "F";
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_update_baby_gender;
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
    }
}
