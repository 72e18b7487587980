/*
 * Shows a paged list of notifications, with pull-to-refresh, loading more while scrolling,
 * read-all and clean-all from a bottom menu, and opening a notification on tap. refreshData asks
 * for pages of 10 from a given offset, and replies with code 54 are appended to listNotification,
 * which the adapter shares. A reply with code 56 applies the chosen bulkAction to the loaded
 * items. After each reply that parses without error, addData switches between the list and the
 * empty panel.
 */
package bst.bluelion.story.views.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.views.adapters.AdapterNotification;
import bst.bluelion.story.views.dailogs.NotificationBottomDialog;
import bst.bluelion.story.views.models.NotificationModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class NotificationFragment extends BaseBackFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterNotification.ItemClickCallBack {

    private RecyclerView rcNotification;
    private List<NotificationModel> listNotification;
    private LinearLayoutManager layoutManager;
    private RelativeLayout llEmpty;
    private AdapterNotification adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * READ_ALL and CLEAN_ALL are sent as "status" in the bulk request body and compared, ignoring
     * case, when its reply arrives.
     */
    public static final String READ_ALL = "read_all";
    public static final String CLEAN_ALL = "clean_all";
    /**
     * Holds the last bulk action chosen in the menu and is read when the code 56 reply comes back;
     * while it is still empty, neither bulk branch matches.
     */
    private String bulkAction = "";

    private NotificationBottomDialog dialog;
    /**
     * The offset last asked for. More is asked for only once the list has grown past it, so a page
     * is not asked for again while it loads, nor after the last page has come.
     */
    private int requestedOffset;

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public boolean hasShare() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_notification);
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        try {
            if (response.code() == 200) {

                // 54: notification list, 56: read/clean all
                if (requestCode == 54) {
                    Type type = new TypeToken<List<NotificationModel>>() {
                    }.getType();
                    // Pages are appended, so a reload must clear the list first, as onRefresh
                    // does.
                    listNotification.addAll((Collection<NotificationModel>) new Gson().fromJson(action.getGson().toJson(response.body()), type)) ;
                    adapter.notifyDataSetChanged();
                } else {
                    if (requestCode == 56) {
                        // The body's own "code" field is checked apart from the HTTP status, and
                        // the toast with "message" is shown whatever that code is; a missing key
                        // throws JSONException, which also skips addData.
                        JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
                        if (jsonObject.getInt("code") == 200) {
                            // These changes apply only to the items loaded so far: clean-all
                            // clears them and read-all marks each one read.
                            if (bulkAction.equalsIgnoreCase(CLEAN_ALL)) {
                                listNotification.clear();
                            } else if (bulkAction.equalsIgnoreCase(READ_ALL)) {
                                if (listNotification.size() > 0) {
                                    for (int i = 0; i < listNotification.size(); i++) {
                                        listNotification.get(i).isRead = true;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        helpers.showToast(jsonObject.getString("message"));
                    }
                }
            }

            // Runs for every reply that did not throw, including non-200 replies and other request
            // codes, so the empty panel always follows the current list size.
            addData();
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public void findView() {
        // The toolbar's share icon is reused as the button for the more-options menu.
        imgShare.setImageResource(R.drawable.ic_more_at_notification);
        rcNotification = containerView.findViewById(R.id.rc_list_notification);
        refreshLayout = containerView.findViewById(R.id.refresh);
        llEmpty = containerView.findViewById(R.id.llEmpty);

        imgShare.setOnClickListener(this);
        imgShare.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshListener(this);

        // The list is created once, and this same instance goes to the adapter; later changes use
        // addAll and clear in place, so the adapter keeps seeing them.
        listNotification = new ArrayList<>();
        layoutManager = new LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false);
        rcNotification.setLayoutManager(layoutManager);
        adapter = new AdapterNotification(listNotification);
        adapter.setCallBack(this);
        rcNotification.setAdapter(adapter);
        rcNotification.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can load more. For example, after the first page the size
                // is 10 and requestedOffset is 0; reaching the last item requests offset 10 and
                // sets requestedOffset to 10, and nothing more is asked for until the size passes
                // 10, so an empty last page stops the paging.
                if (dy > 0) {
                    if (isLastItemDisplaying(recyclerView) && listNotification.size() > requestedOffset) {
                        refreshData(listNotification.size());
                    }
                }
            }
        });

        onCheckingConnection();
    }

    @Override
    public void onClick(View v) {
        if (v == imgShare) {
            showMoreOptionBottomDialog();
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        // The list is cleared, and the adapter told, before reloading from offset 0, so the first
        // page is not appended to old items.
        listNotification.clear();
        adapter.notifyDataSetChanged();
        onReConnecting();
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        if (canConnected) {
            onConnected();
        } else {
            onNoConnection();
        }
        // The first page is requested whether the connection check passed or failed.
        onReConnecting();
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        refreshData(0);
    }

    /**
     * True only when the list has items and the last one is completely visible; when no item is
     * fully visible the position is NO_POSITION. The cast relies on the LinearLayoutManager set in
     * findView.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    private void showMoreOptionBottomDialog() {

        dialog = new NotificationBottomDialog(new NotificationBottomDialog.NotificationDialogCallBack() {
            @Override
            public void onAllRead() {
                // With nothing loaded, no bulk request is sent and bulkAction keeps its old value.
                if (listNotification == null || listNotification.size() == 0) {
                    return;
                }
                bulkAction = READ_ALL;
                actionNotification();
            }

            @Override
            public void onCleanAll() {
                if (listNotification == null || listNotification.size() == 0) {
                    return;
                }
                bulkAction = CLEAN_ALL;
                actionNotification();
            }
        });
        dialog.show(getFragmentManager(), "show more option in notification!");
    }

    @Override
    public void onItemClickCallBack(NotificationModel item) {
        // The item is marked read and its row redrawn before navigating, without waiting for the
        // server.
        item.isRead = true;
        adapter.notifyItemChanged(listNotification.indexOf(item));
        // These four types open NotificationDetailFragment with the model itself; every other type
        // goes to openNotification with its type and referenceId.
        switch (item.type) {
            case "Vip Member":
            case "Content Notificate":
            case "Redeem Story":
            case "Recharge Pearled":
                mainActivity.addFragment(NotificationDetailFragment.getInstance(item));
                break;
            default:
                mainActivity.openNotification(item.type, item.referenceId);
                break;
        }
        // The read mark is sent to the server on every tap, even for an item that was already
        // read.
        action.actionReadNotification(item.id);
    }

    private void addData() {
        if (listNotification.size() > 0) {
            llEmpty.setVisibility(View.GONE);
            rcNotification.setVisibility(View.VISIBLE);
        } else {
            llEmpty.setVisibility(View.VISIBLE);
            rcNotification.setVisibility(View.GONE);
        }
    }

    private void refreshData(int offSet) {
        // The offset is recorded before the request goes out, so later scrolls are held back until
        // the list grows past it.
        requestedOffset = offSet;
        action.actionGetNotifications(offSet, 10);
    }

    private void actionNotification() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Builds a body such as {"status":"read_all"}; if put throws, the exception is ignored
            // and no request is sent.
            jsonObject.put("status", this.bulkAction);
            action.actionReadOrCleanNotifications(jsonObject.toString());
        } catch (JSONException e) {

        }
    }
}
