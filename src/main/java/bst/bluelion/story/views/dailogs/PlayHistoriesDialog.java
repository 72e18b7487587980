/*
 * Shows the user's play history as a list of stories in a bottom sheet. findView binds the views,
 * installs an adapter over a still-null source, and requests the history through action.
 * onResponseSuccess accepts only an HTTP 200 answer with request code 31, converts its body to
 * StoryModel objects and hands them to setPlaylistSource. Tapping a story closes the sheet and
 * opens it in the activity's play screen.
 */
package bst.bluelion.story.views.dailogs;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.adapters.AdapterBottomPlaylist;
import bst.bluelion.story.views.adapters.AdapterBottomStoryPlayList;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Response;

public class PlayHistoriesDialog extends BottomSheetDialog implements AdapterBottomPlaylist.ListenerCallback, View.OnClickListener, AdapterBottomStoryPlayList.ListenerCallback {
    private RecyclerView list;
    private TextView tvNoData;
    private TextViewClickable tvClose;
    private RecyclerView.Adapter adapter;
    private AddToPlayListDialog.Listener listener = null;

    private List<StoryModel> source;

    @Override
    public void findView() {
        initial();
        list = rootView.findViewById(R.id.list);
        tvNoData = rootView.findViewById(R.id.tvNoData);
        tvClose = rootView.findViewById(R.id.tvClose);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(linearLayoutManager);
        tvClose.setOnClickListener(this);
        // The adapter exists before the data does, so the list starts with a null source until the
        // history response arrives.
        setAdapter();
        refreshRequestPlayHistory();
    }

    @Override
    public void onItemClick(View view, Object obj, int position) {
        // The sheet is dismissed before the play screen opens, so the sheet does not stay open on
        // top of it.
        dismiss();
        mainActivity.openPlaySoundFragment((StoryModel) obj, false);
    }

    @Override
    public void onRemoveCallBack(int position) {

    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        try {
            // Any other status or request code is silently ignored.
            if (response.code() == 200 && requestCode == 31) {
                // The body is serialized back to JSON with action's Gson, then parsed as an array.
                // A body that is not a JSON array raises JSONException, which is only logged.
                JSONArray jsonArray = new JSONArray(action.getGson().toJson(response.body()));
                Type listType = new TypeToken<List<StoryModel>>() {
                }.getType();
                // The TypeToken preserves the generic element type, so Gson builds StoryModel
                // objects rather than maps.
                setPlaylistSource(new Gson().fromJson(jsonArray.toString(), listType));
            }
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == tvClose) {
            dismiss();
        }
    }

    //region supporter methods
    private void refreshRequestPlayHistory() {
        action.actionGetHistory();
    }

    public void setPlaylistSource(List<StoryModel> source) {
        // An empty history keeps the old source and only shows the no-data text.
        if (source.size() > 0) {
            this.source = source;
            setAdapter();
            list.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }


    private void setAdapter() {
        // A new adapter is built for each non-empty list. The trailing false is passed as given.
        adapter = new AdapterBottomStoryPlayList(getContext(), source, this, false);
        list.setAdapter(adapter);
    }


    @Override
    public int getLayoutId() {
        return R.layout.frame_play_history_dialog;
    }
    //endregion
}
