/*
 * Gives a string title; TimeOffHolder returns its bound request's selector id.
 */
package com.calrirel.android.ui.adapters;

public interface Titled {
    String getTitle();
}
