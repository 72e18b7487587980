/*
 * Shows one list of stories, chosen by the type string passed to newInstance, and reloads it on
 * first layout, on pull-to-refresh and when the connection comes back. findView wires the views
 * and sends the first request with tag 17. onResponseSuccess turns the tag-17 reply into
 * StoryModel objects and hands them to AdapterStoryCategory. The adapter's callbacks then either
 * open a series page or the player, or add the story to a playlist through the redeem dialog.
 */
package bst.bluelion.story.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.adapters.AdapterStoryCategory;
import bst.bluelion.story.views.dailogs.RedeemStoryDialog;
import bst.bluelion.story.views.models.StoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Response;

public class StoryByTypeFragment extends BaseBackFragment implements AdapterStoryCategory.AdapterStoryCategoryCallBack, SwipeRefreshLayout.OnRefreshListener{
    private String type;
    private List<StoryModel> listStory;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rcListCat;

    /**
     * The type is stored under "EXTRA_CAT_TYPE" so that onCreate can read it back. It survives a
     * fragment being recreated from its arguments.
     */
    public static StoryByTypeFragment newInstance(String type){
        Bundle args = new Bundle();
        args.putString("EXTRA_CAT_TYPE", type);
        StoryByTypeFragment frg = new StoryByTypeFragment();
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            type = bundle.getString("EXTRA_CAT_TYPE");
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int tag) {
        super.onResponseSuccess(response, tag);
        try {
            // Only HTTP 200 with tag 17 is handled. Any other code or tag leaves the current list
            // as it is.
            if(response.code() == 200){
                if(tag == 17){
                    // The list is replaced on every reply, so a refresh never appends duplicates.
                    // The body is turned back into JSON text with Gson, read as a JSONArray, and
                    // each element is parsed on its own by Helpers.
                    listStory = new ArrayList<>();
                    JSONArray jo = new JSONArray(action.getGson().toJson(response.body()));
                    for(int i=0; i<jo.length(); i++){
                        StoryModel model = Helpers.parseModelFromJson(jo.getJSONObject(i).toString());
                        listStory.add(model);
                    }
                    // An empty array hides the RecyclerView instead of showing an empty adapter.
                    if(listStory.size() > 0){
                        rcListCat.setVisibility(View.VISIBLE);
                        rcListCat.setAdapter(new AdapterStoryCategory(getActivity(), listStory, this));
                    }else {
                        rcListCat.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            Log.v("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        // When connected, onReConnecting reloads the list right after the connected state is
        // shown.
        if(canConnected){
            onConnected();
            onReConnecting();
        }else {
            onNoConnection();
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        // When there is no connection on the way back, the home fragment is told to show its own
        // no-connection state.
        if(!getCanConnect()){mainActivity.homeFragment.onNoConnection();}
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        getStoryType();
    }

    @Override
    public String getTitle() {
        int title;
        // "new" and "recommend" pick their own titles, and any other type falls through to the
        // popular title.
        if(type.equals("new")){
            title = R.string.str_newest_story;
        }else if(type.equals("recommend")){
            title = R.string.str_recommend_story;
        }else {
            title = R.string.str_popular_story;
        }
        return GetResourceUtils.getString(mainActivity, title);
    }

    @Override
    public void findView() {
        refreshLayout = containerView.findViewById(R.id.refresh);
        rcListCat = containerView.findViewById(R.id.rc_list_cat);

        // The refresh listener and the layout manager are set before the first request, so the
        // reply always finds a configured list.
        refreshLayout.setOnRefreshListener(this);
        rcListCat.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        getStoryType();
    }

    private void getStoryType(){
        // Tag 17 is the value onResponseSuccess matches on to recognise this reply.
        action.actionGetStoryByStatus(type, 20, 0, true, 17);
    }

    @Override
    public void onItemClickCallBack(View v, Object model, int position) {
        int seriesId = ((StoryModel) model).series;
        // A positive series value opens the series page with the story's id. Zero or a negative
        // value plays the story straight away.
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
            // When the story can't be added yet, the redeem dialog is shown first. The playlist
            // dialog opens only after onPurchaseComplete fires.
            mainActivity.showRedeemStoryDialog(item, new RedeemStoryDialog.OnPurchaseCompleteListener() {
                @Override
                public void onPurchaseComplete() {
                    mainActivity.showAddToMyPlaylistDialog(item);
                }
            }, 5);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once rather than when the reply arrives, and the reload runs
        // through onReConnecting.
        refreshLayout.setRefreshing(false);
        onReConnecting();
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_story_cat_list;
    }
}
