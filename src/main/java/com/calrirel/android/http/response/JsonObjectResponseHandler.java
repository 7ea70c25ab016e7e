/*
 * Parses a successful response body as a single JSON object via parseJson and passes it to
 * handleObject. A JSONException or NullPointerException during parsing or handling is sent through
 * reportJsonError and becomes EXCEPTION.
 */
package com.calrirel.android.http.response;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.calrirel.android.debug.LogFileHelper;
import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonObjectResponseHandler extends JsonResponseHandler {
  public JsonObjectResponseHandler(HttpRequest request) {
    super(request);
  }

  @Override public ResponseStatus handleContent(HttpURLConnection connection, String content)
      throws IOException {
    try {
      JSONObject json = parseJson(content);
      if (Log2.isLevelEnabled(Log.VERBOSE)) this.logJsonObject(connection, json);
      return handleObject(connection, json);
    } catch (JSONException e) {
      this.reportJsonError(e, content);
      return ResponseStatus.EXCEPTION;
    } catch (NullPointerException e) {
      // The NullPointerException is wrapped with its stack trace as text so onJsonError receives a
      // single exception type.
      this.reportJsonError(new JSONException("JSONException Caused by: "
          + LogFileHelper.stackTraceToString(e)), content);
      return ResponseStatus.EXCEPTION;
    }
  }

  /**
   * Overridable: JsonArrayHandler replaces it so that array text also yields a JSONObject, and
   * JsonObjectHandler.parseBody uses it for error bodies.
   */
  protected JSONObject parseJson(String content) throws JSONException {
    return new JSONObject(new JSONTokener(content));
  }

  /**
   * Empty so the raw body is not logged; at VERBOSE the parsed object is logged through
   * logJsonObject instead.
   */
  @Override public void logBody(HttpURLConnection connection, String content) {
    // nothing
  }

  public abstract ResponseStatus handleObject(HttpURLConnection connection,
      JSONObject json) throws JSONException, IOException;
}
