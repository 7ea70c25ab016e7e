/*
 * Shows a watch button for a video action item that opens VideoWatchActivity with a shared-element
 * transition from the button.
 */
package com.calrirel.android.ui.controllers;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.ui.callbacks.ControllerEventListener;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.VideoWatchActivity;
import com.calrirel.android.ui.util.ViewUtils;

public class VideoDetailsController extends DetailsController
{
	@Override
	protected void bind(ControllerEventListener callbacks,
			BaseActivity activity, View result)
	{
		super.bind(callbacks, activity, result);

		final TextView watchButton = (TextView) result.findViewById(R.id.watch);

    watchButton.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The item is read when the button is tapped, so setItem must have run by then.
            // ApiUrls.buildUrl turns its link into a full URL, sent as the video_url extra.
            Intent intent = new Intent(activity, VideoWatchActivity.class);

            String videoUrl = ApiUrls.buildUrl(getItem().link);
            intent.putExtra("video_url", videoUrl);
            
            // Request code 200 identifies this launch in the activity's result callback; the
            // transition name comes from a string resource.
            ViewUtils.startActivityForResultWithTransition(activity, intent, 200, watchButton,
                getActivity().getString(R.string.video_view_transition_name));
        }
    });
	}

	@Override
	public void inflateInto(ControllerEventListener callbacks,
			BaseActivity activity, LayoutInflater inflater, ViewGroup container)
	{
		inflater.inflate(R.layout.action_item_details_video, container, true);
		bind(callbacks, activity, container);
	}

}
