/*
 * Shows the user's playlists in a bottom sheet list, with an add button and a close button.
 * findView binds the views, installs an adapter over the current source, which is still null on
 * first open, and asks mainActivity.action for the playlists. The list data arrives through the
 * public setPlaylistSource, because this dialog's onResponseSuccess ignores responses. Tapping a
 * playlist that has stories opens them in a child StoryPlayListDialog. When playlist creation
 * returns RESULT_OK, the list is requested again.
 */
package bst.bluelion.story.views.dailogs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.CreatePlayListActivity;
import bst.bluelion.story.views.adapters.AdapterBottomPlaylist;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.PlaylistModel;

import java.util.List;

import retrofit2.Response;

public class MyPlayListDialog extends BottomSheetDialog implements AdapterBottomPlaylist.ListenerCallback, View.OnClickListener {
    private RecyclerView list;
    private TextView tvNoData;
    private TextViewClickable tvClose;
    private ImageViewClickable imgAddNew;
    private RecyclerView.Adapter adapter;
    private AddToPlayListDialog.Listener listener = null;

    private List<PlaylistModel> source;

    StoryPlayListDialog storyPlayListDialog;
    public int position;

    @Override
    public void findView() {
        initial();
        list = rootView.findViewById(R.id.list);
        tvNoData = rootView.findViewById(R.id.tvNoData);
        imgAddNew = rootView.findViewById(R.id.imgAddNew);
        tvClose = rootView.findViewById(R.id.tvClose);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(linearLayoutManager);
        imgAddNew.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        // The adapter is built here before any data exists, so it wraps a null source until
        // setPlaylistSource supplies a list.
        setAdapter();
        refreshRequestGetPlaylist();
    }

    @Override
    public void onItemClick(View view, Object obj, int position) {
        PlaylistModel playlistModel = (PlaylistModel) obj;
        // The tapped index is stored in the public position field; updateList does not read it and
        // takes its own index instead.
        this.position = position;
        // An empty playlist only shows a toast and never opens the child dialog.
        if (playlistModel.listStory.size() == 0) {
            helpers.showToast(getResources().getString(R.string.str_no_story));
        } else {
            showStoryPlayList(playlistModel);
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must match the one passed to startActivityForResult in onClick. Change
        // both together.
        if (requestCode == CreatePlayListActivity.REQUEST_CREATE_PLALIST && resultCode == Activity.RESULT_OK) {
            refreshRequestGetPlaylist();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgAddNew) {
            startActivityForResult(new Intent(mainActivity, CreatePlayListActivity.class), CreatePlayListActivity.REQUEST_CREATE_PLALIST);
        } else if (v == tvClose) {
            dismiss();
        }
    }

    public void setListener(AddToPlayListDialog.Listener listener) {
        this.listener = listener;
    }

    //region supporter methods
    private void refreshRequestGetPlaylist() {
        // The request goes through the activity's action object, with the fixed arguments 1 and 9.
        mainActivity.action.actionGetMyPlayList(1, 9);
    }

    public void setPlaylistSource(List<PlaylistModel> source) {
        // An empty list only switches to the no-data text and keeps the previous source and
        // adapter. A null list throws here.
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

    public void updateList(int position, PlaylistModel playlistModel) {
        // The position must be a valid index into the current source. The whole list is then
        // redrawn, not just that row.
        source.set(position, playlistModel);
        adapter.notifyDataSetChanged();
    }


    private void setAdapter() {
        // A fresh adapter is created on every call, so the adapter field always points at the one
        // bound to the latest source.
        adapter = new AdapterBottomPlaylist(getContext(), source, this);
        list.setAdapter(adapter);

    }


    private void showStoryPlayList(PlaylistModel playlistModel) {
        // An existing child dialog is kept while it reports a download in progress, even if it
        // belongs to another playlist. Otherwise a new instance for the tapped playlist replaces
        // it. The show tag is always the tapped playlist's name.
        if (storyPlayListDialog == null || !storyPlayListDialog.isDownloading()) {
            storyPlayListDialog = StoryPlayListDialog.newInstance(playlistModel);
        }
        storyPlayListDialog.show(getChildFragmentManager(), playlistModel.name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_my_playlist_dialog;
    }

    public interface Listener {
        void onItemSelected(String item);

        void onCanceled();
    }
    //endregion
}
