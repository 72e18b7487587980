/*
 * Gender step with two radio buttons: checking one saves the gender through helpers.actionShared,
 * girl as 0 and boy as 1, then tells the owner through SelectGenderFragmentCallBack.
 */
package bst.bluelion.story.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;

public class SelectGenderFragment extends BaseFragment {
    public RadioButton rbBoy, rbGirl;
    private SelectGenderFragmentCallBack callBack;

    /**
     * Leaves callBack null, so onCreateView falls back to the host activity.
     */
    public SelectGenderFragment(){
    }

    public SelectGenderFragment(SelectGenderFragmentCallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_select_gender, container, false);
        // initial sets the listeners before callBack's fallback is assigned; they run only on
        // later check changes, by which time callBack is set.
        initial();
        // A fragment the framework recreated has no callback, so its activity, the owner, is used.
        if (callBack == null) callBack = (SelectGenderFragmentCallBack) getActivity();
        return containerView;
    }

    @Override
    public void initial() {
        super.initial();
        rbBoy = containerView.findViewById(R.id.rbBoy);
        rbGirl = containerView.findViewById(R.id.rbGirl);
        rbGirl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a button becoming checked saves and notifies; a button becoming unchecked
                // is ignored.
                if (isChecked) {
                    helpers.actionShared("gender", 0);
                    callBack.onCheckGenderCallBack();
                }
            }
        });
        rbBoy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    helpers.actionShared("gender", 1);
                    callBack.onCheckGenderCallBack();
                }
            }
        });
    }

    @Override
    public void onConnected() {
    }

    public interface SelectGenderFragmentCallBack {
        void onCheckGenderCallBack();
    }
}
