/*
 * Turns the outcome of an HttpURLConnection exchange into a ResponseStatus for the request the
 * handler was built with. onResponse records the HTTP status and the application status header on
 * the request, then dispatchResponse picks a path: a 200 or 201 with a body goes to handleBody,
 * and one with zero length goes to handleEmpty. Codes 401, 406 and 407 only set flags on the
 * request, and other errors go to a BodyParser subclass or to handleHttpError. I/O failures go
 * through dispatchIoError, which sends them to onNoConnectivity or onException. Subclasses supply
 * handleEmpty, handleBody and handleHttpError.
 */
package com.calrirel.android.http.response;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.network.ResponseStatus;

/**
 * Base handler for HTTP responses: records the response status on the request
 * and dispatches by status code.
 */
public abstract class BaseResponseHandler implements ErrorListener {
  /**
   * The request whose status fields this handler fills in; RedirectHandler casts it to
   * NamedRequest.
   */
  protected final HttpRequest session;

  protected BaseResponseHandler(HttpRequest session) {
    this.session = session;
  }

  /* ===================== [ ErrorListener ] ===================== */

  /**
   * Timeouts, refused connections, unknown hosts and an unavailable network count as
   * no-connectivity; any other I/O failure is reported as an exception.
   */
  public static ResponseStatus dispatchIoError(ErrorListener listener, IOException e) {
    // The exception types are checked first, and network availability is consulted only for other
    // IOExceptions, so any I/O failure while ApiRequestQueue.isNetworkAvailable() returns false
    // also counts as no-connectivity.
    if ((e instanceof SocketTimeoutException) || (e instanceof ConnectException)
        || (e instanceof UnknownHostException) || !ApiRequestQueue.isNetworkAvailable())
      return listener.onNoConnectivity(e);

    return listener.onException(e);
  }

  @Override public ResponseStatus onNoConnectivity(IOException e) {
    Log2.logVerbose(describeHandler() + " no-connectivity failure");
    return ResponseStatus.NO_CONNECTIVITY;
  }

  @Override public ResponseStatus onException(IOException e) {
    final String tag = describeHandler();
    // isConnectivityError covers only timeouts and refused connections, which are logged at trace
    // level, with the stack trace only at DEBUG; every other exception is logged as an error, and
    // both branches return EXCEPTION.
    if (isConnectivityError(e)) {
      Log2.logTrace(tag + " " + e.getClass().getSimpleName() + " " + e.getMessage());
      if (Log2.isLevelEnabled(Log.DEBUG)) Log2.logDebugWithCause(tag + " exception", e);
    } else {
      Log2.logErrorWithCause(tag + " exception", e);
    }
    return ResponseStatus.EXCEPTION;
  }

  @Override public ResponseStatus onResponse(HttpURLConnection connection) {
    try {
      int responseCode = connection.getResponseCode();
      // The status is recorded before dispatch, so the 404 branch in dispatchResponse can later
      // overwrite it with 502.
      session.updateState(responseCode);
      session.setHttpStatus(responseCode);

      String appStatusCode = connection.getHeaderField("X-PMW-Application-Status-Code");
      // A missing header is stored as an empty string, so after a response the app status code is
      // never null.
      session.setAppStatusCode(appStatusCode == null ? "" : appStatusCode);
      if (Log2.isLevelEnabled(Log.DEBUG)) {
        String tag = session.getClass().getSimpleName();
        Log2.logTrace(tag + " " + responseCode + " - " + connection.getResponseMessage());
        // The server id is logged only when DEBUG is enabled and VERBOSE is not.
        if (!Log2.isLevelEnabled(Log.VERBOSE)) {
          String serverId = connection.getHeaderField("X-PMW-Application-Server-Id");
          if (serverId != null)
            Log2.logTrace(tag + " X-PMW-Application-Server-Id: " + serverId);
        }
      }

      return dispatchResponse(connection);

    } catch (IOException e) {
      // Failures from getResponseCode or dispatch go straight to onException, not through
      // dispatchIoError, so a timeout here yields EXCEPTION rather than NO_CONNECTIVITY.
      return onException(e);
    }
  }

  /* ===================== [ Status code handlers] ===================== */

  /**
   * Called when a successful response has no body.
   */
  public abstract ResponseStatus handleEmpty(HttpURLConnection connection);

  protected abstract ResponseStatus handleBody(HttpURLConnection connection) throws IOException;

  public abstract ResponseStatus handleHttpError(HttpURLConnection connection, int httpStatusCode) throws IOException;



  /* ===================== [ Utilities ] ===================== */

  protected String describeHandler() {
    return session.getClass().getSimpleName();
  }

