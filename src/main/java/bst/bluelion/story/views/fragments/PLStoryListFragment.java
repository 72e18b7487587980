/*
 * Shows one playlist taken from the fragment arguments: its name, a story count, a cover from the
 * first story, and a list of its stories. The screen can play them all, open a download sheet for
 * stories not yet downloaded, toggle the title sort, remove a story, delete the playlist and
 * rename it. initialData fills the views from findView and again from onConnected. Removals go to
 * the server, and the replies come back through onResponseSuccess keyed by request code.
 * removingItem remembers which story was chosen until its reply arrives.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.PlaylistUtils;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.adapters.AdapterStoryPLProfile;
import bst.bluelion.story.views.callback.HaveDownloadDialog;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.dailogs.DeleteBabyDialog;
import bst.bluelion.story.views.dailogs.DownloadBottomDialog;
import bst.bluelion.story.views.dailogs.UpdateBabyNameDialog;
import bst.bluelion.story.views.models.PlaylistModel;
import bst.bluelion.story.views.models.StoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as the click listener for its own header views, as the adapter's callback for row taps and
 * removals, and as the source of download state through HaveDownloadDialog.
 */
public class PLStoryListFragment extends BaseBackFragment implements View.OnClickListener,
        AdapterStoryPLProfile.AdapterStoryPLProfileCallBack, HaveDownloadDialog{

    private PlaylistModel model;

    private ImageView imgCover;
    private TextView tvName, tvNumOfStory;
    private IconTextViewClickable tvPlayAll, tvDownload, tvOrder;
    private RecyclerView rcStoryList;

    private RecyclerView.Adapter adapterStoryList;

    private List<StoryModel> listStory;

    private DownloadBottomDialog downloadBottomDialog;

    /**
     * Flips on each tap of the order button and picks which of the two title sorts runs next.
     */
    boolean isAscending = false;

    /**
     * Collects the stories that are not downloaded while initialData runs.
     */
    private List<StoryModel> listStoryNDL;

    private View iv_delete;

    /**
     * Passes the playlist through a Serializable argument so that onCreate can restore it when the
     * fragment is rebuilt.
     */
    public static PLStoryListFragment newInstance(PlaylistModel object) {
        PLStoryListFragment fragment = new PLStoryListFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_PLAY_LIST_OBJ", object);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        try{
            if (response.code() == 200) {
                switch (requestCode) {
                    // remove playlist
                    case 43:
                        // The body is turned back into JSON text with Gson so that org.json can
                        // read its "status" field.
                        JSONObject removePlaylistResult = new JSONObject(action.getGson().toJson(response.body()));
                        if (removePlaylistResult.getString("status").equalsIgnoreCase("success")) {
                            helpers.showToast(removePlaylistResult.getString("status"));
                            // A deleted playlist leaves this screen, and the playlist list then
                            // reloads.
                            mainActivity.onFragmentBackPressed();
                            mainActivity.plListFragment.onRefresh();
                        }
                        break;
                    // remove story from playlist
                    case 14:
                        JSONObject removeStoryResult = new JSONObject(action.getGson().toJson(response.body()));
                        if (removeStoryResult.getString("status").equalsIgnoreCase("success")) {
                            helpers.showToast(removeStoryResult.getString("status"));
                            mainActivity.plListFragment.onRefresh();
                            // Drops the story chosen in onRemoveStory. After initialData,
                            // listStory and model.listStory are the same list, so the size checks
                            // below see the removal.
                            model.listStory.remove(removingItem);
                            // An emptied playlist closes this screen instead of showing nothing.
                            // initialData also reads listStory.get(0), which would fail on an
                            // empty list. Otherwise the header's counts follow the removal.
                            if (model.listStory.size() > 0) {
                                adapterStoryList.notifyDataSetChanged();
                                tvNumOfStory.setText(listStory.size() + " " + getString(listStory.size() > 1 ? R.string.str_stories : R.string.str_story));
                                refreshNumberOfStoriesToDownload();
                            } else {
                                mainActivity.onFragmentBackPressed();
                            }
                        }
                        break;
                    // rename playlist
                    case 10:
                        JSONObject renameResult = new JSONObject(action.getGson().toJson(response.body()));
                        if (renameResult.getString("status").equalsIgnoreCase("success")) {
                            helpers.showToast(renameResult.getString("status"));
                            mainActivity.plListFragment.onRefresh();
                        }
                        break;
                }
            }
        }catch (JSONException e){
            Log.e("JsonError", e.getMessage());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (MainActivity) this.activity;
    }

    @Override
    public void onConnected() {
        super.onConnected();
        initialData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // If no arguments were given, model stays null and initialData leaves every view empty.
        if (extras != null) {
            this.model = (PlaylistModel) extras.getSerializable("EXTRA_PLAY_LIST_OBJ");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tvPlayAll) {
            mainActivity.openPlaySoundFragment(model.listStory);
        } else if (view == tvDownload) {
            showDownloadDialog();
        } else if (view == tvOrder) {
            // Starting from false, the first tap sorts titles in reverse and sets the flag, and
            // the next tap sorts them A to Z and clears it. For example, "Ant" and "Bear" show as
            // Bear, Ant and then Ant, Bear. The sort works in place on the list the adapter shows,
            // so notifying the adapter is enough to redraw.
            if (isAscending){
                isAscending = false;
                Collections.sort(listStory, new Comparator<StoryModel>() {
                    @Override
                    public int compare(StoryModel o1, StoryModel o2) {
                        return o1.title.compareTo(o2.title);
                    }
                });
            } else {
                isAscending = true;
                Collections.sort(listStory, new Comparator<StoryModel>() {
                    @Override
                    public int compare(StoryModel o1, StoryModel o2) {
                        return o2.title.compareTo(o1.title);
                    }
                });
            }
            adapterStoryList.notifyDataSetChanged();
        } else if (view == iv_delete) {
            showConfirmDeleteDialog();
        } else if (view == tvName) {
            showDialogUpdateName();
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.stri_playlist_detail);
    }

    @Override
    public void findView() {
        listStoryNDL = new ArrayList<>();
        listStory = new ArrayList<>();

        imgCover = containerView.findViewById(R.id.imageView);
        tvPlayAll = containerView.findViewById(R.id.tvPlayAll);
        tvDownload = containerView.findViewById(R.id.tvDownload);
        tvOrder = containerView.findViewById(R.id.tvOrder);
        tvName = containerView.findViewById(R.id.tvName);
        tvNumOfStory = containerView.findViewById(R.id.tvNumOfStory);
        rcStoryList = containerView.findViewById(R.id.rc_story_list);
        iv_delete = containerView.findViewById(R.id.iv_delete);

        rcStoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        initialData();

        registerListener();
    }

    @Override
    public void onItemClickCallBack(View v, Object obj, int type) {
        mainActivity.openPlaySoundFragment((StoryModel) obj);
    }

    /**
     * Holds the story awaiting a remove reply. A second removal started before the first reply
     * arrives replaces it.
     */
    private StoryModel removingItem;

    @Override
    public void onRemoveStory(StoryModel item) {
        removingItem = item;
        deleteDialog = new DeleteBabyDialog();
        deleteDialog.setCallBack(new DeleteBabyDialog.UpdateDeleteBabyCallBack() {
            @Override
            public void onDeleteBaby() {
                action.actionRemoveStoryFromPL(removingItem.detail_id, 14);
            }
        });
        deleteDialog.setMessage(R.string.str_title_delete);
        deleteDialog.show(getChildFragmentManager(), "Show Delete Baby Dialog.");
    }

    /**
     * Needs at least one story, because the cover image comes from the first entry.
     */
    private void initialData() {

        if (model == null) {
            return;
        }

        // Uses the model's own list rather than a copy, so sorting and removals change the
        // playlist object directly.
        listStory = model.listStory;

        tvName.setText(model.name);
        // Picks the singular label only when there are zero or one stories, giving for example "1"
        // with the singular string and "3" with the plural one.
        String numStory = (listStory.size() > 1) ? mainActivity.getResources().getString(R.string.str_stories) : mainActivity.getResources().getString(R.string.str_story);
        numStory = listStory.size() + " " + numStory;
        tvNumOfStory.setText(numStory);

        helpers.setImage(imgCover, listStory.get(0).getImage());

        adapterStoryList = new AdapterStoryPLProfile(mainActivity, listStory, this);
        rcStoryList.setAdapter(adapterStoryList);

        for (int i = 0 ; i < listStory.size() ; i++) {
            StoryModel item = listStory.get(i);
            if (!item.isDownload()) {
                listStoryNDL.add(item);
            }
        }

        refreshNumberOfStoriesToDownload();
    }

    /**
     * Counts the stories not yet downloaded and appends the count to the download label. With 2
     * such stories the label ends in "( 2 )", and with none it shows the bare label.
     */
    public void refreshNumberOfStoriesToDownload() {
        int numDowload = 0;
        for (StoryModel item : listStory) {
            if (!item.isDownload()) {
                numDowload++;
            }
        }
        String strNumDownload = (numDowload > 0) ? "( " + numDowload + " )" : "";
        tvDownload.setText(getResources().getString(R.string.str_download) + strNumDownload);
    }

    private void registerListener() {
        tvPlayAll.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tvName.setOnClickListener(this);
    }

    private void showDownloadDialog() {
        // A sheet that is still downloading is shown again as it is, so its progress is kept.
        // Otherwise a new sheet starts from this playlist and an empty download list. These are
        // set through the class, so they are shared by every DownloadBottomDialog.
        if (downloadBottomDialog == null || !downloadBottomDialog.isDownloading) {
            downloadBottomDialog = new DownloadBottomDialog();
            DownloadBottomDialog.listStory = this.listStory;
            DownloadBottomDialog.listStoryDownload = new ArrayList<>();
        }

        downloadBottomDialog.show(getChildFragmentManager(), "Show bottom download");
    }

    @Override
    public boolean isDownloading() {
        if (downloadBottomDialog == null) {
            return false;
        } else {
            return downloadBottomDialog.isDownloading;
        }
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    DeleteBabyDialog deleteDialog;

    private void showConfirmDeleteDialog() {
        // Confirmation sends the playlist delete with request code 43, and its reply closes this
        // screen.
        deleteDialog = new DeleteBabyDialog();
        deleteDialog.setCallBack(new DeleteBabyDialog.UpdateDeleteBabyCallBack() {
            @Override
            public void onDeleteBaby() {
                action.actionRemovePlaylist(model.id, 43);
            }
        });
        deleteDialog.setMessage(R.string.str_title_delete);
        deleteDialog.show(getChildFragmentManager(), "Show Delete Baby Dialog.");
    }

    UpdateBabyNameDialog babyNameDialog;

    private void showDialogUpdateName() {

        // The new name is shown and stored in the model at once, without waiting for a server
        // reply.
        babyNameDialog = new UpdateBabyNameDialog(new UpdateBabyNameDialog.UpdateBabyNameCallBack() {
            @Override
            public void onSaveBabyName(String name) {
                model.name = name;
                PlaylistUtils.updatePlaylistName(action, model.id, name);
                tvName.setText(model.name);
            }
        }, model.name);
        babyNameDialog.setTitle(R.string.playlist_name);
        babyNameDialog.show(getFragmentManager(), "Show Update Baby Name.");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pl_story_list;
    }

    @Override
    public boolean hasShare() {
        return true;
    }
}
