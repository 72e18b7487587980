/*
 * Gives every fragment shared networking and connection handling. initial creates the Helpers and
 * ServiceAction objects, and ServiceAction reports replies back through the APICallBack methods. A
 * no-network placeholder is shown or removed as connectivity changes. Connectivity counts as up
 * only when the stored KEY_CONNECTION flag and helpers.hasInternet() both agree, and
 * onPingConnection checks it for real by requesting a ping URL on a background task.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.utils.Constants;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.HttpResult;
import bst.bluelion.story.utils.MyHttpRequest;
import bst.bluelion.story.views.activities.BaseActivity;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.callback.APICallBack;
import bst.bluelion.story.views.custom_view.RoundButton;

import java.io.IOException;

import retrofit2.Response;

public abstract class BaseFragment extends Fragment implements APICallBack {

    public Toolbar toolbar;
    /**
     * Cached result of the last connection check; each check method rewrites it.
     */
    public boolean canConnected;
    public BaseActivity activity;
    public MainActivity mainActivity;
    public Helpers helpers;
    public ServiceAction action;
    public View containerView;

    public void initial() {
        helpers = new Helpers(getActivity());
        action = new ServiceAction(getActivity(), this);
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int type) {
        // Any successful reply marks the connection as up, which is why subclasses call super
        // before handling the reply.
        onConnected();
    }

    @Override
    public void onResponseError(Throwable t) {
        // Only errors whose message contains Failed to connect switch to the offline placeholder;
        // other failures leave the screen as it is.
        if (t.getMessage() != null && t.getMessage().contains("Failed to connect")) onNoConnection();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    public void onCheckingConnection() {
        canConnected = Helpers.getSharedBoolean(getActivity(), "KEY_CONNECTION") && helpers.hasInternet();
    }

    public View getViewNoNetwork() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout llNoConnection = (RelativeLayout) this.getActivity().getLayoutInflater().inflate(R.layout.fragment_no_network, null);
        llNoConnection.setLayoutParams(lp);

        RoundButton btnRefresh = llNoConnection.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReConnecting();
            }
        });

        return llNoConnection;
    }

    public void onReConnecting() {
        canConnected = Helpers.getSharedBoolean(getActivity(), "KEY_CONNECTION") && helpers.hasInternet();
    }

    public void onConnected() {
        helpers.actionShared("KEY_CONNECTION", true);

        // A getIdCon of 0 means the screen has no placeholder container, so only the stored flag
        // changes.
        if (getIdCon() == 0) return;
        RelativeLayout llNoConnection = containerView.findViewById(getIdCon());
        llNoConnection.setVisibility(View.GONE);
        // Removing the children drops the placeholder that onNoConnection added.
        llNoConnection.removeAllViews();
    }

    public void onNoConnection() {
        helpers.actionShared("KEY_CONNECTION", false);
        if (getIdCon() == 0) return;
        RelativeLayout llNoConnection = containerView.findViewById(getIdCon());
        llNoConnection.setVisibility(View.VISIBLE);
        // Adds a new placeholder on each call, with its own refresh button wired to
        // onReConnecting.
        llNoConnection.addView(getViewNoNetwork());
    }

    public boolean hasConnection() {
        canConnected = Helpers.getSharedBoolean(getActivity(), "KEY_CONNECTION") && helpers.hasInternet();
        if (canConnected) return true;

        // Unlike getCanConnect, a failed check here also shows a toast.
        helpers.showToast(getActivity().getResources().getString(R.string.str_no_connection));
        return false;
    }

    public boolean getCanConnect() {
        canConnected = Helpers.getSharedBoolean(getActivity(), "KEY_CONNECTION") && helpers.hasInternet();
        return canConnected;
    }

    public void onPingConnection() {
        canConnected = Helpers.getSharedBoolean(getActivity(), "KEY_CONNECTION") && helpers.hasInternet();
        // The progress dialog stays up until the task's onPostExecute dismisses it.
        action.showDialog();
        new CheckingInternet().execute();
    }

    private class CheckingInternet extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // Runs off the main thread because it makes a blocking HTTP request.
            return hasNetWork();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            action.dismissDialog();
            // The ping result overwrites the stored flag, so later checks follow it until the next
            // ping or reply changes it.
            helpers.actionShared("KEY_CONNECTION", result);
            if (!result) onNoConnection();
            else onConnected();
        }
    }

    private boolean hasNetWork() {
        try {
            HttpResult myResult = MyHttpRequest.requestUrl(Constants.getPingUrl());
            // No result, any code other than 200, or an IOException all count as offline.
            if (myResult == null) return false;

            return myResult.getResultCode() == 200;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getIdCon() {
        return 0;
    }

}
