/*
 * Shows one baby's details and turns each edit into a network request through the inherited action
 * object, then applies the server's reply in onResponseSuccess. Requests are tagged by type: 22
 * removes the baby, 23 uploads a new avatar, and 24 saves nickname, gender and birthday together.
 * The name, gender and date dialogs all funnel into updateBaby. Avatar changes run from the camera
 * or gallery through a permission request, onActivityResult and actionUploadFile. Replies also
 * refresh the list held by mainActivity.profileFragment, and a successful delete pops this screen.
 */
package bst.bluelion.story.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.DatePickerFragment;
import bst.bluelion.story.views.custom_view.RelativeClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.dailogs.DeleteBabyDialog;
import bst.bluelion.story.views.dailogs.GetImageDialog;
import bst.bluelion.story.views.dailogs.UpdateBabyGenderDialog;
import bst.bluelion.story.views.dailogs.UpdateBabyNameDialog;
import bst.bluelion.story.views.models.BabyModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Edits a single baby's avatar, nickname, gender and birthday. It can also delete the baby, but
 * only when babyCount is above 1.
 */
public class BabyInfoFragment extends BaseBackFragment implements DatePickerFragment.DatePickerFragmentCallBack{

    private static final String IS_DELETE = "IS_DELETE";
    /**
     * Each code tags both the permission request and the matching activity result. This lets
     * onRequestPermissionsResult relaunch the same picker and lets onActivityResult tell the two
     * sources apart.
     */
    private final int REQUEST_CAMERA_CODE = 1, REQUEST_GALLERY_CODE = 2;
    /**
     * Replaced with the server's copy after each successful type 23 or 24 reply, so later edits
     * start from the saved values.
     */
    private BabyModel babyModel;
    private TextViewClickable tvDelete;
    private CircleImageView imgProfile;
    private RelativeClickable llProfile, llName, llSex, llDOB;
    private TextView tvName,tvGender, tvDOB;
    private File fileUpload;
    /**
     * Latest image from the camera or gallery; actionUploadFile returns early while it is null.
     */
    private Bitmap bitmapProfile;
    private int babyCount;

