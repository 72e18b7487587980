/*
 * Plain dialog that shows one message, given as a string resource id, in the frame_message_dialog
 * layout, and dismisses itself when its click handler runs.
 */
package bst.bluelion.story.views.dailogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;

public class ToastDialog extends Dialog implements View.OnClickListener {
    private TextView tv_message;
    /**
     * String resource id passed to the three-argument constructor; the other constructors leave it
     * at 0.
     */
    private int mMessage;

    public ToastDialog(Context context) {
        super(context);
    }

    public ToastDialog(Context context, int themeResId, int message) {
        super(context, themeResId);
        mMessage = message;
    }

    protected ToastDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_message_dialog);
        tv_message = findViewById(R.id.tv_message);
        // setText with an int argument treats mMessage as a resource id, not as literal text.
        tv_message.setText(mMessage);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
