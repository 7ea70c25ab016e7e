/*
 * Shows either a last-refresh date label or a new-updates view, picked by
 * NavVisibility.hasAnyVisibleItem(), plus an error icon that can be shown or hidden. Between
 * onResume and onPause it observes NavVisibility and redoes that choice on the UI thread after
 * each notification. The setters that use getView() do nothing until the view has been created.
 */
package com.calrirel.android.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.controllers.NavVisibility;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment that displays the last refresh date of something.
 */
public class LastRefreshFragment extends Fragment {
  private TextView lastRefreshDate;
  private View newUpdatesView;
  private ImageView errorIcon;
  /**
   * Hops to the UI thread before touching views. It relies on getActivity() being non-null, and it
   * is registered only between onResume and onPause.
   */
  private final Observer refreshObserver = new Observer() {
    @Override
    public void update(final Observable observable, final Object data) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          updateVisibility();
        }
      });
    }
  };

  public static LastRefreshFragment newInstance() {
    return new LastRefreshFragment();
  }

  /**
   * When any nav item is visible, the new-updates view replaces the date label; otherwise the
   * label shows. The getView() check skips calls made before onCreateView has bound the fields.
   */
  private void updateVisibility() {
    if (getView() != null) {
      if (NavVisibility.hasAnyVisibleItem()) {
        lastRefreshDate.setVisibility(View.GONE);
        newUpdatesView.setVisibility(View.VISIBLE);
      } else {
        newUpdatesView.setVisibility(View.GONE);
        lastRefreshDate.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.last_refresh_date, container, false);
    // The three views are looked up once and kept in fields for the visibility methods.
    errorIcon = (ImageView) view.findViewById(R.id.error_icon);
    lastRefreshDate = (TextView) view.findViewById(R.id.shared_last_refresh_date_ids_last_refresh_date);
    newUpdatesView = view.findViewById(R.id.new_updates);
    return view;
  }

  @Override
  public void onPause() {
    // Unregisters in onPause, paired with the registration in onResume, so no notifications arrive
    // while paused.
    NavVisibility.unregisterObserver(refreshObserver);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    NavVisibility.registerObserver(refreshObserver);
  }

  /**
   * Show a new last refresh date.
   * @param date - Date as string.
   */
  public void setLastRefreshDate(final String date) {
    if (getView() != null) {
      // A null or empty date hides the label and resets its text.
      if (date == null || date.isEmpty()) {
        lastRefreshDate.setVisibility(View.GONE);
        lastRefreshDate.setText(TextUtils2.nullToEmpty(null));
      } else {
        final Resources resources = PmApplication.getInstance().getResources();
        // Formats the date into the last_refresh_date string using the application's resources.
        lastRefreshDate.setText(resources.getString(R.string.last_refresh_date, date));
        // Even with a date set, the label stays hidden while the new-updates view is in its place.
        lastRefreshDate.setVisibility(
            NavVisibility.hasAnyVisibleItem() ? View.GONE : View.VISIBLE);
      }
    }
  }

  public void setRefreshVisible(final boolean visible) {
    if (getView() != null) {
      // Hides or shows the whole root. When shown, it makes the same label-or-updates choice as
      // updateVisibility.
      getView().setVisibility(visible ? View.VISIBLE : View.GONE);
      if (visible) {
        if (NavVisibility.hasAnyVisibleItem()) {
          newUpdatesView.setVisibility(View.VISIBLE);
          lastRefreshDate.setVisibility(View.GONE);
        } else {
          newUpdatesView.setVisibility(View.GONE);
          lastRefreshDate.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Show or hide the error icon.
   * @param visible - Should the error icon be visible?
   */
  public void setErrorIconVisible(final boolean visible) {
    // Checks the field rather than getView(), so a call made before onCreateView is simply
    // ignored.
    if (errorIcon != null) {
      errorIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
