/*
 * Builds the story category screen: four three-column grids (age, gender, member, popular) and a
 * two-column story grid, all fed from one CategoryModel. The category JSON is cached as text in
 * CurrentSession.categoryData; getData reuses it when present and otherwise requests it with tag
 * 17, whose reply stores the text and calls handleData. handleData parses the cache and sets the
 * grid adapters one after another, each after the grid before it has been laid out. Item taps turn
 * a grid type and position into a category type and id and open that category through
 * mainActivity.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.GridSpacingItemDecoration;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.adapters.AdapterCategory;
import bst.bluelion.story.views.adapters.AdapterCategoryStory;
import bst.bluelion.story.views.models.CategoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class CategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterCategory.AdapterCategoryCallBack, AdapterCategoryStory.AdapterCategoryStoryCallBack {
    private TextView tvTitle;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rcAge;
    private RecyclerView rcGender;
    private RecyclerView rcMember;
    private RecyclerView rcPopular;
    private RecyclerView rcStoryCat;
    private CategoryModel categoryModel;
    /**
     * Set to true by reloadData; public and not read in this class.
     */
    public boolean isAlreadyInit = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cast to RelativeLayout, so the root of fragment_category must be
        // one; initial runs before returning so the views exist when the fragment is shown.
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_category, container, false);
        initial();
        return containerView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the activity field, so the host must be a MainActivity or this throws
        // ClassCastException.
        mainActivity = (MainActivity) this.activity;
    }

    @Override
    public void initial() {
        super.initial();
        toolbar = containerView.findViewById(R.id.toolbar);
        tvTitle = containerView.findViewById(R.id.title);
        tvTitle.setText(getResources().getString(R.string.str_story_categories));
        refreshLayout = containerView.findViewById(R.id.refresh);
        rcAge = containerView.findViewById(R.id.rc_age);
        rcGender = containerView.findViewById(R.id.rc_gender);
        rcMember = containerView.findViewById(R.id.rc_member);
        rcPopular = containerView.findViewById(R.id.rc_popular);
        rcStoryCat = containerView.findViewById(R.id.rc_story);
        // The four top grids share three columns and spacing 50 so they line up; the story grid
        // uses two columns and spacing 20.
        rcAge.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcAge.addItemDecoration(new GridSpacingItemDecoration(3, 50, false));
        rcGender.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcGender.addItemDecoration(new GridSpacingItemDecoration(3, 50, false));
        rcMember.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcMember.addItemDecoration(new GridSpacingItemDecoration(3, 50, false));
        rcPopular.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcPopular.addItemDecoration(new GridSpacingItemDecoration(3, 50, false));
        rcStoryCat.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rcStoryCat.addItemDecoration(new GridSpacingItemDecoration(2, 20, false));
        refreshLayout.setOnRefreshListener(this);
        // Comes last because it leads to getData and handleData, which need the views and layout
        // managers set above.
        onCheckingConnection();
    }

    public void reloadData() {
        getData();
        isAlreadyInit = true;
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int callbackType) {
        super.onResponseSuccess(response, callbackType);
        try {
            if (response.code() == 200) {
                // 17 is the tag passed in getAllCategories; the body is turned back into JSON text
                // with Gson and overwrites the cache, so a refresh replaces the old data.
                if (callbackType == 17) {
                    JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    CurrentSession.categoryData = jsonObject.toString();
                    handleData();
                }
            }
        } catch (JSONException e) {
            Log.e("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared at once; onReConnecting always refetches, ignoring the cache.
        refreshLayout.setRefreshing(false);
        onReConnecting();
    }

    public void getData() {
        if (canConnected) {
            onConnected();
            // Online, a non-empty cache is shown without a request; offline, the no-connection
            // view is shown and a fetch is still sent.
            if (Helpers.isEmpty(CurrentSession.categoryData)) {
                getAllCategories();
            } else {
                handleData();
            }
        } else {
            onNoConnection();
            getAllCategories();
        }
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        getData();
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        getAllCategories();
    }

    private void handleData() {
        Type listType = new TypeToken<CategoryModel>() {
        }.getType();
        Gson gson = new Gson();
        // The cached text is parsed into a new CategoryModel each time handleData runs.
        categoryModel = gson.fromJson(CurrentSession.categoryData, listType);
        // rcAge gets this as its callback; the other grids pass onItemClickCallBack by method
        // reference, which goes to the same handler.
        rcAge.setAdapter(new AdapterCategory(mainActivity, categoryModel, 1, this));
        // Each listener removes itself on its first call, so its adapter is set only once:
        // rcGender gets its adapter after rcAge's layout pass, rcMember after rcGender's, and so
        // on, filling the grids top to bottom. A later handleData call registers a new chain.
        rcAge.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rcAge.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rcGender.setAdapter(new AdapterCategory(mainActivity, categoryModel, 2, CategoryFragment.this::onItemClickCallBack));
            }
        });
        rcGender.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rcGender.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rcMember.setAdapter(new AdapterCategory(mainActivity, categoryModel, 3, CategoryFragment.this::onItemClickCallBack));
            }
        });
        rcMember.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rcMember.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rcPopular.setAdapter(new AdapterCategory(mainActivity, categoryModel, 4, CategoryFragment.this::onItemClickCallBack));
            }
        });
        rcPopular.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rcPopular.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The story grid uses a different adapter and routes taps to
                // onItemClickStoryCallBack instead.
                rcStoryCat.setAdapter(new AdapterCategoryStory(mainActivity, categoryModel.listStoryCategories, CategoryFragment.this::onItemClickStoryCallBack));
            }
        });
    }

    private void getAllCategories() {
        refreshLayout.setRefreshing(false);
        action.actionGetAllCategories(17);
    }

    @Override
    public void onItemClickCallBack(View view, int type, int position) {
        String catType = "";
        // The id defaults to the position. Type 2 flips it: position 0 gives 1 and position 1
        // gives 0. Type 3 keeps the position as the id. Types 1, 4 and 5 look up the id in the
        // list at that position, and an unknown type sends "" with -1.
        int categoryId = position;
        switch (type) {
            case 1:
                catType = "age";
                categoryId = categoryModel.listAgeGroups.get(position).id;
                break;
            case 2:
                catType = "gender";
                categoryId = position == 0 ? 1 : 0;
                break;
            case 3:
                catType = "member";
                break;
            case 4:
                catType = "popular";
                categoryId = categoryModel.listPopulars.get(position).id;
                break;
            case 5:
                catType = "CAT_STORY_TYPE";
                categoryId = categoryModel.listStoryCategories.get(position).id;
                break;
            default:
                categoryId = -1;
                break;
        }
        mainActivity.openStoryCategory(catType, categoryId,false);
    }

    @Override
    public void onItemClickStoryCallBack(View view, Object item, int position) {
        // The item must be a CategoryModel.StoryCategories; the id is read from it directly rather
        // than through the list lookup in onItemClickCallBack case 5.
        CategoryModel.StoryCategories model = (CategoryModel.StoryCategories) item;
        mainActivity.openStoryCategory("CAT_STORY_TYPE", model.id,false);
    }
}
