/*
 * Lets the user pick stories from the series screen's not-yet-bought list and redeem them in one
 * go. findView copies those stories into listStory; listBuyStory holds the current selection, and
 * isSelectAll tracks whether every story is picked. Row taps and the select-all toggle both update
 * the selection and then refresh the confirm label via updateConfirm. Confirm hands the selection
 * to the activity's redeem dialog. On success, the series is refreshed and this sheet closes.
 * Closing the sheet clears isSelected on every listed story.
 */
package bst.bluelion.story.views.dailogs;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.views.adapters.AdapterBottomBuy;
import bst.bluelion.story.views.custom_view.RelativeClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.StoryModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RedeemStoryBottomDialog extends BottomSheetDialog implements View.OnClickListener, AdapterBottomBuy.ListenerCallback {

    private TextViewClickable tvClose, tvConfirm;
    private RecyclerView rcList;
    private TextView tvNoData;
    private ImageView imgSelect;
    /**
     * This is a new list, but its StoryModel objects are the same instances held by
     * seriesFragment.listStoryNotBuy.
     */
    private List<StoryModel> listStory;
    /**
     * Stories currently chosen for redeeming; its size drives the confirm label and the select-all
     * state.
     */
    private List<StoryModel> listBuyStory;
    private RelativeClickable llSelectAll;
    boolean isSelectAll;

    @Override
    public void findView() {
        initial();
        // Both lists are recreated on each findView, so a reopened sheet starts with an empty
        // selection.
        listStory = new ArrayList<>();
        listBuyStory = new ArrayList<>();
        rcList = rootView.findViewById(R.id.list);
        rcList.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
        tvNoData = rootView.findViewById(R.id.tvNoData);
        llSelectAll = rootView.findViewById(R.id.llSelectAll);
        tvConfirm = rootView.findViewById(R.id.tvConfirm);
        tvClose = rootView.findViewById(R.id.tvClose);
        imgSelect = rootView.findViewById(R.id.imgSelect);
        isSelectAll = false;
        tvConfirm.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        llSelectAll.setOnClickListener(this);
        // Items are copied one by one, so the adapter's list is separate from the fragment's list,
        // though the items themselves are shared.
        for (StoryModel storyModel : mainActivity.seriesFragment.listStoryNotBuy) {
            listStory.add(storyModel);
        }
        rcList.setAdapter(new AdapterBottomBuy(mainActivity, listStory, this));
    }

    @Override
    public void onClick(View v) {
        if (v == tvClose) {
            dismiss();
        } else if (v == llSelectAll) {
            selectAll();
        } else if (v == tvConfirm) {
            redeemStories();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Because the story objects are shared with the series fragment, their isSelected flags
        // are reset here, so a later open does not start with stale selections.
        for (StoryModel storyModel : listStory) {
            storyModel.isSelected = false;
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {

    }

    @Override
    public void onResponseError(Throwable t) {

    }

    @Override
    public void onItemClick(View view, Object obj, int position) {
        // The branch follows the item's isSelected value as it stands when this callback arrives.
        StoryModel storyModel = (StoryModel) obj;
        if (storyModel.isSelected) {
            listBuyStory.add(storyModel);
        } else {
            listBuyStory.remove(storyModel);
        }
        // For example, if 3 stories are listed and 3 are picked, the header switches to selected;
        // picking 2 of 3 shows it unselected.
        if (listBuyStory.size() == listStory.size()) {
            isSelectAll = true;
            imgSelect.setImageResource(R.drawable.ic_item_selected);
        } else {
            isSelectAll = false;
            imgSelect.setImageResource(R.drawable.ic_item_select);
        }
        updateConfirm();
    }

    /**
     * The label first resets to gray plain text. With two stories picked, it becomes the confirm
     * text followed by "(2)", shown in the primary color.
     */
    private void updateConfirm() {
        tvConfirm.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorTextGray));
        tvConfirm.setText(helpers.getString(R.string.str_confirm));
        if (listBuyStory.size() > 0) {
            String txt = helpers.getString(R.string.str_confirm) + "(" + listBuyStory.size() + ")";
            tvConfirm.setText(txt);
            tvConfirm.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorPrimary));
        }
    }

    private void selectAll() {
        if (!isSelectAll) {
            imgSelect.setImageResource(R.drawable.ic_item_selected);
            isSelectAll = true;
            // Only rows with a live view holder get their icon changed here; rows scrolled off
            // screen change only through the model flag set below.
            for (int i = 0; i < listStory.size(); i++) {
                // rows scrolled off screen have no view holder
                RecyclerView.ViewHolder holder = rcList.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    ImageView imgSelect = holder.itemView.findViewById(R.id.imgSelect);
                    imgSelect.setImageResource(R.drawable.ic_item_selected);
                }
                StoryModel storyModel = listStory.get(i);
                storyModel.isSelected = true;
                // The contains check stops stories that were already picked one by one from being
                // added twice.
                if (!listBuyStory.contains(storyModel)) {
                    listBuyStory.add(storyModel);
                }
            }
        } else {
            isSelectAll = false;
            imgSelect.setImageResource(R.drawable.ic_item_select);
            for (int i = 0; i < listStory.size(); i++) {
                RecyclerView.ViewHolder holder = rcList.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    ImageView imgSelect = holder.itemView.findViewById(R.id.imgSelect);
                    imgSelect.setImageResource(R.drawable.ic_item_select);
                }
                StoryModel storyModel = listStory.get(i);
                storyModel.isSelected = false;
                // Deselecting all removes every listed story, which leaves the selection empty.
                listBuyStory.remove(storyModel);
            }
        }
        updateConfirm();
    }


    private void redeemStories() {
        // With nothing selected, a toast is shown and no purchase dialog opens.
        if (listBuyStory.size() == 0 || listBuyStory == null) {
            helpers.showToast(mainActivity.getResources().getString(R.string.str_select_story_to_redeem));
            return;
        }
        // The series title, the live selection list and the trailing 1 are passed to the activity.
        // The listener's dismiss in turn triggers onDismiss, which clears the selection flags.
        mainActivity.showRedeemStoryDialog(mainActivity.seriesFragment.parent.title, listBuyStory, new RedeemStoryDialog.OnPurchaseCompleteListener() {
            @Override
            public void onPurchaseComplete() {
                helpers.showToast(R.string.msg_success);
                mainActivity.seriesFragment.refreshSeries();
                dismiss();
            }
        }, 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frame_redeem_story_bottom_dialog;
    }

}
