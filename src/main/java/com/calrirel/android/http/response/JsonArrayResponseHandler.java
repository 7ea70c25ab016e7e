/*
 * Parses a successful response body as a JSON array and hands it to handleArray. Any parse or
 * handling failure is reported through reportJsonError and becomes EXCEPTION.
 */
package com.calrirel.android.http.response;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.calrirel.android.debug.LogFileHelper;
import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public abstract class JsonArrayResponseHandler extends JsonResponseHandler {
  public JsonArrayResponseHandler(HttpRequest request) {
    super(request);
  }

  @Override public ResponseStatus handleContent(HttpURLConnection connection, String content)
      throws IOException {
    try {
      JSONArray json = new JSONArray(new JSONTokener(content));
      if (Log2.isLevelEnabled(Log.VERBOSE)) this.logJsonArray(connection, json);
      return handleArray(connection, json);
    } catch (JSONException e) {
      this.reportJsonError(e, content);
      return ResponseStatus.EXCEPTION;
    } catch (NullPointerException e) {
      this.reportJsonError(new JSONException("JSONException Caused by: "
          + LogFileHelper.stackTraceToString(e)), content);
      return ResponseStatus.EXCEPTION;
    }
  }

  /**
   * Left empty so the raw body is not logged; at VERBOSE the parsed array is logged through
   * logJsonArray instead, and error bodies that BaseResponseHandler would log are skipped as well.
   */
  @Override public void logBody(HttpURLConnection connection, String content) {
    // nothing
  }

  public abstract ResponseStatus handleArray(HttpURLConnection connection, JSONArray json)
      throws JSONException;
}
