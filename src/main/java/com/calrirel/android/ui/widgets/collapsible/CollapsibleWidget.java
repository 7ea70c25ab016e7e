/*
 * Builds a header-plus-table view whose rows come from subclass factory hooks, and which the user
 * collapses or expands by tapping the header's touch area. Callers push data with setElements,
 * which stores the list and rebuilds the table in populate. They report progress and failures
 * through setLoadingAndRefresh and setError, and the resulting loading and error flags decide
 * whether the empty placeholder text appears. The collapse and error flags can be round-tripped
 * through a Bundle with saveState and restoreState. A StateListener, when set, receives expand,
 * collapse and retry events.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public abstract class CollapsibleWidget<T> extends RelativeLayout {
    private ImageView collapsedIndicator;
    private TableLayout contentTable;
    private View bottomDivider;
    private TextView headerText, errorText;

    private boolean hasError, loading;
    protected boolean collapsed;
    protected List<T> elements;
    private String collapsedKey, errorKey;

    private StateListener stateListener;
    protected LayoutInflater inflater;

    protected CollapsibleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    /**
     * Runs from the constructor, before any subclass field initialisers, so overrides cannot rely
     * on their own initialised fields. State keys use the runtime class's simple name, e.g. a
     * subclass named Foo stores Foo_isCollapsed.
     */
    protected void init(Context context, AttributeSet attrs, int styleResId, int defStyleRes) {
        this.collapsedKey = getClass().getSimpleName() + "_isCollapsed";
        this.errorKey = getClass().getSimpleName() + "_hasError";

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.collapsible_table_layout, this);

        /* inflate the custom view if exists */
        ViewGroup customLayout = (ViewGroup) findViewById(R.id.custom_view);
        // The custom header slot is optional in the layout, and a null from createCustomView
        // leaves it empty.
        if (customLayout != null) {
            View customView = createCustomView(customLayout);
            if (customView != null) {
                customLayout.addView(customView);
            }
        }
        headerText = (TextView) findViewById(R.id.list_header2_text);
        errorText = (TextView) findViewById(R.id.error_view);
        errorText.setText(getErrorText());

        collapsedIndicator = (ImageView) findViewById(R.id.collapsed_indicator);
        bottomDivider = findViewById(R.id.bottom_divider);

        contentTable = (TableLayout) findViewById(R.id.collapsible_table_fragment_ids_table_content);

        // -1 keeps the layout's own horizontal padding; any other value replaces the left and
        // right padding of both the table and the header text so they line up.
        int tableLRIndentation = getLeftRightTableIndentation();
        if (tableLRIndentation != -1) {
            contentTable.setPadding(tableLRIndentation, contentTable.getPaddingTop(), tableLRIndentation, contentTable.getPaddingBottom());
            headerText.setPadding(tableLRIndentation, headerText.getPaddingTop(), tableLRIndentation, headerText.getPaddingBottom());
        }

        // In the layout editor preview the widget is always expanded; otherwise the subclass
        // decides the starting state, and it is applied without animation.
        collapsed = !isInEditMode() && getCollapsedStatusInSettings();

        findViewById(R.id.touch_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        updateCollapse(false);

        setTitle(getTableHeaderText());
    }

    /**
     * An error is shown only when a listener exists to retry with. Without one, the error view
     * stays hidden and click handlers are cleared even though hasError is stored as true.
     * reloadOnRetry only decides whether loading is switched off first.
     */
    private void  applyError(boolean hasError, boolean reloadOnRetry) {
        if (reloadOnRetry) {
            setLoading(false);
        }

        this.hasError = hasError;
        if (hasError && stateListener != null) {
            contentTable.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stateListener.onRetry();
                }
            });
            errorText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stateListener.onRetry();
                }
            });
            findViewById(R.id.error_view).setVisibility(VISIBLE);
        } else {
            contentTable.setOnClickListener(null);
            errorText.setOnClickListener(null);
            findViewById(R.id.error_view).setVisibility(GONE);
        }
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        findViewById(R.id.progress_view).setVisibility(loading ? VISIBLE : GONE);
    }

    private void setTitle(String title) {
        headerText.setText(TextUtils2.nullToEmpty(title));
    }

    /**
     * Flips the flag first so onCollapseChanged, the redraw and the listener all see the new
     * state.
     */
    private void toggle() {
        this.collapsed = !collapsed;

        onCollapseChanged();

        // Update UI to show collapsed or expanded
        updateCollapse(true);

        if (stateListener != null) {
            if (collapsed) {
                stateListener.onCollapsed();
            } else {
                stateListener.onExpanded();
            }
        }
    }

    /**
     * Indicators are refreshed first, so the arrow animation starts on the newly set drawable.
     * Below Lollipop, or when the arrow is hidden, the arrow just switches. The table is hidden
     * through ViewUtils when animated and by a plain visibility change otherwise.
     */
    private void updateCollapse(boolean animated) {
        updateIndicators();

        // Animate the arrow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animated && collapsedIndicator.getVisibility() == VISIBLE) {
            Drawable drawable = collapsedIndicator.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }

        // Update contentTable
        if (animated) {
            if (collapsed) {
                ViewUtils.animateVisibilityDefault(contentTable, null, true);
            } else {
                ViewUtils.showViews(contentTable, null);
            }
        } else {
            contentTable.setVisibility(collapsed ? GONE : VISIBLE);
        }
    }

    private void updateIndicators() {
        collapsedIndicator.setImageResource(collapsed ? R.drawable.nav_arrow_down : R.drawable.nav_arrow_up);
        // The arrow appears only when there is something to expand into: rows, or a placeholder
        // for the empty case.
        collapsedIndicator.setVisibility(hasElements() || hasEmptyPlaceholder() ? VISIBLE : GONE);
        // The divider under the header shows only while collapsed and only if the subclass has not
        // turned it off.
        bottomDivider.setVisibility(collapsed && !noBottomDivider ? VISIBLE : GONE);
    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(collapsedKey, collapsed);
        bundle.putBoolean(errorKey, hasError);
        return bundle;
    }

    /**
     * init already drew the settings default, so a redraw is needed only when the saved flag
     * differs; e.g. default true and saved false expands the table. A null bundle changes nothing,
     * and the error flag is only stored here.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            // Based on default value from settings, restore collapsed state
            boolean defaultCollapsed = getCollapsedStatusInSettings();
            collapsed = bundle.getBoolean(collapsedKey, defaultCollapsed);
            if (collapsed != defaultCollapsed) {
                updateCollapse(false);
            }

            hasError = bundle.getBoolean(errorKey, false);
        }
    }

    public boolean hasErrorState() {
        return hasError;
    }

    public boolean isExpanded() {
        return !collapsed;
    }

    private boolean hasElements() {
        return elements != null && !elements.isEmpty();
    }

    /**
     * Does not redraw; populate must be called for the table to reflect the empty list.
     */
    public void clearElements() {
        elements = Collections.emptyList();
    }

    /**
     * Rebuilds the table from scratch. Each element yields an optional prefix row and its item
     * view, plus a delimiter after every element but the last when delimiters are on; e.g. three
     * elements give three items and two delimiters, then an optional footer. With no elements, the
     * widget stays visible only if it has a placeholder, whose text is held back while loading or
     * in error. Otherwise the whole widget is hidden. The arrow is refreshed at the end because it
     * depends on the list.
     */
    public void populate() {
        contentTable.removeAllViews();
        if (hasElements()) {
            for (int i = 0; i < elements.size(); i++) {
                // Prefix/Header row
                View itemPrefix = createItemPrefix(i, contentTable);
                if (itemPrefix != null) {
                    contentTable.addView(itemPrefix);
                }

                // The real item
                contentTable.addView(createItemView(i, contentTable));

                // Delimiter between rows
                if (showDelimiters && i < elements.size() - 1) {
                    inflater.inflate(R.layout.horizontal_delimiter, contentTable, true);
                }
            }

            View footerView = createFooterView(contentTable);
            if (footerView != null) {
                contentTable.addView(footerView);
            }

            setVisibility(VISIBLE);
        } else if (hasEmptyPlaceholder()) {
            if (!hasError && !loading) {
                inflater.inflate(R.layout.requisition_no_item, contentTable);
                ((TextView) contentTable.findViewById(R.id.no_item_text)).setText(getNoElementsText());
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

        updateIndicators();
    }

    private CharSequence getNoElementsText() {
        return getResources().getString(R.string.collapsible_widget_no_items);
    }

    protected ViewGroup getCollapsibleArea() {
        return contentTable;
    }

    /*
        Events
     */
    protected abstract boolean getCollapsedStatusInSettings();
    protected abstract void onCollapseChanged();
    protected abstract String getTableHeaderText();
    protected String getErrorText() {
        return "";
    };
    protected abstract View createItemView(int position, ViewGroup parent);
    protected abstract View createItemPrefix(int position, ViewGroup parent);
    protected View createFooterView(ViewGroup parent) {
        return null;
    }
    protected int getLeftRightTableIndentation() {
        return -1;
    }
    public View getHeaderCustomView() {
        return null;
    }

    protected View createCustomView(ViewGroup parent) { return null; }
    protected boolean hasEmptyPlaceholder() {
        return false;
    }

    /**
     * Clears any error state. Loading is set before populate so the empty placeholder text is
     * suppressed while loading is true.
     */
    public void setLoadingAndRefresh(boolean isLoading, boolean doRefresh) {
        setLoading(isLoading);
        applyError(false, false);

        if (doRefresh) {
            populate();
        }
    }

    /**
     * Also switches loading off, since reloadOnRetry is true. The table is not rebuilt, so the
     * placeholder only changes on the next populate.
     */
    public void setError(boolean hasError) {
        applyError(hasError, true);
    }

    /**
     * Stores the caller's list and redraws at once; null is treated like an empty list.
     */
    public void setElements(List<T> elements) {
        this.elements = elements;
        populate();
    }

    /*
        Helpers
     */
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /*
        Callbacks
     */
    public interface StateListener {
        void onExpanded();
        void onRetry();
        void onCollapsed();
    }

    /*
        Settings
     */
    protected boolean noBottomDivider;
    protected boolean showDelimiters;
}
