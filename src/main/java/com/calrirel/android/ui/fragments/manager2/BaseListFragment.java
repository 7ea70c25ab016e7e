/*
 * Base fragment for a filterable RecyclerView list with an optional search box, a title and
 * subtitle header, and a no-items layout. Typed text goes through searchListener to the adapter's
 * filter. The adapter reports back through onListReady, which sets the search box visibility and
 * calls updateEmptyState, and that in turn drives the header through updateHeaderVisibility. The
 * lifecycle order matters: onCreate loads the search threshold and any saved adapter state,
 * onViewCreated binds views, captures the header text and restores the query, onResume and onPause
 * attach and detach the text listener, and onSaveInstanceState writes the keys the other methods
 * read back.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.FilterableAdapter;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.ValueListener;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.fragments.RefreshableShiftFragment;
import com.calrirel.android.ui.widgets.SearchAreaLayout;

public abstract class BaseListFragment<ITEM> extends RefreshableShiftFragment implements ListItemActionListener {
    protected RecyclerView recyclerView;
    protected FilterableAdapter<ITEM, ? extends RecyclerView.ViewHolder> adapter;
    private SearchAreaLayout searchArea;
    /**
     * Kept as one instance so onPause can detach it and onResume can reattach the same object.
     */
    private final SearchAreaLayout.OnTextChangedListener searchListener = new SearchAreaLayout.OnTextChangedListener() {
        @Override
        public void onSearchTextChanged(String s) {
            filterItems(s);
        }
    };
    /**
     * Bundle saved under "adapter_state"; read in onCreate and handed to subclasses through
     * getSavedArguments.
     */
    private Bundle savedAdapterState;
    protected FragmentEventListener callback;
    protected int emptyTextResId;
    /**
     * Loaded from resources in onCreate; until then it is 0.
     */
    private int maxItemsWithoutSearch;
    protected ValueListener dataSource;
    private String headerText;
    private String subHeaderText;
    private boolean searchEnabled;

    private static Bundle getAdapterState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getBundle("adapter_state");
        }
        return null;
    }

    private static RecyclerView findRecyclerView(View containerView) {
        return containerView.findViewById(R.id.recycler_view);
    }

    private void filterItems(CharSequence text) {
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
    }

    /**
     * Compares the adapter's unfiltered source count with the threshold. With a threshold of 10, 8
     * items hide the search box and 12 show it. Without an adapter the count is -1, which counts
     * as not hidden, so the box stays visible until data exists.
     */
    private boolean isSearchHidden() {
        int sourceCount = adapter != null ? adapter.getSourceCount() : -1;

        return sourceCount <= maxItemsWithoutSearch && sourceCount != -1;
    }

    @Override
    public void onListReady(int pos) {
        if (searchArea != null) {
            if (searchEnabled && !isSearchHidden()) {
                searchArea.setVisibility(View.VISIBLE);
            } else {
                searchArea.setVisibility(View.GONE);
            }
        }

        // A positive pos counts as content.
        updateEmptyState(pos > 0, getSearchText());
    }

    /**
     * Acts only when the value changes. Before the view exists only the flag changes, and
     * onViewCreated then skips the widget lookup when search is off. Enabling shows the box only
     * when the item count allows it and never hides it.
     */
    protected void setSearchEnabled(boolean value) {
        if (value != searchEnabled) {
            if (getView() != null) {
                // Re-find search view.
                searchArea = getView().findViewById(R.id.search_area_widget);

                if (value) {
                    if (searchArea != null && !isSearchHidden()) {
                        searchArea.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (searchArea != null) {
                        searchArea.setVisibility(View.GONE);
                    }

                    // Dropping the reference makes getSearchText return null and stops onResume
                    // from reattaching the listener.
                    searchArea = null;
                }
            }

            searchEnabled = value;
        }
    }
    protected Bundle getSavedArguments() {
        return savedAdapterState;
    }

    protected String getSearchText() {
        return searchArea != null ? searchArea.getText() : null;
    }

    protected View getSearchAreaView() {
        return searchArea;
    }

    protected String restoreSearchText(Bundle savedInstanceState) {
        // Gives "" without saved state, but null when the state lacks the key.
        return savedInstanceState != null ? savedInstanceState.getString("search_text") : "";
    }

    /**
     * hasContent true shows the list and hides the no-items layout.
     * False does the opposite.
     */
    protected void updateEmptyState(boolean hasContent, CharSequence searchText) {
        if (getView() == null) {
            return;
        }

        View collectionViewLayoutRoot = getView().findViewById(R.id.collection_view_layout);
        if (collectionViewLayoutRoot != null) {
            collectionViewLayoutRoot.setVisibility(View.VISIBLE);
        }

        updateHeaderVisibility(hasContent, searchText);

        View noItemsLayout = getView().findViewById(R.id.no_items_layout);
        if (noItemsLayout != null) {
            noItemsLayout.setVisibility(hasContent ? View.GONE : View.VISIBLE);

            TextView noItemsTextView = noItemsLayout.findViewById(R.id.no_items_text_view);
            if (noItemsTextView != null) {
                // The tag caches the first default message so it can be restored after a
                // no-results message replaced it. An emptyTextResId of 0 falls back to the empty
                // string.
                Integer defaultResId = (Integer)noItemsTextView.getTag();
                if (defaultResId == null) {
                    defaultResId = emptyTextResId == 0 ? R.string.empty_string : emptyTextResId;
                }
                noItemsTextView.setTag(defaultResId);

                // A non-empty query in a visible search box swaps in the no-search-results
                // message.
                if (!TextUtils2.isNullOrEmpty(searchText) && searchEnabled && !isSearchHidden()) {
                    defaultResId = R.string.generic_no_search_results;
                }

                noItemsTextView.setText(defaultResId);
            }
        }

        // Prefers the wrapper around the list and falls back to the RecyclerView itself.
        View containerView = getView().findViewById(R.id.recycler_view_container);
        if (containerView == null) {
            containerView = getView().findViewById(R.id.recycler_view);
        }

        if (containerView != null) {
            containerView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates the empty state from hasItems, then shows or hides the last-refresh error from the
     * error flag.
     */
    protected void onDataLoaded(boolean hasItems, boolean error, int statusCode) {
        if (getView() == null) {
            return;
        }

        updateEmptyState(hasItems, getSearchText());
        setLastRefreshErrorVisible(error);
    }

    /**
     * Acts only when the search box is visible: it focuses the box, forces the soft keyboard open,
     * and reports whether it did so.
     */
    public boolean requestSearchFocus() {
        boolean handled = false;
        if (searchArea != null && searchArea.getVisibility() == View.VISIBLE) {
            handled = true;

            searchArea.getSearchBox().requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(searchArea.getSearchBox().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }

        return handled;
    }

    /**
     * Linear scan over the adapter's current items. It returns the first item that implements
     * OptionalText, has a non-null title and matches id ignoring case. It returns NO_POSITION when
     * nothing matches or when the recycler view, the adapter or id is null.
     */
    public int findItemPosition(String id) {
        if (recyclerView == null || adapter == null || id == null)
            return RecyclerView.NO_POSITION;

        int pos = adapter.getItemCount();
        for (int i = 0; i < pos; i++) {
            ITEM item = (ITEM) adapter.getItemAt(i);

            if (item instanceof OptionalText) {
                OptionalText optionalText = (OptionalText) item;

                if (optionalText.getTitle() != null && optionalText.matchesIgnoreCase(id)) {
                    return i;
                }
            }
        }

        return RecyclerView.NO_POSITION;
    }

    protected void updateSearchVisibility(int itemCount) {
        if (searchArea != null && searchEnabled) {
            // The decision rests on the source count through isSearchHidden, not on the itemCount
            // argument.
            if (!isSearchHidden()) {
                searchArea.setVisibility(View.VISIBLE);

                if (!searchArea.getText().isEmpty()) {
                    // Re-runs the existing query so newly loaded items are filtered too.
                    searchListener.onSearchTextChanged(searchArea.getText());
                }
            } else {
                searchArea.setVisibility(View.GONE);

                if (!searchArea.getText().isEmpty()) {
                    // A hidden box keeps no leftover query.
                    searchArea.setText("");
                }
            }
        }
    }

    protected void setHeaderText(String title) {
        headerText = title;
        // Clears any earlier subtitle.
        subHeaderText = null;

        refreshHeader();
    }

    protected void setHeaderTexts(String title, String subTitle) {
        headerText = title;
        subHeaderText = subTitle;

        refreshHeader();
    }

    public void setDataSource(ValueListener dataSource) {
        this.dataSource = dataSource;
    }

    public void setCallback(FragmentEventListener callback) {
        this.callback = callback;
    }

    protected void setColorStripe(int colorRes) {
        if (getView() != null) {
            View stripe = getView().findViewById(R.id.color_stripe);

            // Expects a color_stripe view in the layout. It is hidden when the colour is no_color.
            stripe.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
            stripe.setVisibility(colorRes != R.color.no_color ? View.VISIBLE : View.GONE);
        }
    }

    protected void bindViews(View containerView) {
        recyclerView = findRecyclerView(containerView);
    }

    public abstract void releaseData();

    protected void refreshHeader() {
        // Counts as content when the adapter holds at least one item.
        updateHeaderVisibility(adapter != null && adapter.getItemCount() > 0, getSearchText());
    }

    /**
     * Each header line is shown only when its text is non-empty and there is content or a search
     * query. The container is visible when either line is. By default the container id and the
     * title id are the same, so findViewById on the container returns the container itself.
     */
    protected void updateHeaderVisibility(boolean showContent, CharSequence searchText) {
        if (getView() == null) {
            return;
        }

        View header = getView().findViewById(getHeaderContainerId());
        if (header != null) {
            boolean headerShown = false;
            int headerTextId = getHeaderTextId();
            if (headerTextId != 0) {
                TextView headerTextView = header.findViewById(headerTextId);
                String title = headerText;

                if (!TextUtils2.isNullOrEmpty(title)) {
                    headerTextView.setText(title);

                    // A non-empty query keeps the header visible even when filtering leaves no
                    // rows.
                    showContent = showContent || !TextUtils2.isNullOrEmpty(searchText);

                    headerShown = showContent;
                    headerTextView.setVisibility(showContent ? View.VISIBLE : View.GONE);
                }
                else {
                    headerTextView.setVisibility(View.GONE);
                }
            }

            boolean subHeaderShown = false;
            int subHeaderTextId = getSubHeaderTextId();
            if (subHeaderTextId != 0) {
                TextView headerTextView = header.findViewById(subHeaderTextId);
                String title = subHeaderText;

                if (!TextUtils2.isNullOrEmpty(title)) {
                    headerTextView.setText(title);

                    showContent = showContent || !TextUtils2.isNullOrEmpty(searchText);

                    subHeaderShown = showContent;
                    headerTextView.setVisibility(showContent ? View.VISIBLE : View.GONE);
                }
                else {
                    headerTextView.setVisibility(View.GONE);
                }
            }

            // Show header view if sub header or header are visible
            header.setVisibility(headerShown || subHeaderShown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onListItemRemoved(final String title) {
        // Posted to the handler so the item count is read after the current removal call returns.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateEmptyState(adapter != null && adapter.getItemCount() != 0, getSearchText());

                if (callback != null) {
                    callback.onFragmentTitleChanged(BaseListFragment.this, title);
                }
            }
        });
    }

    @Override
    public void onListItemContentClicked(View view) {

    }

    @Override
    public void onListActionWithData(String role, Bundle data) {
    }

    protected int getHeaderTextId() {
        return R.id.collection_header_text;
    }

    protected int getSubHeaderTextId() {
        // 0 disables the subtitle line.
        return 0;
    }

    protected int getHeaderContainerId() {
        return R.id.collection_header_text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // searchEnabled defaults to true. Subclasses may turn it off after calling super.onCreate.
        maxItemsWithoutSearch = getContext().getResources().getInteger(R.integer.max_items_without_search_bar);
        savedAdapterState = getAdapterState(savedInstanceState);
        searchEnabled = true;
    }

    @Override
    public void onDestroyView() {
        // If we have a recycler view, we clean the adapter and cached view.
        if (recyclerView != null) {
            // Clearing the adapter makes the next data load build a new one for the new view.
            adapter = null;
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // While paused, text changes do not reach the filter.
        if (searchArea != null) {
            searchArea.setOnTextChangedListener(null);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (searchArea != null) {
            searchArea.setOnTextChangedListener(searchListener);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (searchArea != null) {
            // These keys are read back by onCreate, restoreSearchText and onViewCreated.
            outState.putString("search_text", searchArea.getText());
        }
        if (adapter != null) {
            Bundle adapterState = adapter.saveState();
            if (adapterState != null) {
                outState.putBundle("adapter_state", adapterState);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        // Without text set in code, the title from the layout is kept so later header refreshes
        // still show it.
        if (headerText == null) {
            View header = view.findViewById(getHeaderContainerId());
            if (header != null) {
                int headerTextId = getHeaderTextId();
                if (headerTextId != 0) {
                    TextView headerTextView = header.findViewById(headerTextId);
                    if (headerTextView != null) {
                        headerText = headerTextView.getText().toString();
                    }
                }
            }
        }

        // Initialize search area state.
        if (searchEnabled) {
            // When search is disabled, searchArea stays null.
            searchArea = view.findViewById(R.id.search_area_widget);
            if (searchArea != null && savedInstanceState != null) {
                String searchText = savedInstanceState.getString("search_text");
                if (searchText != null) {
                    searchArea.setText(searchText);
                }
            }
        }

        refreshHeader();
    }
}
