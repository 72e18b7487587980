/*
 * Shows a list of stories for a category, a member or free group, or the results of a search,
 * depending on the arguments given to newInstance. When not searching, findView checks the
 * connection and getStoryType asks the server for the stories with tag 17. onResponseSuccess then
 * fills the list or shows the no-data text. When searching, the list is built from
 * CurrentSession.searchingJson instead, with no request. Item clicks and playlist requests go
 * through the same AdapterStoryCategory callbacks as the other story lists.
 */
package bst.bluelion.story.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.adapters.AdapterStoryCategory;
import bst.bluelion.story.views.dailogs.RedeemStoryDialog;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Response;

public class StoryCategoryFragment extends BaseBackFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterStoryCategory.AdapterStoryCategoryCallBack{
    private int key;
    private String type;
    private RecyclerView rcListCat;
    private RelativeLayout llToolbar;
    private SwipeRefreshLayout refreshLayout;
    private List<StoryModel> listStory;
    private TextView tvNoData;
    private boolean isSearching;

    /**
     * key, type and isSearching all travel in the arguments bundle. onCreate reads them back, so
     * they are set before findView runs.
     */
    public static StoryCategoryFragment newInstance(String type, int key, boolean isSearching){
        StoryCategoryFragment frg = new StoryCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_CAT_KEY_WORD", key);
        bundle.putString("EXTRA_CAT_TYPE", type);
        bundle.putBoolean("EXTRA_IS_SEARCHING", isSearching);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // A missing key becomes -1, which matches neither the member title nor the free title
            // in getTitle.
            key = bundle.getInt("EXTRA_CAT_KEY_WORD", -1);
            type = bundle.getString("EXTRA_CAT_TYPE");
            isSearching = bundle.getBoolean("EXTRA_IS_SEARCHING");
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int tag) {
        super.onResponseSuccess(response, tag);
        try {
            if(response.code() == 200){
                if(tag == 17){
                    listStory = new ArrayList<>();
                    JSONArray jo = new JSONArray(action.getGson().toJson(response.body()));
                    for(int i=0; i<jo.length(); i++){
                        StoryModel model = Helpers.parseModelFromJson(jo.getJSONObject(i).toString());
                        listStory.add(model);
                    }
                    // The list and tvNoData are always toggled as opposites: a non-empty reply
                    // shows the list, and an empty one shows only the no-data text.
                    if(listStory.size() > 0){
                        rcListCat.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                        rcListCat.setAdapter(new AdapterStoryCategory(getActivity(), listStory, this));
                    }else {
                        rcListCat.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (JSONException e){
            Log.v("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public String getTitle() {
        // The search title takes priority over type and key.
        if(isSearching){
            return mainActivity.getResources().getString(R.string.str_search);
        }else {
            /**
             * Check if string is group category or free category
             */
            if(type.equals("member") && (key == 0 || key == 1)){
                // Key 0 gives the member-group title and key 1 gives the free title; only these
                // two keys under type "member" get their own title.
                return mainActivity.getResources().getString((key == 0) ? R.string.str_member_group : R.string.str_free);
            }else {
                return mainActivity.getResources().getString(R.string.str_category);
            }
        }
    }

    @Override
    public void findView() {
        llToolbar = containerView.findViewById(R.id.llToolbar);
        tvNoData = containerView.findViewById(R.id.tvNoData);
        refreshLayout = containerView.findViewById(R.id.refresh);
        rcListCat = containerView.findViewById(R.id.rc_list_cat);

        refreshLayout.setOnRefreshListener(this);
        rcListCat.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The first load goes through the connection check, so without a connection the
        // no-connection view is shown and no request is sent.
        onCheckingConnection();
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        if(canConnected){
            onConnected();
            getStoryType();
        }else {
            onNoConnection();
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        getStoryType();
    }

    @Override
    public void onBack() {
        super.onBack();
        // The no-connection state is passed back to whichever fragment opened this one, the
        // category screen or the search screen, chosen by isSearching.
        if(!getCanConnect()){
            if(!isSearching){
                mainActivity.categoryFragment.onNoConnection();
            }else {
                mainActivity.searchingFragment.onNoConnection();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared at once; onReConnecting then reloads through getStoryType.
        refreshLayout.setRefreshing(false);
        onReConnecting();
    }

    @Override
    public void onItemClickCallBack(View v, Object model, int position) {
        int seriesId = ((StoryModel) model).series;
        if(seriesId > 0){
            mainActivity.openSeriesPage(((StoryModel) model).id);
        }else {
            mainActivity.openPlaySoundFragment((StoryModel) model);
        }
    }

    @Override
    public void onAddToPlayList(Object model) {
        final StoryModel item = (StoryModel)model;
        if(item.isAllowAddToPlaylist()) {
            mainActivity.showAddToMyPlaylistDialog(item);
        } else {
            mainActivity.showRedeemStoryDialog(item, new RedeemStoryDialog.OnPurchaseCompleteListener() {
                @Override
                public void onPurchaseComplete() {
                    mainActivity.showAddToMyPlaylistDialog(item);
                    // Besides opening the playlist dialog, a completed purchase asks the home
                    // fragment to refresh its copy of the item.
                    mainActivity.homeFragment.refreshSeriesItem(item);
                }
            }, 5);
        }
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    private void getStoryType(){
        if(!isSearching){
            // The match is case-insensitive. "CAT_STORY_TYPE" fetches by key alone, and any other
            // type sends both type and key.
            if(type.equalsIgnoreCase("CAT_STORY_TYPE")){
                action.actionGetStoryByType(key, 17);
            }else {
                action.actionGetStoryCategory(type, key, 17);
            }
        }else {
            // Pull-to-refresh is turned off for search results because the list comes from the
            // session, not from the server.
            refreshLayout.setEnabled(false);
            JSONArray results = CurrentSession.searchingJson;
            // A TypeToken is needed because a plain List class loses its StoryModel element type
            // at run time, and Gson would not know what to build.
            Type listT = new TypeToken<List<StoryModel>>(){}.getType();
            listStory = new Gson().fromJson(results.toString(), listT);
            // This path skips onResponseSuccess, so tvNoData is not shown even when the results
            // are empty.
            rcListCat.setAdapter(new AdapterStoryCategory(getActivity(), listStory, this));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_story_cat_list;
    }
}
