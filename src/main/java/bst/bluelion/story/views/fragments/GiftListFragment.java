/*
 * Shows a list of stories parsed from a JSON string passed in the arguments, without any network
 * loading. getInstance stores the string, onCreate reads it into data, and findView parses it and
 * builds the adapter. Tapping a story opens the player through mainActivity. The add-to-playlist
 * action opens mainActivity's playlist dialog. Pull-to-refresh is turned off because the content
 * is fixed when the fragment is created.
 */
package bst.bluelion.story.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.adapters.AdapterStoryCategory;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GiftListFragment extends BaseBackFragment {
    /**
     * The instance the last getInstance call made.
     */
    static GiftListFragment fragment;
    private TextView tvNoData;
    private SwipeRefreshLayout refresh;
    private RecyclerView rcList;
    private RelativeLayout llToolbar;

    private List<StoryModel> listStory;
    String data;

    /**
     * Each call makes a new instance, since an instance still added or in the back stack can take
     * no new arguments. data is read only in onCreate.
     */
    public static GiftListFragment getInstance(String data) {
        fragment = new GiftListFragment();

        Bundle args = new Bundle();
        // putSerializable stores the String under "Data", and onCreate's getString reads it back
        // because the stored object is a String.
        args.putSerializable("Data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, data stays null.
            data = args.getString("Data");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_story_cat_list;
    }

    @Override
    public String getTitle() {
        // An empty title.
        return "";
    }

    @Override
    public void findView() {
        tvNoData = containerView.findViewById(R.id.tvNoData);
        refresh = containerView.findViewById(R.id.refresh);
        // Refresh is stopped and disabled, since there is nothing to reload.
        refresh.setRefreshing(false);
        refresh.setEnabled(false);
        rcList = containerView.findViewById(R.id.rc_list_cat);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(mLayoutManager);

        // The anonymous TypeToken subclass keeps the generic List<StoryModel> type, so Gson builds
        // StoryModel objects instead of maps.
        Type listType = new TypeToken<List<StoryModel>>() {
        }.getType();
        // Runs in findView, after onCreate has filled data. A null data string gives a null list
        // here.
        listStory = new Gson().fromJson(data, listType);

        AdapterStoryCategory adapterStoryCategory = new AdapterStoryCategory(mainActivity, listStory, new AdapterStoryCategory.AdapterStoryCategoryCallBack() {
            @Override
            public void onItemClickCallBack(View v, Object o, int pos) {
                // The cast assumes the adapter hands back the StoryModel items it was given.
                StoryModel storyModel = (StoryModel) o;
                mainActivity.openPlaySoundFragment(storyModel);
            }

            @Override
            public void onAddToPlayList(Object o) {
                StoryModel storyModel = (StoryModel) o;
                mainActivity.showAddToMyPlaylistDialog(storyModel);
            }
        });
        rcList.setAdapter(adapterStoryCategory);
    }

    @Override
    public void onConnected() {
        // Nothing is loaded on connect, since the list comes from the arguments.
        super.onConnected();

    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }
}
