/*
 * Shows the user's downloaded stories from a server reply and lets them play all of them, open
 * one, or delete several at once. findView wires the views and calls onCheckingConnection, which
 * requests the list with code 16 when online. onResponseSuccess rebuilds the adapter from that
 * reply, or, on a code 27 success reply, drops the selected stories and their local files. The
 * remove button works in two steps: the first tap turns on select mode, the second sends the
 * selected ids. isSelectMode, countSelected and the isSelected flags on each StoryModel are shared
 * by the click handlers and refreshLayout, which resets all of them together.
 */
package bst.bluelion.story.views.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.adapters.AdapterDownStory;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.custom_view.RoundButton;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.PlaylistModel;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as its own refresh, click and adapter-item listener, so one instance receives every user
 * event on this screen.
 */
public class DownloadListFragment extends BaseBackFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterDownStory.AdapterDownloadCallBack {
    private RecyclerView rcDownloadList;
    private RelativeLayout llEmpty, llAction;
    private IconTextViewClickable tvPlayAll, tvRemove;

    private RoundButton btnGoToHome;
    private SwipeRefreshLayout refreshLayout;
    private AdapterDownStory adapterDownload;
    /**
     * Null until the first list reply arrives, which is why the click handlers check for null
     * before using it.
     */
    private List<StoryModel> listStory;
    private TextViewClickable tvCancelSelect;

    private TextView tvAbout;

    /**
     * Number of stories currently marked; onRemoveDownloadInBatch relies on it being kept current
     * by updateRemoveText and reset by refreshLayout.
     */
    private int countSelected;
    private boolean isSelectMode = false;

