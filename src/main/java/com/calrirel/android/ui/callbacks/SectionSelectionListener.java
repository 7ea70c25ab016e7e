package com.calrirel.android.ui.callbacks;

import com.calrirel.android.employeedocuments.EmployeeDocumentType;

/**
 * Optional callback to notify about the permanent selection
 * of a Section.
 */
public interface SectionSelectionListener {
    /**
     * Callback to inform about the permanent selection
     * of a Section.
     */
    void onSectionSelected(EmployeeDocumentType section);
}
