/*
 * Sends backend requests and reports each outcome to one APICallBack. Each action method may show
 * the shared loading dialog. It then builds arguments from static Helpers methods (user token,
 * encoded secret, device id, locale, user id) plus any JSON body, stores the Retrofit call in the
 * call field and enqueues it. A response of any HTTP status goes to onResponseSuccess with a
 * request code, which is either the caller's or a number fixed in the method. A transport failure
 * goes through onError. All methods of one instance share the dialog, so any request that finishes
 * may close it.
 */
package bst.bluelion.story.networking;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.callback.APICallBack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All action methods of an instance report to the same callBack. A receiver that starts several
 * requests therefore has to branch on the request code it gets back.
 */
public class ServiceAction {

    /**
     * Retrofit proxy built once in the constructor. Each action method calls one of its methods to
     * get a fresh Call.
     */
    private APIService service;
    private Context context;
    /**
     * Instance used only for shared-preference reads and for image loading. Most request values
     * come from static Helpers methods instead.
     */
    private Helpers helpers;
    /**
     * One dialog shared by every action. It is built in the constructor, so it exists before any
     * request starts.
     */
    private AlertDialog dialog;
    /**
     * Holds only the most recently started request, and each action overwrites it. The callbacks
     * work on the Call they are handed, not on this field.
     */
    private Call<Object> call;
    /**
     * Receives every outcome: onResponseSuccess for any HTTP reply, and onResponseError for
     * transport failures routed through onError.
     */
    private APICallBack callBack;
    public static final String RESPONSE_ERROR = "Failed to connect";

    /**
     * The context must be an Activity, because initDialog casts it to get a layout inflater; any
     * other Context throws ClassCastException here. The dialog is built at construction but not
     * shown.
     */
    public ServiceAction(Context context, APICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        helpers = new Helpers(context);
        // APIClient.getClient() supplies the Retrofit instance, and create() turns the APIService
        // interface into a working proxy.
        service = APIClient.getClient().create(APIService.class);
        // Called last because it needs helpers, assigned just above, to load the image into the
        // dialog layout.
        initDialog();
    }

    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // This cast is what ties the class to Activity contexts. The layout is inflated with no
        // parent, hence the null root.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.loading_dialog, null);
        builder.setView(layout);
        ImageView imageView = layout.findViewById(R.id.imgBG);
        // Loads R.drawable.ic_loading into the layout's imgBG view through Helpers, not by setting
        // it directly on the view.
        helpers.setImage(imageView, R.drawable.ic_loading);
        dialog = builder.create();
        // With both flags off, neither a touch outside nor the back key can close the dialog. It
        // stays until dismissDialog runs, either directly or through onError.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The transparent window background means only the inflated layout is visible, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Shared failure path for every action's onFailure. It cancels the failed call, closes the
     * dialog whichever action opened it, then forwards the Throwable. No request code reaches
     * onResponseError, so the receiver cannot tell from the arguments which request failed.
     */
    public void onError(Call<Object> call, Throwable t) {
        // Cancels the Call handed to onFailure. That Call may differ from the call field if a
        // newer request has started since.
        call.cancel();
        dismissDialog();
        this.callBack.onResponseError(t);
    }

