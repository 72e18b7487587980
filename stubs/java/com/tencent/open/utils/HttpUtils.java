// Stand-in for the QQ SDK's HttpUtils: only the two exception types the app names.
package com.tencent.open.utils;

public final class HttpUtils {
    private HttpUtils() {
    }

    public static class HttpStatusException extends Exception {
        public HttpStatusException(String message) {
            super(message);
        }
    }

    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }
}
