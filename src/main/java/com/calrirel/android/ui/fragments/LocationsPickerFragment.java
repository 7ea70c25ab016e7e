/*
 * Lists business-unit names, marked against visited names by LocationsAdapter, and reports a
 * tapped unit's name and id through OnLocationPickedListener. The data travels in a Bundle built
 * by createArguments and read by loadArguments. Names and ids are parallel arrays indexed by list
 * position. The list is filled in loadArguments if the view already exists, or in onCreateView if
 * the arguments arrived first.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.adapters.LocationsAdapter;
import com.calrirel.android.ui.widgets.PMListView;

import java.util.ArrayList;

public class LocationsPickerFragment extends Fragment {
  private PMListView listView;
  private String[] businessUnitNames = null;
  /**
   * Parallel to businessUnitNames: the same index is the same unit, so it must be at least as long
   * as the names.
   */
  private String[] businessUnitIds = null;
  private ArrayList<String> visitedNames = null;
  private OnLocationPickedListener listener;

  /**
   * Create location picker arguments.
   * @param names - Business unit names.
   * @param businessUnitIds - Business unit ids.
   * @param visitedNames - Visited names
   * @return - {@link Bundle}
   */
  public static Bundle createArguments(final String[] names, final String[] businessUnitIds,
      final ArrayList<String> visitedNames) {
    final Bundle result = new Bundle();
    // These keys must match the ones loadArguments reads.
    result.putStringArray("business_unit_names", names);
    result.putStringArray("business_unit_ids", businessUnitIds);
    result.putStringArrayList("visited_business_unit_names", visitedNames);
    return result;
  }

  private void populateList() {
    // Null or empty names leave the list with whatever adapter it already has.
    if (businessUnitNames != null && businessUnitNames.length > 0) {
      listView.setAdapter(new LocationsAdapter(getActivity(), businessUnitNames, visitedNames));
    }
  }

  /**
   * Load the location picker arguments created with {@link #createArguments(String[], String[], ArrayList)}.
   * @param args - Arguments bundle.
   */
  public void loadArguments(final Bundle args) {
    // A missing key yields null for that field.
    businessUnitNames = args.getStringArray("business_unit_names");
    businessUnitIds = args.getStringArray("business_unit_ids");
    visitedNames = args.getStringArrayList("visited_business_unit_names");
    // Before onCreateView, listView is still null, so filling the list is left to onCreateView.
    if (getView() != null) {
      populateList();
    }
  }

  public void setOnLocationPickedListener(final OnLocationPickedListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.employee_time_off_locations_picker_fragment, container, false);
    listView = (PMListView) view.findViewById(R.id.locations_list);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        if (listener != null) {
          // Header rows shift click positions. For example, with one header, position 3 maps to
          // index 2.
          final ListAdapter listAdapter = listView.getAdapter();
          int headerCount = 0;
          if (listAdapter instanceof HeaderViewListAdapter) {
            headerCount = ((HeaderViewListAdapter) listAdapter).getHeadersCount();
          }
          // The picked name is wrapped in a one-element array, and the id goes in as a single
          // varargs element.
          listener.onLocationPicked(new String[]{businessUnitNames[position - headerCount]},
              businessUnitIds[position - headerCount]);
        }
      }
    });
    // Covers the case where loadArguments ran before the view existed.
    if (businessUnitNames != null) {
      populateList();
    }
    return view;
  }

  /**
   * Receives the picked unit's name(s) and id(s).
   */
  public interface OnLocationPickedListener {
    void onLocationPicked(final String[] buNames, final String... buIds);
  }
}
