/*
 * Static helper that shows a ToastDialog with the given string resource; touching outside the
 * dialog closes it.
 */
package bst.bluelion.story.views.dailogs;

import android.content.Context;

import bst.bluelion.story.R;

public class MessageDialog {
    public static void show(Context context, int resourceId) {
        ToastDialog toastDialog = new ToastDialog(context, R.style.ToastDialog, resourceId);
        toastDialog.setCanceledOnTouchOutside(true);
        toastDialog.show();
    }
}
