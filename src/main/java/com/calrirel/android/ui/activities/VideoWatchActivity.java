/*
 * Plays the video at the "video_url" intent extra full screen, with standard media controls. A
 * progress view is shown until the player is prepared, and then playback starts. The screen closes
 * when playback finishes. The current position is saved under "video_position" and sought to again
 * when the activity is recreated.
 */
package com.calrirel.android.ui.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;

import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;

public class VideoWatchActivity extends BaseActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this runs before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_watch_activity);

		final VideoView videoView = (VideoView) findViewById(R.id.video_view);
		// Gives the view a shared-element name, so a transition started with the same name can
		// animate into it.
		ViewCompat.setTransitionName(videoView, getString(R.string.video_view_transition_name));

		final String videoURL = getIntent().getStringExtra("video_url");
		// Without a URL, no controls or listeners are attached and the progress view is never
		// hidden.
		if (videoURL != null) {
			try {
				final MediaController mediaControls = new MediaController(this);

				mediaControls.setAnchorView(videoView);
				videoView.setMediaController(mediaControls);
				videoView.setVideoPath(videoURL);

				if (savedInstanceState != null) {
					final int playbackPosition = savedInstanceState.getInt("video_position");

					// Zero means playback was at the start or no position was saved (getInt
					// returns 0 for a missing key), so no seek is needed.
					if (playbackPosition != 0) {
						videoView.seekTo(playbackPosition);
					}
				}
			} catch (Exception ex) {
				// An error during setup is only logged at debug level; focus is still requested
				// and the listeners below are still attached.
				if (Log2.isLevelEnabled(Log.DEBUG)) {
					Log2.logTrace(VideoWatchActivity.class.getSimpleName() +
									"::onCreate - exception playing the video - " +
									ex.getMessage());
				}
			}

			videoView.requestFocus();

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// Dismiss the video activity when the video has finished playback.
				@Override
				public void onCompletion(final MediaPlayer mp) {
					onBackPressed();
				}
			});

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// Hide the progress view once the video is ready for playback and start
				// the playback.
				@Override
				public void onPrepared(final MediaPlayer mp) {
					final ProgressBar progressView = (ProgressBar)findViewById(R.id.progress_view);
					progressView.setVisibility(View.GONE);

					final VideoView videoView = (VideoView)findViewById(R.id.video_view);
					videoView.start();
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The position is in milliseconds: saved at 12000 during a rotation, onCreate seeks back
		// to 12000.
		outState.putInt("video_position", ((VideoView) findViewById(R.id.video_view)).getCurrentPosition());
	}

	/**
	 * Left empty, so the base class's blocking alert is not shown on this screen.
	 */
	@Override
	public void showBlockingAlertIfApplicable() {
		// No-op.
	}
}
