/*
 * Comment table definition for applicant notes, named by its caller.
 */
package com.calrirel.android.applicantnotes;

import com.calrirel.android.datamodel.comments.CommentTableBase;

public class ApplicantNoteTable extends CommentTableBase<ApplicantNote> {
    public ApplicantNoteTable(String name) {
        super(name);
    }
}
