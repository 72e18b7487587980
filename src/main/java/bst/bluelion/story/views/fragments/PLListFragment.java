/*
 * Shows the user's playlists, with a toolbar button that opens CreatePlayListActivity and an
 * empty-state button that goes back home. getData sends the same playlist request when the
 * connection check passes, on reconnect, on refresh and after a playlist is created. The reply
 * with request code 9 has a "playlists" value that Gson turns into PlaylistModel items, shown
 * through a new adapter, or else the empty panel is shown. Tapping a playlist opens its stories
 * only when it has any.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.CreatePlayListActivity;
import bst.bluelion.story.views.adapters.AdapterPlayList;
import bst.bluelion.story.views.custom_view.RoundButton;
import bst.bluelion.story.views.models.PlaylistModel;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PLListFragment extends BaseBackFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterPlayList.AdapterPlayListCallBack {

    private static PLListFragment plListFragment;
    private RelativeLayout llEmpty;
    /**
     * Replaced by a new AdapterPlayList on each non-empty reply, so a reload replaces the list
     * instead of adding to it.
     */
    private RecyclerView.Adapter adapterPlayList;
    private RecyclerView rcListPlayList;
    private SwipeRefreshLayout refreshLayout;

    private StoryModel model;

    private RoundButton btnGoToHome;

    public static PLListFragment newInstance() {
        return new PLListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_play_list;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_my_playlist);
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public void findView() {
        // The toolbar's share icon is reused as the button that adds a playlist.
        imgShare.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_playlist_white));
        imgShare.setOnClickListener(this);
        imgShare.setVisibility(View.VISIBLE);

        refreshLayout = containerView.findViewById(R.id.refresh);
        rcListPlayList = containerView.findViewById(R.id.rc_playlist);
        llEmpty = containerView.findViewById(R.id.llEmpty);
        btnGoToHome = containerView.findViewById(R.id.btnGo);

        rcListPlayList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // Listeners are registered before the first fetch, so refresh and the home button work
        // while it loads.
        registerListener();
        onCheckingConnection();
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        if (canConnected) {
            onConnected();
            getData();
        } else {
            onNoConnection();
        }
    }

    @Override
    public boolean hasShare() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the create request triggers a reload; a cancelled result
        // shows the no-connection view only when there is no connection; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CreatePlayListActivity.REQUEST_CREATE_PLALIST) {
                getData();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (!getCanConnect()) {
                onNoConnection();
            }
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        getData();
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        try {
            if (response.code() == 200) {
                // 9: my playlist request
                if (requestCode == 9) {
                    JSONObject object = new JSONObject(action.getGson().toJson(response.body()));
                    // The "playlists" value is read as text and handed to Gson as a list type; a
                    // missing key throws JSONException, which is logged and leaves the views
                    // unchanged.
                    String playlist =  object.getString("playlists");
                    Type listPlaylist = new TypeToken<List<PlaylistModel>>() {
                    }.getType();
                    List<PlaylistModel> listPlaylistModel = new Gson().fromJson(playlist, listPlaylist);
                    if (listPlaylistModel.size() > 0) {
                        llEmpty.setVisibility(View.GONE);
                        rcListPlayList.setVisibility(View.VISIBLE);
                        adapterPlayList = new AdapterPlayList(getActivity(), listPlaylistModel, PLListFragment.this);
                        rcListPlayList.setAdapter(adapterPlayList);
                    } else {
                        llEmpty.setVisibility(View.VISIBLE);
                        rcListPlayList.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        onReConnecting();
    }

    private void registerListener() {
        refreshLayout.setOnRefreshListener(this);
        btnGoToHome.setOnClickListener(this);
    }

    private void getData() {
        // Every reload sends the same call with the arguments 1 and 9, and its reply replaces what
        // is shown.
        action.actionGetMyPlayList(1, 9);
    }

    @Override
    public void onItemClickPlayListCallBack(View view, Object item, int position) {
        PlaylistModel model = (PlaylistModel) item;

        // A playlist whose listStory is null or empty shows a toast instead of opening.
        if (model.listStory != null && model.listStory.size() > 0) {
            mainActivity.openPLStoryInProfile(model);
        } else {
            helpers.showToast(getResources().getString(R.string.str_no_story));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgShare) {
            // Without a connection the tap does nothing, and the create screen does not open.
            if (!hasConnection()) return;

            startActivityForResult(new Intent(mainActivity, CreatePlayListActivity.class), CreatePlayListActivity.REQUEST_CREATE_PLALIST);
        } else if (v == btnGoToHome) {
            // The activity's back handling runs first to leave this screen, and then backToHome is
            // called.
            mainActivity.onFragmentBackPressed();
            mainActivity.backToHome();
        }
    }
}