    public static DownloadListFragment newInstance() {
        return new DownloadListFragment();
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_download_list;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_download_list);
    }

    @Override
    public void findView() {
        refreshLayout = containerView.findViewById(R.id.refresh);
        rcDownloadList = containerView.findViewById(R.id.rc_list_download);
        tvPlayAll = containerView.findViewById(R.id.tvPlayAll);
        btnGoToHome = containerView.findViewById(R.id.btnGo);
        tvRemove = containerView.findViewById(R.id.tvRemove);
        llAction = containerView.findViewById(R.id.llAction);

        llEmpty = containerView.findViewById(R.id.llEmpty);
        tvAbout = containerView.findViewById(R.id.tvAbout);
        tvAbout.setText(mainActivity.getResources().getString(R.string.str_no_download));


        tvCancelSelect = containerView.findViewById(R.id.tvCancelSelect);

        rcDownloadList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        registerListener();

        // Each new view starts in normal mode, even if select mode was on before the view was
        // rebuilt.
        isSelectMode = false;
        onCheckingConnection();
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        // The list is fetched only when a connection is available; otherwise the base class's
        // no-connection view is shown and nothing is requested.
        if (canConnected) {
            onConnected();
            getDownloadList();
        } else {
            onNoConnection();
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int apiCode) {
        super.onResponseSuccess(response, apiCode);
        try {
            if (response.code() == 200) {
                // Code 16 is the tag getDownloadList passes, so this branch handles the fetched
                // list and rebuilds the screen from scratch.
                if (apiCode == 16) {
                    // Set to an empty list first so refreshLayout below still has a list to walk
                    // when the reply holds no playlist.
                    listStory = new ArrayList<>();
                    isSelectMode = false;
                    tvRemove.setText(getResources().getString(R.string.str_remove_in_batch));
                    // The body is serialized back to JSON so the "download" field can be read as a
                    // string and parsed again as a PlaylistModel.
                    JSONObject responseObject = new JSONObject(action.getGson().toJson(response.body()));
                    String listDownloadStory = responseObject.getString("download");
                    Type listType = new TypeToken<PlaylistModel>() {
                    }.getType();
                    PlaylistModel downloadPlaylist = new Gson().fromJson(listDownloadStory, listType);
                    if (downloadPlaylist != null) {
                        listStory = downloadPlaylist.listStory;
                        // A new adapter is created on every reload, so the adapter and the
                        // fragment always share the same listStory instance.
                        adapterDownload = new AdapterDownStory(getActivity(), listStory, this);
                        rcDownloadList.setAdapter(adapterDownload);

                        // With stories, the list and the play/remove bar show; with none, only the
                        // empty message shows.
                        if (listStory.size() > 0) {
                            llEmpty.setVisibility(View.GONE);
                            llAction.setVisibility(View.VISIBLE);
                            rcDownloadList.setVisibility(View.VISIBLE);
                        } else {
                            llEmpty.setVisibility(View.VISIBLE);
                            llAction.setVisibility(View.GONE);
                            rcDownloadList.setVisibility(View.GONE);
                        }
                    } else {
                        llEmpty.setVisibility(View.VISIBLE);
                        rcDownloadList.setVisibility(View.GONE);
                        llAction.setVisibility(View.GONE);
                    }
                    refreshLayout();
                } else if (apiCode == 27) {
                    JSONObject json = new JSONObject(action.getGson().toJson(response.body()));
                    String resultData = json.getString("status");
                    if (resultData.equalsIgnoreCase("success")) {
                        helpers.showToast(R.string.msg_remove_success);
                        // The selected stories are gathered first and removed in a second loop,
                        // because removing from listStory inside its own for-each loop would throw
                        // ConcurrentModificationException.
                        List<StoryModel> listRemove = new ArrayList<>();
                        for (StoryModel story : listStory) {
                            if (story.isSelected) {
                                listRemove.add(story);
                            }
                        }

                        for (StoryModel story : listRemove) {
                            listStory.remove(story);
                            story.setIsDownload(false);
                            // The local copy is deleted only if Helpers.getDownloadedStory points
                            // to a file that exists, based on the current language setting.
                            File file = Helpers.getDownloadedStory(this.getContext(), story, mainActivity.isEnglish);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        if (listStory.size() > 0) {
                            llEmpty.setVisibility(View.GONE);
                            llAction.setVisibility(View.VISIBLE);
                            rcDownloadList.setVisibility(View.VISIBLE);
                        } else {
                            llEmpty.setVisibility(View.VISIBLE);
                            llAction.setVisibility(View.GONE);
                            rcDownloadList.setVisibility(View.GONE);
                        }

                        // Leaving select mode and calling refreshLayout resets the button label
                        // and selection flags and redraws the shortened list.
                        isSelectMode = false;
                        refreshLayout();
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught; the reply is ignored and the screen stays as it was.
            Log.e("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        getDownloadList();
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once; the reload runs through onReConnecting, which asks for
        // the list again.
        refreshLayout.setRefreshing(false);
        onReConnecting();
    }

    @Override
    public void onClick(View v) {
        if (v == tvPlayAll) {
            // Play all is ignored until a non-empty list has loaded.
            if (listStory == null || listStory.size() == 0) return;
            mainActivity.openPlaySoundFragment(listStory);
        } else if (v == tvRemove) {
            if (listStory == null || listStory.size() == 0) return;
            // The first tap only enters select mode; the removal request is sent on a later tap,
            // after items have been picked.
            if (!isSelectMode) {
                isSelectMode = true;
                tvRemove.setText(getResources().getString(R.string.str_remove));
                refreshLayout();
            } else {
                onRemoveDownloadInBatch();
            }
        } else if (v == tvCancelSelect) {
            isSelectMode = false;
            refreshLayout();
        } else if (v == btnGoToHome) {
            // The fragment is popped before going home, so it does not stay on the back stack.
            mainActivity.onFragmentBackPressed();
            mainActivity.backToHome();
        }
    }

    /**
     * Switches the action bar between normal and select mode and clears every selection, so each
     * mode change starts with nothing picked. It needs listStory, which is set only after a list
     * reply; adapterDownload is made only by a reply that holds a list.
     */
    private void refreshLayout() {
        if (isSelectMode) {
            tvCancelSelect.setVisibility(View.VISIBLE);
            tvPlayAll.setVisibility(View.GONE);
            tvRemove.setText(getResources().getString(R.string.str_remove));

        } else {
            tvRemove.setText(getResources().getString(R.string.str_remove_in_batch));
            tvCancelSelect.setVisibility(View.GONE);
            tvPlayAll.setVisibility(View.VISIBLE);
        }

        // All selections are cleared, so the selected count starts over
        countSelected = 0;
        for (StoryModel story : listStory) {
            story.isSelectable = isSelectMode;
            story.isSelected = false;
        }

        if (adapterDownload != null) adapterDownload.notifyDataSetChanged();
    }

    private void registerListener() {
        // Every clickable control is routed to the single onClick above, which tells them apart by
        // reference.
        refreshLayout.setOnRefreshListener(this);
        tvPlayAll.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
        tvCancelSelect.setOnClickListener(this);
        btnGoToHome.setOnClickListener(this);
    }

    private void getDownloadList() {
        // The 16 passed here is the code onResponseSuccess checks to recognise this reply.
        action.actionGetDownloadedStories(16);
    }

    private void onRemoveDownloadInBatch() {
        // With nothing selected, a hint is shown and no request is made.
        if (countSelected == 0) {
            helpers.showToast(getResources().getString(R.string.str_select_to_remove));
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            // index counts only the selected stories, so the array has no gaps; with stories 0 and
            // 2 selected, their detail_ids go to positions 0 and 1.
            int index = 0;
            for (int i = 0; i < listStory.size(); i++) {
                StoryModel story = listStory.get(i);
                if (story.isSelected) {
                    jsonArray.put(index, story.detail_id);
                    index++;
                }

            }

            JSONObject json = new JSONObject();
            // The request body takes the form {"list_details":[...]} holding the selected detail
            // ids in list order.
            json.put("list_details", jsonArray);

            action.actionRemoveDownloadMulti(json.toString());
        } catch (JSONException e) {

        }

    }

    @Override
    public void onItemClickCallBack(View view, Object object, int position) {
        StoryModel storyModel = (StoryModel) object;
        // In select mode a tap toggles the mark and redraws only that row; outside it, a tap opens
        // the story.
        if (isSelectMode) {
            storyModel.isSelected = !storyModel.isSelected;
            adapterDownload.notifyItemChanged(listStory.indexOf(storyModel));
            updateRemoveText();
        } else {
            // A story with series greater than 0 opens its series page by id; any other story
            // plays directly.
            if (storyModel.series > 0) {
                mainActivity.openSeriesPage(storyModel.id);
            } else {
                mainActivity.openPlaySoundFragment(storyModel);
            }
        }
    }

    private void updateRemoveText() {
        // The count is rebuilt from the flags each time rather than adjusted, so it cannot drift
        // from what is marked.
        countSelected = 0;
        for (StoryModel story : listStory) {
            if (story.isSelected) countSelected += 1;
        }
        if (countSelected > 0) {
            // The label shows the count, e.g. two marked stories give the remove text followed by
            // " (2) ".
            tvRemove.setText(getResources().getString(R.string.str_remove) + " (" + countSelected + ") ");
        } else {
            tvRemove.setText(getResources().getString(R.string.str_remove));
        }
    }
}
