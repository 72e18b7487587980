/*
 * Shows gift stories, parsed from a JSON string, in a horizontal list with a close button and a
 * detail button. Tapping a story passes it and its position to GiftCallBack.onItemClickGift. The
 * detail button hands the raw JSON back through onButtonClickGift. Both then dismiss the dialog.
 */
package bst.bluelion.story.views.dailogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.adapters.AdapterGiftDialog;
import bst.bluelion.story.views.custom_view.RoundButton;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GiftDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private RecyclerView rcGift;
    private ImageView iv_close;
    private RoundButton btnDetail;
    private TextView tvBody;
    private String data;

    private GiftCallBack callBack;

    public ServiceAction action;
    public Helpers helpers;

    private List<StoryModel> list;

    /**
     * The JSON is parsed here so the list exists before onCreate needs it. The raw string is kept
     * for onButtonClickGift.
     */
    public GiftDialog(Context context, GiftCallBack callBack, String data) {
        super(context, R.style.ToastDialog);
        this.context = context;
        this.callBack = callBack;
        this.data = data;
        helpers = new Helpers(context);

        Type itemsListType = new TypeToken<List<StoryModel>>() {}.getType();
        list = new Gson().fromJson(data, itemsListType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_gift_dialog);

        iv_close = findViewById(R.id.iv_close);
        rcGift = findViewById(R.id.rc_gift);
        tvBody = findViewById(R.id.tvBody);

        rcGift.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));

        btnDetail = findViewById(R.id.btnDetail);
        // With an empty list no adapter is set and the body keeps its layout text. With three
        // stories, for example, the body is formatted with "3".
        if(list.size() > 0){
            rcGift.setAdapter(new AdapterGiftDialog(context, list, new AdapterGiftDialog.CallBack() {
                @Override
                public void onItemClickCallBack(View view, Object object, int position) {
                    // The callback runs before dismiss, so the caller receives the chosen story
                    // while the dialog is still showing.
                    callBack.onItemClickGift(object, position);
                    dismiss();
                }
            }));
            tvBody.setText(String.format(context.getResources().getString(R.string.str_body_dialog_gift), String.valueOf(list.size())));
        }

        iv_close.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == iv_close){
            dismiss();
        }else if(view == btnDetail){
            callBack.onButtonClickGift(data);
            dismiss();
        }
    }

    public interface GiftCallBack{
        void onItemClickGift(Object object, int position);
        void onButtonClickGift(String data);
    }
}
