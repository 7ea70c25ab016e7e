/*
 * Supplies the job-application specifics to the shared downloader base: a title and description
 * built from the applicant's name and submission time, a PDF source URL from the entity id, and a
 * storage path from the name and submitted timestamp. getFile finds an existing download record by
 * that same URL. One shared INSTANCE is exposed.
 */
package com.calrirel.android.ui.util;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel.comments.DownloadRecord;

import java.util.TimeZone;

/*
 * Downloads job applications into PDF files.
 */
public class JobApplicationExporter extends JobApplicationDownloader<JobApplication> {

	public static final JobApplicationExporter INSTANCE = new JobApplicationExporter();

	@Override
	protected String getTitle(JobApplication object) {
		return String.format(titleFormat, object.firstName, object.lastName);
	}

	@Override
	protected String getDescription(JobApplication object) {
		// The pattern flags give weekday, time and year with no zone, formatted in the device
		// zone.
		return String.format(descriptionFormat, object.firstName, object.lastName,
				DateTimeFormats.formatDateWithPattern(object.submittedDate, TimeZone.getDefault(), true, true, true, false));
	}

	@Override
	protected String getUrl(JobApplication object) {
		// The PDF URL also serves as the lookup key in getFile.
		String url = ApiUrls.getJobApplicationPdfUrl(object.entityId);
		BaseDownloader.identity(url);
		return url;
	}

	@Override
	protected String getPath(JobApplication object) {
		return String.format("pmapp/job_application/%s_%s_JobApplication_%s.pdf", object.firstName, object.lastName,
				BaseDownloader.formatTimestamp(object.submittedDate));
	}

	public DownloadRecord getFile(JobApplication object) {
		String url = getUrl(object);
		return BaseDownloader.findDownloadByUri(url);
	}
}