    public void showDialog() {
        // The isShowing check makes repeated calls harmless when several requests start back to
        // back. They share one dialog instead of stacking several.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        // Closes the dialog no matter which action opened it. A request that finishes first
        // therefore hides the dialog for one that is still running.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a new Gson on each call. serializeNulls keeps null fields as explicit nulls in the
     * JSON text instead of dropping them. Used here to turn untyped response bodies back into JSON
     * strings.
     */
    public Gson getGson() {
        return new GsonBuilder().serializeNulls().create();
    }

    /**
     * isEnroll picks both the JSON key and the endpoint. For example, isEnroll true with data
     * "abc" sends {"phone_number":"abc"} through serviceGetEnrollSmsCode, while false sends
     * {"mobile":"abc"} through serviceGetSmsCode. requestCode comes back to the receiver
     * unchanged.
     */
    public void actionGetSmsCode(String data, boolean isEnroll, final int requestCode) {
        showDialog();
        RequestBody requestBody = null;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(isEnroll ? "phone_number" : "mobile", data);
            requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        call = isEnroll ? service.serviceGetEnrollSmsCode(requestBody) : service.serviceGetSmsCode(requestBody);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, so the dialog can be touched inside them.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // onResponse fires for every HTTP reply, error statuses included, so the receiver
                // has to check response.isSuccessful() itself. Only transport failures and
                // exceptions reach onFailure.
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends the caller's JSONObject as the request body text, with no fields added or removed.
     */
    public void actionRegister(JSONObject jsonObject, final int requestCode) {
        showDialog();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        call = service.serviceRegister(requestBody);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Success hands the response on without dismissing the dialog. Here only the
                // failure path, through onError, closes it.
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends the stored birthday and gender with the encoded secret, device id and locale;
     * homeCategoryId is not sent. With isCloseDialog false the dialog stays showing after a
     * response. A failure closes it either way through onError.
     */
    public void actionGetStory(String homeCategoryId, final boolean isCloseDialog, final int requestCode) {
        showDialog();
        String birthday = "";
        String gender = "";
        // Gender is read only when a birthday is stored. With no birthday, both values go out as
        // empty strings, even if a gender was saved.
        if (!Helpers.isEmpty(helpers.getSharedString("user_info_birthday"))) {
            birthday = helpers.getSharedString("user_info_birthday");
            gender = helpers.getSharedString("user_info_gender");
        }
        call = service.serviceGetStory(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi(),
                birthday,
                gender);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (isCloseDialog) {
                    dismissDialog();
                }
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Shows no dialog. A failure still runs onError, which closes any dialog another action left
     * open. story_id and audioQuality are passed through unchanged, along with the user id.
     */
    public void actionGetIndividualStory(int story_id, String audioQuality, final int requestCode) {
        call = service.serviceGetIndividualStory(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getUserId(),
                story_id,
                audioQuality);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Runs without a dialog. It sends the user token along with the secret, device id, user id and
     * locale.
     */
    public void actionGetAllStories(final int requestCode) {
        call = service.serviceGetAllStories(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getUserId(),
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * showLoading controls both the show and the matching dismiss, so a page load such as offset
     * 20, pageSize 10 can run with no dialog. offset and pageSize are passed as given, with no
     * check for zero or negative values.
     */
    public void actionGetStoryByStatus(String status, int offset, int pageSize, final boolean showLoading, final int requestCode) {
        if (showLoading) showDialog();
        call = service.serviceGetStoryByStatus(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getUserId(),
                offset,
                pageSize,
                status);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (showLoading) dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Shows the dialog, but success hands the response on without dismissing it. Only a failure
     * closes it here.
     */
    public void actionGetHome(final int requestCode) {
        showDialog();
        call = service.serviceGetHome(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getUserId(),
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * flag is passed through untouched, between the device id and the locale. The dialog is
     * dismissed before the receiver runs.
     */
    public void actionGetMyPlayList(int flag, final int requestCode) {
        showDialog();
        call = service.serviceGetMyPlayList(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                flag,
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * json must already be JSON text, because it becomes the body as is. playlistId goes as its
     * own argument, separate from the body.
     */
    public void actionAddStoryToPlayList(int playlistId, String json, final int requestCode) {
        showDialog();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        call = service.serviceAddStoryToPlayList(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                playlistId,
                Helpers.getLocaleForApi(),
                requestBody
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends the caller's JSON text for storyId with no dialog shown. A failure still closes any
     * open dialog through onError.
     */
    public void actionRecordPlayStoryDuration(int storyId, String json, int requestCode) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        call = service.serviceRecordPlayStoryDuration(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                storyId,
                Helpers.getLocaleForApi(),
                requestBody
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });

    }

    /**
     * Wraps the array under a stories key before sending: storyIdArray [4, 9] becomes
     * {"stories":[4,9]}. With showLoading true the dialog is shown, but success does not dismiss
     * it; only onError does here.
     */
    public void actionAddStoryToDownload(JSONArray storyIdArray, final boolean showLoading, int requestCode) {
        if (showLoading) showDialog();
        // The JSON building and the enqueue sit inside one try. If a JSONException is thrown,
        // nothing is enqueued and no callback runs.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stories", storyIdArray);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            call = service.serviceDownloadStories(
                    Helpers.getUserToken(),
                    Helpers.encodeSecret(),
                    Helpers.getDeviceId(),
                    Helpers.getLocaleForApi(),
                    requestBody);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    callBack.onResponseSuccess(response, requestCode);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    onError(call, t);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id travels as its own argument, and the body carries the other three numbers. For example,
     * actionType 1, paymentMethod 2 and type 3 give a body with action_type 1, payment_method 2
     * and type 3.
     */
    public void actionSubscribeVIPMember(int id, int type, int actionType, int paymentMethod, int requestCode) {
        showDialog();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action_type", actionType);
            jsonObject.put("payment_method", paymentMethod);
            jsonObject.put("type", type);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            call = service.serviceVIPSubscribe(
                    Helpers.getUserToken(),
                    Helpers.encodeSecret(),
                    Helpers.getDeviceId(),
                    id,
                    Helpers.getLocaleForApi(),
                    requestBody);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    dismissDialog();
                    callBack.onResponseSuccess(response, requestCode);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    onError(call, t);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists downloads using the user token, secret, device id and locale. The dialog covers the
     * whole request and closes on either outcome.
     */
    public void actionGetDownloadedStories(int requestCode) {
        showDialog();
        call = service.serviceGetDownloadStories(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi()
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends no user token, only the secret, device id and locale.
     */
    public void actionGetVipSubscribePlan(int requestCode) {
        showDialog();
        call = service.serviceGetVipSubscribePlan(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * seriesId and the user id pick the series. In this call the locale comes before the user id
     * in the argument order.
     */
    public void actionGetStorySeries(int seriesId, int requestCode) {
        showDialog();
        call = service.serviceGetStorySeries(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                seriesId,
                Helpers.getLocaleForApi(),
                Helpers.getUserId());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Calls serviceRemoveStoryFromPL with only storyId beyond the session values.
     * actionRemoveStoryFromPlaylist reaches a different service method, serviceRemoveFavorite,
     * with the constant 1.
     */
    public void actionRemoveStoryFromPL(int storyId, final int requestCode) {
        showDialog();
        call = service.serviceRemoveStoryFromPL(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                storyId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Wraps name as {"name": name}, so "Bedtime" becomes {"name":"Bedtime"}. No dialog is shown,
     * but success still calls dismissDialog, which closes one left open by another action. No user
     * token is sent.
     */
    public void actionUpdatePlaylistName(int id, String name, final int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            call = service.serviceUpdatePlaylistName(
                    Helpers.encodeSecret(),
                    Helpers.getDeviceId(),
                    id,
                    requestBody);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    dismissDialog();
                    callBack.onResponseSuccess(response, requestCode);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    onError(call, t);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * playListId is sent on its own with the token, secret and device id, and there is no body.
     */
    public void actionRemovePlaylist(int playListId, final int requestCode) {
        showDialog();
        call = service.serviceRemovePlaylist(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                playListId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Takes no parameters beyond the session values. The dialog closes on either outcome.
     */
    public void actionGetAllCategories(int requestCode) {
        showDialog();
        call = service.servicegetAllCategories(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * eventType, page and take pass through unchanged; for example, page 2 with take 10 sends
     * exactly those numbers. Success does not dismiss the dialog shown above; only onError closes
     * it here.
     */
    public void actionGetEvents(int eventType, int page, int take, int requestCode) {
        showDialog();
        call = service.serviceGetEvents(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi(),
                eventType,
                page,
                take
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Places categoryId in one of four id slots chosen by categoryKey and sends -1 in the other
     * three. For example, key "gender" with id 3 sends ageId -1, genderId 3, memberId -1 and
     * popularId -1. categoryKey itself is also sent.
     */
    public void actionGetStoryCategory(String categoryKey, int categoryId, int requestCode) {
        showDialog();
        int ageId = -1;
        int memberId = -1;
        int genderId = -1;
        int popularId = -1;

        // An unknown key matches no case and leaves all four ids at -1. A null key makes the
        // String switch throw NullPointerException before any request is made.
        switch (categoryKey) {
            case "age":
                ageId = categoryId;
                break;
            case "gender":
                genderId = categoryId;
                break;
            case "member":
                memberId = categoryId;
                break;
            case "popular":
                popularId = categoryId;
                break;
        }
        // genderId comes before memberId here, unlike the declaration order above. Any change must
        // keep this order matched to the service signature.
        call = service.serviceGetStoryCategory(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getUserId(),
                categoryKey,
                ageId,
                genderId,
                memberId,
                popularId,
                Helpers.getLocaleForApi()
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Uses the same service method as actionRemoveStoryFromPlaylist. The only difference is the
     * constant passed before storyId: 2 here, 1 there.
     */
    public void actionRemoveFavorite(int storyId, int requestCode) {
        showDialog();
        call = service.serviceRemoveFavorite(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                2,
                storyId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    public void actionRemoveStoryFromPlaylist(int storyId, int requestCode) {
        showDialog();
        // The 1 passed here, against 2 in actionRemoveFavorite, is the only thing that separates
        // the two requests.
        call = service.serviceRemoveFavorite(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                1,
                storyId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * id is passed between the user id and the locale, and no user token is sent.
     */
    public void actionGetStoryByType(int id, int requestCode) {
        showDialog();
        call = service.serviceGetStoryByType(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getUserId(),
                id,
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * json is sent verbatim as the body. This method does not check it.
     */
    public void actionAddBaby(String json, final int requestCode) {
        showDialog();
        call = service.serviceAddBaby(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), json));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * id alone identifies the entry to remove, and there is no body.
     */
    public void actionRemoveBaby(int id, final int requestCode) {
        showDialog();
        call = service.serviceRemoveBaby(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                id);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * The file goes as a multipart part. babyId is sent as a plain int alongside it, in the path.
     */
    public void actionUploadFile(MultipartBody.Part part, int babyId, final int requestCode) {
        // The Part is passed on exactly as the caller built it. This method sets neither its name
        // nor its media type.
        showDialog();
        call = service.serviceUploadFile(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                part,
                babyId
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * json goes verbatim as the enrollment body, labelled application/json.
     */
    public void actionEnrollDram(String json, final int requestCode) {
        showDialog();
        call = service.serviceEnrollDrama(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), json));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * id is passed as its own argument and json as the body, both unchanged.
     */
    public void actionUpdateDramaEnrollmentStatus(int id, String json, final int requestCode) {
        showDialog();
        call = service.serviceUpdateDramaEnrollmentStatus(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                id,
                RequestBody.create(MediaType.parse("application/json"), json));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, requestCode);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * From here on, methods take no requestCode and report a fixed code instead. This one always
     * reports 27, so the receiver must handle that number.
     */
    public void actionRemoveDownloadMulti(String json) {
        showDialog();
        call = service.serviceRemoveDownloadMulti(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), json));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 27);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends only the session values. Always reports 30.
     */
    public void actionGetMyDrama() {
        showDialog();
        call = service.serviceGetMyDrama(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 30);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }


    /**
     * Sends the token, secret, device id and locale. Always reports 31.
     */
    public void actionGetHistory() {
        showDialog();
        call = service.serviceGetProfileHistory(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 31);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * keyword is sent exactly as given, empty or not. Always reports 32.
     */
    public void actionGetSearch(String keyword) {
        showDialog();
        call = service.serviceGetSearch(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi(),
                keyword);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 32);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends only the token, secret and device id. Always reports 33.
     */
    public void actionGetPearlet() {
        showDialog();
        call = service.serviceGetPearlet(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 33);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Shows no dialog, but success still calls dismissDialog, which closes any dialog another
     * action left open. Always reports 34.
     */
    public void actionGetBGAtSeries() {
        call = service.serviceGetBGAtSeries(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 34);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends the token, secret, device id and locale. Always reports 35.
     */
    public void actionGetRechargeHistory() {
        showDialog();
        call = service.serviceGetRechargeHistory(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 35);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * The literal "asc" is always passed before filter, and page goes unchanged. Always reports
     * 36.
     */
    public void actionGetRechargeHistoryByFilter(String filter, int page) {
        showDialog();
        call = service.serviceGetRechargeHistoryByFilter(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi(),
                "asc",
                filter,
                page);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 36);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * paymentMethod becomes the whole body, labelled application/json but not wrapped or checked.
     * packageId goes as its own argument. Always reports 37.
     */
    public void actionRechargePearlet(int packageId, String paymentMethod) {
        showDialog();
        call = service.serviceRechargePearlet(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                packageId,
                RequestBody.create(MediaType.parse("application/json"), paymentMethod),
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 37);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * json goes verbatim as the body. Always reports 39.
     */
    public void actionRedeemStories(String json) {
        showDialog();
        call = service.serviceRedeemStories(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), json));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 39);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * onResponse spells out retrofit2.Response, which is the same type as the imported Response.
     * Always reports 40.
     */
    public void actionGetPurchaseHis() {
        showDialog();
        call = service.serviceGetPurchaseHis(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getLocaleForApi()
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 40);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * With showLoading false the dialog is not shown, but the success path still calls
     * dismissDialog, which closes any dialog another action left open. Always reports 42.
     */
    public void actionGetUserProfile(boolean showLoading) {
        if (showLoading) showDialog();
        call = service.serviceGetProfile(Helpers.getUserToken(), Helpers.encodeSecret(), Helpers.getDeviceId());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // On success the session user is replaced before the callback, so the receiver sees
                // the refreshed user. The untyped body is first turned back into JSON text so that
                // Helpers.parseUserFromJson can read it.
                if (response.isSuccessful()) CurrentSession.currentUser = Helpers.parseUserFromJson(getGson().toJson(response.body()));
                dismissDialog();
                callBack.onResponseSuccess(response, 42);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends no user token. Always reports 47.
     */
    public void actionGetEventDetail(int id) {
        showDialog();
        call = service.serviceGetEventDetail(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                id,
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 47);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Sends no user token. Always reports 52.
     */
    public void actionGetPostDetail(int id) {
        showDialog();
        call = service.serviceGetPostDetail(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                id,
                Helpers.getLocaleForApi());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 52);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * json goes verbatim as the body. Always reports 45.
     */
    public void actionRemovePlayHistory(String json) {
        showDialog();
        call = service.serviceRemovePlayHistory(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), json)
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 45);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * json goes verbatim as the body. Always reports 48.
     */
    public void actionBindingAccount(String json) {
        showDialog();
        call = service.serviceBinding(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), json)
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 48);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * json goes verbatim, and the response body reaches the receiver untouched. Always reports 53.
     */
    public void actionGetWechatPrepayData(String json) {
        showDialog();
        call = service.serviceGetWechatPrepayData(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), json)
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 53);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Uses the service method name serviceGetStoryByStatus, but with a different argument list
     * from actionGetStoryByStatus. The locale and the fixed status "popular" replace offset,
     * pageSize and status. Always reports 50.
     */
    public void actionGetPopularStory() {
        showDialog();
        call = service.serviceGetStoryByStatus(
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                Helpers.getUserId(),
                Helpers.getLocaleForApi(),
                "popular");
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                // A body is cached in CurrentSession.categoryData as JSON text before the callback
                // runs, so the receiver can read it from the session.
                if (response.body() != null) CurrentSession.categoryData = getGson().toJson(response.body());
                // A null body, as with an error status, skips the cache and leaves categoryData
                // holding its earlier value. The callback still runs.
                callBack.onResponseSuccess(response, 50);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * jsonStr goes verbatim as the body. Always reports 51.
     */
    public void actionSendFeedback(String jsonStr) {
        showDialog();
        call = service.serviceSendFeedback(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), jsonStr)
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 51);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * currentPage and take are passed as given. Always reports 54.
     */
    public void actionGetNotifications(int currentPage, int take){
        showDialog();
        call = service.serviceGetNotifications(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                currentPage,
                take,
                Helpers.getLocaleForApi()
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 54);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * Runs with no dialog; only a failure, through onError, touches it. Always reports 55.
     */
    public void actionReadNotification(int id){
        call = service.serviceReadNotification(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                id
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                callBack.onResponseSuccess(response, 55);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }

    /**
     * json goes verbatim as the body. Always reports 56.
     */
    public void actionReadOrCleanNotifications(String json){
        showDialog();
        call = service.serviceReadOrCleanNotifications(
                Helpers.getUserToken(),
                Helpers.encodeSecret(),
                Helpers.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), json));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dismissDialog();
                callBack.onResponseSuccess(response, 56);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                onError(call, t);
            }
        });
    }
}
