/*
 * Runs one avatar download as a login flow and records the outcome for the avatar ID on the
 * AvatarFetcher as an AvatarLoadState. attemptLogin runs the AvatarRequest and lets handleOutcome
 * claim the outcomes it handles. Only after that does it map the request's status: OK with a saved
 * file becomes LOADED, a 404 HTTP error becomes NOT_FOUND, and every other failure, or OK without
 * a file, becomes ERROR.
 */
package com.calrirel.android.avatar;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;

import java.net.HttpURLConnection;

public class AvatarLoadTask extends BaseLoginFlow {

	/**
	 * Built once in the constructor, so each task fetches one fixed URL for one ID and size.
	 */
	private final AvatarRequest avatarRequest;
	private final String avatarId;
	private final AvatarFetcher cache;

	public AvatarLoadTask(final AvatarFetcher cache, final String avatarId, final String size, final boolean largeSize) {
		this.avatarRequest = new AvatarRequest(cache, avatarId, size, largeSize);
		this.avatarId = avatarId;
		this.cache = cache;
	}

	@Override
	public void onAppUpdateRequired() {
		// onAppUpdateRequired records ERROR for the avatar ID.
		cache.depositResult(avatarId, AvatarLoadState.ERROR);
	}

	@Override
	public LoginFlow.LoginOutcome attemptLogin(final RequestState requestState) {
		final LoginFlow.LoginOutcome result = avatarRequest.run(requestState);

		// When handleOutcome returns true, the method returns at once and deposits nothing for
		// this avatar ID.
		if (handleOutcome(result)) {
			return result;
		}

		switch (avatarRequest.getRequestResult()) {
		case OK:
			final String avatarFile = avatarRequest.getAvatarFile();

			// A status of OK is not enough: without a saved file path the ID is recorded as ERROR.
			if (avatarFile != null) {
				cache.depositResultWithFile(avatarId, AvatarLoadState.LOADED, avatarFile);
			}
			else {
				cache.depositResult(avatarId, AvatarLoadState.ERROR);
			}
			break;
		case EXCEPTION:
		case NO_CONNECTIVITY:
			cache.depositResult(avatarId, AvatarLoadState.ERROR);
			break;
		case HTTP_ERROR:
			if (avatarRequest.getHttpStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
				// No avatar image exists for this id
				cache.depositResult(avatarId, AvatarLoadState.NOT_FOUND);
			}
			else {
				cache.depositResult(avatarId, AvatarLoadState.ERROR);
			}
			break;
		}

		return result;
	}
}
