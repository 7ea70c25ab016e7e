/*
 * Describes the PDF download of a recruiter-side job application. It builds a title from the
 * applicant's name and submission date in the device time zone, a URL keyed by the job application
 * id, and a local path that always ends in .pdf. getFile finds an existing download by the same
 * URL.
 */
package com.calrirel.android.ui.util;

import java.util.TimeZone;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.recruiter.applicant.ApplicantRecord;
import com.calrirel.android.datamodel.comments.DownloadRecord;

public class JobApplicationPdfDocument extends JobApplicationDownloader<ApplicantRecord> {

  public static final JobApplicationPdfDocument INSTANCE = new JobApplicationPdfDocument();

  @Override
  protected String getTitle(ApplicantRecord record) {
    return String.format(
        descriptionFormat,
        record.firstName,
        record.lastName,
        DateTimeFormats.formatDateWithPattern(
            record.submittedAt,
            TimeZone.getDefault(),
            true,
            true,
            true,
            false));
  }

  @Override
  protected String getUrl(ApplicantRecord record) {
    String result = ApiUrls.getRecruiterJobApplicationPdfUrl(record.jobApplicationId);
    identity(result);
    return result;
  }

  /**
   * Unlike the résumé path, the extension is always .pdf and doesn't depend on a source file name.
   */
  @Override
  protected String getPath(ApplicantRecord record) {
    return String.format(
        "pmapp/job_application/%s_%s_JobApplication_%s.pdf",
        record.firstName,
        record.lastName,
        formatTimestamp(record.submittedAt));
  }

  /**
   * Looks the download up by the URL that getUrl builds, so the two must change together.
   */
  public DownloadRecord getFile(ApplicantRecord record) {
    return findDownloadByUri(getUrl(record));
  }

  @Override
  protected String getDescription(ApplicantRecord record) {
    return String.format(titleFormat, record.firstName, record.lastName);
  }
}
