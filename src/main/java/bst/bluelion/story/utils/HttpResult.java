/*
 * Immutable pair of an HTTP status code and body text, as returned by MyHttpRequest.requestUrl and
 * checked against 200 by BaseActivity's ping.
 */
package bst.bluelion.story.utils;

/**
 * Status code and body of one MyHttpRequest call.
 */
public class HttpResult {

    private int resultCode;
    private String result;

    public HttpResult(int resultCode, String result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
