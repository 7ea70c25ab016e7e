/*
 * Accepts any successful response as OK whether or not it has a body, and maps every HTTP error to
 * HTTP_ERROR without further work.
 */
package com.calrirel.android.http.response;

import java.net.HttpURLConnection;

import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.network.ResponseStatus;

public class EmptyResponseHandler extends ContentResponseHandler {
  public EmptyResponseHandler(HttpRequest request) {
    super(request);
  }

  @Override public ResponseStatus handleEmpty(HttpURLConnection connection) {
    return ResponseStatus.OK;
  }

  @Override
  public ResponseStatus handleHttpError(HttpURLConnection connection, int httpStatusCode) {
    return ResponseStatus.HTTP_ERROR;
  }

  /**
   * By the time this runs, ContentResponseHandler has already read the body and logged it at
   * VERBOSE, so the content is consumed even though it is ignored.
   */
  @Override public ResponseStatus handleContent(HttpURLConnection connection, String content) {
    // nothing
    return ResponseStatus.OK;
  }
}
