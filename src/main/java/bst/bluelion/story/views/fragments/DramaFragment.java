/*
 * Shows one event tab, camp or drama depending on the type argument, as a horizontal row of posts
 * above a vertical list of events. The raw page JSON is cached in CurrentSession, one slot per
 * type, so returning to the tab reuses the cache and only an empty cache or a swipe refresh calls
 * the server. A reply tagged 18 replaces the cache, and handleResponseFromGetEvents then parses
 * whichever slot matches this tab. The event adapter is attached only after the post list has been
 * laid out, and the loading dialog is dismissed after the event list's first layout.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.adapters.AdapterEvent;
import bst.bluelion.story.views.adapters.AdapterPost;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.models.EventModel;
import bst.bluelion.story.views.models.PostModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Must be hosted inside an EventFragment and attached to a MainActivity, because both are cast
 * without checks.
 */
public class DramaFragment extends BaseFragment implements AdapterEvent.CallbackListener, AdapterPost.CallbackListener {
    public static final String EXTRA_EVENT_TYPE = "EXTRA_EVENT_TYPE";

    //Widgets
    private IconTextViewClickable tvMorePost, tvMoreEvent;
    private View rl_drama_post, rl_drama_apply;
    private RecyclerView rc_post, rc_event;
    private SwipeRefreshLayout swipe_refresh;

    //variable
    private AdapterPost adapterPost;
    private AdapterEvent adapterEvent;
    private List<PostModel> dramaPostList = new ArrayList<>();
    private List<EventModel> dramaEventList = new ArrayList<>();
    private EventFragment parent;
    /**
     * Read from the arguments in onCreate; it stays 0 when there are none, and 1 marks a camp tab.
     */
    private int type;

    /**
     * Filled from the reply but not read anywhere in this class.
     */
    private int totalPost;
    private int totalEvent;


    public DramaFragment() {
    }

    public static DramaFragment getInstance(int type) {
        DramaFragment fragment = new DramaFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_EVENT_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(EXTRA_EVENT_TYPE, 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is chosen per tab, so a camp tab and a drama tab inflate different files that
        // must both contain the ids looked up in initial.
        int resId = isCamp() ? R.layout.fragment_event_camp : R.layout.fragment_event_drama;
        containerView = inflater.inflate(resId, container, false);
        initial();
        return containerView;
    }

    @Override
    public void initial() {
        super.initial();
        parent = (EventFragment) getParentFragment();
        rl_drama_post = containerView.findViewById(R.id.rl_drama_post);
        rl_drama_apply = containerView.findViewById(R.id.rl_drama_apply);
        rc_post = containerView.findViewById(R.id.rc_post);
        rc_event = containerView.findViewById(R.id.rc_event);
        swipe_refresh = containerView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once, and new data replaces the cached page when the
                // reply arrives.
                swipe_refresh.setRefreshing(false);
                getData();
            }
        });

        rc_post.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rc_event.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        onCheckingConnection();
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();

        // Each tab reads its own cache slot, so a camp page is never drawn from drama data, and
        // the reverse.
        String data = isCamp() ? CurrentSession.eventCampPageData : CurrentSession.eventDramaPageData;
        if (Helpers.isEmpty(data)) {
            getData();
        } else {
            handleResponseFromGetEvents();
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int apiCode) {
        super.onResponseSuccess(response, apiCode);
        if (response.code() == 200) {
            switch (apiCode) {
                // The body is saved as JSON before parsing, so the cache holds the newest reply
                // even if parsing then fails.
                case 18:
                    if (isCamp()) {
                        CurrentSession.eventCampPageData = action.getGson().toJson(response.body());
                    } else {
                        CurrentSession.eventDramaPageData = action.getGson().toJson(response.body());
                    }
                    handleResponseFromGetEvents();

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        // Only errors whose message contains "Failed to connect" switch the parent to its
        // no-connection view; other failures are ignored here.
        if (t.getMessage() != null && t.getMessage().contains("Failed to connect")) {
            parent.onNoConnection();
        }
    }

    private void handleResponseFromGetEvents() {
        try {
            // The JSON must hold totalCountPost, totalCountEvent, posts and events; if any is
            // missing, the catch block skips the rest, leaving the lists and adapters as they
            // were.
            JSONObject jsonObject = new JSONObject(isCamp() ? CurrentSession.eventCampPageData : CurrentSession.eventDramaPageData);
            totalPost = jsonObject.getInt("totalCountPost");
            totalEvent = jsonObject.getInt("totalCountEvent");

            Type listTypePost = new TypeToken<List<PostModel>>() {
            }.getType();
            dramaPostList = new Gson().fromJson(jsonObject.getString("posts"), listTypePost);

            Type listTypeEvent = new TypeToken<List<EventModel>>() {
            }.getType();
            dramaEventList = new Gson().fromJson(jsonObject.getString("events"), listTypeEvent);

            adapterPost = new AdapterPost(mainActivity, dramaPostList);
            rc_post.setAdapter(adapterPost);
            adapterPost.setCallbackListener(this);
            // The event adapter is built on the post list's first layout pass, and the listener
            // removes itself so the adapter is built only once per parse.
            rc_post.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rc_post.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adapterEvent = new AdapterEvent(mainActivity, dramaEventList);
                    adapterEvent.setCallbackListener(DramaFragment.this::onItemClickListener);
                    rc_event.setAdapter(adapterEvent);
                }
            });

            // The loading dialog is dismissed once the event list has been laid out, again only
            // once.
            rc_event.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rc_event.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    action.dismissDialog();
                }
            });

            // An empty section is made INVISIBLE rather than GONE, so it still takes up its space
            // in the layout.
            rl_drama_post.setVisibility(dramaPostList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            rl_drama_apply.setVisibility(dramaEventList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        swipe_refresh.setRefreshing(false);
        // 18 is the code onResponseSuccess matches to store and parse this reply.
        action.actionGetEvents(type, 1, 5, 18);
    }

    public boolean isCamp() {
        return type == 1;
    }

    @Override
    public void onItemClickListener(EventModel item, int position) {
        mainActivity.openEventDetailFragment(item);
    }


    @Override
    public void onItemPostClickListener(PostModel item, int position) {
        mainActivity.openPostDetailFragment(item);
    }
}
