/*
 * Implemented by handlers that want error bodies, which dispatchResponse reads and passes here
 * with the status code.
 */
package com.calrirel.android.http.response;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.calrirel.android.network.ResponseStatus;

public interface BodyParser {
  ResponseStatus parseBody(HttpURLConnection connection, String content, int httpStatusCode) throws IOException;
}
