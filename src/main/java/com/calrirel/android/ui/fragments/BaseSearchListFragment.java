/*
 * Base for fragments that show a searchable list of OptionalText rows, keep one selected row by
 * its title and report selections to the hosting activity, which onAttach requires to be a
 * FragmentEventListener. A selection starts from a row click or from selectItem or selectId and
 * goes through indexOfId, which maps an id to an adapter position. The row is then checked and
 * scrolled to, and listener.onFragmentViewCreated receives a Bundle built by the subclass.
 * selectedId and selectedIndex survive recreation, and resolveSelection repairs them when the id
 * is no longer in the list. Load results switch between the list and an empty or error message,
 * and the chosen message id is kept in the message view's tag so later callbacks reuse it.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.adapters.Titled;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.PMListView;
import com.calrirel.android.ui.widgets.SearchAreaLayout;

public abstract class BaseSearchListFragment extends RefreshableShiftFragment implements ListItemActionListener {

    /**
     * Can be replaced by replaceListLayout; setupListView looks it up only while it is still null,
     * so a list swapped in earlier is kept.
     */
    protected PMListView listView;
    /**
     * Starts false, but onCreate sets it true after super.onCreate, so a subclass that turns
     * search off must call setSearchEnabled(false) only after that.
     */
    protected boolean searchEnabled;

    /**
     * String resource ids that showLoadResult writes into the no-items message view; for the empty
     * message, onListReady treats zero as none.
     */
    protected int emptyMessageRes;
    protected int errorMessageRes;

    /**
     * Set in onAttach from the host Context; each notification in this class checks it for null
     * first.
     */
    protected FragmentEventListener listener;

    /**
     * Set by showLoadResult even when there is no view yet, so onViewStateRestored knows data
     * exists and redisplays the list or reruns the search.
     */
    private boolean hasLoaded = false;
    /**
     * True after a fresh onCreate or any onViewStateRestored; lets onItemsLoaded show the list
     * when search is not handling it.
     */
    private boolean restoreListOnResume = false;

    /**
     * Kept so setupListView can apply the choice mode to a list that did not exist when
     * setSingleChoice was called.
     */
    private boolean singleChoice = false;

    private SearchAreaLayout searchArea;
    /**
     * Title of the selected row, saved under "id"; selectedIndex is its adapter position, saved
     * under "index", or -1.
     */
    private String selectedId;

    private int selectedIndex;

    /**
     * Forwards text changes to the subclass; attached in onResume and detached in onPause, and
     * also invoked directly to rerun the filter with text that is already present.
     */
    private final SearchAreaLayout.OnTextChangedListener searchTextListener = new SearchAreaLayout.OnTextChangedListener() {
        @Override
        public void onSearchTextChanged(String text) {
            BaseSearchListFragment.this.onSearchTextChanged(text);
        }
    };

    /**
     * The clicked row is resolved through its view's tag, not through the position.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClicked(view);
        }
    };

    /**
     * For example, position 5 whose row 4 holds a different class (or null) scrolls to 4, the same
     * class stays at 5, and position 0 is never decremented.
     */
    private void selectPosition(int position, OptionalText item) {
        if (position > 0) {
            ListAdapter adapter = listView.getAdapter();
            Object selectedItem = adapter.getItem(position - 1);
            // Step back one row unless the previous row holds the same kind of item.
            if (selectedItem == null || item == null || !(selectedItem.getClass().equals(item.getClass()))) {
                position--;
            }
        }

        // Navigate the view to the specified item.
        listView.setSelection(position);
    }

    private PMListView findListView(View genericView) {
        return (PMListView) genericView.findViewById(R.id.shared_ids_list);
    }

    /**
     * Revalidates selectedId against the current adapter only when ensureItem is set. If the id is
     * gone and switchTabs is set, selectedIndex is clamped to the last adapter position and the
     * row there becomes the selection; e.g. 10 rows with selectedIndex 12 picks row 9 and takes
     * its title. If the id is still present, only selectedIndex is synced to its position. Returns
     * selectedId, possibly null.
     */
    private String resolveSelection(boolean ensureItem, boolean switchTabs) {
        if (ensureItem && selectedId != null) {
            int idx = indexOfId(selectedId);
            if (idx == -1 && switchTabs) {
                // -1 when the list has no real rows, which clears the selection below.
                int fallbackIdx = hasItems() ? (listView.getAdapter().getCount() - 1) : -1;
                selectedIndex = fallbackIdx < selectedIndex ? fallbackIdx : selectedIndex;

                // Fall back to the item nearest the previous index.
                OptionalText replacement = (selectedIndex != -1) ? ((OptionalText) listView.getAdapter().getItem(selectedIndex)) : null;
                if (replacement != null) {
                    selectedId = replacement.getTitle();
                    // Recomputed by title lookup, which returns the first matching row and so may
                    // differ from the clamped index.
                    selectedIndex = indexOfId(selectedId);
                } else {
                    selectedId = null;
                    selectedIndex = -1;
                }
            } else if (selectedIndex != idx) {
                selectedIndex = idx;
            }
        }

        return selectedId;
    }

    /**
     * Only rows tagged with a Titled item start a selection, and only once a listener is attached.
     */
    private void onItemClicked(View view) {
        if (view != null) {
            Object entry = view.getTag();
            if (entry != null && (entry instanceof Titled) && listener != null) {
                selectItem(view, ((Titled) entry).getTitle(), true);
            }
        }
    }

    /**
     * Swaps the current list for a freshly inflated layout in the same parent; the new view is
     * appended as the parent's last child, and its root must be a PMListView. It gets the click,
     * scroll and choice settings only when setupListView runs on it afterwards.
     */
    private void replaceListLayout(int newListLayoutId) {
        if (listView == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.removeView(listView);

        View newChild = inflater.inflate(newListLayoutId, parent, false /* attachToRoot */);
        parent.addView(newChild);

        listView = (PMListView) newChild;
    }

    /**
     * If no row matches id, falls back to the subclass default row through selectFirstItem and
     * returns its result; otherwise returns true. It scrolls only when updateCurrentSelection is
     * false, and tells the listener only when updateCurrentSelection is set or isTablet holds.
     */
    private boolean selectItemAndNotify(View itemView, String id, boolean updateCurrentSelection, boolean updateTitle) {
        boolean result = true;
        int idx = indexOfId(id);

        // Find the selection, if the item exists.
        if (idx == -1) {
            // This path always passes updateTitle true, whatever the caller asked for.
            result = selectFirstItem(itemView, updateCurrentSelection || isTablet);
        } else {
            OptionalText translatedResult = (OptionalText) (listView.getAdapter().getItem(idx));
            listView.setItemChecked(idx, true);
            if (!updateCurrentSelection) {
                selectPosition(idx, translatedResult);
            }

            // Notify the listener with results.
            String translation = translatedResult.getTitle();
            boolean forceUpdate = updateCurrentSelection;
            // When the id neither equals the row's title ignoring case nor matches it, the title
            // replaces the id and the update is forced.
            if (id.compareToIgnoreCase(translation) != 0 && !translatedResult.matchesIgnoreCase(id)) {
                id = translation;
                forceUpdate = true;
            }

            // Call listener here if necessary.
            if (listener != null && (updateCurrentSelection || isTablet)) {
                listener.onFragmentViewCreated(itemView, BaseSearchListFragment.this, buildArgsForId(id), forceUpdate, updateTitle);
            }
        }

        return result;
    }

    private boolean selectFirstItem(View itemView, boolean updateCurrentSelection) {
        return selectDefaultItem(itemView, updateCurrentSelection, true /* updateTitle */);
    }

    /**
     * Selects the row chosen by findDefaultIndex only when the adapter has real rows, meaning its
     * count minus header and footer rows is positive; e.g. one header and nothing else gives 0 and
     * returns false. The listener receives getSelectionArgs rather than args for a specific id.
     * Returns true only when a default row was found and checked.
     */
    private boolean selectDefaultItem(View rowView, boolean updateCurrentSelection, boolean updateTitle) {
        // If the list has items, check the default item and notify the listener.
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            int headerFooterCorrection = 0;
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerFooterListAdapter = (HeaderViewListAdapter) adapter;
                headerFooterCorrection = headerFooterListAdapter.getHeadersCount() + headerFooterListAdapter.getFootersCount();
            }
            if (adapter != null && adapter.getCount() - headerFooterCorrection > 0) {
                // Used as a raw adapter position, with headers counted.
                int newPosition = findDefaultIndex();

                // If the position is -1, then the default item could not be found.
                if (newPosition != -1) {
                    listView.setItemChecked(newPosition, true);
                    if (!updateCurrentSelection) {
                        selectPosition(newPosition, (OptionalText) (listView.getAdapter().getItem(newPosition)));
                    }

                    // Notify the listener with the results.
                    if (listener != null) {
                        listener.onFragmentViewCreated(rowView, BaseSearchListFragment.this, getSelectionArgs(), updateCurrentSelection, updateTitle);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Showing the list leaves the no-items layout alone, since setupListView made it the list's
     * empty view.
     */
    private void showListOrEmpty(boolean showList, View genericView) {
        // When hiding the list, hide the empty view as well.
        if (!showList) {
            genericView.findViewById(R.id.no_items_layout).setVisibility(View.GONE);
        }
        genericView.findViewById(R.id.list_layout).setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    /**
     * Arguments passed to the listener when the default row is selected.
     */
    protected abstract Bundle getSelectionArgs();

    /**
     * Arguments passed to the listener for a row selected by id.
     */
    protected abstract Bundle buildArgsForId(String id);

    /**
     * Adapter position of the row to use when no id matches, or -1 for none.
     */
    protected abstract int findDefaultIndex();

    /**
     * Called with the search text on each change while resumed, and again with existing text after
     * a load or a view restore.
     */
    protected abstract void onSearchTextChanged(String query);

    @Override
    public void onListActionWithData(String actionCommand, Bundle actionData) {
        // no-op.
    }

    @Override
    public void onListItemContentClicked(View view) {
        // no-op.
    }

    /**
     * Search stays visible with typed text even when position is 0, so a query with no results
     * keeps the box shown. The message id comes from the view's tag set by showLoadResult, else
     * from emptyMessageRes, else a blank string resource.
     */
    @Override
    public void onListReady(int position) {
        if (searchArea != null) {
            if (searchEnabled) {
                searchArea.setVisibility((position > 0 || !searchArea.getText().isEmpty()) ? View.VISIBLE : View.GONE);
            } else {
                searchArea.setVisibility(View.GONE);
            }
        }
        if (getView() != null) {
            TextView messageView = (TextView) getView().findViewById(R.id.no_items_text_view);
            Integer newMessage = (Integer) messageView.getTag();
            if (newMessage == null && emptyMessageRes != 0) {
                newMessage = emptyMessageRes;
            }
            messageView.setText(newMessage != null ? newMessage.intValue() : R.string.empty_string);
        }
    }

    @Override
    protected void setupLastRefresh(View rootView) {
        // After the base setup, both the list and the no-items layout stay hidden until
        // showLoadResult or showListOrEmpty(true) shows them.
        super.setupLastRefresh(rootView);
        showListOrEmpty(false, rootView);
    }

    /**
     * The box is looked up only when enabling after the view exists. Disabling keeps the reference
     * so onListReady can hide it. When enabled earlier, onViewCreated finds it.
     */
    protected void setSearchEnabled(boolean isEnabled) {
        if (isEnabled != searchEnabled) {
            if (isEnabled && getView() != null) {
                searchArea = (SearchAreaLayout) getView().findViewById(R.id.search_area_widget);
            }
            searchEnabled = isEnabled;
        }
    }

    /**
     * With validate false the stored id is returned as is; with true it is revalidated and may
     * change to a fallback row or to null.
     */
    public String getSelectedId(boolean validate) {
        return resolveSelection(validate, true /* switchTabs */);
    }

    /**
     * Marks data as loaded, then shows the list or the no-items layout according to hasResults and
     * sets the message. The message id is also stored in the text view's tag so onListReady and
     * onListItemRemoved redisplay the same message. Returns early without a view, but hasLoaded
     * stays set.
     */
    protected void showLoadResult(boolean hasResults, boolean isError, int errorCode) {
        hasLoaded = true;
        if (getView() == null) {
            return;
        }

        if (!isError) {
            if (hasResults) {
                getView().findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.no_items_layout).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.list_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.no_items_layout).setVisibility(View.VISIBLE);
            }
            setLastRefreshErrorVisible(false);
            TextView messageText = (TextView) getView().findViewById(R.id.no_items_text_view);
            messageText.setTag(emptyMessageRes);
            messageText.setText(emptyMessageRes);

        } else {

            // For 403 errors, do not change the layout visibility
            if (errorCode != 403) {
                if (hasResults) {
                    getView().findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.no_items_layout).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.list_layout).setVisibility(View.GONE);
                    getView().findViewById(R.id.no_items_layout).setVisibility(View.VISIBLE);
                }
            }

            setLastRefreshErrorVisible(true);
            TextView messageText = (TextView) getView().findViewById(R.id.no_items_text_view);
            messageText.setTag(errorMessageRes);
            messageText.setText(errorMessageRes);
        }
    }

    /**
     * Requests focus on the search box and toggles the android soft keyboard by
     * using the local InputMethodManager.
     *
     * @return true if the search box is visible and was focused.
     */
    @SuppressWarnings("unused")
    public boolean focusSearchBox() {
        // False when search was never looked up or is hidden, e.g. no rows and no text.
        boolean visible = searchArea != null && searchArea.getVisibility() == View.VISIBLE;
        if (visible) {
            searchArea.getSearchBox().requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(searchArea.getSearchBox().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
        return visible;
    }

    @SuppressWarnings("unused")
    public boolean hasItems() {
        boolean result = false;
        ListAdapter adapter = listView.getAdapter();

        if (adapter != null) {
            int headerFooterCorrection = 0;
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerFooterListAdapter = (HeaderViewListAdapter) adapter;
                headerFooterCorrection = headerFooterListAdapter.getHeadersCount() + headerFooterListAdapter.getFootersCount();
            }

            result = adapter.getCount() - headerFooterCorrection > 0;
        }
        return result;
    }

    /**
     * Linear scan that returns the first OptionalText row whose title is non-null and matches id
     * ignoring case; the position counts header rows. Returns -1 for a null id, no list, no
     * adapter or no match.
     */
    public int indexOfId(String id) {
        int result = -1;
        if (listView != null && id != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    Object selectedItem = adapter.getItem(i);
                    if (selectedItem instanceof OptionalText) {
                        OptionalText item = (OptionalText) selectedItem;
                        if (item.getTitle() != null && item.matchesIgnoreCase(id)) {
                            result = i;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Called after a load with the number of distinct items. With search active, the box shows
     * only when there are items or text, and existing text is re-sent so the new data is filtered
     * again. Otherwise the list is shown once restoreListOnResume is set.
     */
    protected void onItemsLoaded(int uniqueItemsSize) {
        updateLastRefreshText();
        if (searchArea != null && searchEnabled) {
            // Only set the searchbox visible if you have data or text to search.
            searchArea.setVisibility((uniqueItemsSize > 0 || !searchArea.getText().isEmpty()) ? View.VISIBLE : View.GONE);

            if (!searchArea.getText().isEmpty()) {
                searchTextListener.onSearchTextChanged(searchArea.getText());
            }
        } else if (restoreListOnResume) {
            showListOrEmpty(true, getView());
        }
    }

    /**
     * Swaps in the shared generic list layout; setupListView must run afterwards to wire it.
     */
    protected void useGenericList() {
        replaceListLayout(R.layout.generic_list);
    }

    /**
     * Always asks the listener to update the title.
     */
    public boolean selectItem(View itemView, String itemId, boolean updateCurrentSelection) {
        return selectItemAndNotify(itemView, itemId, updateCurrentSelection, true);
    }

    /**
     * Checks and scrolls to the row without telling the listener; returns false if the id is
     * absent.
     */
    public boolean selectId(String id) {
        return selectIdNotifying(id, false /* notifyListener */);
    }

    public boolean selectIdNotifying(String id, boolean notifyListener) {
        boolean result = true;
        int position = indexOfId(id);

        if (position != -1) {
            listView.setItemChecked(position, true);
            selectPosition(position, (OptionalText) (listView.getAdapter().getItem(position)));
            if (notifyListener && listener != null) {
                // The row view is found relative to the first visible position, so a row off
                // screen passes null. A forced update and a title update are always requested.
                listener.onFragmentViewCreated(listView.getChildAt(position - listView.getFirstVisiblePosition()), this, buildArgsForId(id), true, true);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Binds the host as the listener only once; a host that is not a FragmentEventListener fails
     * here with a ClassCastException naming its class.
     */
    @Override
    public void onAttach(Context activity) {
        // Make sure that the activity that hosts this fragment implements the listener interface
        try {
            if (listener == null && isListenerRequired()) {
                listener = (FragmentEventListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement IFragmentListEventListener");
        }

        super.onAttach(activity);
    }

    /**
     * Always true, so every host must implement the listener.
     */
    private boolean isListenerRequired() {
        return true;
    }

    /**
     * Restores the selection saved by onSaveInstanceState; a fresh creation instead marks the list
     * to be shown on the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getString("id");
            selectedIndex = savedInstanceState.getInt("index", -1);
        } else {
            restoreListOnResume = true;
        }

        super.onCreate(savedInstanceState);
        searchEnabled = true;
    }

    /**
     * Detaching the text listener keeps search changes from reaching the subclass while paused;
     * onResume reattaches it.
     */
    @Override
    public void onPause() {
        if (searchArea != null) {
            searchArea.setOnTextChangedListener(null);
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        if (searchArea != null) {
            searchArea.setOnTextChangedListener(searchTextListener);
        }
        super.onResume();
    }

    /**
     * Nothing is saved without a selection, so a restore then reads a null id and an index of -1.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (selectedId != null) {
            outState.putString("id", selectedId);
            outState.putInt("index", selectedIndex);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The search box is looked up only when search is enabled at this point;
     * setSearchEnabled(true) covers enabling it later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (searchEnabled) {
            searchArea = (SearchAreaLayout) view.findViewById(R.id.search_area_widget);
        }
    }

    /**
     * If data was loaded before, restored search text is re-sent to refilter; without text the
     * list is shown directly.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (hasLoaded) {
            if (searchArea != null && !searchArea.getText().isEmpty()) {
                searchTextListener.onSearchTextChanged(searchArea.getText());
            } else {
                showListOrEmpty(true, getView());
            }
        }

        restoreListOnResume = true;
    }

    /**
     * Applied at once when the list exists, and otherwise by setupListView.
     */
    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
        if (listView != null) {
            listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        }
    }

    /**
     * A new section invalidates the old selection.
     */
    @Override
    public void setSection(SectionController.HomeSection section) {
        super.setSection(section);
        selectedId = null;
        selectedIndex = -1;
    }

    /**
     * The id is revalidated at once, so an id that is not in the list is replaced by a fallback
     * row or cleared.
     */
    public void setSelectedId(String id) {
        selectedId = id;
        getSelectedId(true);
    }

    /**
     * Configures the list found in genericView, or the one already set, with the empty view, click
     * and scroll listeners, fast scroll and choice mode. Nested scrolling is enabled only on API
     * 21 and later, where the method exists.
     */
    protected void setupListView(View genericView) {
        if (listView == null) {
            listView = findListView(genericView);
        }

        if (listView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setNestedScrollingEnabled(true);
            }

            listView.setEmptyView(genericView.findViewById(R.id.no_items_layout));
            listView.setOnItemClickListener(itemClickListener);
            listView.setFastScrollEnabled(true);
            listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // do nothing.
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Reports whether the list is at its very top: true only when the first row is
                    // visible and its top edge is at 0, or when there are no children; e.g. the
                    // first row visible but scrolled up by 20px reports false.
                    if (listener != null) {
                        if (firstVisibleItem == 0 || totalItemCount == 0) {
                            View firstItem = listView.getChildAt(0);
                            listener.onFragmentHiddenChanged(BaseSearchListFragment.this, (firstItem == null || firstItem.getTop() == 0));
                        } else {
                            listener.onFragmentHiddenChanged(BaseSearchListFragment.this, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * In single-choice mode the old check is cleared and position is checked, unless the two are
     * equal. Otherwise each other entry in the checked array is written back with its current
     * value, and position is checked only if it has no entry yet; an existing entry for position,
     * even an unchecked one, is left untouched.
     */
    public void setCheckedPosition(int position) {
        if (listView != null) {
            if (listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                int lastCheckedPosition = listView.getCheckedItemPosition();

                if (lastCheckedPosition != ListView.INVALID_POSITION && lastCheckedPosition != position) {
                    listView.setItemChecked(lastCheckedPosition, false);
                }
                if (lastCheckedPosition != position && position != ListView.INVALID_POSITION) {
                    listView.setItemChecked(position, true);
                }
            } else {
                SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
                boolean foundNewId = false;
                if (checkedPositions != null) {
                    for (int i = 0; i < checkedPositions.size(); i++) {
                        int key = checkedPositions.keyAt(i);
                        if (key != position) {
                            listView.setItemChecked(key, checkedPositions.get(key));
                        } else {
                            foundNewId = true;
                        }
                    }
                }
                if (!foundNewId) {
                    listView.setItemChecked(position, true);
                }
            }
        }
    }

    /**
     * Shows the list with the stored message, or with the no-search-results message when itemId is
     * non-empty and search is on. The title change is posted to the handler, so the listener runs
     * after this call returns rather than inside it.
     */
    @Override
    public void onListItemRemoved(final String itemId) {
        if (getView() != null) {
            TextView messageView = (TextView) getView().findViewById(R.id.no_items_text_view);
            Integer newMessage = (Integer) messageView.getTag();
            if (newMessage == null) {
                newMessage = emptyMessageRes;
            }

            if (!TextUtils2.isNullOrEmpty(itemId) && searchEnabled) {
                newMessage = R.string.generic_no_search_results;
            }

            messageView.setText(newMessage);
            showListOrEmpty(true, getView());
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFragmentTitleChanged(BaseSearchListFragment.this, itemId);
                }
            }
        });
    }
}
