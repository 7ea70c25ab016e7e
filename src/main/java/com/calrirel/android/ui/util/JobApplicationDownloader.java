/*
 * Fixes the job-application notification text resources and the pmapp/job_application folder;
 * subclasses still provide the URL, path, title and description.
 */
package com.calrirel.android.ui.util;

import com.calrirel.android.R;

public abstract class JobApplicationDownloader<T> extends BaseDownloader<T>
{
    protected JobApplicationDownloader()
    {
        super(R.string.applicant_job_application_title, R.string.applicant_job_application_description);
    }


    @Override
    protected String getFolder()
    {
        return "pmapp/job_application";
    }
}
