package com.calrirel.android.ui.util;

import com.calrirel.android.R;

/** Base class providing download logic for the Resume Document */
public abstract class ResumeDocumentBase<T> extends BaseDownloader<T> {

  protected ResumeDocumentBase() {
    super(R.string.applicant_resume_title, R.string.applicant_resume_description);
  }

  @Override
  protected String getFolder() {
    // Resume subclasses put this same prefix on their file names.
    return "pmapp/resume";
  }
}