  /**
   * Codes below 300 read the input stream and all others read the error stream; the result is null
   * when the error stream is null or the stream throws FileNotFoundException, and other
   * IOExceptions propagate.
   */
  protected String readBody(HttpURLConnection connection) throws IOException {
    String content = null;
    try {
      InputStream in;
      if (connection.getResponseCode() < 300)
        in = connection.getInputStream();
      else
        in = connection.getErrorStream();

      if (in != null) content = TextUtils2.readAll(in);
    } catch (FileNotFoundException e) {
      // content remains null
    }
    return content;
  }

  /**
   * Writes the status line and the selected headers, then the body if it is not null; the JSON
   * handlers override this to do nothing.
   */
  public void logBody(HttpURLConnection connection, String content) throws IOException {
    logResponseError(connection);
    if (content != null) {
      Log2.logLong(content);
    }
  }

  /* ===================== [ Implementation ] ===================== */

  private static boolean isSuccessCode(int i) {
    // Only 200 and 201 count as success; a 204, for example, falls through to the error branches
    // and ends in HTTP_ERROR.
    return i == 200 || i == 201;
  }

  /**
   * Narrower than the test in dispatchIoError: UnknownHostException is not included here.
   */
  private static boolean isConnectivityError(IOException e) {
    return e instanceof SocketTimeoutException
        || e instanceof ConnectException;
  }

  /**
   * Dispatches the response by status code.
   * A 404 without a protocol version header is reported as 502.
   */
  private ResponseStatus dispatchResponse(HttpURLConnection connection) throws IOException {
    int responseCode = connection.getResponseCode();

    String protocolVersion = connection.getHeaderField("X-PMW-Protocol-Version");
    // The header is stored before the status checks so that the 404 test below can see it.
    if (protocolVersion != null) session.setProtocolVersion(protocolVersion);

    if (isSuccessCode(responseCode)) {
      // 201=Created
      if (connection.getContentLength() != 0) {
        try {
          return handleBody(connection);
        } catch (IOException e) {
          // IOExceptions thrown while handling the body go through dispatchIoError, so a timeout
          // while reading yields NO_CONNECTIVITY, unlike failures caught in onResponse.
          return dispatchIoError(this, e);
        }

      } else
        return handleEmpty(connection);
    }

    // Codes 401, 407 and 406 only set a flag on the request and return HTTP_ERROR, without reading
    // the body or calling handleHttpError.
    if (responseCode == 401) {
      session.setCancelled(true);

      return ResponseStatus.HTTP_ERROR;
    }

    if (responseCode == 407) {
      session.wifiLoginRequired = true;

      return ResponseStatus.HTTP_ERROR;
    }

    if (responseCode == 406) {
      session.updateRequired = true;

      return ResponseStatus.HTTP_ERROR;
    }

    // A 404 arriving when the request has no protocol version is recorded and handled as 502; the
    // return value of handleHttpError is ignored.
    if (responseCode == 404 && session.getProtocolVersion() == null) {
      session.setHttpStatus(502);
      handleHttpError(connection, 502);
      return ResponseStatus.HTTP_ERROR;
    }

    // For every remaining error code, BodyParser handlers always get the body read, whether or not
    // logging is on; the status from parseBody is discarded and HTTP_ERROR is returned regardless.
    if (this instanceof BodyParser) {
      String body = this.readBody(connection);
      if (Log2.isLevelEnabled(Log.VERBOSE)) this.logBody(connection, body);
      ((BodyParser)this).parseBody(connection, body, responseCode);
      return ResponseStatus.HTTP_ERROR;
    }

    // Other handlers read the body only for VERBOSE logging, and their handleHttpError result is
    // likewise discarded.
    if (Log2.isLevelEnabled(Log.VERBOSE)) {
      String body = this.readBody(connection);
      this.logBody(connection, body);
    }
    handleHttpError(connection, responseCode);
    return ResponseStatus.HTTP_ERROR;
  }

  protected static void logResponseInfo(HttpURLConnection connection) throws IOException {
    Log2.logVerbose(describeResponse(connection));
  }

  protected static void logResponseError(HttpURLConnection connection) throws IOException {
    Log2.logLong(describeResponse(connection));
  }

  /**
   * Builds "code - message", then adds one line per value of each header whose upper-cased name
   * exactly equals an entry of HttpRequest.responseHeaders; the null key, which holds the status
   * line, is skipped.
   */
  private static String describeResponse(HttpURLConnection connection) throws IOException {
    StringBuilder sb = new StringBuilder(
        connection.getResponseCode() + " - " + connection.getResponseMessage());
    Set<Map.Entry<String,List<String>>> headers = connection.getHeaderFields().entrySet();
    for (Map.Entry<String,List<String>> header : headers) {
      String name = header.getKey();
      if (name == null) continue;
      name = name.toUpperCase();

      for (String prefix : HttpRequest.responseHeaders) {
        if (prefix.equals(name)) {
          for (String value : header.getValue())
            sb.append("\r\n").append(header.getKey()).append(": ").append(value);
          break;
        }
      }
    }
    return sb.toString();
  }
}
