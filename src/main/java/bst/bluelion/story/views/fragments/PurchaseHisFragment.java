/*
 * Lists what the user has bought in two tabs: individual stories on tab 0 and series on tab 1.
 * findView binds the views and, through onCheckingConnection, requests the purchase history when a
 * connection is reported. The reply with request code 40 fills both lists at once, and
 * setDataToList shows the list the selected tab wants, or a no-data label when that list is empty.
 * Switching tabs rebuilds the adapter from the lists already held without a new request, while
 * pull-to-refresh and reconnection fetch again. Instances come from getInstance, which reuses one
 * shared fragment and replaces its arguments.
 */
package bst.bluelion.story.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.adapters.AdapterPurchaseHisIndividual;
import bst.bluelion.story.views.adapters.AdapterPurchaseHisSeries;
import bst.bluelion.story.views.models.SeriesPurchaseModel;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PurchaseHisFragment extends BaseBackFragment implements SwipeRefreshLayout.OnRefreshListener,
        TabLayout.OnTabSelectedListener,
        AdapterPurchaseHisIndividual.AdapterCallBack, AdapterPurchaseHisSeries.AdapterCallBack {
    /**
     * DECLARE
     */
    private RecyclerView rcList;
    private TextView tvNodata;
    private List<StoryModel> listIndividualStory;
    private List<SeriesPurchaseModel> seriesPurchaseModel;
    private SwipeRefreshLayout refreshLayout;
    /**
     * False shows individual purchases and true shows series; set from the selected tab.
     */
    private boolean isSeries;
    private RecyclerView.Adapter adapter;
    private TabLayout tabLayout;


    /**
     * OVERRIDE
     */
    @Override
    public void findView() {
        refreshLayout = containerView.findViewById(R.id.refresh);
        // Each newly built view starts on the individual list.
        isSeries = false;
        tvNodata = containerView.findViewById(R.id.tvNoData);
        rcList = containerView.findViewById(R.id.rc_list);
        rcList.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
        tabLayout = containerView.findViewById(R.id.tabLayout);
        refreshLayout.setOnRefreshListener(this);
        tabLayout.setOnTabSelectedListener(this);
        listIndividualStory = new ArrayList<>();
        seriesPurchaseModel = new ArrayList<>();
        // Pull-to-refresh is turned off when the page was opened with the gift flag.
        refreshLayout.setEnabled(!isFromGift);
        onCheckingConnection();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_purchase_his;
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_purchase_his);
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        // Fetches only when a connection is reported; otherwise the no-connection view is shown.
        if (canConnected) {
            onGetData();
            onConnected();
        } else {
            onNoConnection();
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        try {
            if (response.code() == 200) {
                switch (requestCode) {
                    case 40:
                        // Reset first, so a missing individuals key throws with this list left
                        // empty, while series keeps its old data and the view is not redrawn.
                        listIndividualStory = new ArrayList<>();
                        Type tokenIndividual = new TypeToken<List<StoryModel>>() {
                        }.getType();
                        Type tokenSeries = new TypeToken<List<SeriesPurchaseModel>>() {
                        }.getType();
                        // The body is serialized back to JSON with the action's Gson and parsed
                        // again, so the two arrays can be read by key and mapped to typed lists.
                        JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
                        JSONArray jArrIndividual = jsonObject.getJSONArray("individuals");
                        listIndividualStory = new Gson().fromJson(jArrIndividual.toString(), tokenIndividual);
                        JSONArray jArrSeries = jsonObject.getJSONArray("series");
                        seriesPurchaseModel = new Gson().fromJson(jArrSeries.toString(), tokenSeries);

                        setDataToList();
                        break;
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResponseError(Throwable throwable) {
        super.onResponseError(throwable);
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        onGetData();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 1 is the series tab, and any other position shows individuals.
        isSeries = tab.getPosition() == 1 ? true : false;
        setDataToList();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void onRefresh() {
        // The spinner stops at once rather than when the reply arrives; the list redraws when the
        // code-40 reply comes back.
        refreshLayout.setRefreshing(false);
        onReConnecting();
    }

    @Override
    public void onItemClickCallBack(View view, Object data, int pos) {
        mainActivity.openPlaySoundFragment((StoryModel) data);
    }

    @Override
    public void onAddToPlayList(Object data) {
        mainActivity.showAddToMyPlaylistDialog((StoryModel) data);
    }

    @Override
    public void onItemSeriesClickCallBack(View view, Object data, int pos) {
        // Series items are also cast to StoryModel, so the series adapter must pass StoryModel
        // objects here.
        mainActivity.openPlaySoundFragment((StoryModel) data);
    }

    @Override
    public void onAddSeriesToPlayList(Object data) {
        mainActivity.showAddToMyPlaylistDialog((StoryModel) data);
    }

    /**
     * PRIVATE METHOD
     */

    private void onGetData() {
        action.actionGetPurchaseHis();
    }

    private void setDataToList() {
        // The adapter is rebuilt on every call. When the chosen list is empty, the list is hidden
        // and the no-data label is shown instead.
        if (isSeries) {
            if (seriesPurchaseModel.size() > 0) {
                adapter = new AdapterPurchaseHisSeries(mainActivity, seriesPurchaseModel, this);
                rcList.setAdapter(adapter);
                rcList.setVisibility(View.VISIBLE);
                tvNodata.setVisibility(View.GONE);
            } else {
                rcList.setVisibility(View.GONE);
                tvNodata.setVisibility(View.VISIBLE);
            }
        } else {
            if (listIndividualStory != null && listIndividualStory.size() > 0) {
                adapter = new AdapterPurchaseHisIndividual(mainActivity, listIndividualStory, this);
                rcList.setAdapter(adapter);
                rcList.setVisibility(View.VISIBLE);
                tvNodata.setVisibility(View.GONE);
            } else {
                rcList.setVisibility(View.GONE);
                tvNodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * NEW INSTANCE
     */
    public static final String KEY = "key";
    public static final String DATA = "data";
    /**
     * One instance shared by every call to getInstance.
     */
    private static PurchaseHisFragment fragment;
    private boolean isFromGift;
    private String data;

    public static PurchaseHisFragment getInstance(boolean isGift, String data) {
        // An existing instance is reused and only its arguments change; onCreate reads them.
        if (fragment == null) fragment = new PurchaseHisFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY, isGift);
        bundle.putString(DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    public PurchaseHisFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments isFromGift stays false. It is read here, before findView uses it.
            isFromGift = bundle.getBoolean(KEY);
            data = bundle.getString(DATA);
        }
    }
}
