/*
 * A popover that lists the places the current user can switch to and reports the choice through
 * SelectionListener. setupContent inflates the layout, connects the search box to the adapter's
 * filter, then calls setupList. setupList picks the data set by the UserContextManager context
 * mode: businesses for recruiters, business units for managers, and jobs otherwise. Tapping a row
 * reports its selector id and then closes the popover. dismiss notifies onDismissed and then drops
 * the listener.
 */
package com.calrirel.android.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.adapters.PopupListAdapter;
import com.calrirel.android.ui.adapters.MemberListAdapter;
import com.calrirel.android.ui.adapters.TitledArrayAdapter;
import com.calrirel.android.business.Business;
import com.calrirel.android.business.Business2;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.toplevel.tab.EmployeeContactsActivity;
import com.calrirel.android.ui.widgets.SearchAreaLayout;
import com.calrirel.android.ui.widgets.SearchableListView;

import java.util.List;

/**
 * Displays a list of businesses or locations the user can switch to.
 */
public class LocationPickerPopup extends BasePopover {

    public interface SelectionListener {

        public void onDismissed();

        public void onItemSelected(String locationId);

    }

    /**
     * Set in setupContent. setupList reads it to choose between active and all jobs.
     */
    private Class<?> contactsClass;

    /**
     * Created in setupList. The search listener is wired before that call, so it null-checks this
     * adapter.
     */
    private TitledArrayAdapter<?> adapter;

    private SearchAreaLayout searchArea;

    private SelectionListener listener;

    public LocationPickerPopup(Context context, SelectionListener listener, Class<?> contactClass) {
        super(context, true, contactClass);
        this.listener = listener;
    }

    private void hideKeyboard() {
        // Hiding needs the search box's window token, so nothing happens without a search area.
        if (searchArea != null && searchArea.getSearchBox() != null) {
            InputMethodManager imm =
                    (InputMethodManager) PmApplication.getInstance()
                            .getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(searchArea.getSearchBox().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setupList() {

        SearchableListView list = (SearchableListView) contentContainer.findViewById(R.id.list);
        list.setFastScrollEnabled(true);

        boolean enableSearch = true;
        int titleId = -1;

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                // Rows with no tag, or a popover with no listener, only close.
                if (view.getTag() != null && listener != null) {
                    String locationId = null;

                    // Business2 and Business rows both give their getSelectorId. Any other tag
                    // type leaves locationId null, and nothing is reported.
                    if (view.getTag() instanceof Business2) {
                        locationId = ((Business2) view.getTag()).getSelectorId();
                    }

                    if (view.getTag() instanceof Business) {
                        locationId = ((Business) view.getTag()).getSelectorId();
                    }

                    if (locationId != null) {
                        listener.onItemSelected(locationId);
                    }
                }

                // Every tap closes the popover after onItemSelected, so the listener receives
                // onItemSelected before onDismissed.
                dismiss();
            }

        });

        if (UserContextManager.getInstance().getContextMode() == ContextMode.RecruiterContext) {
            titleId = R.string.select_business;
            List<Business> businesses =
                    UserContextManager.getRecruiterContext().getBusinesses();

            adapter = new PopupListAdapter(list.getContext(), businesses);

            // Search appears only when the count is greater than max_items_without_search_bar. If
            // that limit is 10, then 10 items hide search and 11 show it.
            enableSearch =
                    (businesses.size() > list.getContext().getResources().getInteger(
                            R.integer.max_items_without_search_bar));

        } else {

            titleId = R.string.select_location;

            List<Business2> locations = null;

            if (UserContextManager.getInstance().getContextMode() == ContextMode.ManagerContext) {
                locations = UserContextManager.getManagerContext().getBusinessUnits();
            } else {
                // In the employee context, a popover created with EmployeeContactsActivity lists
                // only active jobs, and any other class lists all jobs.
                if (contactsClass.equals(EmployeeContactsActivity.class)) {
                    locations = UserContextManager.getEmployeeContext().getActiveJobs();
                } else {
                    locations = UserContextManager.getEmployeeContext().getAllJobs();
                }
            }

            adapter = new MemberListAdapter(list.getContext(), locations);

            enableSearch =
                    (locations.size() > list.getContext().getResources().getInteger(
                            R.integer.max_items_without_search_bar));

        }

        list.setHeaderViewTitle(titleId);
        list.setSearchModeEnabled(enableSearch);
        list.setAdapter(adapter);
    }

    @Override
    protected void setupContent(Class<?> contactClass) {
        // Stored before super.setupContent and setupList run, so the list can read it.
        contactsClass = contactClass;
        super.setupContent(contactClass);

        inflater.inflate(R.layout.context_place_switcher, contentContainer);

        // Try to wire up the search functionality.
        searchArea =
                (SearchAreaLayout) contentContainer.findViewById(R.id.search_widget);
        if (searchArea != null) {
            searchArea.setOnTextChangedListener(new SearchAreaLayout.OnTextChangedListener() {
                @Override
                public void onSearchTextChanged(String searchText) {
                    if (adapter != null) {
                        // Filter.filter runs asynchronously and updates the adapter's rows when it
                        // finishes.
                        adapter.getFilter().filter(searchText);
                    }
                }
            });

            searchArea.setOnSearchTouchListener(new SearchAreaLayout.OnSearchTouchListener() {
                @Override
                public void onSearchTouch(View view) {
                    // Each search touch installs a new exit listener, which hides the keyboard and
                    // the clear button when search mode ends.
                    searchArea.setClearButtonVisible(true);
                    searchArea.setOnExitSearchModeListener(new SearchAreaLayout.OnExitSearchModeListener() {
                        @Override
                        public void onExit() {
                            hideKeyboard();
                            searchArea.setClearButtonVisible(false);
                        }
                    });

                }
            });
        }

        // Setup the list.
        setupList();
    }

    @Override
    protected int measureContentHeight(Rect props) {

        // Measure the content at most as tall as the given area.
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(props.height(), View.MeasureSpec.AT_MOST));
        // The content is measured with unspecified width and a height capped at the given area,
        // then the top and bottom padding are added. For example, 300 measured plus 8 and 8
        // padding gives 316.
        return contentView.getMeasuredHeight()
                + (contentView.getPaddingBottom() + contentView.getPaddingTop());
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (listener != null) {
            listener.onDismissed();
        }

        // With the listener cleared, later dismiss calls notify nothing, so onDismissed reaches a
        // given listener at most once.
        listener = null;
    }

}
