/*
 * Reads a successful response body into a string, logs it at VERBOSE, and passes it to
 * handleContent. It falls back to handleEmpty when no body could be read.
 */
package com.calrirel.android.http.response;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;

public abstract class ContentResponseHandler extends BaseResponseHandler {
  public ContentResponseHandler(HttpRequest request) {
    super(request);
  }

  @Override
  protected ResponseStatus handleBody(HttpURLConnection connection) throws IOException {
    String content = readBody(connection);

    if (Log2.isLevelEnabled(Log.VERBOSE)) this.logBody(connection, content);

    // readBody returns null when the stream is missing or not found, so a non-zero declared length
    // can still end in handleEmpty.
    if (content == null) return this.handleEmpty(connection);
    return handleContent(connection, content);
  }

  public abstract ResponseStatus handleContent(HttpURLConnection connection, String content)
      throws IOException;
}
