/*
 * Fetches one avatar image with a GET to the URL built from the ID, name and size flag, and
 * streams a successful body into the AvatarFetcher. createHandler supplies a nested handler that
 * maps each network outcome to a ResponseStatus. On a body, the handler saves the stream under the
 * avatar ID and writes the returned path into the owning request's avatarFile, which
 * AvatarLoadTask reads after run. 404 responses are kept out of the logs, so a missing avatar
 * produces no error output.
 */
package com.calrirel.android.avatar;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.GetRequest;
import com.calrirel.android.http.response.BaseResponseHandler;
import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.logging.Log2;

import java.io.IOException;
import java.net.HttpURLConnection;

public class AvatarRequest extends GetRequest {

	private final AvatarFetcher cache;
	private final String cacheKey;
	/**
	 * Stays null unless handleBody runs, so it is null after an error, an empty response or
	 * missing connectivity.
	 */
	private String avatarFile;

	public AvatarRequest(final AvatarFetcher cache, final String avatarId, final String name, final boolean largeSize) {
		super(ApiUrls.getAvatarUrl(avatarId, name, largeSize));
		this.cacheKey = avatarId;
		this.cache = cache;
	}

	public String getAvatarFile() {
		return avatarFile;
	}

	@Override
	public ErrorListener createHandler() {
		// handleBody later casts the inherited session back to AvatarRequest, so the object passed
		// here must be this request.
		return new AvatarResponseHandler(cacheKey, AvatarRequest.this);
	}

	/**
	 * Static nested class, so it has no hidden outer reference; it reaches the request only
	 * through the session passed to its constructor.
	 */
	private static class AvatarResponseHandler extends BaseResponseHandler {
		private final String cacheKey;

		public AvatarResponseHandler(final String cacheKey, final AvatarRequest request) {
			super(request);
			this.cacheKey = cacheKey;
		}

		@Override
		public ResponseStatus onNoConnectivity(final IOException e) {
			Log2.logVerbose("No connectivity during avatar request");

			return ResponseStatus.NO_CONNECTIVITY;
		}

		@Override
		public ResponseStatus onException(final IOException e) {
			Log2.logErrorWithCause("Exception during avatar request", e);

			return ResponseStatus.EXCEPTION;
		}

		@Override
		public ResponseStatus handleEmpty(final HttpURLConnection connection) {
			Log2.logVerbose("Empty response for avatar request");

			// An empty body is reported as EXCEPTION, so AvatarLoadTask records ERROR rather than
			// NOT_FOUND for it.
			return ResponseStatus.EXCEPTION;
		}

		@Override
		protected ResponseStatus handleBody(final HttpURLConnection connection) throws IOException {
			final String contentType = connection.getContentType();
			final AvatarRequest avatarRequest = (AvatarRequest)session;
			// The path returned by saveStream becomes avatarFile; if it is null, AvatarLoadTask
			// records ERROR even though this method returns OK.
			avatarRequest.avatarFile = avatarRequest.cache.saveStream(cacheKey, contentType, connection.getInputStream());

			return ResponseStatus.OK;
		}

		@Override
		public ResponseStatus handleHttpError(final HttpURLConnection connection, final int responseCode) throws IOException {
			// A 404 returns HTTP_ERROR without logging, and no file is saved on this path.
			if (responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
				Log2.logVerbose("HTTP error: " + responseCode + " - " + connection.getResponseMessage());

				return ResponseStatus.HTTP_ERROR;
			}

			// A 404 response means the avatar does not exist.

			return ResponseStatus.HTTP_ERROR;
		}

		@Override
		public void logBody(final HttpURLConnection connection, final String body) throws IOException {
			// 404 responses are not logged

			if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				super.logBody(connection, body);
			}
		}
	}
}
