/*
 * Drives the app's home screen: it binds the toolbar, filter tiles, language buttons, bubble
 * picker, banner pager and three horizontal story lists, then fills them from the home JSON
 * payload. The payload is taken from CurrentSession.homepageData when cached, or requested with
 * code 8 and cached on arrival in onResponseSuccess, which routes every response by its request
 * code. handleHomeData parses the payload and builds the banner, newest, popular and recommended
 * sections, and global-layout listeners chain each rebuild to the next and finally close the
 * action's dialog. The train button pages or shuffles the newest list in groups of six, and a
 * language switch clears the cached session strings and restarts MainActivity.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.LocaleManager;
import bst.bluelion.story.views.activities.LoginActivity;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.adapters.AdapterHomeStories;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.custom_view.RelativeClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.dailogs.GiftDialog;
import bst.bluelion.story.views.dailogs.RedeemStoryDialog;
import bst.bluelion.story.views.models.BannerModel;
import bst.bluelion.story.views.models.EventModel;
import bst.bluelion.story.views.models.PostModel;
import bst.bluelion.story.views.models.StoryModel;
import bst.bluelion.story.views.viewpager.AdapterBanner;
import bst.bluelion.story.views.viewpager.ShadowTransformer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igalata.bubblepicker.adapter.BubblePickerAdapter;
import com.igalata.bubblepicker.model.PickerItem;
import com.igalata.bubblepicker.rendering.BubblePicker;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as the click target for its own views and as the callback for story rows, banner pages
 * and the gift dialog, so most user actions end in a mainActivity navigation call.
 */
