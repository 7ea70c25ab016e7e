/*
 * Adapts JSON responses to a parser function and a result callback. A successful object body is
 * parsed, its result is passed to the callback, and the handler returns OK; an empty success
 * passes null. As a BodyParser, it also parses 409 and 412 error bodies into the callback while
 * still reporting HTTP_ERROR. Other error codes are only logged.
 */
package com.calrirel.android.http.response;

import android.util.Log;

import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.network.ResponseStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectHandler<R> extends JsonObjectResponseHandler implements BodyParser {
  public interface JsonParser<R> { R parse(JSONObject json) throws JSONException; }
  public interface ResultCallback<R> { void accept(R result); }

  /**
   * Turns parsed JSON into R; it is used for successful bodies and for 409 and 412 error bodies.
   */
  private final JsonParser<R> parser;
  /**
   * Receives null for an empty success, the parsed success result, or a parsed error result. It is
   * called at most once per response and not at all when parsing fails.
   */
  private final ResultCallback<R> callback;

  public JsonObjectHandler(HttpRequest request, JsonParser<R> parser, ResultCallback<R> callback) {
    super(request);
    this.parser = parser;
    this.callback = callback;
  }

  @Override public ResponseStatus handleEmpty(HttpURLConnection connection) {
    callback.accept(null);
    return ResponseStatus.OK;
  }

  @Override
  public ResponseStatus handleHttpError(HttpURLConnection connection, int httpStatusCode)
      throws IOException {
    Log2.logVerbose("HTTP error: " + httpStatusCode +
        " - " + connection.getResponseMessage() + " during " + describeHandler());
    return ResponseStatus.HTTP_ERROR;
  }

  /**
   * Handles error responses. Only the bodies of 409 (Conflict) and 412 (Precondition Failed)
   * are parsed and passed to the callback; the result is still reported as an HTTP error.
   */
  @Override public ResponseStatus parseBody(HttpURLConnection connection, String content, int httpStatusCode) throws IOException {
    // For these other codes the body has already been read by dispatchResponse and is dropped
    // here.
    if (httpStatusCode != 409 && httpStatusCode != 412)
      return handleHttpError(connection, httpStatusCode);

    try {
      // An empty or missing 409 or 412 body skips the callback; for example, a 412 with no body
      // returns HTTP_ERROR and the callback never runs.
      if (!TextUtils2.isNullOrEmpty(content)) {
        JSONObject json = parseJson(content);
        if (Log2.isLevelEnabled(Log.VERBOSE)) this.logJsonObject(connection, json);
        callback.accept(parser.parse(json));
      }
      return ResponseStatus.HTTP_ERROR;
    } catch (JSONException e) {
      // A parse error in an error body returns EXCEPTION, but dispatchResponse discards it and
      // still reports HTTP_ERROR.
      return onJsonError(e, content);
    }
  }

  /**
   * Logs the raw content together with the handler name; on the success path reportJsonError has
   * already logged the exception, so those errors are logged twice.
   */
  @Override public ResponseStatus onJsonError(JSONException e, String content) {
    Log2.logErrorWithCause("JSONException during " + describeHandler() + ": " + content, e);
    return ResponseStatus.EXCEPTION;
  }

  @Override
  public ResponseStatus handleObject(HttpURLConnection connection, JSONObject json) throws JSONException {
    callback.accept(parser.parse(json));
    return ResponseStatus.OK;
  }
}
