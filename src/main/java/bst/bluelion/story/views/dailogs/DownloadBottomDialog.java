/*
 * Lets the user pick stories from the shared static listStory and downloads the picked ones one
 * after another. Only stories that are not yet downloaded and pass isAllowAddToPlaylist count for
 * select-all and the counters. Row taps and select-all change isSelected on the shared models, and
 * refreshSelectAllStatus redraws the icon and the download button from those flags. The download
 * button copies the selected stories into listStoryDownload, and onDownloadList chains one
 * FileDownloadManager through its onFinish callback. After the last file, the collected ids are
 * sent to the back end and the parent's download counter is refreshed.
 */
package bst.bluelion.story.views.dailogs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.FileDownloadManager;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.PlaylistUtils;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.views.adapters.AdapterBottomDownload;
import bst.bluelion.story.views.custom_view.RelativeClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.fragments.HistoryListFragment;
import bst.bluelion.story.views.fragments.PLStoryListFragment;
import bst.bluelion.story.views.fragments.SeriesFragment;
import bst.bluelion.story.views.models.StoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Response;

public class DownloadBottomDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Static and shared with the caller, which must fill it before the sheet is shown; its models
     * keep isSelected between sheets.
     */
    public static List<StoryModel> listStory;
    /**
     * Reused for every batch and cleared before it is filled again.
     */
    public static List<StoryModel> listStoryDownload;
    private RecyclerView list;
    private RecyclerView.Adapter adapter;
    private RelativeClickable llSelectAll;
    private ImageView imgSelect;
    private TextViewClickable tvDownload;
    private TextViewClickable tvClose;
    /**
     * The value that select-all writes into every eligible story; each tap flips it.
     */
    boolean isDownloadAll = false;
    /**
     * Index into listStoryDownload of the file being fetched.
     */
    int downloadingPosition = 0;
    private StoryModel downloadingStory;
    /**
     * True from the start of a batch until its last file finishes or an error occurs; while true,
     * row taps are ignored and the download button only shows a toast.
     */
    public boolean isDownloading = false;
    private String stringDownload, stringDownloading;
    private JSONArray downloadedIdsList;

    @Override
    public void findView() {
        initial();
        // With no list, no views are looked up and no listeners are set, so the sheet shows its
        // bare layout.
        if (listStory == null) {
            return;
        }
        list = rootView.findViewById(R.id.list);
        llSelectAll = rootView.findViewById(R.id.llSelectAll);
        imgSelect = rootView.findViewById(R.id.imgSelect);
        tvDownload = rootView.findViewById(R.id.tvDownload);
        tvClose = rootView.findViewById(R.id.tvClose);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(linearLayoutManager);
        stringDownload = mainActivity.getResources().getString(R.string.str_download);
        stringDownloading = mainActivity.getResources().getString(R.string.str_downloading);
        adapter = new AdapterBottomDownload(getActivity(), listStory, new AdapterBottomDownload.ListenerCallback() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                StoryModel story = (StoryModel) item;
                if (isDownloading) return;

                // Clears any earlier progress so a reselected row does not show a stale bar.
                story.downloadProgress = 0;
                story.isSelected = !story.isSelected;
                adapter.notifyItemChanged(position);
                refreshSelectAllStatus();
            }
        });
        list.setAdapter(adapter);
        registerListener();
        // Select-all is disabled when no story is eligible.
        llSelectAll.setEnabled(canDownload());
        // Starts disabled; the refresh below enables it again if shared models are still selected
        // from an earlier sheet.
        tvDownload.setEnabled(false);
        refreshSelectAllStatus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_download_bottom_dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == tvClose) {
            dismiss();
        } else if (v == llSelectAll) {
            if (!canDownload()) return;

            // The first tap selects every eligible story and the next one clears them; the flag
            // always starts false in a new sheet.
            isDownloadAll = !isDownloadAll;
            onSelectAll();
        } else if (v == tvDownload) {
            if (!canDownload()) return;

            if (isDownloading) {
                helpers.showToast(stringDownloading);
                return;
            }
            // Blocks only when downloading over SIM is turned off and the device is on a mobile
            // connection.
            if (!SettingPreference.getInstance().isDownloadOverSIM()) if (Helpers.isMobileConnected(mainActivity)) {
                Toast.makeText(mainActivity, R.string.msg_you_not_enable_to_download_over_sim, Toast.LENGTH_SHORT).show();
                return;
            }

            if (listStoryDownload == null) listStoryDownload = new ArrayList<>();
            listStoryDownload.clear();
            // Takes every selected story in list order and resets its progress to 0 before the
            // batch starts.
            for (StoryModel storyModel : listStory) {
                if (storyModel.isSelected) {
                    storyModel.downloadProgress = 0;
                    listStoryDownload.add(storyModel);
                }
            }

            //Downloading
            if (listStoryDownload.size() > 0) {
                onDownloadList();
            } else {
                helpers.showToast(getResources().getString(R.string.str_select_story_to_download));
            }
        }
    }

    private void onSelectAll() {
        for (StoryModel storyModel : listStory) {
            // Downloaded and disallowed stories are skipped, so their isSelected flags stay
            // unchanged.
            if (storyModel.isDownload()) continue;
            if (!storyModel.isAllowAddToPlaylist()) continue;

            storyModel.isSelected = isDownloadAll;
        }
        adapter.notifyDataSetChanged();
        refreshSelectAllStatus();
    }

    private void refreshSelectAllStatus() {
        //Check status
        int selectionItem = 0;
        for (StoryModel storyModel : listStory) {
            if (storyModel.isSelected) selectionItem += 1;
        }

        //icon all
        int everyStory = 0;
        for (StoryModel storyModel : listStory) {
            if (!storyModel.isDownload() && storyModel.isAllowAddToPlaylist()) everyStory += 1;
        }
        // The filled icon needs every eligible story to be selected: with 3 eligible and 3
        // selected it is filled, and with 0 eligible it stays empty even though 0 equals 0.
        imgSelect.setImageResource(everyStory == selectionItem && everyStory > 0 ? R.drawable.ic_item_selected : R.drawable.ic_item_select);

        //Button download
        if (selectionItem > 0) {

            //Download button
            tvDownload.setText(stringDownload + "( " + selectionItem + " )");
            tvDownload.setEnabled(true);
            tvDownload.setTextColor(mainActivity.getResources().getColor(R.color.colorPrimary));
        } else {
            // With nothing selected the plain label returns grayed and disabled; with two
            // selected, the label above reads the download string followed by "( 2 )".
            tvDownload.setText(stringDownload);
            tvDownload.setTextColor(mainActivity.getResources().getColor(R.color.colorTextGray));
            tvDownload.setEnabled(false);
        }
    }

    private void registerListener() {
        tvClose.setOnClickListener(this);
        llSelectAll.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
    }

    private boolean canDownload() {
        // Returns true at the first eligible story; an empty list returns false.
        for (int i = 0; i < listStory.size(); i++) {
            if (listStory.get(i).isDownload()) continue;
            if (!listStory.get(i).isAllowAddToPlaylist()) continue;
            return true;
        }
        return false;
    }

    private void onDownloadList() {
        // A fresh array for each batch; ids are added in onFinish and sent once after the last
        // file.
        downloadedIdsList = new JSONArray();
        isDownloading = true;
        // Each batch starts at its first story, also after a batch that an error stopped.
        downloadingPosition = 0;
        // onClick starts a batch only when listStoryDownload has at least one story, so index 0
        // exists.
        downloadingStory = listStoryDownload.get(downloadingPosition);

        FileDownloadManager fileDownloadManager = new FileDownloadManager();
        fileDownloadManager.setCallback(new FileDownloadManager.DownloaderCallback() {
            @Override
            public void onProgress(String progress) {
                // Progress comes as a string and is parsed; text that is not a number would throw
                // NumberFormatException.
                downloadingStory.downloadProgress = Integer.parseInt(progress);
                adapter.notifyItemChanged(listStory.indexOf(downloadingStory));
            }

            @Override
            public void onFinish(String path) {
                //Collect the ids of downloaded stories
                downloadedIdsList.put(downloadingStory.id);
                downloadingStory.isSelected = false;
                downloadingStory.setIsDownload(true);
                downloadingStory.downloadProgress = 0;

                adapter.notifyItemChanged(listStory.indexOf(downloadingStory));
                // For a batch of 3, the first finish moves to index 1 and starts the next file;
                // after the third, the index is 3, which is greater than 2, so the batch ends.
                downloadingPosition = downloadingPosition + 1;
                if (downloadingPosition > listStoryDownload.size() - 1) {
                    //Save download history to back end !
                    saveDownloadHistory();

                    downloadingPosition = 0;
                    listStoryDownload.clear();
                    // Cleared only after the last file, so a second batch cannot start in the
                    // middle of one.
                    isDownloading = false;

                    //  Refresh select status
                    refreshSelectAllStatus();

                    //reset icon
                    imgSelect.setImageResource(R.drawable.ic_item_select);

                    //Refresh the download counter of the parent
                    if (getParentFragment() instanceof StoryPlayListDialog) {
                        ((StoryPlayListDialog) getParentFragment()).refreshNumberOfStoriesToDownload();
                    } else if (getParentFragment() instanceof SeriesFragment) {
                        // Unlike StoryPlayListDialog, a fragment parent is refreshed only while it
                        // is visible; any other parent gets no refresh.
                        if (getParentFragment().isVisible())
                            ((SeriesFragment) getParentFragment()).refreshNumberOfStoriesToDownload();
                    } else if (getParentFragment() instanceof PLStoryListFragment) {
                        if (getParentFragment().isVisible())
                            ((PLStoryListFragment) getParentFragment()).refreshNumberOfStoriesToDownload();
                    } else if (getParentFragment() instanceof HistoryListFragment) {
                        if (getParentFragment().isVisible())
                            ((HistoryListFragment) getParentFragment()).refreshNumberOfStoriesToDownload();
                    }
                } else {
                    downloadingStory = listStoryDownload.get(downloadingPosition);
                    isDownloading = true;

                    // Reuses the same manager and callback; the English or Chinese audio URL is
                    // chosen by the current language when each file starts.
                    fileDownloadManager.start(Helpers.isEnglish() ? downloadingStory.storyAudioEn.sourceUrl : downloadingStory.storyAudioCn.sourceUrl, Helpers.getStoryLocalPath(mainActivity, downloadingStory, Helpers.isEnglish()));
                }
            }

            @Override
            public void onError(String details) {
                // Ends the batch: clearing the flag lets taps and the download button work again,
                // but the stories after the failed one are not started and their ids are not sent.
                isDownloading = false;
            }
        });
        fileDownloadManager.start(Helpers.isEnglish() ? downloadingStory.storyAudioEn.sourceUrl : downloadingStory.storyAudioCn.sourceUrl, Helpers.getStoryLocalPath(mainActivity, downloadingStory, Helpers.isEnglish()));
    }

    private void saveDownloadHistory() {
        // Sent through this sheet's own action, whose response callbacks below are empty, so the
        // reply is not handled.
        PlaylistUtils.downloadStoriesById(action, downloadedIdsList);
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
    }

    @Override
    public void onResponseError(Throwable throwable) {

    }
}
