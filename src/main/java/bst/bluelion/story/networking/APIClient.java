/*
 * Builds, once and lazily, the Retrofit instance every API call shares, with its OkHttp timeouts,
 * Gson converter and a callback executor bound to the main looper.
 */
package bst.bluelion.story.networking;

import android.os.Handler;
import android.os.Looper;

import bst.bluelion.story.utils.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app. Every APIService path is relative to the host root.
 */
public class APIClient {

    private static Retrofit retrofit;

    /**
     * Synchronized so two threads arriving together cannot build two instances; the base URL is
     * read only on the first call, so later changes to the system property have no effect.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Connecting and reading each give up after 30 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.getApiBaseUrl())
                    .client(client)
                    // Answers reach the screens on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
