/*
 * Describes the résumé download for a manager's job application record. The title uses the name
 * and submittedDate in the device time zone, the URL is keyed by entityId, and the path matches
 * the applicant résumé pattern, so downloads from both kinds of record go into the same folder
 * naming scheme.
 */
package com.calrirel.android.ui.util;

import java.util.TimeZone;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel.comments.DownloadRecord;

public class ManagerJobApplicationResumeDocument extends ResumeDocumentBase<JobApplication> {

  public static final ManagerJobApplicationResumeDocument INSTANCE = new ManagerJobApplicationResumeDocument();

  @Override
  protected String getTitle(JobApplication record) {
    return String.format(
        descriptionFormat,
        record.firstName,
        record.lastName,
        DateTimeFormats.formatDateWithPattern(
            record.submittedDate,
            TimeZone.getDefault(),
            true,
            true,
            true,
            false));
  }

  @Override
  protected String getUrl(JobApplication record) {
    // Keyed by the record's entityId rather than a job application id field.
    String result = ApiUrls.getJobApplicationResumeUrl(record.entityId);
    identity(result);
    return result;
  }

  @Override
  protected String getPath(JobApplication record) {
    return String.format(
        "pmapp/resume/%s_%s_R\u00e9sum\u00e9_%s%s",
        record.firstName,
        record.lastName,
        formatTimestamp(record.submittedDate),
        extensionOf(record.resumeFileName));
  }

  /**
   * Looks the download up by the same URL that getUrl builds, so both must change together.
   */
  public DownloadRecord getFile(JobApplication record) {
    return findDownloadByUri(getUrl(record));
  }

  @Override
  protected String getDescription(JobApplication record) {
    return String.format(titleFormat, record.firstName, record.lastName);
  }
}
