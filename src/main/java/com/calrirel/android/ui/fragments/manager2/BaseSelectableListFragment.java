/*
 * Keeps one selected row in a swipe-to-refresh list of OptionalText rows and carries it across
 * reloads, re-creation and clicks. The selection is three fields: selectedId (the row title),
 * selectedSubId (its display text) and selectedIndex. onCreate restores them from arguments or
 * saved state, and onSaveInstanceState writes them back. A click goes through
 * onListItemContentClicked to selectItemById, which reports a bundle from buildSelectionBundle and
 * the subclass's createItemBundle. After each load, onDataLoaded finds the selected row again,
 * falls back to another row if needed, and scrolls to it; setLeaving blocks selection changes
 * through isInteractionBlocked.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.FilterableAdapter;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.decoration.MainListDividerDecoration;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.util.PressFeedbackTouchListener;
import com.calrirel.android.ui.widgets.PMSwipeRefreshLayout;
import com.calrirel.android.logging.Log2;

import java.net.HttpURLConnection;

/**
 * Subclasses supply the refresh action through onRefreshRequested and the bundle contents through
 * createItemBundle. The selection code casts adapter rows to OptionalText whatever ITEM is.
 */
public abstract class BaseSelectableListFragment<ITEM>
        extends BaseListFragment<ITEM> {
    /**
     * One listener instance, registered on the refresh layout by setupSwipeRefresh, that passes
     * each pull-to-refresh gesture to the subclass's onRefreshRequested.
     */
    private final androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener refreshListener =
        new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRequested();
            }
        };

    /**
     * Null until setupSwipeRefresh finds the layout in the view. Every method that touches it
     * checks for null first, so refresh and progress calls do nothing before the view exists or
     * when the layout has no such view id.
     */
    private PMSwipeRefreshLayout refreshLayout;
    /**
     * -1 means no selected row. clearSelection and the restore path set -1, but a fresh instance
     * starts at Java's default of 0.
     */
    private int selectedIndex;
    /**
     * Title of the selected row and the key for the findItemPosition, containsId and isUniqueId
     * lookups; null means nothing is selected.
     */
    private String selectedId;
    /**
     * Display text of the selected row, kept with selectedId and returned by getSelectedSubId.
     */
    private String selectedSubId;
    /**
     * Read by isListEditable and by updateHeaderVisibility, which shows the edit and delete tabs
     * only while it is true.
     */
    private boolean editMode;
    /**
     * The tab views are looked up lazily in updateHeaderVisibility and cleared in onDestroyView so
     * they do not outlive the view hierarchy.
     */
    private View editTabView;
    private View deleteTabView;
    // Set once the host prepares to leave; selection is then blocked.
    private boolean leaving;


    /**
     * Selects the row that indexOfId finds for id and sends its bundle to callback. Returns false
     * when interaction is blocked or the id is not found, and the previous selection is then kept.
     */
    private boolean selectItemById(View listItem, String id) {
        if (isInteractionBlocked()) {
            return false;
        }
        int i = findItemPosition(id);
        if (i == -1) {
            return false;
        } else {
            // The cast requires the found row to be an OptionalText. The stored id is the row's
            // own title, not the id passed in, so an id that differs only in case is stored in the
            // row's casing.
            OptionalText optionalText = (OptionalText) adapter.getItemAt(i);
            selectedId = optionalText.getTitle();
            selectedSubId = optionalText.getDisplayText();
            selectedIndex = i;
            String s = optionalText.getTitle();
            // Picks the title sent in the bundle: the caller's id when it equals the row title
            // ignoring case or when the row's matchesIgnoreCase accepts it, and the row title
            // otherwise. For id "abc" on a row titled "ABC" the bundle is built for "abc";
            // buildSelectionBundle compares ignoring case, so it still finds that row.
            String selectionTitle = id;
            if (id.compareToIgnoreCase(s) != 0) {
                if (optionalText.matchesIgnoreCase(id)) {
                    selectionTitle = id;
                } else {
                    selectionTitle = s;
                }
            }
            // Without callback the selection still changes, but nobody is told.
            if (callback != null)
                callback.onFragmentViewCreated(listItem, this, buildSelectionBundle(selectionTitle), true, true);
            return true;
        }
    }

    /**
     * Selects the row at getFirstVisibleIndex. Unlike selectItemById, it passes the row to the
     * adapter but sends nothing to callback.
     */
    private boolean selectVisibleItem() {
        if (isInteractionBlocked()) {
            return false;
        }
        // Needs both the list and a non-empty adapter. Otherwise it returns false and the
        // selection fields keep what they held.
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            // getFirstVisibleIndex gives the adapter's firstItemIndex, or -1 when there is no
            // adapter.
            int i = getFirstVisibleIndex();
            if (i != -1) {
                // Highlight item
                OptionalText optionalText = (OptionalText) adapter.getItemAt(i);
                adapter.onItemSelected(i);
                selectedId = optionalText.getTitle();
                selectedSubId = optionalText.getDisplayText();
                selectedIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from onViewCreated. Without a view it returns early and leaves refreshLayout unchanged.
     */
    private void setupSwipeRefresh() {
        if (getView() == null) {
            return;
        }
        refreshLayout = (PMSwipeRefreshLayout)
            getView().findViewById(R.id.fragment_swipe_refresh);

        if (refreshLayout != null) {
            refreshLayout.setProgressBackgroundColorSchemeResource(R.color.progress_view_background_color);
            refreshLayout.setColorSchemeColors(androidx.core.content.ContextCompat.getColor(getContext(), R.color.progress_view_arrow_color));
            refreshLayout.setOnRefreshListener(refreshListener);
            // The pull gesture is enabled only when the subclass's isRefreshEnabled allows it,
            // which is true by default.
            setProgressIndicatorEnabled(isRefreshEnabled());
        }
    }

    /**
     * Enabling or disabling the layout turns the pull gesture on or off. The trace string is built
     * only when debug logging is on.
     */
    private void setProgressIndicatorEnabled(boolean enable) {
        if (refreshLayout != null) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(getClass().getSimpleName()
                    + '(' + System.identityHashCode(this) + ')'
                    + "::enableProgressIndicator " + enable);
            }
            refreshLayout.setEnabled(enable);
        }
    }

    private int getFirstVisibleIndex() {
        return adapter != null ? adapter.firstItemIndex() : -1;
    }

    /**
     * Overridable hooks. By default refresh is enabled, interaction is blocked only while leaving
     * is set, and dividers are drawn.
     */
    protected boolean isRefreshEnabled() { return true; }
    protected boolean isInteractionBlocked() { return leaving; }
    public void setLeaving(boolean leaving) { this.leaving = leaving; }
    protected abstract void onRefreshRequested();
    protected boolean hasItemDividers() { return true; }


    /**
     * Shows or hides the spinner directly. Both this and stopRefreshing do nothing while
     * refreshLayout is null.
     */
    public void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Gives three results: null when there is no adapter, FALSE when nothing is selected, and
     * otherwise whether the adapter's containsId finds selectedId. onDataLoaded uses the null case
     * to stop early.
     */
    public Boolean isSelectedItemInData() {
        if (adapter == null) {
            return null;
        } else {
            Boolean ret = Boolean.FALSE;
            if (selectedId != null) {
                ret = Boolean.valueOf(adapter.containsId(selectedId));
            }
            return ret;
        }
    }

    /**
     * Has the same three results as isSelectedItemInData, but the last one comes from the
     * adapter's isUniqueId.
     */
    public Boolean isSelectedItemHidden() {
        if (adapter == null) {
            return null;
        } else {
            Boolean ret = Boolean.FALSE;
            if (selectedId != null) {
                ret = Boolean.valueOf(adapter.isUniqueId(selectedId));
            }
            return ret;
        }
    }

    /**
     * Resets all three fields and passes -1 to the adapter's onItemSelected, so the adapter no
     * longer holds the old row.
     */
    public void clearSelection() {
        selectedId = null;
        selectedSubId = null;
        selectedIndex = -1;
        setCurrentIndex(-1);
    }

    /**
     * Scans the rows in order and returns createItemBundle for the first OptionalText whose title
     * equals title ignoring case; rows of other types are skipped. A null title, a missing adapter
     * or no match gives an empty Bundle, never null.
     */
    public Bundle buildSelectionBundle(String title) {
        Bundle bundle = new Bundle();
        if (title == null) {
            return bundle;
        } else if (adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                Object obj = adapter.getItemAt(i);
                if (obj instanceof OptionalText) {
                    OptionalText optionalText = (OptionalText) obj;
                    if (optionalText.getTitle() != null
                            && optionalText.getTitle().compareToIgnoreCase(title) == 0) {
                        return createItemBundle(optionalText);
                    }
                }
            }
        }
        return bundle;
    }


    public boolean isListEditable() {
        return editMode;
    }

    /**
     * The flag is stored before refreshHeader runs, so header code that reads editMode sees the
     * new value.
     */
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refreshHeader();
    }

    protected void onEditTabTouched() {}
    protected void onDeleteTabTouched() {}

    protected abstract Bundle createItemBundle(OptionalText optionalText);


    /**
     * Starts the spinner first. The orientation lock and dataSource.onClear run only when the
     * refresh layout exists, and the cast requires the host activity to be a BaseActivity.
     */
    public void showProgressIndicator() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName()
                + '(' + System.identityHashCode(this) + ')'
                + "::showProgressIndicator");
        }

        startRefreshing();
        if (refreshLayout != null) {
            ((BaseActivity) getActivity()).applyRotationOrientation();
            if (dataSource != null) {
                dataSource.onClear();
            }
        }
    }

    /**
     * Mirrors showProgressIndicator: it stops the spinner, then, only when the layout exists,
     * unlocks orientation and passes this fragment to dataSource.onValueChanged.
     */
    public void hideProgressIndicator() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName()
                + '(' + System.identityHashCode(this) + ')'
                + "::stopProgressIndicator");
        }

        stopRefreshing();
        if (refreshLayout != null) {
            ((BaseActivity) getActivity()).unlockOrientation();
            if (dataSource != null) {
                dataSource.onValueChanged(this);
            }
        }
    }

    /**
     * Moves only the adapter's highlight; the selection fields stay unchanged.
     */
    public void setCurrentIndex(int index) {
        if (adapter != null) {
            adapter.onItemSelected(index);
        }
    }

    /**
     * A click on a row whose view tag is an OptionalText selects by that row's title before the
     * base handling runs. Clicks on rows with other tags go straight to super.
     */
    @Override
    public void onListItemContentClicked(View listItem) {
        if (listItem != null) {
            Object tag = listItem.getTag();
            if (tag instanceof OptionalText) {
                selectItemById(listItem, ((OptionalText) tag).getTitle());
            }
        }
        super.onListItemContentClicked(listItem);
    }

    /**
     * After the base binding, adds a divider decoration whose dividers follow hasItemDividers, and
     * attaches the adapter if one already exists.
     */
    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new MainListDividerDecoration(
                androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_divider),
                hasItemDividers(), true));
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Restores the selection after a load. With items, an empty selection takes the first visible
     * row. A selection for which isUniqueId reports true is left as it is. A selection still in
     * the data is found again, and one that has gone is replaced. Without items the selection is
     * cleared unless isUniqueId reported it.
     */
    @Override
    protected void onDataLoaded(boolean hasItems, boolean error, int statusCode) {
        super.onDataLoaded(hasItems, error, statusCode);
        // Without a view there is nothing to highlight or scroll, so only the base handling runs.
        if (getView() == null) {
            return;
        }

        // A forbidden response leaves the current selection untouched
        if (error && statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return;
        }

        // Null means there is no adapter, so nothing can be selected yet. This check also
        // guarantees that isSelectedItemInData below returns non-null.
        Boolean hidden = isSelectedItemHidden();
        if (hidden == null) {
            return;
        }

        boolean selectedItemHidden = hidden.booleanValue();
        if (hasItems) {
            if (selectedId == null) {
                selectVisibleItem();
            } else if (!selectedItemHidden) {
                boolean inData = isSelectedItemInData().booleanValue();
                if (inData) {
                    // containsId and findItemPosition are separate lookups. When containsId
                    // reports the id but it has no position, the old index picks whichever row is
                    // now at that place.
                    int index = findItemPosition(selectedId);
                    if (index == -1) {
                        // Example: with selectedIndex 2 and no position for the id, the row now at
                        // position 2 gives the new title and display text, and findItemPosition
                        // then recomputes the index from that title.
                        if (selectedIndex != -1) {
                            OptionalText optionalText = (OptionalText) adapter.getItemAt(selectedIndex);
                            if (optionalText != null) {
                                selectedId = optionalText.getTitle();
                                selectedSubId = optionalText.getDisplayText();
                                selectedIndex = findItemPosition(selectedId);
                            }
                        } else {
                            // There is no previous index either, so the first visible row is used.
                            selectVisibleItem();
                        }
                    } else {
                        selectedIndex = index;
                    }

                    // Fills in a missing display text, for example after onCreate restored only
                    // the id from the arguments.
                    if (selectedIndex != -1 && selectedSubId == null) {
                        OptionalText optionalText = (OptionalText) adapter.getItemAt(selectedIndex);
                        if (optionalText != null) {
                            selectedSubId = optionalText.getDisplayText();
                        }
                    }
                    // Highlights the resolved row; when selectedIndex is -1, this passes -1.
                    adapter.onItemSelected(selectedIndex);
                } else {
                    // The selected id is no longer in the data, so it is dropped and the first
                    // visible row is selected instead.
                    clearSelection();
                    selectVisibleItem();
                }
            }
            // The scroll target subtracts the separators that countLeadingSeparators reports
            // before selectedIndex: index 5 with 2 separators before it scrolls to position 3. The
            // local adapter here is whatever the RecyclerView holds, and it hides the field of the
            // same name.
            if (selectedIndex != -1) {
                int leadingSeparators = 0;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof FilterableAdapter) {
                    FilterableAdapter filterableAdapter = (FilterableAdapter) adapter;
                    if (filterableAdapter.hasSeparators()) {
                        leadingSeparators = filterableAdapter.countLeadingSeparators(selectedIndex);
                    }
                }
                recyclerView.getLayoutManager().scrollToPosition(selectedIndex - leadingSeparators);
            }
        } else if (!selectedItemHidden) {
            // An empty list clears the selection unless isUniqueId reported it, in which case it
            // stays for a later load.
            clearSelection();
        }
    }

    @Override
    protected void updateSearchVisibility(int count) {
        refreshHeader();
        super.updateSearchVisibility(count);
    }

    /**
     * Returns the selected id, or null when interaction is blocked or no row index is held. When
     * forceLookup is false, it returns selectedId as stored, even if selectedIndex is -1. When
     * forceLookup is true, it looks the id up again; with requireSelection also true, an id that
     * has gone is replaced by the row at the old index, clamped to the last row.
     */
    public String resolveSelectedId(boolean forceLookup, boolean requireSelection) {
        if (isInteractionBlocked()) {
            return null;
        } else if (!forceLookup) {
            return selectedId;
        } else if (selectedId != null) {
            int newIndex = findItemPosition(selectedId);
            if (newIndex == -1 && requireSelection) {
                // When the id is gone and a selection is required, the index is clamped to
                // getItemCount() - 1. For example, getItemCount() of 4 with selectedIndex 6 gives 3.
                // A getItemCount() of 0 gives -1,
                // which clears the selection.
                if (adapter.getItemCount() - 1 < selectedIndex) {
                    newIndex = adapter.getItemCount() - 1;
                } else {
                    newIndex = selectedIndex;
                }
                selectedIndex = newIndex;

                OptionalText optionalText = null;
                if (selectedIndex != -1) {
                    optionalText = (OptionalText) adapter.getItemAt(selectedIndex);
                }
                // The clamped row becomes the new selection and its index is recomputed from its
                // title. When there is no row there, the selection is cleared and null is
                // returned.
                if (optionalText != null) {
                    selectedId = optionalText.getTitle();
                    selectedSubId = optionalText.getDisplayText();
                    selectedIndex = findItemPosition(selectedId);
                } else {
                    clearSelection();
                }
            } else if (selectedIndex != newIndex) {
                // Without requireSelection, an id that has gone sets selectedIndex to -1.
                // selectedId is kept, but null is returned.
                selectedIndex = newIndex;
            }
        }

        return selectedIndex != -1 ? selectedId : null;
    }

    /**
     * Always resolves with requireSelection true, so a vanished id can be replaced by another row
     * before its display text is returned.
     */
    public String getSelectedSubId(boolean forceLookup) {
        resolveSelectedId(forceLookup, true);
        return (selectedIndex != -1) ? selectedSubId : null;
    }

    /**
     * Saved state wins over arguments. Arguments supply only the id, so selectedSubId and
     * selectedIndex keep their defaults until onDataLoaded resolves them. All of this happens
     * before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                selectedId = getArguments().getString("id");
            }
        } else {
            selectedId = savedInstanceState.getString("id");
            selectedSubId = savedInstanceState.getString("id_2");
            // A missing "index" entry restores as -1.
            selectedIndex = savedInstanceState.getInt("index", -1);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the shared template without attaching it to container and binds views at once;
     * setupSwipeRefresh runs later from onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.main_list_fragment_template, container, false);
        bindViews(ret);
        return ret;
    }

    @Override
    public void onDestroyView() {
        editTabView = null;
        deleteTabView = null;
        super.onDestroyView();
    }

    /**
     * Writes nothing when no id is selected, so a later restore reads a null id and index -1.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (selectedId != null) {
            outState.putString("id", selectedId);
            outState.putString("id_2", selectedSubId);
            outState.putInt("index", selectedIndex);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSwipeRefresh();
    }

    /**
     * The tab views are looked up once per view and cached, but their touch listeners are set
     * again on every call. Each tab runs its hook only for action code 1, while super.onTouch
     * still receives every event and supplies the return value. Both tabs are shown only in edit
     * mode.
     */
    @Override
    protected void updateHeaderVisibility(boolean listHasItems, CharSequence tabText) {
        super.updateHeaderVisibility(listHasItems, tabText);
        if (getView() != null) {
            if (editTabView == null) {
                editTabView = getView().findViewById(R.id.edit_tab_view);
            }
            if (editTabView != null) {
                editTabView.setOnTouchListener(
                    new PressFeedbackTouchListener() {
                        @Override
                        public boolean onTouch(View touchedView, MotionEvent event) {
                            if (event.getAction() == 1)
                                onEditTabTouched();
                            return super.onTouch(touchedView, event);
                        }
                    });
                editTabView.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
            }
            if (deleteTabView == null) {
                deleteTabView = getView().findViewById(R.id.delete_tab_view);
            }
            if (deleteTabView != null) {
                deleteTabView.setOnTouchListener(
                    new PressFeedbackTouchListener() {
                        @Override
                        public boolean onTouch(View touchedView, MotionEvent event) {
                            if (event.getAction() == 1)
                                onDeleteTabTouched();
                            return super.onTouch(touchedView, event);
                        }
                    });
                deleteTabView.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
            }
        }
    }
}
