/*
 * Shows a bottom sheet that adds one story, passed in through the fragment arguments, to one of
 * the user's playlists. onCreate reads the story back, and the base class's setupDialog then calls
 * findView, which wires the views and asks for the playlists. The rows appear only when
 * setPlaylistSource is given the list. Tapping a playlist sends an add request unless the story is
 * already in it, and the add icon opens CreatePlayListActivity. A success toast and dismissal
 * follow either from that activity's result or from an outside call to onAddedToPlaylist.
 */
package bst.bluelion.story.views.dailogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.PlaylistUtils;
import bst.bluelion.story.views.activities.CreatePlayListActivity;
import bst.bluelion.story.views.adapters.AdapterBottomPlaylist;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.models.PlaylistModel;
import bst.bluelion.story.views.models.StoryModel;

import java.util.List;

import retrofit2.Response;

public class AddToPlayListDialog extends BottomSheetDialog implements View.OnClickListener, AdapterBottomPlaylist.ListenerCallback {

    private TextView tv_cancel,tvNoPlaylist;
    private ImageViewClickable imgAddNew;
    private MyPlayListDialog.Listener listener = null;
    private RecyclerView list;
    private RelativeLayout llRe;
    private List<PlaylistModel> source;
    private StoryModel storyModel;

    /**
     * Stores the story as a Serializable under the key that onCreate reads back; the sheet must be
     * built here, or storyModel stays null and both the add icon and row taps dereference it.
     */
    public static AddToPlayListDialog newInstance(StoryModel storyModel) {
        Bundle args = new Bundle();
        AddToPlayListDialog fragment = new AddToPlayListDialog();
        args.putSerializable("EXTRA_STORY_OBJ", storyModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Runs before setupDialog, so storyModel is ready when findView and the click handlers
            // use it.
            storyModel = (StoryModel) bundle.getSerializable("EXTRA_STORY_OBJ");
        }
    }

    @Override
    public void findView() {
        // Must run first so that helpers exists for the duplicate-story toast in onItemClick.
        initial();
        tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tvNoPlaylist = rootView.findViewById(R.id.tvNoPlaylist);
        imgAddNew = rootView.findViewById(R.id.imgAddNew);
        llRe = rootView.findViewById(R.id.llRe);
        tv_cancel.setOnClickListener(this);
        imgAddNew.setOnClickListener(this);
        list = rootView.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(linearLayoutManager);
        // The request is sent before any adapter exists, so the list stays empty until
        // setPlaylistSource is called.
        refreshRequestGetPlaylist();
    }

    public void setListener(MyPlayListDialog.Listener l) {
        this.listener = l;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_add_to_playlist_dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddNew:
                Intent intent=new Intent(mainActivity, CreatePlayListActivity.class);
                intent.putExtra("EXTRA_STORY_ID", storyModel.id);
                // The request code is matched in onActivityResult. A RESULT_OK return shows the
                // success toast and closes this sheet.
                startActivityForResult(intent, CreatePlayListActivity.REQUEST_CREATE_PLALIST);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(View v, Object item, int position) {
        // Scans the chosen playlist's stories for the same id: if a playlist holds stories 3 and 7
        // and this story is 7, the toast is shown and no request is sent.
        boolean alreadyInPlaylist = false;
        PlaylistModel playlistModel = (PlaylistModel) item;
        for (int i = 0; i < playlistModel.listStory.size(); i++) {
            if (playlistModel.listStory.get(i).id == storyModel.id) {
                alreadyInPlaylist=true;
                break;
            }
        }
        if (alreadyInPlaylist) {
            helpers.showToast(getResources().getString(R.string.str_invalide_story_in_playlist));
        } else {
            // The playlist id goes as a string through the activity's action, and nothing is shown
            // or dismissed here; onAddedToPlaylist does that.
            PlaylistUtils.addToPlaylist(mainActivity.action, storyModel.id, String.valueOf(playlistModel.id));
        }
    }

    /**
     * Public so the add result can also close the sheet from outside this class; it uses the
     * activity's helpers, which does not depend on initial().
     */
    public void onAddedToPlaylist() {
        mainActivity.helpers.showToast(R.string.msg_success);
        dismiss();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CreatePlayListActivity.REQUEST_CREATE_PLALIST) {
            if (resultCode == Activity.RESULT_OK) {
                onAddedToPlaylist();
            }
        }
    }

    /**
     * Both callbacks are empty because the playlist requests from this sheet go through
     * mainActivity.action, not through this sheet's own action.
     */
    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
    }

    @Override
    public void onResponseError(Throwable throwable) {

    }


    private void refreshRequestGetPlaylist() {
        // Type 1 asks for the user's playlists. The reply comes back to MainActivity as request
        // 9, which hands it to setPlaylistSource while this sheet is showing.
        mainActivity.action.actionGetMyPlayList(1, 9);
    }

    /**
     * Needs findView to have run first, since it touches list and tvNoPlaylist, and needs a
     * non-null list; an empty list hides the rows and shows the no-playlist text.
     */
    public void setPlaylistSource(List<PlaylistModel> source) {
        this.source = source;
        if (this.source.size() > 0) {
            list.setVisibility(View.VISIBLE);
            tvNoPlaylist.setVisibility(View.GONE);
            setAdapter();
        } else {
            list.setVisibility(View.GONE);
            tvNoPlaylist.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter() {
        list.setAdapter(new AdapterBottomPlaylist(getContext(), source, this));
        // With five or more playlists, the container is pinned to a raw height of 600 pixels so
        // the rows scroll instead of growing the sheet; with fewer, the layout's own height is
        // kept.
        if (list.getAdapter().getItemCount() >= 5) {
            llRe.getLayoutParams().height=600;
            llRe.requestLayout();
        }
    }

    public interface Listener {
        void onItemSelected(String message);

        void onCanceled();
    }
}
