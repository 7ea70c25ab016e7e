package com.calrirel.android.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilter;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.TabType;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;
import com.calrirel.android.ui.fragments.manager.ManagerJobApplicationFilterFragment;
import com.calrirel.android.ui.fragments.manager.ManagerJobApplicationsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0 is All and tabs 1..n are the filters in list order. The last tab is the add-filter tab
 * while fewer than maxFilters exist. Example: maxFilters 3 with 2 filters gives 4 tabs (All, two
 * filters, add); 3 filters also gives 4, with no add tab.
 */
public class JobApplicationFilterPagerAdapter extends BaseTabPagerAdapter {
    public enum FilterMode {
        UNFILTERED,
        FILTERED
    }

    public JobApplicationFilterPagerAdapter(FragmentManager fm, FragmentSwitcher callbacks) {
        super(fm, callbacks);
    }
    /**
     * Saved for supporting pager adapter operations
     */
    private List<ManagerJobApplicationFilter> filters = null;
    /**
     * The max number of filters (tabs) to display. Configured from resources
     */
    private final int maxFilters = PmApplication.getInstance().getResources().getInteger(R.integer.max_filter_count);

    @Override
    protected void onItemSet(Object object) {
        if (object instanceof List) {
            //noinspection unchecked
            filters = ((List<ManagerJobApplicationFilter>) object);
        }

        super.onItemSet(object);
    }

    /**
     * Checks to see whether a filter tab may be added
     *
     * @return true if more filters can be added
     */
    public boolean canAddFilter() {
        // False until data has been set through onItemSet or addItemAt.
        return filters != null && filters.size() < maxFilters;
    }

    @Override
    public int getCount() {
        // if we haven't been given data yet, let's not pretend there are
        // tabs to be displayed
        int tabCount = 0;
        if (filters != null) {
            int tabsToAdd;
            if (filters.isEmpty()) {
                tabsToAdd = 2;  // unfiltered and the add-filter tab
            } else if (filters.size() < maxFilters) {
                // Plus 2 for All and the add-filter tab; at the limit only All is added.
                tabsToAdd = filters.size() + 2;
            } else {
                tabsToAdd = filters.size() + 1;
            }
            tabCount += tabsToAdd;
        }

        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;

        if (position == 0) {
            title = PmApplication.getInstance().getString(R.string.all);
        } else if (position == getCount() - 1 && filters.size() < maxFilters) {
            // When just one filter is allowed, the last tab is titled as the filtered tab instead
            // of as an add-filter tab.
            title = (PmApplication.getInstance().getString(maxFilters == 1 ? R.string.filtered : R.string.add_filter_tab));
        } else if (position > filters.size() || filters.get(position - 1) == null) {
            // Positions past the last filter or on an empty padded slot that are not the add tab
            // get no title.
            title = null;
        } else {
            title = filters.get(position - 1).description;
        }

        return title;
    }

    @Override
    public Fragment createItem(int position) {
        Fragment fragment = null;

        if (filters == null) {
            return null;
        } else if (position == 0) {
            fragment = ManagerJobApplicationsFragment.newInstance(FilterMode.UNFILTERED, null, 0);
        } else if (position == getCount() - 1 && filters.size() < maxFilters) {
            fragment = ManagerJobApplicationFilterFragment.newInstance();
        } else if (position > filters.size() || filters.get(position - 1) == null) {
            fragment = null;
        } else {
            // The tab position is one past the filter index because position 0 is All.
            ManagerJobApplicationFilter filter = filters.get(position - 1);
            fragment = ManagerJobApplicationsFragment.newInstance(FilterMode.FILTERED,
                    filter.entityId, filter.sortOrder);
        }

        if (fragment instanceof BaseDetailFragment) {
            ((BaseDetailFragment) fragment).setListener(callbacks);
        }

        return fragment;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;

        TabType resumeTabType = PmPreferences.getJobApplicationsLastTab();
        if (resumeTabType == TabType.MANAGER_JOB_APPLICATIONS_ALL) {
            position = 0;
        } else if (resumeTabType == TabType.MANAGER_JOB_APPLICATIONS_ADD_FILTER) {
            // The add tab is always last; before any data is set this gives -1.
            position = getCount() - 1;
        } else if (filters != null) {
            // find the last viewed tab by its filter id
            String lastFilteredId = PmPreferences.getStringPref(
                    PmPreferences.PrefKey.PREF_MGR_JOB_APPLICATIONS_LAST_FILTERED_TAB_ID);
            if (lastFilteredId != null) {
                int targetPos = -1;
                // The first filter with a matching id wins; with no match the position stays 0.
                for (int i = 0; i < filters.size(); ++i) {
                    if (filters.get(i) == null || !lastFilteredId.equals(filters.get(i).entityId)) {
                        continue;
                    }
                    targetPos = i;
                    break;
                }

                if (targetPos != -1) {
                    // base(0) = All, so indexing needs adjusting
                    position = targetPos + 1;
                }
            }
        }

        return position;
    }

    @Override
    public int findPositionOf(String userId) {
        int position = -1;

        if (filters != null && !filters.isEmpty()) {
            // There is no break, so with duplicate ids the last match's position is returned. The
            // result is -1 when there is no match or no data.
            for (int i = 0; i < filters.size(); ++i) {
                ManagerJobApplicationFilter filter = filters.get(i);
                if (filter != null && filter.entityId.equals(userId)) {
                    position = i + 1; // convert zero-base to one
                }
            }
        }

        return position;
    }

    /**
     * Requires filters to be set and a position of at least 1.
     */
    @Override
    protected void removeItemAt(int position) {
        // position 0 is the unfiltered tab, so the filter index is one less
        filters.remove(position - 1);
        super.removeItemAt(position);
    }

    @Override
    protected void clearItems() {
        // drop the filter data
        filters = null;

        super.clearItems();
    }

    @Override
    protected void addItemAt(int position, Object object) {
        if (object instanceof ManagerJobApplicationFilter) {
            // supports adding on as many tabs as necessary to get to the one
            // the caller indicates
            if (filters == null) {
                filters = new ArrayList<>();
            }
            // Pads with nulls up to the target slot. For example, position 3 on an empty list
            // gives [null, null, filter].
            while (filters.size() <= (position - 1)) {
                filters.add(null);
            }
            filters.set(position - 1, (ManagerJobApplicationFilter) object);
        }

        super.addItemAt(position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object item) {
        // the set of tabs changes, so every item is recreated
        return POSITION_NONE;
    }
}
