/*
 * Marker type implemented by the employee, manager and recruiter permission enums; it declares no
 * methods.
 */
package com.calrirel.android.business;

public interface Permission {
}
