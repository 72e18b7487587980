/*
 * Shows one story series: a header with its details, a description tab and an audio-list tab, and
 * actions to play all, download, favorite, add to a playlist and buy. The series id comes in
 * through the arguments set by newInstance. refreshSeries sends request 11, and onResponseSuccess
 * turns the reply into the parent model and its children. updateInfo then fills the header, and
 * updateList builds listStory and listStoryNotBuy. Those two lists drive the title sort, the
 * download count, the bottom buy/trial bar and the playing-story highlight. Favorite replies
 * arrive as request codes 12 and 19, and every HTTP 200 reply is mirrored into the home fragment's
 * series item.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.FavoriteUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.adapters.AdapterLabel;
import bst.bluelion.story.views.adapters.AdapterStorySeries;
import bst.bluelion.story.views.callback.HaveDownloadDialog;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.custom_view.RelativeClickable;
import bst.bluelion.story.views.dailogs.DownloadBottomDialog;
import bst.bluelion.story.views.dailogs.RedeemStoryBottomDialog;
import bst.bluelion.story.views.dailogs.RedeemStoryDialog;
import bst.bluelion.story.views.models.StoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SeriesFragment extends BaseBackFragment implements View.OnClickListener,
                                                    TabLayout.OnTabSelectedListener,
                                                    AdapterStorySeries.AdapterStorySeriesCallBack,
                                                    HaveDownloadDialog, AdapterLabel.AdapterCategoryCallBack {

    /**
     * Series id read in onCreate; it is -1 when the bundle lacks the key, and it stays 0 when
     * there is no bundle at all.
     */
    private int id;
    /**
     * Series model, null until the first request-11 reply has been parsed; onClick relies on this
     * to ignore everything but Back before loading.
     */
    public StoryModel parent;
    /**
     * All children of the series, in the current title order; updateList replaces the whole list
     * on every load.
     */
    public List<StoryModel> listStory;
    /**
     * Children that are neither free nor redeemed; their prices make up the total set on parent.
     */
    public List<StoryModel> listStoryNotBuy;
    private AdapterStorySeries adapterStorySeries;
    public IconTextViewClickable tvPlayAll, tvDownload, tvAddToPL, tvFavorite, tvOrder;

    private TabLayout tabLayout;
    private ScrollView llDescription;
    private RelativeLayout llAudioList;
    private TextView tvName, tvBrief, tvAudioNumber, tvDescription, tvPlayTime;
    private ImageView img, imgBgSeries;
    private View v_shadow;
    private ImageViewClickable imgFinish, imgShare;
    private RelativeClickable llBuyNow;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView rcSeries, rc_label;

    private DownloadBottomDialog downloadBottomDialog;
    public RedeemStoryBottomDialog redeemStoryBottomDialog;
    private View llBottom, llTrial;
    /**
     * True means the next onSort call orders titles A to Z; each call flips it.
     */
    boolean isAscending = false;
    private FavoriteUtils fav;

    /**
     * Story currently flagged isPlaying, kept so refreshPlayingStory can clear that flag before a
     * new story is marked.
     */
    private StoryModel playingStory;

    /**
     * The id is stored under "EXTRA_STORY_ID", the key onCreate reads back.
     */
    public static SeriesFragment newInstance(int id) {
        SeriesFragment tabSeriesFragment = new SeriesFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_STORY_ID", id);
        tabSeriesFragment.setArguments(args);
        return tabSeriesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundleArg = getArguments();
        if (bundleArg != null) {
            id = bundleArg.getInt("EXTRA_STORY_ID", -1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, since navigation, dialogs and player state all go
        // through mainActivity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // Each onConnected call re-requests the series (request 11), which rebuilds the header and
        // lists.
        refreshSeries();
    }

    @Override
    public void onClick(View v) {
        // Until the series has loaded, only Back acts: parent and listStory are still null.
        if(parent == null && v != imgFinish) return;

        if(v== imgFinish){
            mainActivity.onFragmentBackPressed();
        } else if(v == tvDownload){
            if(CurrentSession.isLoggedIn){
                // While a download is running, the same dialog is shown again so its state is
                // kept. Otherwise a new dialog takes the current story list.
                if(downloadBottomDialog == null || !downloadBottomDialog.isDownloading){
                    downloadBottomDialog = new DownloadBottomDialog();
                    // These are static fields, so the dialog reads the same list object as
                    // listStory, including its current sort.
                    DownloadBottomDialog.listStory = listStory;
                    DownloadBottomDialog.listStoryDownload = new ArrayList<>();
                }
                downloadBottomDialog.show(getChildFragmentManager(), "Show bottom download");
            }
            else helpers.showToast(R.string.msg_pls_login);
        } else if(v == tvPlayAll){
            mainActivity.openPlaySoundFragment(listStory);
        } else if(v== tvOrder){
            onSort();
        } else if(v== tvFavorite){

            if(CurrentSession.isLoggedIn){
                // A favorite value of 0 takes the add path; any other value takes the removal
                // path.
                if(parent.favorite==0) fav.onAddFavorite(parent);
                else fav.onUpFavorite(parent.id);
            } else {
                helpers.showToast(R.string.msg_pls_login);
            }
        }  else if(v== tvAddToPL){

            if(CurrentSession.isLoggedIn){
                if(parent.isAllowAddToPlaylist()) mainActivity.showAddToMyPlaylistDialog(parent);
                else{
                    // Recomputes the price of unbought children, as updateList does, so the redeem
                    // dialog shows the total. For example, unbought children priced 3 and 5 give
                    // 8.
                    int total = 0;
                    List<StoryModel> storyModels = new ArrayList<>();
                    for(StoryModel model: listStoryNotBuy){
                        if(!model.isFree() && !model.hasRedeemed){
                            storyModels.add(model);
                            total += model.getPrice();
                        }
                    }
                    parent.setPrice(total);
                    // After a purchase, the series is reloaded, the playlist dialog opens for the
                    // series, and the home item is refreshed.
                    mainActivity.showRedeemStoryDialog(parent.title, storyModels, new RedeemStoryDialog.OnPurchaseCompleteListener() {
                        @Override
                        public void onPurchaseComplete() {
                            refreshSeries();
                            mainActivity.showAddToMyPlaylistDialog(parent);
                            mainActivity.homeFragment.refreshSeriesItem(parent);
                        }
                    }, 5);
                }
            }
            else mainActivity.openLoginActivity();
        } else if(v== llBuyNow){
            if(CurrentSession.isLoggedIn){
                showBuyDialog();
            } else helpers.showToast(R.string.msg_pls_login);
        }
    }

    /**
     * Sorts listStory in place by title with String.compareTo, which compares UTF-16 code units
     * case by case. For example, "B", "a", "A" sort ascending to "A", "B", "a". The adapter is
     * then told to redraw.
     */
    private void onSort(){
        if(isAscending){
            isAscending = false;
            Collections.sort(listStory, new Comparator<StoryModel>() {
                @Override
                public int compare(StoryModel o1, StoryModel o2) {
                    return o1.title.compareTo(o2.title);
                }
            });
        }else {
            isAscending = true;
            Collections.sort(listStory, new Comparator<StoryModel>() {
                @Override
                public int compare(StoryModel o1, StoryModel o2) {
                    return o2.title.compareTo(o1.title);
                }
            });
        }
        adapterStorySeries.notifyDataSetChanged();
    }

    @Override
    public void findView() {
        // The series request goes out before the views are bound; updateInfo and updateList need
        // those views when the reply is handled.
        refreshSeries();

        tvName = containerView.findViewById(R.id.tvName);
        tvBrief = containerView.findViewById(R.id.tvBrief);
        tvAudioNumber = containerView.findViewById(R.id.tvAudioNumber);

        tvDescription = containerView.findViewById(R.id.tvDescription);
        tvPlayTime = containerView.findViewById(R.id.tvPlayTime);

        tvFavorite = containerView.findViewById(R.id.tvFavorite);
        tvAddToPL = containerView.findViewById(R.id.tvAddPlayList);
        tvPlayAll = containerView.findViewById(R.id.tvPlayAll);
        tvDownload = containerView.findViewById(R.id.tvDownload);
        tvOrder = containerView.findViewById(R.id.tvOrder);
        img = containerView.findViewById(R.id.imageView);
        imgBgSeries = containerView.findViewById(R.id.imgBgSeries);


        llAudioList = containerView.findViewById(R.id.llAudioList);
        imgFinish = containerView.findViewById(R.id.imgBack);
        imgShare = containerView.findViewById(R.id.imgShare);
        tabLayout = containerView.findViewById(R.id.tabLayout);
        llBuyNow = containerView.findViewById(R.id.llBuyNow);


        llDescription = containerView.findViewById(R.id.llDescription);
        rcSeries = containerView.findViewById(R.id.rc_series);
        rc_label = containerView.findViewById(R.id.rc_label);
        llBottom = containerView.findViewById(R.id.llBottom);
        llTrial = containerView.findViewById(R.id.llTrial);
        v_shadow = containerView.findViewById(R.id.v_shadow);

        layoutManager = new LinearLayoutManager(getActivity());
        rcSeries.setItemAnimator(new DefaultItemAnimator());
        rcSeries.setLayoutManager(layoutManager);
        rc_label.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Favorite calls go through the same action object as the series request.
        fav = new FavoriteUtils(action);

        Helpers.resizeEventImageView(mainActivity, imgBgSeries);
        // The header background is a random picture from helpers, resized for this view first.
        helpers.setImageNoRound(imgBgSeries, helpers.getRandomBackground());

        registerListener();
        onCheckingConnection();
    }

    @Override
    public String getTitle() {
        return "";
    }

    public void refreshSeries(){
        // 11 is the request code that onResponseSuccess matches to parse a series.
        action.actionGetStorySeries(id, 11);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 shows the description and tab 1 the audio list; any other position changes
        // nothing.
        switch (tab.getPosition()){
            case 0:
               llDescription.setVisibility(View.VISIBLE);
               llAudioList.setVisibility(View.GONE);
                break;
            case 1:
               llDescription.setVisibility(View.GONE);
               llAudioList.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onItemClickStorySeriesCallBack(View view, Object item, int pos) {
        // The adapter's item is cast to StoryModel.
        openPlayPage((StoryModel)item);
    }

    @Override
    public void onImageAddToListCallBack(final int position) {
        if(CurrentSession.isLoggedIn) {
            // position is used as an index into listStory, so it follows the list's current sort
            // order.
            if(listStory.get(position).isAllowAddToPlaylist()){
                mainActivity.showAddToMyPlaylistDialog(listStory.get(position));
            } else{
                mainActivity.showRedeemStoryDialog(listStory.get(position), new RedeemStoryDialog.OnPurchaseCompleteListener() {
                    @Override
                    public void onPurchaseComplete() {
                        refreshSeries();
                        mainActivity.showAddToMyPlaylistDialog(listStory.get(position));
                        mainActivity.homeFragment.refreshSeriesItem(listStory.get(position));
                    }
                }, 5);
            }
        }
        else helpers.showToast(R.string.msg_pls_login);
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int request) {
        try {
            // Only HTTP 200 replies are handled; other codes are dropped without feedback.
            if (response.code() == 200) {
                switch (request) {
                    // load series
                    case 11: {
                        // The body is serialized with Gson and parsed again with org.json so its
                        // fields can be read by key.
                        JSONObject jsonObj = new JSONObject(action.getGson().toJson(response.body()));

                        // A missing "children" key throws JSONException, which is logged, and
                        // nothing on screen changes.
                        JSONArray jsonArray = jsonObj.getJSONArray("children");
                        parent = Helpers.parseModelFromJson(jsonObj.toString());
                        updateInfo();
                        updateList(jsonArray);
                        break;
                    }
                    // add favorite
                    case 12:{
                        JSONObject jsonObj = new JSONObject(action.getGson().toJson(response.body()));

                        // A "success" status marks the series as a favorite; any other status
                        // shows the server's "message" text.
                        if(jsonObj.getString("status").equalsIgnoreCase("success")){
                            parent.favorite=1;
                            tvFavorite.setDrawable(R.drawable.ic_favorite_already);
                        } else helpers.showToast(jsonObj.getString("message"));
                        break;
                    }
                    // remove favorite
                    case 19:{
                        JSONObject jsonObj = new JSONObject(action.getGson().toJson(response.body()));
                        String status = jsonObj.getString("status");
                        if(status.equalsIgnoreCase("success")){
                            parent.favorite=0;
                            tvFavorite.setDrawable(R.drawable.ic_unfavorite_blue);
                        }
                    }
                }
                // This runs after any 200 reply, whatever the request code.
                if(mainActivity.homeFragment!=null){
                    mainActivity.homeFragment.refreshSeriesItem(parent);
                }
            }
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    private void registerListener() {
        imgFinish.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        tvOrder.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        tvPlayAll.setOnClickListener(this);
        tvFavorite.setOnClickListener(this);
        tvAddToPL.setOnClickListener(this);
        llBuyNow.setOnClickListener(this);
    }

    private void updateInfo(){
        helpers.setImage(img, parent.getImage());

        tvName.setText(parent.title);
        tvBrief.setText(parent.description);
        // Shows the label and the count of episodes, e.g. label plus " 12".
        tvAudioNumber.setText(getResources().getString(R.string.str_audio_number) + " " + String.valueOf(parent.series));
        tvPlayTime.setText(getResources().getString(R.string.str_play_times)+ " " + String.valueOf(parent.totalPlayTime));
        tvDescription.setText(parent.fullDescription);

        // Tab 1 gets the episode count, e.g. "label ( 12 ) "; the layout must define at least two
        // tabs.
        tabLayout.getTabAt(1).setText(getResources().getString(R.string.str_audio_list) +" ( " + parent.series + " ) ");
        // The favorite icon is only switched on here and is never reset when favorite is not 1.
        if(parent.favorite==1) tvFavorite.setDrawable(R.drawable.ic_favorite_already);
        rc_label.setAdapter(new AdapterLabel(parent.labels, this));
    }

    private void doRandom(){
        JSONArray jsonArray = CurrentSession.bgAtSeriesJson;
        Random random = new Random();
        int rd = random.nextInt(jsonArray.length());

    }

    private void updateList(JSONArray jsonArray){
        try {

            listStory = new ArrayList<>();
            listStoryNotBuy = new ArrayList<>();
            int total = 0;
            for(int i = 0; i< jsonArray.length(); i++){
                // Each array element is parsed from its string form into a StoryModel.
                StoryModel model = Helpers.parseModelFromJson(jsonArray.getString(i));
                listStory.add(model);
                // Only paid, unredeemed children count. For example, paid 2, free 0 and redeemed 4
                // add up to a total of 2.
                if(!model.isFree() && !model.hasRedeemed){
                    listStoryNotBuy.add(model);
                    total += model.getPrice();
                }
            }
            parent.setPrice(total);

            // A new adapter is built over listStory on each load.
            adapterStorySeries = new AdapterStorySeries(getActivity(), listStory, this);
            rcSeries.setAdapter(adapterStorySeries);
            // Setting the flag to true first makes this onSort produce A to Z and leaves the flag
            // false.
            isAscending = true;
            onSort();

            // If the player is running, its current story is highlighted in the new list.
            if(mainActivity.isPlayerRunning){
                playingStory = mainActivity.getCurrentPlayingStory();
                if(playingStory != null){
                    setActivePlayingStory(playingStory.id);
                }
            }

            refreshNumberOfStoriesToDownload();
            refreshNotYetBuyUI();
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    public void refreshNumberOfStoriesToDownload(){
        int notDownload = 0;
        for(StoryModel model : listStory){
            // Counts stories that are not yet downloaded and are allowed into a playlist. A count
            // of 3 appends "( 3 )", and a count of 0 appends nothing.
            if(!model.isDownload() && model.isAllowAddToPlaylist()) notDownload++;
        }
        tvDownload.setText(getResources().getString(R.string.str_download) + (notDownload > 0 ? "( " + notDownload + " )" : ""));
    }

    @Override
    public boolean isDownloading() {
        // Reports false when no download dialog has been created.
        return downloadBottomDialog == null ? false : downloadBottomDialog.isDownloading;
    }

    @Override
    public void onItemClickCallBack(View view, int pos) {
        Log.d("series", "" + pos);
        // pos indexes parent.labels, the same list given to AdapterLabel in updateInfo.
        mainActivity.openStoryCategory("popular", parent.labels.get(pos).id, false);
    }

    public void refreshNotYetBuyUI(){
        // The buy bar is hidden for users with a valid VIP status. Other users, including those
        // not logged in, see it only while some child is unbought.
        if (CurrentSession.currentUser == null || !CurrentSession.currentUser.isVipValid()) {
            if(listStoryNotBuy.size() > 0){
                llBottom.setVisibility(View.VISIBLE);
                v_shadow.setVisibility(View.VISIBLE);
                // The trial button plays only those unbought children that have a trial.
                final List<StoryModel> trail = new ArrayList<>();
                for(StoryModel model : listStoryNotBuy){
                    if(model.hasTrail()) trail.add(model);
                }
                llTrial.setVisibility(trail.size() > 0 ? View.VISIBLE : View.GONE);
                if(trail.size() > 0) {
                    llTrial.setVisibility(View.VISIBLE);
                    llTrial.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainActivity.openPlaySoundFragment(trail);
                        }
                    });
                }
            } else{
                llBottom.setVisibility(View.GONE);
                v_shadow.setVisibility(View.GONE);
            }
        } else {
            llBottom.setVisibility(View.GONE);
            v_shadow.setVisibility(View.GONE);
        }
    }

    private void showBuyDialog() {
        // With no children, a toast is shown instead of the buy dialog.
        if(listStory.size() == 0){
            helpers.showToast(mainActivity.getResources().getString(R.string.str_no_story));
            return;
        }
        // One buy dialog is created and reused for later taps.
        if(redeemStoryBottomDialog == null){
            redeemStoryBottomDialog = new RedeemStoryBottomDialog();
        }
        redeemStoryBottomDialog.show(getChildFragmentManager(), "Show Buy Dialog");
    }

    private void openPlayPage(StoryModel storyModel){
        // A story needs Chinese or English audio before it can open in the player.
        if(!storyModel.isHasChinese() && !storyModel.isHasEnglish()){
            helpers.showToast("No audio");
            return;
        }
        mainActivity.openPlaySoundFragment(storyModel);
    }

    /**
     * For an unknown id nothing is flagged, the list still redraws, and playingStory becomes null.
     */
    public void setActivePlayingStory(int storyId){
        StoryModel model = getStoryById(storyId);
        if(model != null){
            model.isPlaying = true;
        }
        adapterStorySeries.notifyDataSetChanged();
        playingStory = model;
    }

    /**
     * Clears the previous story's flag so that the old row stops being highlighted.
     */
    public void refreshPlayingStory(int newId){
        if(playingStory != null){
            playingStory.isPlaying = false;
        }
        setActivePlayingStory(newId);
    }

    @Nullable
    public StoryModel getStoryById(int storyId){
        for(StoryModel model : listStory){
            if(model.id == storyId) return model;
        }
        return null;
    }

    public void updateMaxProgress(int max) {
        // not using
    }

    public void updateProgress(int progress) {
        // not using
    }

    @Override
    public int getLayoutId() {
        // Layout inflated by the base class for this screen.
        return R.layout.fragment_story_series;
    }

    @Override
    public int getIdCon() {
        // View id the base class uses for its no-connection state.
        return R.id.llNoConnection;
    }

    @Override
    public boolean hasShare() {
        return false;
    }

}
