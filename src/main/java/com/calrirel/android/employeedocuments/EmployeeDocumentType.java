/*
 * Document categories, each with a string resource for its label; OTHER has an empty label.
 */
package com.calrirel.android.employeedocuments;

import com.calrirel.android.R;

public enum EmployeeDocumentType {
	/**
	 * Ordinals are the values sent to the server and kept in bundles, read back with values()[n],
	 * so the constants must keep their order.
	 */
	OTHER(R.string.empty_string),

	FORM_I9(R.string.i9_document_type_formI9),
	PERMANENT_RESIDENT_CARD(R.string.eVerify_document_type_green_card),
	US_PASSPORT_OR_PASSPORT_CARD(R.string.eVerify_document_type_US_passport_or_card),
	EAD_CARD(R.string.eVerify_document_type_EAD),
	OTHER_LIST_ABC_DOCUMENTATION(R.string.eVerify_document_type_other_listABC),

	OTHER_I9_DOCUMENTATION(R.string.i9_document_type_i9_other),
	LIST_ABC_DOCUMENTATION(R.string.i9_document_type_listABC);

	public final int labelResId;

	EmployeeDocumentType(int labelResId) {
		this.labelResId = labelResId;
	}

	/**
	 * Searches all constants in turn; an ordinal outside 0 to 7 throws IllegalArgumentException.
	 */
	public static EmployeeDocumentType fromOrdinal(int ordinal) {
		for(EmployeeDocumentType type : values()) {
			if (type.ordinal() == ordinal) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown EmployeeDocumentType " + ordinal);
	}
}
