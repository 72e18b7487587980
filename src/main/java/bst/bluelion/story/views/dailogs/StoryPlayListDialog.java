/*
 * Bottom sheet that shows the stories of one playlist. From it the user can play one story or all
 * of them, remove a story, flip the title sort and open a download sheet. newInstance stores the
 * playlist as a serializable argument, and onCreate reads it back. The adapter, the player, the
 * download sheet and the parent playlist dialog all use the same listStory object, so removals and
 * sorts made here show wherever that list is used. Removal takes two steps: onRemoveCallBack sends
 * the request and remembers the index, and onResponseSuccess applies it once the server confirms.
 */
package bst.bluelion.story.views.dailogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.adapters.AdapterBottomStoryPlayList;
import bst.bluelion.story.views.callback.HaveDownloadDialog;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.PlaylistModel;
import bst.bluelion.story.views.models.StoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class StoryPlayListDialog extends BottomSheetDialog implements AdapterBottomStoryPlayList.ListenerCallback, View.OnClickListener, HaveDownloadDialog {
    /**
     * Index of the story whose removal is pending. onRemoveCallBack sets it and onResponseSuccess
     * reads it, so it must still point at the same story when the reply arrives.
     */
    int position;
    private PlaylistModel model;
    private RecyclerView list;
    private TextViewClickable tvBack, tvClose;
    private IconTextViewClickable tvPlayAll, tvOrder, tvDownload;
    private TextView tvTitle;
    private RecyclerView.Adapter adapter;
    private DownloadBottomDialog downloadBottomDialog;

    /**
     * Puts the playlist under the EXTRA_PLAY_LIST_OBJ key, which onCreate reads back. findView
     * reads model.name, so the model must be supplied this way.
     */
    public static StoryPlayListDialog newInstance(PlaylistModel model) {
        StoryPlayListDialog dialog = new StoryPlayListDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PLAY_LIST_OBJ", model);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            model = (PlaylistModel) bundle.getSerializable("EXTRA_PLAY_LIST_OBJ");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_story_playlist_dialog;
    }

    @Override
    public void findView() {
        // initial() runs first because the lookups below read rootView.
        initial();
        list = rootView.findViewById(R.id.list);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvBack = rootView.findViewById(R.id.tvBack);
        tvClose = rootView.findViewById(R.id.tvClose);

        tvPlayAll = rootView.findViewById(R.id.tvPlayAll);
        tvOrder = rootView.findViewById(R.id.tvOrder);

        tvDownload = rootView.findViewById(R.id.tvDownload);

        tvTitle.setText(model.name);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        adapter = new AdapterBottomStoryPlayList(getActivity(), model.listStory, this);
        list.setAdapter(adapter);
        tvBack.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvDownload.setOnClickListener(this);

        tvPlayAll.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        // Sets the count on the download button once that button has been found.
        refreshNumberOfStoriesToDownload();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onCloseAll();
    }

    /**
     * Counts the stories not yet downloaded and appends that count to the download label. With
     * five stories of which two are downloaded, the label ends in "( 3 )"; when all are
     * downloaded, no suffix is added.
     */
    public void refreshNumberOfStoriesToDownload() {
        int number = 0;
        for (StoryModel item : model.listStory) {
            if (!item.isDownload()) {
                number += 1;
            }
        }
        tvDownload.setText(getResources().getString(R.string.str_download) + (number > 0 ? "( " + number + " )" : ""));
    }

    @Override
    public void onItemClick(View view, Object o, int position) {
        mainActivity.openPlaySoundFragment(model.listStory, position, false);
    }

    @Override
    public void onRemoveCallBack(int position) {
        this.position = position;
        StoryModel storyModel = model.listStory.get(position);
        // onResponseSuccess checks for request code 14 to recognise the reply to this removal.
        action.actionRemoveStoryFromPL(storyModel.detail_id, 14);
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        try {
            // Only an HTTP 200 reply to the removal request is handled; other status codes and
            // request codes are ignored.
            if (response.code() == 200 && requestCode == 14) {
                // The body is re-serialised with Gson and parsed as JSON so the status and message
                // fields can be read.
                JSONObject obj = new JSONObject(action.getGson().toJson(response.body()));
                if (obj.getString("status").equalsIgnoreCase("success")) {
                    helpers.showToast(obj.getString("message"));
                    // Removes the remembered index only after the server confirms, then redraws
                    // the list. It then hands the changed playlist back to the parent dialog at
                    // that dialog's stored position, so both views agree.
                    model.listStory.remove(position);
                    adapter.notifyDataSetChanged();
                    mainActivity.myPlayListDialog.updateList(mainActivity.myPlayListDialog.position, model);
                    // A playlist left empty closes this sheet.
                    if (model.listStory.size() == 0) {
                        dismiss();
                    }
                } else {
                    helpers.showToast(obj.getString("message"));
                }
            }
        } catch (JSONException ex) {
            Log.e("JsonError", ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvBack) {
            dismiss();
        } else if (v == tvClose) {
            onCloseAll();
        } else if (v == tvPlayAll) {
            // Play all passes the whole list, in its current sort order, to the player and closes
            // this sheet but not the parent.
            mainActivity.openPlaySoundFragment(model.listStory);
            dismiss();
        } else if (v == tvDownload) {
            showDownloadDialog();
        } else if (v == tvOrder) {
            onSort();
        }
    }

    /**
     * If this sheet is hosted as a child of MyPlayListDialog, dismisses that parent first, then
     * this sheet, so Close leaves no playlist dialog open.
     */
    private void onCloseAll() {
        if (getParentFragment() instanceof MyPlayListDialog) {
            ((MyPlayListDialog) getParentFragment()).dismiss();
        }
        dismiss();
    }

    /**
     * Toggle for onSort; while it is false, the next tap sorts titles in reverse compareTo order.
     */
    boolean isAscending = false;

    /**
     * Each tap switches the order. The first tap sorts titles in reverse compareTo order and flips
     * the flag, the next sorts them in plain compareTo order, and so on. The list is sorted in
     * place, so the player and the parent dialog see the new order too.
     */
    private void onSort() {
        if (isAscending) {
            isAscending = false;
            Collections.sort(model.listStory, new Comparator<StoryModel>() {
                @Override
                public int compare(StoryModel v1, StoryModel v2) {
                    return (v1.title.compareTo(v2.title));
                }
            });
        } else {
            isAscending = true;
            Collections.sort(model.listStory, new Comparator<StoryModel>() {
                @Override
                public int compare(StoryModel v1, StoryModel v2) {
                    return (v2.title.compareTo(v1.title));
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The download sheet is created once and reused. The story list and a fresh empty download
     * list are put into DownloadBottomDialog's static fields only on that first creation.
     */
    private void showDownloadDialog() {
        if (downloadBottomDialog == null) {
            downloadBottomDialog = new DownloadBottomDialog();
            DownloadBottomDialog.listStory = model.listStory;
            DownloadBottomDialog.listStoryDownload = new ArrayList<>();
        }
        downloadBottomDialog.show(getChildFragmentManager(), "Show bottom download");
    }

    @Override
    public boolean isDownloading() {
        if (downloadBottomDialog == null) {
            return false;
        }
        return downloadBottomDialog.isDownloading;
    }
}