    public static BabyInfoFragment newInstance(BabyModel babyModel, int babyCount){
        BabyInfoFragment babyInfoFragment = new BabyInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_BABY_OBJ", babyModel);
        // The count travels under the IS_DELETE key and is read back into babyCount in onCreate.
        bundle.putInt(IS_DELETE, babyCount);
        babyInfoFragment.setArguments(bundle);
        return babyInfoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments babyModel stays null and initData leaves the fields empty.
        if (getArguments() != null){
            babyModel = (BabyModel) getArguments().getSerializable("EXTRA_BABY_OBJ");
            babyCount = getArguments().getInt(IS_DELETE);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.baby_info_page_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_baby_info;
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public void findView() {
        imgProfile = containerView.findViewById(R.id.iv_picture);
        tvName = containerView.findViewById(R.id.tv_name);
        tvGender = containerView.findViewById(R.id.tv_sex);
        tvDOB = containerView.findViewById(R.id.tv_dob);
        tvDelete = containerView.findViewById(R.id.tvDelete);
        llProfile = containerView.findViewById(R.id.llProfile);
        llName = containerView.findViewById(R.id.llName);
        llSex = containerView.findViewById(R.id.llSex);
        llDOB = containerView.findViewById(R.id.llDOB);
        // Runs here, after the views are found, because the connected path fills them and attaches
        // their listeners.
        onCheckingConnection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code, and nothing changes.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_CAMERA_CODE) {
                // With no output URI in the capture intent, the camera returns only a small
                // thumbnail bitmap under the data extra, and that thumbnail is what gets uploaded.
                bitmapProfile = (Bitmap) data.getExtras().get("data");
                actionUploadFile();
            } else if (requestCode == REQUEST_GALLERY_CODE) {
                if (data == null) return;
                Uri filePath = data.getData();
                try {
                    // Decodes the full picked image through the content resolver; a read failure
                    // is only logged and nothing is uploaded.
                    bitmapProfile = MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), filePath);
                    actionUploadFile();
                } catch (IOException e) {
                    Log.e("Error", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked: for the camera request that is the CAMERA entry, since
        // getCamera lists it first.
        switch (requestCode){
            case REQUEST_CAMERA_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA_CODE);
                }
                break;
            case REQUEST_GALLERY_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, REQUEST_GALLERY_CODE);
                }
                break;
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int type) {
        // The base class first records the connection as up and hides the no-network placeholder.
        super.onResponseSuccess(response, type);

        try {
            // Replies with any code other than 200 are ignored here.
            if (response.code() == 200) {
                if (type == 22) {
                    // The body arrives as an untyped Object, so Gson serialises it back to JSON
                    // and it is reparsed to read its fields.
                    JSONObject json = new JSONObject(action.getGson().toJson(response.body()));
                    String statusMsg = json.getString("status");
                    // A status other than success keeps this screen open and shows nothing.
                    if (statusMsg.equalsIgnoreCase("success")) {
                        helpers.showToast(json.getString("status"));
                        // Asks the profile screen to reload its babies, then leaves this screen,
                        // since the baby no longer exists on the server.
                        mainActivity.profileFragment.onGetBaby(false);
                        mainActivity.onFragmentBackPressed();
                    }
                } else if (type == 23) {
                    JSONObject json = new JSONObject(action.getGson().toJson(response.body()));
                    Type modelType = new TypeToken<BabyModel>() {
                    }.getType();
                    // For the upload reply the whole body is the updated baby, so only the avatar
                    // and the profile list need refreshing.
                    babyModel = new Gson().fromJson(json.toString(), modelType);
                    setImage(imgProfile, babyModel.avatar);
                    mainActivity.profileFragment.updateList(babyModel);
                } else if (type == 24) {
                    JSONObject json = new JSONObject(action.getGson().toJson(response.body()));
                    helpers.showToast(json.getString("message"));
                    // The update reply nests the baby under baby, next to a message that is shown
                    // as a toast.
                    JSONObject jsonObject = json.getJSONObject("baby");
                    Type modelType = new TypeToken<BabyModel>() {
                    }.getType();
                    babyModel = new Gson().fromJson(jsonObject.toString(), modelType);

                    mainActivity.profileFragment.updateList(babyModel);
                    // Text views are reset from the server's values, so what is shown is what was
                    // saved.
                    tvName.setText(babyModel.nickname);
                    tvDOB.setText(babyModel.birthday);
                    tvGender.setText(babyModel.gender);
                }
            }
        }catch (JSONException e){
            // A missing field throws a JSONException, and the rest of that reply is skipped.
            Log.e("JsonError", e.getMessage());
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        // initData, which also attaches every click listener, runs only on this branch; the
        // offline branch shows the placeholder from BaseFragment instead.
        if (canConnected) {
            onConnected();
            initData();
        } else onNoConnection();
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        // Pings the server on a background task; the result shows or hides the placeholder.
        onPingConnection();
    }

    @Override
    public void onSetDateCallBack(int yy, int mm, int dd) {
        // Joins the picked parts as year-month-day and lets helpers.formatDate render them with
        // the yyyy-MM-dd pattern.
        String dob = helpers.formatDate(yy + "-" + mm + "-" + dd, "yyyy-MM-dd");

        // Unlike the picker callback in showDateTimePicker, this takes nickname and gender from
        // the text views rather than from babyModel.
        updateBaby(tvName.getText().toString(), tvGender.getText().toString(), dob);
    }

    private void initData() {
        if (babyModel != null) {
            setImage(imgProfile, babyModel.avatar);
            tvName.setText(babyModel.nickname);
            tvGender.setText(babyModel.gender);
            tvDOB.setText(babyModel.birthday);

            // A baby can be deleted only when babyCount is above 1.
            tvDelete.setEnabled(babyCount > 1);
        }

        setListener();
    }

    private void setListener(){
        llProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row returns early when helpers.noConnection() is true, before any dialog
                // opens.
                if (helpers.noConnection())
                    return;

                new GetImageDialog(new GetImageDialog.GetImageCallBack() {
                    @Override
                    public void onCamera() {
                        getCamera();
                    }

                    @Override
                    public void onGallery() {
                        getGallery();
                    }
                }).show(getChildFragmentManager(), "");
            }
        });

        // Outside this branch the delete row gets no listener and is drawn in gray.
        if (babyCount > 1) {
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (helpers.noConnection())
                        return;

                    showDeleteBabyDialog();
                }
            });

            tvDelete.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else tvDelete.setTextColor(getResources().getColor(R.color.colorBGGray));

        llName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helpers.noConnection())
                    return;

                showDialogUpdateName();
            }
        });

        llSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helpers.noConnection())
                    return;

                showDialogUpdateGender();
            }
        });

        llDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helpers.noConnection())
                    return;

                showDateTimePicker();
            }
        });
    }

    /**
     * References to the last dialogs shown; each show method replaces its field with a new
     * instance.
     */
    UpdateBabyNameDialog babyNameDialog;
    UpdateBabyGenderDialog genderDialog;
    DeleteBabyDialog deleteDialog;

    // Loads the avatar into the view, as the profile's baby list does.
    private void setImage(ImageView imgView, String image) {
        helpers.setImageProfile(imgView, image);
    }

    private void actionUploadFile() {
        // Nothing is uploaded when no image was decoded.
        if (bitmapProfile == null) return;

        // helpers.getImageFile turns the bitmap into a file path; an empty path stops the upload
        // before any request is made.
        if (helpers.getImageFile(bitmapProfile).equalsIgnoreCase("")) return;

        String path = helpers.getImageFile(bitmapProfile);
        fileUpload = new File(path);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), fileUpload);
        // Sent as the form part files under the file's own name; the reply comes back as type 23
        // for this baby id.
        MultipartBody.Part body = MultipartBody.Part.createFormData("files", fileUpload.getName(), requestFile);

        action.actionUploadFile(body, babyModel.id, 23);
    }

    private void getCamera() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted. For example, camera granted and storage denied give -1, and both permissions
        // are requested again.
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) +
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermissionCheck != 0){
            // A grant arrives in onRequestPermissionsResult under REQUEST_CAMERA_CODE, which opens
            // the camera there.
            this.requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_CODE);
        } else{
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, REQUEST_CAMERA_CODE);
        }
    }

    private void getGallery() {
        int galleryPermissionCheck =  ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // After a grant, onRequestPermissionsResult opens the same picker under
        // REQUEST_GALLERY_CODE.
        if (galleryPermissionCheck != PackageManager.PERMISSION_GRANTED){
            this.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY_CODE);
        } else{
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUEST_GALLERY_CODE);
        }
    }

    private void showDateTimePicker() {
        int year;
        int month;
        int day;

        // A stored birthday is split on dashes into year, month and day. The month is lowered by 1
        // because Calendar counts months from 0, so a middle field of 03 opens the picker on month
        // 2, which is March.
        if (!helpers.isNull(babyModel.birthday)) {
            String[] dob = babyModel.birthday.split("-");
            year = Integer.parseInt(dob[0]);
            month = Integer.parseInt(dob[1]) - 1;
            day = Integer.parseInt(dob[2]);
        } else {
            // With no birthday the picker opens on today's date.
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerFragment datePickerFragment = new DatePickerFragment(mainActivity, year, month, day, new DatePickerFragment.DatePickerFragmentCallBack() {
            @Override
            public void onSetDateCallBack(int yy, int mm, int dd) {
                String dob = helpers.formatDate(yy + "-" + mm + "-" + dd, "yyyy-MM-dd");

                // Only the birthday changes; nickname and gender are resent from babyModel.
                updateBaby(babyModel.nickname, babyModel.gender, dob);
            }
        });
        datePickerFragment.show(this.getChildFragmentManager(), "");
    }

    private void showDialogUpdateName() {
        babyNameDialog = new UpdateBabyNameDialog(new UpdateBabyNameDialog.UpdateBabyNameCallBack() {
            @Override
            public void onSaveBabyName(String name) {
                // The new name is sent with the current gender and birthday, because updateBaby
                // always saves all three.
                updateBaby(name, babyModel.gender, babyModel.birthday);
            }
        }, babyModel.nickname);
        babyNameDialog.show(this.getChildFragmentManager(), "Show Update Baby Name.");
    }

    private void showDialogUpdateGender() {
        genderDialog = new UpdateBabyGenderDialog(new UpdateBabyGenderDialog.UpdateBabySexCallBack() {
            @Override
            public void onSaveBabySex(String gender) {
                // Likewise only gender changes; nickname and birthday come from babyModel.
                updateBaby(babyModel.nickname, gender, babyModel.birthday);
            }
        }, babyModel.gender);
        genderDialog.show(this.getChildFragmentManager(), "Show Update Baby Gender.");
    }

    private void showDeleteBabyDialog() {
        deleteDialog = new DeleteBabyDialog();
        deleteDialog.setCallBack(new DeleteBabyDialog.UpdateDeleteBabyCallBack() {
            @Override
            public void onDeleteBaby() {
                // Fires only after the dialog's confirmation; the reply arrives as type 22.
                action.actionRemoveBaby(babyModel.id, 22);
            }
        });
        deleteDialog.show(this.getChildFragmentManager(), "Show Delete Baby Dialog.");
    }

    private void updateBaby(String nickName, String gender, String dob) {
        // Builds the whole record each time, and the type 24 reply replaces babyModel and the
        // shown text. A JSONException while building sends no request and shows nothing.
        try {
            JSONObject js = new JSONObject();
            js.put("nickname", nickName);
            js.put("gender", gender);
            js.put("birthday", dob);
            js.put("baby_id", babyModel.id);

            action.actionAddBaby(js.toString(), 24);

        } catch (JSONException e) {
        }
    }

}
