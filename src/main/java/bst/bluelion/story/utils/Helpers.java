/*
 * App-wide Android helpers. They cover toasts, fragment adding, a private "data_project"
 * SharedPreferences file, Glide image loading, date and time formatting, locale and token lookup,
 * downloaded-story paths, Gson parsing, view sizing and connectivity checks. Instance methods use
 * the Context passed to the constructor. Static methods use a Context argument or
 * MyApplication.mContext, which must already be set when they run. Several methods share state
 * through the preferences file: setLocale and parseUserFromJson write keys, and getLocale and
 * getUserToken read keys from the same file.
 */
package bst.bluelion.story.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import bst.bluelion.story.R;
import bst.bluelion.story.views.global.MyApplication;
import bst.bluelion.story.views.models.StoryModel;
import bst.bluelion.story.views.models.UserModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class Helpers {

    private Context context;

    public Helpers(Context con) {
        context = con;
    }

    /**
     * Null, whitespace-only text and the literal word "null" in any case all count as empty, so a
     * field serialized as "null" is treated as missing. isNull applies the same rules.
     */
    public static boolean isEmpty(String string) {
        if (string == null) {
            return true;
        } else if (string.trim().isEmpty()) {
            return true;
        } else if (string.equalsIgnoreCase("null")) {
            return true;
        } else {
            return false;
        }
    }

    /* using for show toast message */
    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public void showReconnectToast() {
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_reconnect), Toast.LENGTH_LONG);
        if (!toast.getView().isShown()) {
            toast.show();
        }
    }

    public void showToast(int txtRel) {
        Toast.makeText(context, txtRel, Toast.LENGTH_LONG).show();
    }

    public void showToast(boolean text) {
        Toast.makeText(context, String.valueOf(text), Toast.LENGTH_LONG).show();
    }

    /**
     * TextUtils.isEmpty catches null and "" before the pattern match. Whitespace-only text reaches
     * the matcher and fails there.
     */
    public boolean isValidEmail(String text) {
        if (!TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /*add fragment to activity*/
    public void addFragment(FragmentManager fm, int layoutId, Fragment fragment) {
        // The fragment's class name is both its tag and its back-stack entry name, so the fragment
        // can later be found by class name. Adding two fragments of the same class gives duplicate
        // tags.
        String tags = fragment.getClass().getName();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(layoutId, fragment, tags);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Putting the transaction on the back stack lets the back button remove this fragment
        // again.
        transaction.addToBackStack(tags);
        transaction.commit();
    }

    /*save data shared*/
    public void actionShared(String key, String value) {
        // Every preference helper uses the same "data_project" file. commit writes synchronously,
        // so the calling thread waits for the disk write.
        SharedPreferences.Editor editor = context.getSharedPreferences("data_project", context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void actionShared(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data_project", context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void actionShared(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data_project", context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Static form for callers that have no Helpers instance. It depends on MyApplication.mContext
     * being non-null.
     */
    public static void setSharePreference(String key, String value) {
        SharedPreferences.Editor editor = MyApplication.mContext.getSharedPreferences("data_project", MyApplication.mContext.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getSharedString(String key) {
        // A missing key reads as "", 0 or false in these getters, so a missing key looks the same
        // as a stored default.
        return context.getSharedPreferences("data_project", context.MODE_PRIVATE).getString(key, "");
    }

    public int getSharedInt(String key) {
        return context.getSharedPreferences("data_project", context.MODE_PRIVATE).getInt(key, 0);
    }

    public static boolean getSharedBoolean(Context context, String key) {
        return context.getSharedPreferences("data_project", context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static String getSharedString(Context context, String key) {
        return context.getSharedPreferences("data_project", context.MODE_PRIVATE).getString(key, "");
    }

    public static int getPrefPlayMode(Context context, String key) {
        // A missing play mode falls back to PlayMode.SHUFFLE rather than 0.
        return context.getSharedPreferences("data_project", context.MODE_PRIVATE).getInt(key, PlayMode.SHUFFLE);
    }

    public int getSharedInt(String key, int defaultValue) {
        return context.getSharedPreferences("data_project", context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * Paints a light grey background, then loads src through Glide with ic_default as the
     * thumbnail and the given placeholder. A blank or "null" src is replaced by a fixed fallback
     * URL so Glide still receives a request. Only the final decoded resource is cached on disk.
     */
    public void setImage(ImageView imageView, String src, int placeholder) {
        imageView.setBackgroundColor(Color.parseColor("#f2f4f5"));
        if (isNull(src)) {
            src = "http://images.example/";
        }
        Glide.with(MyApplication.mContext).load(src)
          .thumbnail(Glide.with(MyApplication.mContext).load(R.drawable.ic_default))
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .placeholder(placeholder)
          .into(imageView);
    }

    public void setImage(ImageView imageView, int src) {
        Glide.with(MyApplication.mContext).load(src).into(imageView);
    }

    /**
     * Loads the same way, but center-crops to fill the view and rounds the corners by the
     * item_image_radius dimension. The crop runs before the rounding, so the corners are cut from
     * the cropped image.
     */
    public void setImage(ImageView imageView, String src) {
        imageView.setBackgroundColor(Color.parseColor("#f2f4f5"));
        if (isNull(src)) {
            src = "http://images.example/";
        }
        RequestOptions options = new RequestOptions()
          .transforms(new CenterCrop(), new RoundedCorners(GetResourceUtils.getDimen(MyApplication.mContext, R.dimen.item_image_radius)));
        Glide.with(MyApplication.mContext)
          .load(src)
          .thumbnail(Glide.with(MyApplication.mContext).load(R.drawable.ic_default))
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .apply(options)
          .into(imageView);

    }

    /**
     * Same as setImage(ImageView, String) without the crop and the rounded corners.
     */
    public void setImageNoRound(ImageView imageView, String src) {
        imageView.setBackgroundColor(Color.parseColor("#f2f4f5"));
        if (isNull(src)) {
            src = "http://images.example/";
        }
        Glide.with(MyApplication.mContext).load(src)
          .thumbnail(Glide.with(MyApplication.mContext).load(R.drawable.ic_default))
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .into(imageView);

    }

    /**
     * Uses the avatar drawable both while loading and on error, and sets no background colour. A
     * blank src or a failed load therefore shows the avatar.
     */
    public void setImageProfile(ImageView imageView, String src) {
        if (isNull(src)) {
            src = "http://images.example/";
        }
        Glide.with(MyApplication.mContext)
          .load(src)
          .error(R.drawable.ic_profile_avatar)
          .placeholder(R.drawable.ic_profile_avatar)
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .into(imageView);

    }

    /**
     * Loads src1 the same way setImageNoRound does.
     */
    public void setImage(ImageView imageView, Drawable src, String src1) {
        imageView.setBackgroundColor(Color.parseColor("#f2f4f5"));
        if (isNull(src1)) {
            src1 = "http://images.example/";
        }
        Glide.with(MyApplication.mContext).load(src1)
          .thumbnail(Glide.with(MyApplication.mContext).load(R.drawable.ic_default))
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .into(imageView);
    }

    /**
     * override(w, h) makes Glide decode at exactly w by h pixels instead of the view's measured
     * size.
     */
    public void setImage(ImageView imageView, String src, int w, int h) {
        imageView.setBackgroundColor(Color.parseColor("#f2f4f5"));
        if (isNull(src)) {
            src = "http://images.example/";
        }
        Glide.with(MyApplication.mContext).load(src)
          .thumbnail(Glide.with(MyApplication.mContext).load(R.drawable.ic_default))
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .apply(new RequestOptions().override(w, h))
          .into(imageView);
    }

    /*also check for null & empty value*/
    public String getRandomBackground() {
        int rand;
        // Picks one entry of CurrentSession.bgAtSeriesJson uniformly at random. A null or empty
        // array, or any JSONException, gives "".
        JSONArray jsonArray = CurrentSession.bgAtSeriesJson;

        try {
            if (jsonArray == null || jsonArray.length() == 0) {
                return "";
            }

            rand = new Random().nextInt(jsonArray.length());
            return jsonArray.getString(rand);
        } catch (JSONException e) {
            return "";
        }
    }

    public int getRandomConfirmParent() {
        // Returns 90, 180 or 270, each with equal chance.
        int[] confirmParents = new int[]{90, 180, 270};
        int rand = new Random().nextInt(confirmParents.length);
        return confirmParents[rand];
    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 to get milliseconds. For example,
     * "86400" gives 1970-01-02 when the device time zone is UTC. Text that is not a number throws
     * an uncaught NumberFormatException.
     */
    public String convertTimestamp(String timestamp) {
        if (isNull(timestamp)) {
            return "";
        } else {
            long cDate = Long.parseLong(timestamp);
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(cDate * 1000L);
            return DateFormat.format("yyyy-MM-dd", cal).toString();
        }
    }

    public static String getCurrentYear() {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        return cal.get(Calendar.YEAR) + "";
    }

    public String formatDate(String string, String format) {
        // The input must be in yyyy-MM-dd form. A parse failure is logged and "" is returned. Both
        // formatters use the default locale, so month or day names in the output follow the device
        // language.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat output = new SimpleDateFormat(format);
        try {
            return output.format(input.parse(string));
        } catch (ParseException e) {
            Log.e("ErrorDate", e.getMessage());
        }
        return "";
    }

    public String formatDate(String string, String inputFormat, String outputFormat) {
        SimpleDateFormat input = new SimpleDateFormat(inputFormat);
        SimpleDateFormat output = new SimpleDateFormat(outputFormat);
        try {
            return output.format(input.parse(string));
        } catch (ParseException e) {
            Log.e("ErrorDate", e.getMessage());
        }
        return "";
    }

    /**
     * Both parsed parts of the "00:00" base are 0, so the result is simply minutes / 60 and
     * minutes % 60. For example, 135 gives "02:15". Hours do not wrap at 24, so 1500 gives
     * "25:00".
     */
    public static String formatTime(int minutes) {
        String time = "00:00";
        int h = Integer.parseInt(time.substring(0, 1));
        int m = Integer.parseInt(time.substring(3, 4));
        h = minutes / 60 + h;
        m = minutes % 60 + m;
        return String.format("%02d:%02d", h, m);
    }

    /**
     * Joins KEY, the current Unix time in seconds and the device id with the "(0-0)" delimiter,
     * then Base64-encodes the result with NO_WRAP so it has no line breaks. The output changes
     * every second, and getBytes uses the platform default charset.
     */
    public static String encodeSecret() {
        String KEY = "YOUR_HEADER_SECRET_KEY";
        String DELIMITER = "(0-0)";
        String DEVICE_ID = getDeviceId();
        long unixTime = System.currentTimeMillis() / 1000L;

        String KEY1 = KEY + DELIMITER + "" + Long.valueOf(unixTime).toString() + "" + DELIMITER + "" + DEVICE_ID;
        String result = Base64.encodeToString(KEY1.getBytes(), Base64.NO_WRAP);

        return result;

    }

    public String getString(int rel) {
        return context.getResources().getString(rel);
    }

    public Drawable getDrawable(int rel) {
        return context.getResources().getDrawable(rel);
    }

    /**
     * The downloaded-stories folder sits under the app's external Music directory. mkdirs returns
     * false when the folder already exists, so the error is logged on every call after the first.
     * The path is returned either way.
     */
    private static File getDownloadedPath(Context context) {
        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "downloaded-stories");
        if (!path.mkdirs()) {
            Log.e("Helpers", "Directory not created");
        }
        return path;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        /*Find the currently focused view, so we can grab the correct window token from it.*/
        View view = activity.getCurrentFocus();
        /*If no view currently has focus, create a new one, just so we can grab a window token from it*/
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Each story gets one file per language, named with the story id plus "_en" or "_ch" and
     * ".mp3". For example, id 42 in English gives .../downloaded-stories/42_en.mp3.
     */
    public static String getStoryLocalPath(Context context, StoryModel story, boolean english) {
        return getDownloadedPath(context).getAbsolutePath() + File.separator + story.id + (english ? "_en" : "_ch") + ".mp3";
    }

    /**
     * The File is returned even when it does not exist. A file that is on disk but that the story
     * no longer marks as downloaded for that language is deleted first. Callers should therefore
     * check exists() on the result.
     */
    public static File getDownloadedStory(Context context, StoryModel story, boolean english) {
        File f = new File(getStoryLocalPath(context, story, english));
        if (f.exists()) {
            if (!story.isDownload(english)) {
                f.delete();
            }
        }
        return f;
    }


    /**
     * Gson builds a StoryModel from the text and returns null for null or empty input.
     */
    public static StoryModel parseModelFromJson(String json) {
        Type listType = new TypeToken<StoryModel>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }

    public static UserModel parseUserFromJson(String json) {

        if (Helpers.isEmpty(json)) {
            return null;
        }

        // The raw text is stored under user_json_object before parsing, so it is kept even if Gson
        // then rejects it.
        setSharePreference("user_json_object", json);

        Type listType = new TypeToken<UserModel>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }

    public boolean isNull(String value) {
        if (value == null) {
            return true;
        } else if (value.trim().isEmpty()) {
            return true;
        } else if (value.equalsIgnoreCase("null")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getLocale() {
        // A locale saved through setLocale takes priority. Otherwise the device language code,
        // such as "en" or "zh", is used.
        String locale = getSharedString(MyApplication.mContext, "locale");

        if (isEmpty(locale)) {
            locale = MyApplication.mContext.getResources().getConfiguration().locale.getLanguage();
        }

        return locale;
    }

    public static String getLocale(Context context) {
        String locale = getSharedString(context, "locale");

        if (isEmpty(locale)) {
            locale = context.getResources().getConfiguration().locale.getLanguage();
        }

        return locale;
    }

    public static void setLocale(String locale) {
        setSharePreference("locale", locale);
    }

    /*
     * Returns the locale in the API's format: zh-CN or en-US.
     */
    public static String getLocaleForApi() {
        // Only an exact "zh" maps to zh-CN. Every other value, including a regional code such as
        // "zh_TW", maps to en-US.
        boolean isChinese = getLocale().equals("zh");
        return isChinese ? "zh-CN" : "en-US";
    }

    /*get token for api*/
    public static String getUserToken() {
        if (MyApplication.mContext != null) {
            // The stored access token gets the "Bearer " prefix. With no token stored the result
            // is just "Bearer ", and with no application context it is "".
            return "Bearer " + MyApplication.mContext.getSharedPreferences("data_project", MyApplication.mContext.MODE_PRIVATE).getString("user_access_token", "");
        }
        return "";
    }

    public static int getUserId() {
        // Returns -1 when CurrentSession holds no user.
        if (CurrentSession.currentUser == null) {
            return -1;
        }

        return CurrentSession.currentUser.getId();
    }

    /* for convenience, return boolean */
    public static boolean isEnglish() {
        // True whenever the locale does not map to Chinese in getLocaleForApi.
        if (getLocaleForApi().equals("en-US")) {
            return true;
        }
        return false;
    }

    public String getImageFile(Bitmap b) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses the image to JPEG at quality 90 in memory. It then writes the bytes to a
        // timestamp-named file in the demonuts folder of external storage and asks the media
        // scanner to index the file. Returns the absolute path, or "" on an IOException.
        b.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + "/demonuts");
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, Calendar.getInstance()
              .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(context,
              new String[]{f.getPath()},
              new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }


    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports only the state of the Wi-Fi network, whether or not it is the active network.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connMgr =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
    }


    public static void resizeEventImageView(Activity context, ImageView imageViewEvent) {

        int width[] = getScreenSize(context);
        int realWidth = width[0];
        // Uses the full screen width and a height at the 1080:576 ratio. For example, a width of
        // 720 gives 720*576/1080 = 384. The multiplication comes before the integer division so
        // less precision is lost. The values are written into the view's current LayoutParams
        // object.
        int realHeight = realWidth * 576 / 1080;

        ViewGroup.LayoutParams params = imageViewEvent.getLayoutParams();
        params.width = realWidth;
        params.height = realHeight;
    }

    public static void resizeEventImageViewByHeight(int realHeight, ImageView imageViewEvent) {
        // The inverse of that ratio: a height of 384 gives a width of 384*1080/576 = 720.
        int realWidth = realHeight * 1080 / 576;

        ViewGroup.LayoutParams params = imageViewEvent.getLayoutParams();
        params.width = realWidth;
        params.height = realHeight;
    }

    public static void resizeEventImageViewByWidth(int realWidth, ImageView imageViewEvent) {
        int realHeight = realWidth * 576 / 1080;

        ViewGroup.LayoutParams params = imageViewEvent.getLayoutParams();
        params.width = realWidth;
        params.height = realHeight;
    }

    public static int[] getScreenSize(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return new int[]{width, height};
    }

    public boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager)
          context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Accepts any connected active network. noConnection is stricter and ignores mobile data
        // unless play-over-SIM is enabled.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean noConnection() {

        boolean connected;

        /* return false if we have WIFI, OR if we have mobile internet AND
         * the play over sim setting is enabled. return true otherwise */

        connected = (isMobileConnected(context) &&
                SettingPreference.getInstance().isPlayOverSIM()) ||
                isWifiConnected(context);

        if (!connected) {
            showToast(context.getResources().getString(R.string.str_no_connection));
        }
        return !connected;
    }

    public static String getDeviceId() {
        // Returns the same fixed id on every device, so encodeSecret output differs only by the
        // time.
        return "ND00001";
    }

}
