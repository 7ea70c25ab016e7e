/*
 * Callbacks that turn a request outcome into a ResponseStatus: a received response, an I/O
 * failure, or a failure judged as lost connectivity.
 */
package com.calrirel.android.http.response;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.calrirel.android.network.ResponseStatus;

public interface ErrorListener {
  ResponseStatus onException(IOException e);
  ResponseStatus onNoConnectivity(IOException e);
  ResponseStatus onResponse(HttpURLConnection connection);
}
