/*
 * Shares a web page link to WeChat with a small thumbnail. share saves the title, description, url
 * and scene in fields and starts a Task with the thumbnail path. In the background the Task loads
 * the image through Glide as a 100x100 center-cropped byte array. onPostExecute, on the main
 * thread, passes those bytes and the saved fields to shareToWechat. If loading fails, the bytes
 * are null and the share is silently dropped. Because the fields are shared, calling share again
 * before a Task finishes changes what that Task sends.
 */
package bst.bluelion.story.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.ExecutionException;

public class ShareManager {
    private Context mContext;
    private int scene;
    private String title;
    private String description;
    private String url;

    public ShareManager(Context context){
        this.mContext = context;
    }

    /**
     * get() blocks until Glide finishes, so this may only run off the main thread, as it does
     * inside doInBackground.
     */
    private byte[] generateByteArrayProfileImage(Context context, String path) throws ExecutionException, InterruptedException {
        return Glide.with(context.getApplicationContext())
                .as(byte[].class)
                .load(path)
                .centerCrop()
                .into(100,100)
                .get();
    }

    private void shareToWechat(String title, String description, String url, int scene, byte[] thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The scene from share is passed through unchanged and selects the WeChat destination for
        // the message.
        req.scene = scene;
        // The API object is created and registered with the configured app id on every share
        // before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constants.getWechatAppId(), true);
        api.registerApp(Constants.getWechatAppId());
        api.sendReq(req);
    }

    public void share(String title, String description, String url, String thumb, int scene) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.scene = scene;
        new Task().execute(thumb);
    }

    /**
     * Runs the image load in doInBackground and the share in onPostExecute, which reads the outer
     * fields set by share.
     */
    private class Task extends AsyncTask<String, Void, byte[]> {
        @Override
        protected byte[] doInBackground(String... strings) {
            try {
                return generateByteArrayProfileImage(mContext, strings[0]);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            if(bytes != null) {
                shareToWechat(title, description, url, scene, bytes);
            }
        }
    }
}
