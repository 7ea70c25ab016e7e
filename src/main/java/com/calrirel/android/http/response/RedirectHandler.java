/*
 * Treats a successful response as carrying a redirect target. The Location header, or an empty
 * string when it is absent, becomes the request's name. Any body is ignored.
 */
package com.calrirel.android.http.response;

import java.net.HttpURLConnection;

import com.calrirel.android.model.status.NamedRequest;
import com.calrirel.android.network.ResponseStatus;

public class RedirectHandler extends ContentResponseHandler {
  public RedirectHandler(NamedRequest request) {
    super(request);
  }

  @Override public ResponseStatus handleEmpty(HttpURLConnection connection) {
    String endpoint = connection.getHeaderField("Location");
    if (endpoint == null) endpoint = "";
    ((NamedRequest) session).setName(endpoint);
    return ResponseStatus.OK;
  }

  @Override
  public ResponseStatus handleHttpError(HttpURLConnection connection, int httpStatusCode) {
    return ResponseStatus.HTTP_ERROR;
  }

  @Override
  public ResponseStatus handleContent(HttpURLConnection connection, String content) {
    // The body has already been read and, at VERBOSE, logged by ContentResponseHandler, but only
    // the Location header is used.
    return handleEmpty(connection);
  }
}
