/*
 * Search screen with a four-column grid of popular categories and a text search box. initial and
 * the connection callbacks rebuild the grid through setList from the cached
 * CurrentSession.categoryData, and also gather story titles from CurrentSession.homepageData into
 * listName. Tapping a category or the search button sends a request through action. A search reply
 * with results is stored in CurrentSession.searchingJson before the story category screen opens,
 * and an empty reply shows a toast.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.GridSpacingItemDecoration;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.adapters.AdapterCategory;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.CategoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SearchingFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView rcListPopular;
    private EditText etSearch;
    private TextViewClickable tvSearch;
    private ImageViewClickable imgBack;
    private List<String> listName;

    @Override
    public int getIdCon() {
        return R.id.llSearch;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a RelativeLayout for this cast, and initial runs before
        // returning so the view is wired when first shown.
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_searching, container, false);
        initial();
        return containerView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a MainActivity, which is used for navigation, resources and
        // the home fragment.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onConnected() {
        super.onConnected();
        setList();
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        // Retries the search with whatever text is still in etSearch.
        getSearchingData();
    }

    @Override
    public void initial() {
        super.initial();
        imgBack = containerView.findViewById(R.id.imgBack);
        etSearch = containerView.findViewById(R.id.etSearch);
        tvSearch = containerView.findViewById(R.id.tvSearch);
        rcListPopular = containerView.findViewById(R.id.rc_popular);
        imgBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        setList();
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        if (canConnected) {
            onConnected();
            // onConnected has already called setList, so with a connection the grid is built twice
            // here.
            setList();
        } else {
            onNoConnection();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            mainActivity.onBackPressed();
            // After going back, the home fragment is put into its no-connection state when
            // getCanConnect reports none.
            if (!getCanConnect()) mainActivity.homeFragment.onNoConnection();
        } else if (v == tvSearch) {
            // With no connection the tap does nothing; an empty query marks the field with an
            // error and sends nothing.
            if (helpers.noConnection()) return;
            if (helpers.isNull(etSearch.getText().toString())) {
                etSearch.setError(mainActivity.getResources().getString(R.string.str_require));
                return;
            }
            getSearchingData();
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> result, int requestCode) {
        super.onResponseSuccess(result, requestCode);
        try {
            // A body that is not a JSON array ends in the empty catch with no toast and no
            // navigation.
            JSONArray array = new JSONArray(action.getGson().toJson(result.body()));
            if (array.length() > 0) {
                // Results are handed to the next screen through CurrentSession rather than as
                // arguments.
                CurrentSession.searchingJson = array;
                mainActivity.openStoryCategory("popular", 0, true);
            } else {
                helpers.showToast(mainActivity.getResources().getString(R.string.str_result_no_found));
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onResponseError(Throwable throwable) {
        super.onResponseError(throwable);
    }

    private void setList() {
        try {
            // Any JSONException stops the rest of setList; if categoryData fails to parse, neither
            // the grid nor listName is rebuilt.
            JSONObject jsonObj = new JSONObject(CurrentSession.categoryData);
            Type type = new TypeToken<CategoryModel>() {
            }.getType();
            final CategoryModel model = new Gson().fromJson(jsonObj.toString(), type);

            rcListPopular.setAdapter(new AdapterCategory(mainActivity, model, 4, new AdapterCategory.AdapterCategoryCallBack() {
                @Override
                public void onItemClickCallBack(View view, int type, int position) {
                    // The tapped position indexes model.listPopulars, so the adapter's positions
                    // must follow that list.
                    action.actionGetStoryCategory("popular", model.listPopulars.get(position).id, 17);
                }
            }));
            // Four columns, matching the span count given to the adapter and to the spacing
            // decoration, which is added only once however often the grid is rebuilt.
            rcListPopular.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            if (rcListPopular.getItemDecorationCount() == 0) rcListPopular.addItemDecoration(new GridSpacingItemDecoration(4, 20, false));

            // listName is rebuilt from scratch, in the order new, popular, recommend. All three
            // arrays are read before any loop, so if homepageData lacks "recommend", listName
            // stays empty.
            listName = new ArrayList<>();
            JSONObject data = new JSONObject(CurrentSession.homepageData);
            JSONArray arrayNew = data.getJSONArray("new");
            JSONArray arrayPop = data.getJSONArray("popular");
            JSONArray arrayRec = data.getJSONArray("recommend");

            for (int i = 0; i < arrayNew.length(); i++) {
                listName.add(arrayNew.getJSONObject(i).getString("title"));
            }
            for (int i = 0; i < arrayPop.length(); i++) {
                listName.add(arrayPop.getJSONObject(i).getString("title"));
            }
            for (int i = 0; i < arrayRec.length(); i++) {
                listName.add(arrayRec.getJSONObject(i).getString("title"));
            }
        } catch (JSONException ignored) {
        }
    }

    private void getSearchingData() {
        // The text is sent exactly as typed, without trimming.
        action.actionGetSearch(etSearch.getText().toString());
    }
}
