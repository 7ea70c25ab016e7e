/*
 * Shows a completed course: title, description, a test indicator and a list of completed
 * assignments. The loader's AssignmentLoadResult is reduced to its assignment field. Tapping a row
 * whose display text is a valid UUID opens that contact's details, as a dialog on tablets or as
 * ManagerContactDetailsActivity with a shared-element transition elsewhere. The RecyclerView lives
 * from onCreateView to onDestroyView. The adapter is created on the first showItems call and
 * refilled on later ones. The options panel is built and shown on the first options click.
 */
package com.calrirel.android.ui.fragments.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.coursemanagement.AssignmentLoadResult;
import com.calrirel.android.coursemanagement.CompletedCourseAssignment;
import com.calrirel.android.coursemanagement.MgrCompletedCourse;
import com.calrirel.android.adapters.lists.CompletedCoursesAdapter2;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.decoration.MainListDividerDecoration;
import com.calrirel.android.dialogs.ContactDetailsDialog;
import com.calrirel.android.options.ManagerCourseCompletedDetailsOptionsPanel;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.CourseCompletedPresenter;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerContactDetailsActivity;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;

public class ManagerCourseCompletedDetailsFragment extends OptionsButtonFragment<AssignmentLoadResult, MgrCompletedCourse> {
    private CompletedCoursesAdapter2 adapter;
    private RecyclerView recyclerView;
    /**
     * Only content clicks do anything: they route to onContactItemClicked and then to the empty
     * base method. The field is final, so every adapter this fragment creates shares one listener.
     */
    private final NoOpCourseCompletedItemListener itemListener = new NoOpCourseCompletedItemListener() {
        @Override
        public void onListItemContentClicked(View v) {
            onContactItemClicked(v);
            super.onListItemContentClicked(v);
        }
    };