public class HomeFragment extends BaseFragment implements AdapterHomeStories.AdapterHomeStoryCallBack,
        View.OnClickListener, AdapterBanner.OnItemClickListener, GiftDialog.GiftCallBack {
    private Toolbar toolbar;
    /**
     * Labels for the bubble picker, read from the arr_bubble_view string array; the picker adapter
     * gives one item per entry.
     */
    private String[] arrBubbleView;
    private ImageView imgTrain;
    // view all
    private RelativeLayout llNewStory, llPopularStory, llRecommendStory;

    private SwipeRefreshLayout swipe_refresh;
    // filter
    private RelativeClickable rl_member, rl_free, rl_drama, rl_camp;
    // change locale
    private TextViewClickable tvCN, tvEN;
    // favorite
    private View imgFavorite;
    // search
    private IconTextViewClickable etSearch;

    // story lists
    private RecyclerView reNewestStory, rePopularStory, reRecommendStory;
    // bubble picker
    private BubblePicker picker;

    /**
     * Language code read by checkLocale; onChangeLocale hands it to LocaleManager after re-reading
     * it.
     */
    private String currentLocale;

    /**
     * Makes sure mainActivity.handleOnReady runs only for the first home payload this fragment
     * handles.
     */
    private boolean isFirstOpened = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The inherited activity field is cast, so a host of any other activity type raises
        // ClassCastException here.
        this.mainActivity = (MainActivity) this.activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires fragment_home to have a RelativeLayout root.
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_home, container, false);

        // Views are bound and loading starts before the view is returned, so data may already be
        // on screen when the fragment first shows.
        initial();

        return containerView;
    }

    @Override
    public void initial() {
        super.initial();

        // indexNew counts loaded newest stories and starts from zero for each new view.
        indexNew = 0;
        toolbar = containerView.findViewById(R.id.toolbar);
        llNewStory = containerView.findViewById(R.id.llNewestStory);
        llPopularStory = containerView.findViewById(R.id.llPopularStory);
        llRecommendStory = containerView.findViewById(R.id.llRecommendStory);

        rl_member = containerView.findViewById(R.id.rl_member);
        rl_free = containerView.findViewById(R.id.rl_free);
        rl_drama = containerView.findViewById(R.id.rl_drama);
        rl_camp = containerView.findViewById(R.id.rl_camp);
        tvCN = containerView.findViewById(R.id.tvCN);
        tvEN = containerView.findViewById(R.id.tvEN);

        imgFavorite = containerView.findViewById(R.id.imgFavorite);

        reNewestStory = containerView.findViewById(R.id.rc_newest_story);
        picker = containerView.findViewById(R.id.picker);
        rePopularStory = containerView.findViewById(R.id.rc_popular_story);
        reRecommendStory = containerView.findViewById(R.id.rc_recommend_story);
        etSearch =  containerView.findViewById(R.id.etSearch);

        // All three story lists scroll sideways.
        reNewestStory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rePopularStory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        reRecommendStory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        arrBubbleView = getResources().getStringArray(R.array.arr_bubble_view);
        picker.setZOrderOnTop(false);


        imgTrain = containerView.findViewById(R.id.imgTrain);
        swipe_refresh = containerView.findViewById(R.id.swipe_refresh);

        imgTrain.setOnClickListener(this);
        etSearch.setOnClickListener(this);

        // One white-text PickerItem per label; getTotalCount and getItem both index arrBubbleView,
        // so the two stay in step.
        picker.setAdapter(new BubblePickerAdapter() {
            @Override
            public int getTotalCount() {
                return arrBubbleView.length;
            }

            @NotNull
            @Override
            public PickerItem getItem(int position) {
                PickerItem item = new PickerItem();
                item.setTitle(arrBubbleView[position]);
                item.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

                return item;
            }
        });

        // Must follow view binding: setListener attaches to the bound views, checkLocale styles
        // the language buttons, and onCheckingConnection ends in getData, which loads content.
        setListener();
        checkLocale();
        onCheckingConnection();
    }

    /**
     * Builds the banner carousel from listBanner and returns at once when it is empty, leaving the
     * pager unset.
     */
    private void setupTopBanner() {
        if(listBanner.size() == 0) return;
        // banner
        final RollPagerView mRollViewPager = containerView.findViewById(R.id.viewPager);
        // Settings go on the inner ViewPager of the RollPagerView, because the shadow transformer
        // and the padding act on that pager.
        ViewPager viewPager = mRollViewPager.getViewPager();
        AdapterBanner adapterBanner = new AdapterBanner(mainActivity, listBanner);
        adapterBanner.setListener(this);
        ShadowTransformer mShadowTransformer = new ShadowTransformer(viewPager, adapterBanner);

        mRollViewPager.setHintView(
                new IconHintView(mainActivity, R.drawable.ic_point_focus, R.drawable.ic_point_normal));

        viewPager.setClipToPadding(false);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setPageTransformer(false, mShadowTransformer);
        // Keeps up to three pages on each side alive, so neighbouring cards already exist when the
        // transformer scales them.
        viewPager.setOffscreenPageLimit(3);
        // Side padding with clipToPadding off lets the neighbouring cards show at the edges of the
        // current one.
        viewPager.setPadding(
                GetResourceUtils.getDimen(mainActivity, R.dimen.card_padding),
                0,
                GetResourceUtils.getDimen(mainActivity, R.dimen.card_padding),
                GetResourceUtils.getDimen(mainActivity, R.dimen.general_margin));
        mRollViewPager.setAdapter(adapterBanner);
        mShadowTransformer.enableScaling(true);

        // After the pager's first layout the newest list is rebuilt from jNew, which in turn
        // rebuilds the popular and recommended lists through their layout listeners.
        mRollViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes this run only once per setup.
                        mRollViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setNewStory(jNew, false);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The picker's rendering is resumed and paused along with the fragment.
        picker.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        picker.onPause();
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        getData();
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        // Always re-requests the home payload with code 8, ignoring any cached copy; the
        // swipe-to-refresh gesture ends here.
        action.actionGetHome(8);
    }

    /**
     * Three paths: connected with a cache renders at once; connected without a cache requests code
     * 8; offline shows the no-connection state and still sends the request.
     */
    private void getData() {
        if(canConnected) {
            onConnected();

            if(Helpers.isEmpty(CurrentSession.homepageData)) action.actionGetHome(8);
            else handleHomeData();
        } else {
            onNoConnection();
            action.actionGetHome(8);
        }
    }

    /**
     * respond if request success
     */
    @Override
    public void onResponseSuccess(Response<Object> responseBody, int responseCode) {
        // Non-200 responses are ignored. Code 8 is the home payload, 4 is another page of newest
        // stories to append, 34 fills the series background cache, and 47 and 52 are parsed into
        // an event and a post and opened.
        super.onResponseSuccess(responseBody, responseCode);
        try {
            // check response code
            if (responseBody.code() == 200) {
                // check request code
                if (responseCode == 8) {
                    // The body is serialized back to a JSON string and cached, so later getData
                    // calls render from it without a request until onChangeLocale clears it.
                    CurrentSession.homepageData = action.getGson().toJson(responseBody.body());
                    handleHomeData();
                } else if (responseCode == 4) {
                    try {
                        // Passing true makes setNewStory append to the current newest list instead
                        // of replacing it.
                        setNewStory(new JSONArray(action.getGson().toJson(responseBody.body())), true);

                    } catch (JSONException e) {
                        Log.e("JsonError", e.getMessage());
                    }
                }
                else if (responseCode == 34) {
                    // Cached for the session; handleHomeData asks for it only while this cache is
                    // null or empty.
                    CurrentSession.bgAtSeriesJson = new JSONArray(action.getGson().toJson(responseBody.body()));
                }else if (responseCode == 47) {
                    // Converting the body to JSON and back turns Gson's generic map into a typed
                    // EventModel.
                    Type listType = new TypeToken<EventModel>(){}.getType();
                    Gson gson = new Gson();
                    EventModel event = gson.fromJson(action.getGson().toJson(responseBody.body()), listType);
                    mainActivity.openEventDetailFragment(event);
                } else if (responseCode == 52) {
                    Type listType = new TypeToken<PostModel>(){}.getType();
                    Gson gson = new Gson();
                    PostModel post = gson.fromJson(action.getGson().toJson(responseBody.body()), listType);
                    mainActivity.openPostDetailFragment(post);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * if response error
     */
    @Override
    public void onResponseError(Throwable throwable) {
        super.onResponseError(throwable);
    }

    // <editor-fold default="collapsed" desc="Handle data">

    final int newsSize = 6;
    /**
     * Raw arrays from the latest home payload, kept in fields so the layout callbacks can rebuild
     * the lists later.
     */
    JSONArray jNew, jPopular, jRecommend, jBanner;
    private List<BannerModel> listBanner;
    /**
     * Changed in place by onRotateList's shuffle and by appended pages, so its order is not the
     * payload's order.
     */
    public List<StoryModel> listStoryNew;
    private List<StoryModel> listStoryPop, listStoryRecommend;
    private RecyclerView.Adapter adapterNew, adapterPopular, adapterRecommend;
    JSONObject jHome;
    /**
     * Number of newest stories loaded: set to the list size on a full load and raised by the
     * length of each appended page.
     */
    private int indexNew;
    /**
     * Bounds of the next train window, start inclusive and end exclusive; it starts at items 6 to
     * 11 because the first six are what a fresh list shows.
     */
    int fixIndex = 12, startIndex = 6;
    /**
     * Gift entries from the payload, handed to GiftDialog as a JSON string.
     */
    JSONArray jGift;
    /**
     * Set when the gift dialog is dismissed, so later reloads in this fragment do not show it
     * again.
     */
    boolean isOpenedGift = false;

    /**
     * getJSONArray throws when any of the five keys is missing, and the catch then skips the whole
     * render, the background request and handleOnReady.
     */
    private void handleHomeData(){
        try {
            jHome = new JSONObject(CurrentSession.homepageData);
            jNew = jHome.getJSONArray("new");
            jPopular = jHome.getJSONArray("popular");
            jRecommend = jHome.getJSONArray("recommend");
            jBanner = jHome.getJSONArray("banner");
            jGift = jHome.getJSONArray("user_story_gifts");


            // A dialog is built on every call, even when it will not be shown.
            GiftDialog giftDialog = new GiftDialog(mainActivity, this, jGift.toString());

            // The gift dialog shows only while the shared "GIFT" flag is true, and the flag is
            // cleared once it is shown, or at once when the gift list is empty.
            if (!isOpenedGift && Helpers.getSharedBoolean(mainActivity, "GIFT")) {
                if (jGift.length() == 0) {
                    helpers.actionShared("GIFT", false);
                } else {
                    giftDialog.show();
                    helpers.actionShared("GIFT", false);
                }
            }

            // Registered after show() is fine because a dismiss can only happen later, on the UI
            // thread.
            giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isOpenedGift = true;
                }
            });

            // Order matters: setBanner fills listBanner and runs setupTopBanner, whose layout
            // listener later triggers another newest rebuild; the newest and popular setups each
            // rebuild the next list on layout, so popular and recommended can be built more than
            // once per load.
            setBanner(jBanner);

            setNewStory(jNew, false);
            setPopularStory(jPopular);
            setRecommendStory(jRecommend);
            // Series backgrounds are fetched only while the session cache is empty; the reply
            // comes back as code 34.
            if(CurrentSession.bgAtSeriesJson == null || CurrentSession.bgAtSeriesJson.length() == 0) {
                action.actionGetBGAtSeries();
            }

            if(!isFirstOpened) {
                isFirstOpened = true;
                mainActivity.handleOnReady();
            }
        } catch (JSONException e){
            Log.e("JsonError", e.getMessage());
        }

    }

    /**
     * Every field is required: a missing key throws partway through, leaves a partial listBanner
     * and skips setupTopBanner.
     */
    private void setBanner(JSONArray jsonArray) {
        listBanner = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jItem = jsonArray.getJSONObject(i);
                BannerModel banner = new BannerModel();
                banner.id = jItem.getInt("id");
                banner.description = jItem.getString("description");
                banner.link = jItem.getString("link");
                banner.image = jItem.getString("image");

                banner.page = jItem.getInt("page");
                banner.referenceKey = jItem.getInt("reference_key");

                listBanner.add(banner);
            }
            setupTopBanner();
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    /**
     * With isAll false the list, adapter and "more" button are rebuilt and the popular list is
     * chained after layout; with isAll true the parsed stories are appended to the current list.
     */
    private void setNewStory(JSONArray array, boolean isAll) {
        if(!isAll)
            listStoryNew = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                StoryModel storyModel = Helpers.parseModelFromJson(array.getString(i));
                listStoryNew.add(storyModel);
            }
            if(!isAll) {
                // Counts the whole first load, for example 8 stories gives indexNew = 8.
                indexNew = listStoryNew.size();
                adapterNew = new AdapterHomeStories(getActivity(), listStoryNew, this);
                reNewestStory.setAdapter(adapterNew);
                if (listStoryNew.size() > 0) {
                    llNewStory.setVisibility(View.VISIBLE);
                    // The tag is read only when the button is clicked, and "new" tells
                    // openStoryByTypePage which list to open.
                    llNewStory.findViewById(R.id.tv_more).setTag("new");
                    showMoresButton(llNewStory.findViewById(R.id.tv_more),
                            listStoryNew.size());
                }
                // Building popular only after newest has laid out keeps the three sections filling
                // one after another.
                reNewestStory.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                reNewestStory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                setPopularStory(jPopular);
                            }
                        });
            }
            else{
                // Example: six stories shown and a page of three arrives; the loop above has
                // already appended them, making nine, indexNew goes from 6 to 9, then positions 0
                // to 2 are set to the same three stories as parsed by Gson, and the adapter is
                // told to redraw.
                if(array.length() > 0) {
                    indexNew += array.length();
                    Type listType = new TypeToken<List<StoryModel>>(){}.getType();
                    Gson gson = new Gson();
                    List<StoryModel> newStories = gson.fromJson(array.toString(), listType);

                        for(int i=0;i<newStories.size();i++){
                            listStoryNew.set(i, newStories.get(i));
                        }
                    adapterNew.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    /**
     * Always replaces the popular list and adapter, then builds the recommended list once this one
     * has laid out.
     */
    private void setPopularStory(JSONArray array) {
        listStoryPop = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                StoryModel storyModel = Helpers.parseModelFromJson(array.getString(i));
                listStoryPop.add(storyModel);
            }
            adapterPopular = new AdapterHomeStories(getActivity(), listStoryPop, this);
            rePopularStory.setAdapter(adapterPopular);
            if (listStoryPop.size() > 0) {
                llPopularStory.setVisibility(View.VISIBLE);
                llPopularStory.findViewById(R.id.tv_more).setTag("popular");
                showMoresButton(llPopularStory.findViewById(R.id.tv_more),
                        listStoryPop.size());
            }
            rePopularStory.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rePopularStory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            setRecommendStory(jRecommend);
                        }
                    });
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    /**
     * Last step of the chain: rebuilds the recommended list and, after its layout, closes the
     * action's progress dialog.
     */
    private void setRecommendStory(JSONArray array) {
        listStoryRecommend = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                StoryModel storyModel = Helpers.parseModelFromJson(array.getString(i));
                listStoryRecommend.add(storyModel);
            }
            adapterRecommend = new AdapterHomeStories(getActivity(), listStoryRecommend, this);
            reRecommendStory.setAdapter(adapterRecommend);
            if (listStoryRecommend.size() > 0) {
                llRecommendStory.setVisibility(View.VISIBLE);
                llRecommendStory.findViewById(R.id.tv_more).setTag("recommend");
                showMoresButton(llRecommendStory.findViewById(R.id.tv_more),
                        listStoryRecommend.size());
            }

            reRecommendStory.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            reRecommendStory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            action.dismissDialog();
                        }
                    });
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    /**
     * The click reads the view's tag at click time, so the section tag set just before is what
     * selects the page.
     */
    private void showMoresButton(View view, int size) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                mainActivity.openStoryByTypePage(tag);
            }
        });
    }

    /**
     * A story with neither Chinese nor English audio only shows a toast and never opens the
     * player.
     */
    private void openPlayPage(StoryModel storyModel) {
        if (!storyModel.isHasChinese() && !storyModel.isHasEnglish())
            helpers.showToast("No audio");
        else
            mainActivity.openPlaySoundFragment(storyModel);
    }

    private void openSeriesPage(int id) {
        mainActivity.openSeriesPage(id);
    }

    private void openLoginPage() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("OPEN_FROM", "FROM_OTHER_PAGE");
        // Login opens with request code 46 and an extra marking that it came from another page.
        startActivityForResult(intent, 46);
    }

    // </editor-fold>

    @Override
    public void onButtonClickGift(String json) {
        // Passes the gift JSON from the dialog button on to the purchase history page.
        mainActivity.openPurchaseHisPage(true, json);
    }


    @Override
    public void onItemClickGift(Object item, int position) {
        mainActivity.openPlaySoundFragment((StoryModel) item);
    }

    /**
     * Series value 0 plays the story directly, a positive value opens the series page for the
     * story's id, and a negative value does nothing.
     */
    @Override
    public void onItemClickHomeStoryCallBack(View view, Object item, int position) {
        StoryModel storyModel = (StoryModel) item;
        if (storyModel.series == 0) {
            openPlayPage(storyModel);
        } else if (storyModel.series > 0) {
            openSeriesPage(storyModel.id);
        }
    }

    /**
     * Tapping a row's image requires login first; a story that may be added goes straight to the
     * playlist dialog, otherwise it must be redeemed, and after purchase it is added and its price
     * refreshed in the home lists.
     */
    @Override
    public void onImageClickCallback(Object item) {
        final StoryModel storyModel = (StoryModel) item;

        if(!CurrentSession.isLoggedIn) {
            openLoginPage();
            return;
        }
        if (storyModel.isAllowAddToPlaylist())
            mainActivity.showAddToMyPlaylistDialog(storyModel);
        else
            mainActivity.showRedeemStoryDialog(storyModel, new RedeemStoryDialog.OnPurchaseCompleteListener() {
                @Override
                public void onPurchaseComplete() {
                    mainActivity.showAddToMyPlaylistDialog(storyModel);
                    refreshSeriesItem(storyModel);
                }
            }, 5);
    }

    /**
     * Runs on AsyncTask's background executor and updates the matching StoryModel objects in all
     * three lists in place; this method notifies no adapter.
     */
    public void refreshSeriesItem(final StoryModel model){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                setStoryPriceForList(listStoryNew, model);
                setStoryPriceForList(listStoryPop, model);
                setStoryPriceForList(listStoryRecommend, model);
            }
        });
    }

    /**
     * Copies price and redeemed state to the first story with the same id and stops there, so
     * duplicates later in the list keep their old values.
     */
    private void setStoryPriceForList(List<StoryModel> list, StoryModel model){
        for(StoryModel story : list){
            if(story.id == model.id){
                story.setPrice(model.getPrice());
                story.hasRedeemed = model.hasRedeemed;
                break;
            }
        }
    }


    @Override
    public int getIdCon() {
        return R.id.llHome;
    }

    /**
     * Matches by view identity; favorites and search return early without a connection, and the
     * member and free tiles open the same "member" category with 0 and 1.
     */
    @Override
    public void onClick(View view) {
        if (view == imgTrain) {
            onClickTrain();
        } else if (view == tvCN) {
            onCNLocale();
        } else if (view == tvEN) {
            onENLocale();
        } else if (view == imgFavorite) {
            if(!hasConnection()) return;

            mainActivity.showFavoriteDialog();
        } else if (view == rl_member) {
            mainActivity.openStoryCategory("member", 0, false);
        } else if (view == rl_free) {
            mainActivity.openStoryCategory("member", 1, false);
        } else if (view == rl_drama) {
            mainActivity.openDramaPage(false);
        } else if (view == rl_camp) {
            mainActivity.openDramaPage(true);
        } else if (view == etSearch) {
            if(!hasConnection()) return;

            mainActivity.openSearchingPage();
        }
    }

    // <editor-fold default="collapsed" desc="Functions">

    private void setListener() {
        // The spinner is cleared at once and the payload is re-requested, so the indicator never
        // waits for the response.
        swipe_refresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipe_refresh.setRefreshing(false);
                        onReConnecting();
                    }
                }
        );


        tvCN.setOnClickListener(this);
        tvEN.setOnClickListener(this);

        rl_member.setOnClickListener(this);
        rl_free.setOnClickListener(this);
        rl_drama.setOnClickListener(this);
        rl_camp.setOnClickListener(this);
        imgFavorite.setOnClickListener(this);

        // Loads the animated train drawable into its button.
        helpers.setImage(imgTrain, R.drawable.ic_train_gif);

    }

    /**
     * From API 24 the first entry of the configuration's locale list is used; older versions read
     * the single locale field.
     */
    private Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The button for the active language is dimmed to translucent white and disabled, and the
     * other one is white and enabled, so only a real switch can be tapped.
     */
    private void checkLocale() {
        currentLocale = Helpers.getLocale();

        if (currentLocale.equalsIgnoreCase("en")) {
            tvEN.setTextColor(Color.parseColor("#70ffffff"));
            tvCN.setTextColor(getResources().getColor(R.color.colorWhite));
            tvEN.setEnabled(false);
            tvCN.setEnabled(true);
        } else {
            tvEN.setTextColor(getResources().getColor(R.color.colorWhite));
            tvCN.setTextColor(Color.parseColor("#70ffffff"));
            tvEN.setEnabled(true);
            tvCN.setEnabled(false);
        }
    }

    /**
     * Banner page 1 plays the story whose id is referenceKey, 3 requests event details that open
     * through code 47 in onResponseSuccess, and 5 opens the link in a browser; other values do
     * nothing.
     */
    @Override
    public void onBannerItemClick(BannerModel banner) {

        switch (banner.page) {
            case 1:
                mainActivity.openPlaySoundFragment(banner.referenceKey);
                break;
            case 3:
                action.actionGetEventDetail(banner.referenceKey);
                break;
            case 5:
                openBrowser(banner.link);
                break;
        }
    }
    public void openBrowser(String url){
        if (!(url.startsWith("http://") || url.startsWith("https://"))){
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void onENLocale() {
        Helpers.setLocale("en");
        onChangeLocale();
    }

    private void onCNLocale() {
        Helpers.setLocale("zh");
        onChangeLocale();
    }

    /**
     * checkLocale runs first so currentLocale holds the new language before LocaleManager uses it;
     * the cached pages are cleared so the restarted activity requests them in that language, and
     * the new and clear-task flags replace the whole back stack.
     */
    public void onChangeLocale() {
        checkLocale();

        CurrentSession.homepageData = "";
        CurrentSession.categoryData = "";
        CurrentSession.eventDramaPageData = "";
        CurrentSession.eventCampPageData = "";

        LocaleManager.setNewLocale(getActivity(), currentLocale);
        mainActivity.finish();
        startActivity(new Intent(getActivity(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        mainActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Six or fewer newest stories are shuffled; a longer list advances to its next window of six.
     */
    private void onClickTrain(){
        // Before the home data has loaded there is nothing to move.
        if(listStoryNew == null) return;
        if(listStoryNew.size() <= newsSize) {
            onRotateList();
        }
        else{
            onMoreThan6();
        }
    }

    /**
     * Example with 10 stories, start 6, end 12: items 6 to 9 are taken, 10 and 11 are out of range
     * so oldIndex = 2 and items 0 and 1 wrap in, six shown, and the window moves to 12 to 18. On
     * the next press start 12 is past the list, so it shuffles, and since nothing here resets the
     * window, every later press shuffles too.
     */
    private void onMoreThan6(){
        List<StoryModel> newStories = new ArrayList<>();
        int oldIndex = 0;

        for(int i = startIndex;i<fixIndex;i++) {
            if (i < listStoryNew.size())
                newStories.add(listStoryNew.get(i));
            else
                oldIndex++;
        }

        if(startIndex < listStoryNew.size()) {
            if(oldIndex > 0) {
                for (int i = 0; i < oldIndex; i++)
                    newStories.add(listStoryNew.get(i));
            }
            startIndex = fixIndex;
            fixIndex += newsSize;
            setNewStory(newStories);
        }
        else
            onRotateList();
    }

    /**
     * The new adapter shares listStoryNew, and the shuffle happens before it is attached, so the
     * first draw already uses the new order.
     */
    private void onRotateList(){
        adapterNew = new AdapterHomeStories(mainActivity, listStoryNew, this);
        Collections.shuffle(listStoryNew);
        reNewestStory.setAdapter(adapterNew);
    }

    /**
     * Shows only the given subset; listStoryNew itself is left untouched, so the "more" page and
     * later windows still see the full list.
     */
    private void setNewStory(List<StoryModel> array) {
        adapterNew = new AdapterHomeStories(mainActivity, array, this);
        reNewestStory.setAdapter(adapterNew);
    }

    // </editor-fold>



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
