/*
 * Central getters for the backend address, the connectivity-check URL and the WeChat and QQ app
 * keys, each returned as a plain string.
 */
package bst.bluelion.story.utils;

/**
 * Keys of the outside services. The real values are not part of the source.
 */
public class Constants {

    /**
     * The backend. The system property points it at another host, e.g. the stand-in server on
     * this machine.
     */
    public static String getApiBaseUrl() {
        // Read on every call, so the property must be set before APIClient first builds its
        // client.
        return System.getProperty("story.api.url", "http://127.0.0.1:8080/");
    }

    /**
     * Any page that answers 200 while the network is up.
     */
    public static String getPingUrl() {
        // Defaults to the path ping under the base URL, which therefore needs its trailing slash.
        return System.getProperty("story.ping.url", getApiBaseUrl() + "ping");
    }

    public static String getWechatAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public static String getWechatAppSecret() {
        return "YOUR_WECHAT_APP_SECRET";
    }

    public static String getQQAppId() {
        return "YOUR_QQ_APP_ID";
    }
}
