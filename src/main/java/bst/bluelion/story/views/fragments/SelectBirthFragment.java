/*
 * Birth date step: tapping etBirth opens a DatePickerFragment set to today, and the picked date is
 * written into etBirth before the owner is told through SelectBirthFragmentCallBack. The callback
 * carries no value, and the date is left in the public etBirth.
 */
package bst.bluelion.story.views.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.DatePickerFragment;

import java.util.Calendar;

public class SelectBirthFragment extends BaseFragment implements DatePickerFragment.DatePickerFragmentCallBack {
    private DatePickerFragment datePicker;
    public EditText etBirth;
    private SelectBirthFragmentCallBack callBack;

    /**
     * Leaves callBack null, so onCreateView falls back to the host activity.
     */
    public SelectBirthFragment(){
    }

    public SelectBirthFragment(SelectBirthFragmentCallBack callBack) {
        this.callBack = callBack;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_select_birth, container, false);
        initial();
        // A fragment the framework recreated has no callback, so its activity, the owner, is used.
        if (callBack == null) callBack = (SelectBirthFragmentCallBack) getActivity();
        etBirth = containerView.findViewById(R.id.etBirth);
        etBirth.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            // Each tap creates a new picker seeded with the current year, month and day, with this
            // fragment as its listener.
            datePicker = new DatePickerFragment(getActivity(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
            datePicker.show(getFragmentManager(), "");
        });
        return containerView;
    }

    @Override
    public void initial() {
        super.initial();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onSetDateCallBack(int year, int month, int day) {
        // The parts are joined with dashes without zero padding and passed with the yyyy-MM-dd
        // pattern to helpers.formatDate; month is used exactly as the picker delivers it.
        etBirth.setText(helpers.formatDate(year + "-" + month + "-" + day, "yyyy-MM-dd"));
        // Runs after etBirth is set, so the owner sees the new text.
        callBack.onSetDateCallBack();
    }

    public interface SelectBirthFragmentCallBack {
        void onSetDateCallBack();
    }
}
