/*
 * Shared base for the JSON handlers: it treats a successful response with no body as a JSON error,
 * and it logs parsed JSON together with the response's status and selected headers. Subclasses
 * decide the status for JSON errors through onJsonError.
 */
package com.calrirel.android.http.response;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.logging.JsonLogWriter;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler extends ContentResponseHandler {
  protected JsonResponseHandler(HttpRequest request) {
    super(request);
  }

  @Override
  public ResponseStatus handleEmpty(HttpURLConnection connection) {
    try {
      // The exception is thrown and caught only to build it, so an empty success returns whatever
      // onJsonError gives for the content "<empty>".
      throw new JSONException("No content available for JSON Object");
    } catch (JSONException e) {
      return reportJsonError(e, "<empty>");
    }
  }

  /**
   * Logs the message with its cause, then leaves the resulting status to the subclass's
   * onJsonError.
   */
  protected ResponseStatus reportJsonError(JSONException e, String content) {
    Log2.logErrorWithCause(e.getMessage(), e);
    return onJsonError(e, content);
  }

  /**
   * Writes the status line and selected headers with logLong, then prints the array through
   * JsonLogWriter; a JSONException there is logged as a message and not rethrown.
   */
  protected void logJsonArray(HttpURLConnection connection, JSONArray json) throws IOException {
    logResponseError(connection);
    try {
      JsonLogWriter jlog = new JsonLogWriter();
      jlog.printArray(json);
    } catch (JSONException e) {
      Log2.logLong(e.getMessage());
    }
  }

  /**
   * Same as logJsonArray, but for an object.
   */
  protected void logJsonObject(HttpURLConnection connection, JSONObject json) throws IOException {
    logResponseError(connection);
    try {
      JsonLogWriter jlog = new JsonLogWriter();
      jlog.printObject(json);
    } catch (JSONException e) {
      Log2.logLong(e.getMessage());
    }
  }

  public abstract ResponseStatus onJsonError(JSONException e, String content);
}
