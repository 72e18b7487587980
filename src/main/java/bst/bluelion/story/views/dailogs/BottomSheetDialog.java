/*
 * Acts as the base for the app's bottom sheets, building each sheet's content from the layout id
 * that the subclass returns. setupDialog inflates that layout, sets it as the dialog content,
 * gives the sheet container its rounded background and then calls findView. Subclasses call
 * initial() inside findView to create helpers and an action that reports back to the subclass as
 * the API callback. The host must be MainActivity, because onAttach casts it.
 */
package bst.bluelion.story.views.dailogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;

import bst.bluelion.story.R;
import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.callback.APICallBack;

public abstract class BottomSheetDialog extends BottomSheetDialogFragment implements APICallBack{
    public ServiceAction action;
    public Dialog dialog;
    protected View rootView;
    protected MainActivity mainActivity;
    public Helpers helpers;

    public void initial() {
        helpers = new Helpers(getActivity());
        action = new ServiceAction(getActivity(), this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the sheet is shown from any other activity; onAttach runs before
        // setupDialog, so mainActivity is set by the time findView runs.
        mainActivity = (MainActivity) activity;
    }

    /**
     * Inflate the layout and set it as the dialog content
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Inflated without a parent, because setContentView below places it in the sheet
        // container.
        rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        this.dialog = dialog;
        dialog.setContentView(rootView);

        //Read BottomSheet Behavior
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) (rootView.getParent())).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        //Set background for Bottom sheet
        ((View) (rootView.getParent())).setBackgroundResource(R.drawable.bottom_dailog_bg);

        // Called last so that rootView and the container background are in place when subclasses
        // look up views.
        findView();
    }

    /**
     * Check this dialog is showing now
     */
    public boolean isShowing() {
        // getDialog() is null before the dialog is created and after it is destroyed, so that case
        // counts as not showing.
        if (getDialog() == null) {
            return false;
        }
        return getDialog().isShowing();
    }

    /**
     * Find your views and init default
     */
    public abstract void findView();

    /**
     * Add your layout
     */
    public abstract int getLayoutId();

}
