/*
 * Screen where the user names a new playlist that a given story is added to. onCreate reads the
 * story id and initial wires the back and submit buttons. Submit checks that the title is not
 * empty and sends an add-to-new-playlist request through PlaylistUtils, which uses request code
 * 10. onResponseSuccess finishes with RESULT_OK only for an HTTP 200 response to code 10 whose
 * body status is "success"; otherwise the screen stays open. Both back paths finish with
 * RESULT_CANCELED, so the caller can tell a created playlist from a cancelled one.
 */
package bst.bluelion.story.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.PlaylistUtils;
import bst.bluelion.story.views.adapters.AdapterPlayList;
import bst.bluelion.story.views.models.StoryModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class CreatePlayListActivity extends BaseActivity implements View.OnClickListener,
        AdapterPlayList.AdapterPlayListCallBack {

    private static final String TAG = "CreatePlayListActivity";
    public static final String EXTRA_STORY_ID = "EXTRA_STORY_ID";
    public static final int REQUEST_CREATE_PLALIST = 1;
    private TextView tvTitle;
    private View btn_submit;
    private EditText et_title;
    private int storyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_playlist);

        // When the extra is missing the id is -1, and it is sent to the server unchanged.
        storyId = getIntent().getIntExtra(EXTRA_STORY_ID, -1);
        initial();
    }

    @Override
    public void onBackPressed() {
        // Sets the result explicitly so the system back key reports a cancel, like the on-screen
        // back button.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void initial() {
        super.initial();

        imgBack = findViewById(R.id.imgBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.create_new_playlist_title);
        btn_submit = findViewById(R.id.btn_submit);
        et_title = findViewById(R.id.et_title);

        imgBack.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }


    @Override
    public void onItemClickPlayListCallBack(View view, Object object, int position) {
        StoryModel storyModel = (StoryModel) object;
        helpers.showToast(storyModel.title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_submit:
                onSubmit();
                break;
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        onPingConnection();
    }

    @Override
    public void handleOnConnectionChangedForActivity() {
        super.handleOnConnectionChangedForActivity();
        // canConnected comes from BaseActivity; when it is false the screen shows the offline
        // state and starts pinging again through onReConnecting.
        if(canConnected)
            onConnected();
        else {
            onNoConnection();
            onReConnecting();
        }
    }

    private void onSubmit() {
        String title = et_title.getText().toString();
        if(helpers.isNull(title)) {
            et_title.setError(getResources().getString(R.string.str_require));
            return;
        }

        // The typed title becomes the playlist name, and the remark is always "New Playlist".
        PlaylistUtils.addToNewPlaylist(action, storyId, title, "New Playlist");
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        // Code 10 matches the request code set in PlaylistUtils.base. The body is turned back into
        // JSON through Gson so its "status" can be read, and a missing key throws JSONException,
        // which leaves the screen open.
        if (response.code() == 200 && requestCode == 10) {
            try {
                JSONObject object = new JSONObject(action.getGson().toJson(response.body()));
                if(object.getString("status").equals("success")) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

}
