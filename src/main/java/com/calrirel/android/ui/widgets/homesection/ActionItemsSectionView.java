/*
 * Shows a count-of-action-items row: loadItems shows loading and starts a DetailLoaderCallbacks,
 * built once with the fragment, the listener below and the row limit, and the loader's results
 * come back through countListener. refreshCount turns a result's count into the row's visibility,
 * its highlighted number and a plural label, then redraws the text. Loader events are also passed
 * to the section listener as collapse or refresh.
 */
package com.calrirel.android.ui.widgets.homesection;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.fragmentloaders.single.DetailLoaderCallbacks;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.widgets.dashboard.employee.EmpHomeSectionItem;

public abstract class ActionItemsSectionView extends EmpHomeSectionItem {
    /**
     * Passed unchanged to the loader as its limit.
     */
    private final int limit;

    public ActionItemsSectionView(Context context, AttributeSet attrs, int limit) {
        super(context, attrs);
        this.limit = limit;
    }

    /**
     * Receives loader results: updateItem shows the error indicator as well as the count and
     * reports onCollapse, addItem reports onRefresh, removeItem puts the row back into the loading
     * state, and clear does nothing.
     */
    private final ListEditListener<LoadResult> countListener = new ListEditListener<LoadResult>() {
        @Override
        public void updateItem(LoadResult item) {
            ActionItemsSectionView.this.setErrorVisible(true);
            refreshCount(item.count);

            if (listener != null) {
                listener.onCollapse();
            }
        }

        @Override
        public void addItem(LoadResult item) {
            refreshCount(item.count);

            if (listener != null) {
                listener.onRefresh();
            }
        }

        @Override
        public void removeItem(LoadResult item) {
            showLoading(false);
        }

        @Override
        public void clear() {

        }
    };

    private void refreshCount(int count) {
        // Example: count 0 with showWhenEmpty false hides the row; with showWhenEmpty true the row
        // stays, and the forced primary piece prints "0 " before the label.
        setItemVisible(count > 0 || showWhenEmpty);
        setPrimary(count, showWhenEmpty);

        setText1(getResources().getQuantityString(R.plurals.home_action_items, count));

        setProgressVisible(false);

        refreshText();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        VectorDrawableCompat icon = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.vector_home_icon_action_items,
                null);
        // create can return null, so tinting is skipped when the drawable is missing.
        if (icon != null) {
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, R.color.warning));
        }

        setIcon(icon);
    }

    @Override
    public void loadItems() {
        showLoading(true);

        // The loader is built once and reused, so later calls, such as those on each visibility
        // change, only restart it.
        if (loader == null) {
            loader = new DetailLoaderCallbacks(fragment, countListener, limit);
        }
        loader.startLoader();
    }

    @Override
    protected SectionCallbacks.SectionType getSectionItemType() {
        return SectionCallbacks.SectionType.ActionItemSection;
    }

    private DetailLoaderCallbacks loader;
}
