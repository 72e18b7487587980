/*
 * Lists the user's play history and offers sorting by title, play all, downloading pending
 * stories, and removing picked items from the history. findView binds the views, turns the base
 * class's share icon into a delete toggle and runs the connection check, which calls getData. A
 * reply to request 31 rebuilds listStory, sorts it and sets a new adapter. A removal sends the
 * selected ids as JSON, and a successful reply to request 45 leaves selection mode and reloads.
 * listStory, isSelectMode, countSelected and isAscending are shared by the click handlers and the
 * reply handler.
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
import bst.bluelion.story.views.adapters.AdapterDownStory;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.custom_view.RoundButton;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.dailogs.DownloadBottomDialog;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class HistoryListFragment extends BaseBackFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterDownStory.AdapterDownloadCallBack {

    private IconTextViewClickable tvPlayAll, tvDownload, tvOrder;
    private RelativeLayout llAction, llRemove, llEmpty;
    private SwipeRefreshLayout refreshLayout;
    private TextViewClickable tvCancel, tvRemove;
    private RoundButton btnGoToHome;
    private TextView tvAbout;

    private RecyclerView rcDownloadList;
    private AdapterDownStory adapterDownload;
    private DownloadBottomDialog downloadBottomDialog;

    private List<StoryModel> listStory;
    /**
     * True from the delete-icon tap until cancel or a successful removal. While it is set, item
     * taps toggle selection instead of opening stories.
     */
    private boolean isSelectMode;
    /**
     * Recomputed by updateRemoveText on each item tap and reset to zero on entering selection mode
     * or after a removal. onRemove refuses to send while it is zero.
     */
    private int countSelected;
    /**
     * The direction of the last sort; onSort flips it on every call.
     */
    boolean isAscending;

    public static HistoryListFragment newInstance() {
        return new HistoryListFragment();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_play_history);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history_list;
    }

    @Override
    public void findView() {
        // Reset on each findView, so the first sort after the view is built is ascending.
        isAscending = false;
        isSelectMode = false;

        tvPlayAll = containerView.findViewById(R.id.tvPlayAll);
        tvDownload = containerView.findViewById(R.id.tvDownload);
        tvOrder = containerView.findViewById(R.id.tvOrder);
        refreshLayout = containerView.findViewById(R.id.refresh);
        rcDownloadList = containerView.findViewById(R.id.rc_list_download);
        tvCancel = containerView.findViewById(R.id.tvCancel);
        tvRemove = containerView.findViewById(R.id.tvRemove);
        llAction = containerView.findViewById(R.id.llAction);
        llRemove = containerView.findViewById(R.id.llRemove);
        llEmpty = containerView.findViewById(R.id.llEmpty);
        btnGoToHome = containerView.findViewById(R.id.btnGo);

        tvAbout = containerView.findViewById(R.id.tvAbout);
        tvAbout.setText(mainActivity.getResources().getString(R.string.str_no_play_history));

        // imgShare comes from the base class. Here it shows a delete icon and enters selection
        // mode.
        imgShare.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white));
        imgShare.setOnClickListener(this);

        rcDownloadList.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false));

        registerListener();
        onCheckingConnection();
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        // Reconnecting and pull-to-refresh both reload the history from the server.
        getData();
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
    public void onResponseSuccess(Response<Object> response, int what) {
        super.onResponseSuccess(response, what);
        try {
            if (response.code() == 200) {
                // 31: play history list, 45: remove from play history
                if (what == 31) {
                    // Selection mode is dropped together with the old items, since a fresh list
                    // replaces them.
                    listStory = new ArrayList<>();
                    isSelectMode = false;
                    // The body is re-serialized and parsed as a JSONArray. A body that is not an
                    // array throws a JSONException, which is logged below.
                    JSONArray data = new JSONArray(action.getGson().toJson(response.body()));
                    Type listType = new TypeToken<List<StoryModel>>() {
                    }.getType();
                    listStory = new Gson().fromJson(data.toString(), listType);

                    if (listStory.size() > 0) {
                        llEmpty.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        rcDownloadList.setVisibility(View.VISIBLE);
                        // Because onSort flips the direction, each reload sorts the opposite way
                        // to the previous one. For example, a first load is A to Z and the reload
                        // after a removal is Z to A.
                        onSort();
                        // adapterDownload is only created for a non-empty list; the click handlers
                        // guard against an empty list before using it.
                        adapterDownload = new AdapterDownStory(getActivity(), listStory, this);
                        rcDownloadList.setAdapter(adapterDownload);

                    } else {
                        llEmpty.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        rcDownloadList.setVisibility(View.GONE);
                    }

                    // The delete icon is shown even for an empty list, where its click returns
                    // early.
                    imgShare.setVisibility(View.VISIBLE);
                    llRemove.setVisibility(View.GONE);
                    refreshNumberOfStoriesToDownload();

                } else if (what == 45) {
                    JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    int code = jsonObject.getInt("code");
                    // The body's own code, checked in addition to the HTTP status above.
                    if (code == 200) {
                        helpers.showToast(R.string.msg_remove_success);

                        imgShare.setVisibility(View.VISIBLE);
                        llRemove.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        countSelected = 0;
                        tvRemove.setText(getResources().getString(R.string.str_remove));
                        isSelectMode = false;

                        // The screen is back in normal mode before the reload replaces the list.
                        getData();
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable throwable) {
        super.onResponseError(throwable);
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once; the reload itself goes through onReConnecting.
        refreshLayout.setRefreshing(false);
        onReConnecting();
    }

    @Override
    public void onClick(View v) {
        if (v == imgShare) {
            helpers.noConnection();
            // Before the first load, or with an empty list, the tap does nothing.
            if (listStory == null || listStory.size() == 0) return;

            // Every row becomes selectable with nothing selected, so the count starts at zero.
            for (StoryModel item : listStory) {
                item.isSelectable = true;
                item.isSelected = false;
            }
            countSelected = 0;
            adapterDownload.notifyDataSetChanged();
            isSelectMode = true;
            llRemove.setVisibility(View.VISIBLE);
            llAction.setVisibility(View.GONE);
            // The icon hides itself until cancel or a successful removal shows it again.
            v.setVisibility(View.GONE);
        } else if (v == tvOrder) {
            if (listStory == null || listStory.size() == 0) return;
            // Each tap reverses the order. For example, A to Z becomes Z to A, and the adapter
            // redraws every row.
            onSort();
            adapterDownload.notifyDataSetChanged();
        } else if (v == tvPlayAll) {
            if (listStory == null || listStory.size() == 0) return;
            mainActivity.openPlaySoundFragment(listStory);
        } else if (v == tvDownload) {
            showDownloadDialog();
        } else if (v == tvCancel) {
            isSelectMode = false;
            imgShare.setVisibility(View.VISIBLE);

            // Leaving selection mode clears every flag, so the next entry into it starts with
            // nothing selected.
            for (StoryModel item : listStory) {
                item.isSelectable = false;
                item.isSelected = false;
            }
            adapterDownload.notifyDataSetChanged();

            llAction.setVisibility(View.VISIBLE);
            llRemove.setVisibility(View.GONE);
            tvRemove.setText(getResources().getString(R.string.str_remove));
        } else if (v == tvRemove) {
            onRemove();
        } else if (v == btnGoToHome) {
            // This fragment is popped first, then the activity goes to its home screen.
            mainActivity.onFragmentBackPressed();
            mainActivity.backToHome();
        }
    }

    private void registerListener() {
        refreshLayout.setOnRefreshListener(this);
        tvPlayAll.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
        btnGoToHome.setOnClickListener(this);
    }

    private void getData() {
        action.actionGetHistory();
    }

    @Override
    public void onItemClickCallBack(View v, Object o, int pos) {
        StoryModel storyModel = (StoryModel) o;
        if (isSelectMode) {
            // XOR with true flips the flag. Only that row is redrawn, found by indexOf, which
            // compares with equals.
            storyModel.isSelected ^= true;
            adapterDownload.notifyItemChanged(listStory.indexOf(storyModel));

            updateRemoveText();

        } else if (storyModel.series > 0) {
            mainActivity.openSeriesPage(storyModel.id);
        } else {
            mainActivity.openPlaySoundFragment(storyModel);
        }
    }

    /**
     * Sorts listStory in place by title with String.compareTo, which is case-sensitive, so
     * uppercase titles come before lowercase ones.
     */
    private void onSort() {
        if (isAscending) {
            isAscending = false;
            Collections.sort(listStory, new Comparator<StoryModel>() {
                @Override
                public int compare(StoryModel o1, StoryModel o2) {
                    return o2.title.compareTo(o1.title);
                }
            });
        } else {
            isAscending = true;
            Collections.sort(listStory, new Comparator<StoryModel>() {
                @Override
                public int compare(StoryModel o1, StoryModel o2) {
                    return o1.title.compareTo(o2.title);
                }
            });
        }
    }

    private void showDownloadDialog() {
        // While a download runs, the existing dialog is shown again so its state is kept.
        // Otherwise a new dialog gets the current list.
        if (downloadBottomDialog == null || !downloadBottomDialog.isDownloading) {
            downloadBottomDialog = new DownloadBottomDialog();
            // These lists are static fields of the dialog class, so they are shared by all its
            // instances.
            DownloadBottomDialog.listStory = listStory;
            DownloadBottomDialog.listStoryDownload = new ArrayList<>();
        }
        downloadBottomDialog.show(getChildFragmentManager(), "Show bottom download");
    }

    /**
     * Counts stories that are not yet downloaded and may be added to a playlist. For example, 3
     * such stories give the download label followed by "( 3 )", and 0 gives the bare label.
     */
    public void refreshNumberOfStoriesToDownload() {
        int numberOfStoriesToDownload = 0;
        for (StoryModel storyModel : listStory) {
            if (!storyModel.isDownload() && storyModel.isAllowAddToPlaylist()) {
                numberOfStoriesToDownload++;
            }
        }
        // Set the text.
        tvDownload.setText(getResources().getString(R.string.str_download) + (numberOfStoriesToDownload > 0 ? "( " + numberOfStoriesToDownload + " )" : ""));
    }

    private void updateRemoveText() {
        countSelected = 0;
        for (StoryModel item : listStory) {
            if (item.isSelected) {
                countSelected++;
            }
        }
        // For example, 2 selected items give the remove label followed by " (2) ".
        if (countSelected > 0) {
            tvRemove.setText(getResources().getString(R.string.str_remove) + " (" + countSelected + ") ");
        } else {
            tvRemove.setText(getResources().getString(R.string.str_remove));
        }
    }

    private void onRemove() {
        // With nothing selected, a toast asks for a selection and no request is sent.
        if (countSelected == 0) {
            helpers.showToast(getResources().getString(R.string.str_select_to_remove));
            return;
        }

        try {
            // Selected ids are packed at consecutive indexes in list order. For example, selected
            // rows 1 and 4 give [id of row 1, id of row 4], sent as {"stories": [...]}.
            JSONArray arrayId = new JSONArray();
            int current = 0;
            for (int i = 0; i < listStory.size(); i++) {
                StoryModel item = listStory.get(i);
                if (item.isSelected) {
                    arrayId.put(current, item.id);
                    current++;
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stories", arrayId);
            // The reply is handled in onResponseSuccess as request 45.
            action.actionRemovePlayHistory(jsonObject.toString());

        } catch (JSONException e) {
        }
    }

    @Override
    public boolean hasShare() {
        // The screen relies on imgShare as its delete toggle, so it reports having a share action.
        return true;
    }
}