    /**
     * "id" is stored only when it is not null. A missing id gives onCreateView a null transition
     * name.
     */
    public static ManagerCourseCompletedDetailsFragment newInstance(String id, boolean optionsAsButton, int optionsDrawable) {
        ManagerCourseCompletedDetailsFragment fragment = new ManagerCourseCompletedDetailsFragment();
        Bundle args = new Bundle();
        if (id != null) {
            args.putString("id", id);
        }
        args.putBoolean("optionsAsButton", optionsAsButton);
        args.putInt("optionsDrawable", optionsDrawable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStatusMessage(String status) {
    }

    @Override
    public boolean isReloadable() {
        return false;
    }
    
    /**
     * The first call creates the adapter and attaches it. Later calls keep the same adapter,
     * replace its items and swap it back in. The list is hidden when items is null or empty.
     * recyclerView must be set, which holds only between onCreateView and onDestroyView.
     */
    private void showItems(List<CompletedCourseAssignment> items) {
        if (adapter == null) {
            adapter = new CompletedCoursesAdapter2(getContext(), items, itemListener, null, null);
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        recyclerView.setVisibility(items == null || items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onContactItemClicked(View view) {
        Object tag = view.getTag();
        // Clicks on views not tagged with a CompletedRow are ignored.
        if (tag instanceof CompletedCoursesAdapter2.CompletedRow) {
            CompletedCoursesAdapter2.CompletedRow row = (CompletedCoursesAdapter2.CompletedRow)tag;
            try {
                // The row's display text is used as a contact id only when it is a valid UUID; any
                // other text makes the tap do nothing.
                if (TextUtils2.isValidUuid(row.getDisplayText())) {
                    if (isTablet) {
                        ContactDetailsDialog.newInstance(row.getDisplayText(), true).show(getActivity().getSupportFragmentManager(), "contact_details_dialog");
                    }
                    else {
                        Intent detailsIntent = new Intent(getActivity(), ManagerContactDetailsActivity.class);
                        detailsIntent.putExtra("id", row.getDisplayText());
                        detailsIntent.putExtra("list_to_details", true);
                        detailsIntent.putExtra("has_avatar", true);

                        View nameView = CompletedCoursesAdapter2.resolveNameView(view);
                        // Starts the activity with request code 1, using the row's name view, if
                        // found, as the shared element under its own transition name.
                        ViewUtils.startActivityForResultWithTransition((BaseActivity)getActivity(), detailsIntent, 1,
                                nameView, nameView != null ? ViewCompat.getTransitionName(nameView) : null);
                    }
                }
            } catch ( Exception e ) {
                // Any exception while opening details is caught, so a failed tap leaves the screen
                // unchanged and only the message text is logged.
                if ( Log2.isLevelEnabled(android.util.Log.ERROR)) {
                    Log2.logVerbose(ManagerCourseCompletedDetailsFragment.class.getSimpleName() + ":;showContactDetails - " + e.getMessage());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_course_completed_details_fragment, container, false);
        // The title view gets the "id" argument as its transition name. This needs non-null
        // arguments, which newInstance always sets.
        ViewCompat.setTransitionName(view.findViewById(R.id.course_details_title), getArguments().getString("id"));

        recyclerView = view.findViewById(R.id.details_recycler_view);
        // A fresh RecyclerView is created with each view, so the divider is added once per view.
        recyclerView.addItemDecoration(new MainListDividerDecoration(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_divider), true, true));

        bindOptionsButton(view);
        return view;
    }

    @Override
    protected BaseLoaderController<AssignmentLoadResult> createLoader() {
        // The loader delivers AssignmentLoadResult values, and extractData takes their assignment
        // field.
        return new CourseCompletedPresenter(this, 142, this);
    }

    @Override
    protected void updateViews(boolean showContent) {
        // A null course hides the content. Otherwise the views are filled only while a view is
        // attached, and the content is revealed when showContent is false.
        MgrCompletedCourse course = getData();
        if (course != null) {

            if (getView() != null) {
                View view = getView();
                ((TextView)view.findViewById(R.id.course_details_title)).setText(course.title);
                ((TextView)view.findViewById(R.id.course_details_description)).setText(course.description);

                view.findViewById(R.id.course_details_test_included).setVisibility(course.hasTest ? View.VISIBLE : View.GONE);

                // Null or empty assignments hide the list, as handled in showItems.
                showItems(course.assignments);
            }

            if (!showContent) {
                setContentVisibleAnimated(true, false);
            }
        }
        else {
            setContentVisibleAnimated(false, false);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // After the base releases its resources, onViewReleased runs.
        onViewReleased();
    }

    @Override
    protected void onOptionsClicked(View anchor) {
        // The panel is created and anchored only on the first click. Later clicks reach only the
        // base method with the existing panel.
        if (optionsDialog == null) {
            optionsDialog = new ManagerCourseCompletedDetailsOptionsPanel(getActivity(), this);
            optionsDialog.setAnchorAndShow(anchor, getActivity().getWindow());
        }
        super.onOptionsClicked(anchor);
    }

    @Override
    protected MgrCompletedCourse extractData(AssignmentLoadResult window) {
        return window.assignment;
    }

    @Override
    public void reset() {
        super.reset();

        // Runs the base reset and then calls load(true).
        load(true);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Detaches the listener so the adapter stops calling into this fragment once it is
            // destroyed.
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        if ( recyclerView != null ) {
            // The assignment nulls the adapter field in the same step, so the next view's first
            // showItems call builds a new adapter.
            recyclerView.setAdapter(adapter = null);
            recyclerView = null;
        }
        super.onDestroyView();
    }

    /**
     * Implements every ListItemActionListener callback as empty, so the anonymous field above
     * overrides only content clicks.
     */
    private static class NoOpCourseCompletedItemListener implements ListItemActionListener {
        @Override
        public void onListActionWithData(String type, Bundle data) {
        }

        @Override
        public void onListReady(int position) {
        }

        @Override
        public void onListItemOpened(String id, Bundle data) {
        }

        @Override
        public void onListItemContentClicked(View item) {
        }

        @Override
        public void onListItemRemoved(String id) {
        }
    }
}
