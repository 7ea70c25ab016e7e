/*
 * Describes how an applicant's résumé is downloaded. The title combines the first name, last name
 * and submission date formatted in the device time zone; the URL is keyed by the job application
 * id; and the local path follows a name, timestamp and file-extension pattern. getFile finds an
 * existing download by looking up the same URL.
 */
package com.calrirel.android.ui.util;

import java.util.TimeZone;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.recruiter.applicant.ApplicantRecord;
import com.calrirel.android.datamodel.comments.DownloadRecord;

public class ApplicantResumeDocument extends ResumeDocumentBase<ApplicantRecord> {

  public static final ApplicantResumeDocument INSTANCE = new ApplicantResumeDocument();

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
    String result = ApiUrls.getRecruiterResumeUrl(record.jobApplicationId);
    identity(result);
    return result;
  }

  /**
   * The extension comes from the original résumé file name, so the saved file keeps its type, for
   * example a PDF stays a PDF.
   */
  @Override
  protected String getPath(ApplicantRecord record) {
    return String.format(
        "pmapp/resume/%s_%s_R\u00e9sum\u00e9_%s%s",
        record.firstName,
        record.lastName,
        formatTimestamp(record.submittedAt),
        extensionOf(record.resumeFileName));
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
