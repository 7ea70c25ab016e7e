/*
 * Shows a popover listing recommended, caution and discontinued jobs, one templated line per
 * group, with the template's leading text highlighted. The constructor turns each collection into
 * a comma-separated string, or null when null or empty, before calling initialize, because
 * setupContent reads those fields to bind the three lines.
 */
package com.calrirel.android.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.Refreshable;
import com.calrirel.android.ui.widgets.SpannableTextView;

import java.util.Collection;

public class JobFitPopover extends CallbackPopover {
	
	private final String recommendedJobs;
	private final String cautionJobs;
	private final String discontinuedJobs;
	
	private final String recommendTemplate;
	private final String cautionTemplate;
	private final String discontinueTemplate;
	
	public JobFitPopover(Context context, Refreshable dismissListener, Collection<String> recommendedJobs, Collection<String> cautionJobs, Collection<String> discontinuedJobs) {
		super(context, dismissListener, false);
		
		this.recommendTemplate = context.getString(R.string.recommend_jobs_template);
		this.cautionTemplate = context.getString(R.string.caution_jobs_template);
		this.discontinueTemplate = context.getString(R.string.discontinue_jobs_template);
		
		// Jobs A and B become the single string A, B.
		if (recommendedJobs == null || recommendedJobs.isEmpty()) {
			this.recommendedJobs = null;
		}
		else {
			this.recommendedJobs = TextUtils.join(", ", recommendedJobs);
		}
		if (cautionJobs == null || cautionJobs.isEmpty()) {
			this.cautionJobs = null;
		}
		else {
			this.cautionJobs = TextUtils.join(", ", cautionJobs);
		}
		if (discontinuedJobs == null || discontinuedJobs.isEmpty()) {
			this.discontinuedJobs = null;
		}
		else {
			this.discontinuedJobs = TextUtils.join(", ", discontinuedJobs);
		}
		
		initialize(context);
	}
	
	/**
	 * Hides the line for a null or empty job string. Otherwise the highlight runs from 0 to where
	 * the jobs begin: template Recommended: %s with jobs A, B gives a 17 character text, so end =
	 * 17 - 4 = 13, covering Recommended: and its space.
	 */
	private static void bindJobText(SpannableTextView v, String template, String theJobs) {
		// The highlight covers the template's text up to the substituted jobs.
		// THIS ASSUMES THAT THE JOB SUBSTITUTION COMES LAST IN THE TEMPLATE!!!
		
		if (theJobs == null || theJobs.isEmpty()) {
			v.setVisibility(View.GONE);
		}
		else {
			String text = String.format(template, theJobs);
			int start = 0;
			int end = text.length() - theJobs.length();
			v.setHighlightSpan(text, start, end);
			v.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void setupContent(Class<?> constructorContext) {
		// The base setup must run first, since it configures the window before this layout is
		// inflated into the container.
		super.setupContent(constructorContext);
		inflater.inflate(R.layout.info_popover_job_fit, this.contentContainer);
		SpannableTextView v = (SpannableTextView) this.contentContainer.findViewById(R.id.recommend);
		bindJobText(v, recommendTemplate, recommendedJobs);
		v = (SpannableTextView) this.contentContainer.findViewById(R.id.caution);
		bindJobText(v, cautionTemplate, cautionJobs);
		v = (SpannableTextView) this.contentContainer.findViewById(R.id.discontinue);
		bindJobText(v, discontinueTemplate, discontinuedJobs);
	}
}
