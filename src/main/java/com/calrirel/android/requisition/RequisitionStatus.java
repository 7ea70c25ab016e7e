/*
 * Lists five requisition states and parses one from its exact constant name, so "OnHold" parses
 * while "onhold" becomes a JSONException.
 */
package com.calrirel.android.requisition;

import org.json.JSONException;

public enum RequisitionStatus {
  Pending,
  Open,
  OnHold,
  Canceled,
  Closed;

  public static RequisitionStatus parse(String str) throws JSONException {
    try {
      return RequisitionStatus.valueOf(str);
    }
    catch (IllegalArgumentException e) {
      throw new JSONException("Illegal value for RequisitionStatus: " + str);
    }
  }
}
