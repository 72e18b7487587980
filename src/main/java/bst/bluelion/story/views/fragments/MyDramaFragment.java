/*
 * Shows the user's drama bookings and a detail dialog for each one. When connected, findView
 * requests the list; the reply with request code 30 is turned into a list of MyDramaModel and
 * shown through a new AdapterMyDrama, or the empty panel is shown instead. Pull-to-refresh and
 * reconnecting both send the same request again. Tapping a row reaches onToUseClickCallBack
 * through the adapter, which opens a dialog filled from that booking and its event.
 */
package bst.bluelion.story.views.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.adapters.AdapterMyDrama;
import bst.bluelion.story.views.custom_view.IconTextView;
import bst.bluelion.story.views.custom_view.RoundButton;
import bst.bluelion.story.views.models.MyDramaModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Response;

public class MyDramaFragment extends BaseBackFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterMyDrama.ListenerCallBack {

    /**
     * Replaced as a whole by each successful list reply, and that same list is handed to the new
     * adapter.
     */
    private List<MyDramaModel> listMyDrama;
    private RecyclerView rcListDrama;
    private RelativeLayout llEmpty;
    private RoundButton btnGoToDrama;

    private SwipeRefreshLayout refreshLayout;

    /**
     * The dialog's views are kept in fields and found again each time showDramaDetailDialog runs,
     * so they always point at the most recent dialog.
     */
    ImageView imgClose, imgCover, imgBarcode;
    IconTextView tvDate, tvAddress;
    TextView tvName, tvParentName, tvParentPhone, tvBabyNum, tv_barcode;

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_my_drama);
    }

    @Override
    public void findView() {
        rcListDrama = containerView.findViewById(R.id.rc_playlist);
        refreshLayout = containerView.findViewById(R.id.refresh);
        btnGoToDrama = containerView.findViewById(R.id.btnGo);

        // The refresh listener is set before the first connection check, so a pull during the
        // first load already reaches onRefresh.
        refreshLayout.setOnRefreshListener(this);

        llEmpty = containerView.findViewById(R.id.llEmpty);
        // The layout manager is set before onCheckingConnection, which can lead to an adapter
        // being set on this view once the reply arrives.
        rcListDrama.setLayoutManager(new LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false));

        onCheckingConnection();

        btnGoToDrama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's back handling runs first to leave this screen, and then the drama
                // page is opened with false.
                mainActivity.onFragmentBackPressed();
                mainActivity.openDramaPage(false);
            }
        });
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        // When connected, the list is requested before onConnected runs; otherwise no request is
        // sent and only onNoConnection runs.
        if (canConnected) {
            getMyDramaList();
            onConnected();
        } else {
            onNoConnection();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_drama_list;
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        try {
            if (response.code() == 200) {
                // 30: my drama list request
                if (requestCode == 30) {
                        // The body is turned back into JSON text with action's Gson; if that text
                        // is not a JSON array, the JSONArray constructor throws JSONException, and
                        // neither the list nor the views change.
                        JSONArray array = new JSONArray(action.getGson().toJson(response.body()));
                        Type listDrama = new TypeToken<List<MyDramaModel>>(){}.getType();
                        listMyDrama = new Gson().fromJson(array.toString(), listDrama);
                    // Each non-empty reply gets a fresh adapter that replaces the old one; an
                    // empty array hides the list and shows llEmpty.
                    if (listMyDrama.size() > 0) {
                        rcListDrama.setAdapter(new AdapterMyDrama(mainActivity, listMyDrama, MyDramaFragment.this));
                        llEmpty.setVisibility(View.GONE);
                        rcListDrama.setVisibility(View.VISIBLE);
                    } else {
                        llEmpty.setVisibility(View.VISIBLE);
                        rcListDrama.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        getMyDramaList();
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, and the reload then goes through onReConnecting, which
        // calls the base method and then requests the list again.
        refreshLayout.setRefreshing(false);
        onReConnecting();
    }

    @Override
    public void onToUseClickCallBack(View v, Object item, int position) {
        // The adapter passes the row's item as Object, and it is cast back to MyDramaModel here.
        showDramaDetailDialog((MyDramaModel) item);
    }

    private void getMyDramaList() {
        action.actionGetMyDrama();
    }

    private void showDramaDetailDialog(MyDramaModel item) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ToastDialog);
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with no parent, because the dialog gets its content through setView.
        final View dialogView = inflater.inflate(R.layout.frame_mydrama_detail_dialog, null);
        dialogBuilder.setView(dialogView);

        imgClose = dialogView.findViewById(R.id.imgClose);
        imgCover = dialogView.findViewById(R.id.imgCover);
        imgBarcode = dialogView.findViewById(R.id.imgBarcode);
        tvName = dialogView.findViewById(R.id.tvName);
        tvParentName = dialogView.findViewById(R.id.tvParentName);
        tvParentPhone = dialogView.findViewById(R.id.tvParentPhone);
        tvBabyNum = dialogView.findViewById(R.id.tvBabyNum);
        tvDate = dialogView.findViewById(R.id.tvDate);
        tvAddress = dialogView.findViewById(R.id.tvAddress);

        tv_barcode = dialogView.findViewById(R.id.tv_barcode);

        // The dialog is shown before its fields are filled; the texts set below still appear
        // because they go into the same views that setView attached.
        final AlertDialog alertDialog = dialogBuilder.create();
        // Taps outside the dialog do not close it; the imgClose listener set below dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        tvName.setText(item.event.name);
        tvParentName.setText(item.parentName);
        tvParentPhone.setText(item.phoneNumber);
        // String.valueOf makes the count into text, so setText never gets a bare int, which it
        // would treat as a resource id.
        tvBabyNum.setText(String.valueOf(item.childrenNumber));
        helpers.setImage(imgCover, item.event.image);
        tvDate.setText(item.event.date);
        tvAddress.setText(item.event.address);
        helpers.setImage(imgBarcode, item.barCode, R.drawable.ic_barcode_sample);

        tv_barcode.setText(item.referenceNumber);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
