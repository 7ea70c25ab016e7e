/*
 * Classifies a page name by text. The base generic list needs an exact match, while every other
 * check looks for a substring, so longer names that contain the key also match. A null name
 * throws.
 */
package com.calrirel.android.ui.util;

/**
 * Classifies page names
 *
 */
public final class PageMatcher {

  /**
   * An exact match, so a name with any extra prefix or suffix is rejected.
   */
  public static boolean isBaseGenericList(String pageName) {
    return pageName.equals("base_generic_list_processing");
  }

  public static boolean isManagerJobApplicationAddPersonNote(String pageName) {
    return pageName.contains("manager_job_application_details_add_person_note");
  }

  public static boolean isRecruiterRequisitionAddPersonNote(String pageName) {
    return pageName.contains("recruiter_requisition_details_add_person_note");
  }

  public static boolean isRecruiterRequisitionAddExpense(String pageName) {
    return pageName.contains("recruiter_requisition_details_add_expense");
  }

  public static boolean isRecruiterRequisitionAddNote(String pageName) {
    return pageName.contains("recruiter_requisition_details_add_note");
  }

  public static boolean isRecruiterRequisitionAddSource(String pageName) {
    return pageName.contains("recruiter_requisition_details_add_source");
  }

  public static boolean isRecruiterRequisitionEditStatus(String pageName) {
    return pageName.contains("recruiter_requisition_details_edit_status");
  }

}
