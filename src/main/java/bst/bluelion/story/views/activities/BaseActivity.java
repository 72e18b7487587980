/*
 * Base for the app's activities: it applies the saved language before the context attaches, and
 * initial() wires Helpers, a ServiceAction that reports back through this class's APICallBack
 * methods, and a connectivity receiver. The connection state is kept twice, in canConnected and in
 * the KEY_CONNECTION preference; API answers and failures, connectivity broadcasts and an explicit
 * ping all update both. hasConnection reads the preference together with the system's view. The
 * receiver is removed in onDestroy.
 */
package bst.bluelion.story.views.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import bst.bluelion.story.R;
import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.utils.Constants;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.HttpResult;
import bst.bluelion.story.utils.LocaleManager;
import bst.bluelion.story.utils.MyHttpRequest;
import bst.bluelion.story.views.callback.APICallBack;

import java.io.IOException;

import retrofit2.Response;

/**
 * The activities' twin of BaseFragment: the shared helpers and service action, and the stored
 * connectivity flag, which a connectivity receiver keeps up to date once initial() has run.
 */
public class BaseActivity extends AppCompatActivity implements APICallBack {

    /**
     * Cache of the last known state; every check below sets it, so read it right after calling
     * one.
     */
    public boolean canConnected;
    public Helpers helpers;
    public ServiceAction action;
    public ImageView imgBack;
    /**
     * Null until initial() runs and again after unregisterConnectionReceiver, which lets the
     * unregister step run more than once.
     */
    private BroadcastReceiver connectionReceiver;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Must run after setContentView and before any connection method.
     */
    public void initial() {
        helpers = new Helpers(this);
        action = new ServiceAction(this, this);
        // Starts from the system's view only; the preference is not consulted here.
        canConnected = helpers.hasInternet();
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast only repeats the state the screen has just loaded with.
                if (isInitialStickyBroadcast()) return;
                handleOnConnectionChangedForActivity();
                handleOnConnectionChangedForFragment();
            }
        };
        // From here on, every later network change reaches the screen and its fragments.
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Any answer from the server counts as proof of a connection, whatever the request code.
     */
    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        onConnected();
    }

    @Override
    public void onResponseError(Throwable t) {
        // Only failures whose message carries ServiceAction.RESPONSE_ERROR mark the app offline;
        // other errors leave the state as it is.
        if (t.getMessage() != null && t.getMessage().contains(ServiceAction.RESPONSE_ERROR)) onNoConnection();
    }

    public void handleOnConnectionChangedForActivity() {
        canConnected = helpers.hasInternet();
        helpers.actionShared("KEY_CONNECTION", canConnected);
    }

    /**
     * Empty here; screens that host fragments override it to pass the change on.
     */
    public void handleOnConnectionChangedForFragment() {
    }

    public void onReConnecting() {
        canConnected = storedConnection();
    }

    /**
     * The stored flag and the system's connectivity together. Subclasses override onReConnecting
     * to ping, so the other checks read this instead of calling it.
     */
    private boolean storedConnection() {
        return Helpers.getSharedBoolean(this, "KEY_CONNECTION") && helpers.hasInternet();
    }

    public void onConnected() {
        canConnected = true;
        helpers.actionShared("KEY_CONNECTION", true);
    }

    public void onNoConnection() {
        canConnected = false;
        helpers.actionShared("KEY_CONNECTION", false);
    }

    /**
     * The stored flag and the system must both agree; on false a no-connection toast shows.
     */
    public boolean hasConnection() {
        canConnected = storedConnection();
        if (canConnected) return true;

        helpers.showToast(getResources().getString(R.string.str_no_connection));
        return false;
    }

    /**
     * Shows the loading dialog and pings off the main thread, then updates the stored flag.
     */
    public void onPingConnection() {
        // Sets a provisional value from the stored flag, which the ping result overwrites in
        // onPostExecute.
        canConnected = storedConnection();
        action.showDialog();
        new CheckingInternet().execute();
    }

    private class CheckingInternet extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HttpResult result = MyHttpRequest.requestUrl(Constants.getPingUrl());
                // Only status 200 counts; a null result or an I/O failure means offline.
                return result != null && result.getResultCode() == 200;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            action.dismissDialog();
            // Runs on the main thread, so the dialog and the preference update happen there.
            if (result) onConnected();
            else onNoConnection();
        }
    }

    public void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.CON_FROM, LoginActivity.FROM_OTHER_PAGE);
        // 46 is the request code this activity's onActivityResult sees when login returns.
        startActivityForResult(intent, 46);
    }

    public void unregisterConnectionReceiver() {
        if (connectionReceiver == null) return;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and logged.
        try {
            unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        connectionReceiver = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterConnectionReceiver();
    }
}
