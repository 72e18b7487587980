/*
 * A bottom sheet that lets the user choose between the camera and the gallery as an image source.
 * A tap on either forwards the choice to the GetImageCallBack and then dismisses the sheet; back
 * only dismisses. The sheet makes no requests, so both response callbacks are empty.
 */
package bst.bluelion.story.views.dailogs;

import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.TextViewClickable;

import retrofit2.Response;

public class GetImageDialog extends BottomSheetDialog implements View.OnClickListener {
    private TextViewClickable tvBack;
    private TextView tvGallery;
    private TextView tvCamera;

    private GetImageCallBack callBack;

    /**
     * The callback is required: onClick calls it directly for camera and gallery taps.
     */
    public GetImageDialog(GetImageCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getLayoutId(){
        return R.layout.frame_get_image;
    }

    @Override
    public void findView() {
        initial();
        tvBack = rootView.findViewById(R.id.tvBack);
        tvCamera = rootView.findViewById(R.id.tvCamera);
        tvGallery = rootView.findViewById(R.id.tvGallery);

        tvBack.setOnClickListener(this);
        tvGallery.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == tvBack){
            dismiss();
        }else if(view == tvCamera){
            callBack.onCamera();
            dismiss();
        }else if(view == tvGallery){
            callBack.onGallery();
            dismiss();
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int request) {

    }

    @Override
    public void onResponseError(Throwable t) {

    }

    public interface GetImageCallBack{
        void onCamera();
        void onGallery();
    }
}
