/*
 * A bottom sheet that lists the stories of the user's first returned playlist and lets the user
 * play, remove, sort or download them. findView fetches the playlists with request code 13. The
 * reply fills listStory and the adapter, and removals are confirmed by replies with code 14. The
 * fields position, listStory and adapter are shared between the click handlers and those replies.
 * The download sheet receives the same list through its static fields.
 */
package bst.bluelion.story.views.dailogs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.views.adapters.AdapterBottomFavorite;
import bst.bluelion.story.views.callback.HaveDownloadDialog;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.PlaylistModel;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class FavoriteDialog extends BottomSheetDialog implements AdapterBottomFavorite.ListenerCallback, View.OnClickListener, HaveDownloadDialog {
    private RecyclerView list;

    /**
     * Index recorded by item clicks and removals. The reply tagged 14 removes this index, so it
     * must still point at the story the user removed when the reply arrives.
     */
    public int position;
    private RecyclerView.Adapter adapter;
    private AddToPlayListDialog.Listener listener = null;
    private TextViewClickable tvBack;
    private IconTextViewClickable tvPlayAll;
    private IconTextViewClickable tvOrder;
    private IconTextViewClickable tvDownload;
    private List<StoryModel> listStory;
    private List<PlaylistModel> source;
    private TextView tvNoData;
    private DownloadBottomDialog downloadBottomDialog;

    /**
     * Flipped on each sort. Starting from false, the first tap sorts titles Z to A and sets it
     * true. The next tap sorts A to Z, and the order keeps alternating from there.
     */
    boolean isAscending = false;

    public FavoriteDialog() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_favorite_dialog;
    }

    /**
     * initial() runs before any rootView lookup. listStory starts empty, so play-all, sort and
     * download see no stories until the reply tagged 13 arrives.
     */
    @Override
    public void findView() {
        initial();
        listStory = new ArrayList<>();
        list = rootView.findViewById(R.id.list);
        tvNoData = rootView.findViewById(R.id.tvNoData);
        tvBack = rootView.findViewById(R.id.tvBack);
        tvPlayAll = rootView.findViewById(R.id.tvPlayAll);
        tvOrder = rootView.findViewById(R.id.tvOrder);
        tvDownload = rootView.findViewById(R.id.tvDownload);

        tvBack.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        // The second argument, 13, is the request code handled in onResponseSuccess.
        action.actionGetMyPlayList(2,13);

        tvDownload.setOnClickListener(this);
        tvPlayAll.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
    }

    @Override
    public void onItemClick(View view, Object object, int position) {
        this.position = position;
        StoryModel item = (StoryModel) object;
        mainActivity.openPlaySoundFragment(item);
        dismiss();
    }

    /**
     * Keeps the position for the reply and asks the server to remove the story by its detail_id,
     * using request code 14.
     */
    @Override
    public void onRemoveCallBack(int position) {
        this.position = position;
        StoryModel item = listStory.get(position);
        action.actionRemoveStoryFromPL(item.detail_id,14);
    }

    /**
     * Only HTTP 200 replies are processed. JSON parsing failures are logged under "JsonError" and
     * leave the view unchanged.
     */
    @Override
    public void onResponseSuccess(Response<Object> response, int request) {
        try{
            if(response.code() == 200){
                if(request == 13){
                    JSONObject json = new JSONObject(action.getGson().toJson(response.body()));
                    String data = json.getString("playlists");
                    Type itemsListType = new TypeToken<List<PlaylistModel>>() {
                    }.getType();
                    // Only the first playlist is shown. An empty playlist array, or a first
                    // playlist with no stories, shows the no-data text instead of the list.
                    source = new Gson().fromJson(data, itemsListType);
                    if(source.size()> 0){
                        listStory = source.get(0).listStory;
                        if(listStory.size() > 0){
                            adapter = new AdapterBottomFavorite(getActivity(), listStory, this);
                            list.setAdapter(adapter);
                            list.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.GONE);
                        }else{
                            list.setVisibility(View.GONE);
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    }else{
                        list.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }else if(request == 14){
                    JSONObject result = new JSONObject(action.getGson().toJson(response.body()));
                    String status = result.getString("status");
                    // On success the story at the saved position is removed and the adapter is
                    // refreshed. The sheet closes once the list is empty, and the profile screen
                    // reloads its data. Failures show the server's "message" text.
                    if(status.equalsIgnoreCase("success")){
                        helpers.showToast(R.string.msg_remove_success);
                        listStory.remove(position);
                        adapter.notifyDataSetChanged();
                        if(listStory.size() == 0){
                            dismiss();
                        }
                        mainActivity.profileFragment.refreshData();
                    }else{
                        helpers.showToast(result.getString("message"));
                    }
                }
            }
        }catch (JSONException e){
            Log.e("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable e) {

    }

    @Override
    public void onClick(View v) {
        if(v == tvBack){
            dismiss();
        }else if(v == tvPlayAll){
            // With a valid VIP session every story is queued. Otherwise only free or redeemed
            // stories are queued: for example, three stories of which one is free and one is
            // redeemed queue two. When none qualify, nothing plays and the sheet stays open.
            List<StoryModel> playList = new ArrayList<>();
            for (StoryModel story : listStory) {
                if((CurrentSession.currentUser != null && CurrentSession.currentUser.isVipValid()) || story.isFree() || story.hasRedeemed) {
                    playList.add(story);
                }
            }
            if(playList.size() > 0){
                mainActivity.openPlaySoundFragment(playList);
                dismiss();
            }
        }else if(v == tvDownload){
            showDownloadDialog();
        }else if(v == tvOrder){
            onSort();
        }
    }

    /**
     * listStory becomes non-empty only in the same branch that sets the adapter, so adapter is set
     * whenever sorting proceeds. The sort works in place on the list the adapter holds, which is
     * why notifyDataSetChanged shows the new order.
     */
    private void onSort() {
        if(listStory == null || listStory.size() == 0){
            return;
        }
        if (isAscending) {
            isAscending = false;
            Collections.sort(this.listStory, new Comparator<StoryModel>() {
                public int compare(StoryModel oneItem, StoryModel toCompareItem) {
                    return oneItem.title.compareTo(toCompareItem.title);
                }
            });
        } else {
            isAscending = true;
            Collections.sort(this.listStory, new Comparator<StoryModel>() {
                public int compare(StoryModel oneItem, StoryModel toCompareItem) {
                    return toCompareItem.title.compareTo(oneItem.title);
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The download sheet is created once. Its static story list is assigned only at that point,
     * and its download list starts empty. Later opens reuse the same sheet.
     */
    private void showDownloadDialog(){
        if(downloadBottomDialog == null){
            downloadBottomDialog = new DownloadBottomDialog();
            DownloadBottomDialog.listStory = listStory;
            DownloadBottomDialog.listStoryDownload = new ArrayList<>();
        }

        downloadBottomDialog.show(getChildFragmentManager(), "Show bottom download");
    }

    /**
     * Reports false until the download sheet exists. After that it returns the sheet's own
     * downloading flag.
     */
    @Override
    public boolean isDownloading() {
        if(downloadBottomDialog == null){
            return false;
        }else{
            return downloadBottomDialog.isDownloading;
        }
    }
}
