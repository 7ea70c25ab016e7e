package com.calrirel.android.requisition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Superclass for all types of result pages that return a list of
 * requisitions.
 */
public abstract class RequisitionPage<T extends Requisition> {

  /**
   * Parse a page of requisitions from JSON.
   */
  public RequisitionPage(JSONObject json) throws JSONException {
    // Each read throws JSONException when its paging key is missing or not numeric.
    int pageNumber = json.getInt("Page");
    int pageSize = json.getInt("PageSize");
    int numPages = json.getInt("TotalPages");
    int numRecords = json.getInt("TotalRecords");

    JSONArray array = json.getJSONArray("Requisitions");

    int count = array.length();

    requisitions = new ArrayList<T>();
    // Keeps the array order. An empty array gives an empty list, and one bad element fails the
    // whole page.
    for (int i = 0; i < count; i++) {
      requisitions.add(parseRequisition(array.getJSONObject(i)));
    }
  }

  /**
   * Called from the superclass constructor, before subclass fields are set.
   */
  protected abstract T parseRequisition(JSONObject json) throws JSONException;

  public final List<T> requisitions;
}
