/*
 * Reports a Retrofit call's outcome: a response with its request code, or an error.
 */
package bst.bluelion.story.views.callback;

import retrofit2.Response;

public interface APICallBack {

  void onResponseSuccess(Response<Object> response, int requestCode);

  void onResponseError(Throwable t);

}
