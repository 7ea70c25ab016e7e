/*
 * Extends ListView with an optional header and footer chosen by XML attributes. init reads the
 * PMListView styleable, applies the divider flags, then inflates header and footer with this list
 * as parent but not attached, so their layout params resolve against it. The header is kept in
 * headerView so that setHeaderViewTitle can set its list_title text later. The other overrides
 * only delegate to ListView.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;

public class PMListView extends ListView {

    protected View headerView;

    public PMListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Without attributes, or in edit mode, the footer id becomes searchable_list_footer; with
        // attributes it defaults to 0, meaning no footer.
        boolean enableHeaderDivider = false;
        boolean enableFooterDivider = true;
        int headerId = R.layout.searchable_list_header;
        int footerId = 0;

        if (attrs != null && !isInEditMode()) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.PMListView);

            // Styleable indexes: 3 is the header divider, 2 the footer divider, 1 the header
            // layout and 0 the footer layout.
            enableHeaderDivider = a.getBoolean(3, false);
            enableFooterDivider = a.getBoolean(2, true);
            headerId = a.getResourceId(1, R.layout.searchable_list_header);
            footerId = a.getResourceId(0, 0);
            a.recycle();
        } else {
            footerId = R.layout.searchable_list_footer;
        }

        setHeaderDividersEnabled(enableHeaderDivider);
        setFooterDividersEnabled(enableFooterDivider);

        if (!isInEditMode()) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The header is inflated only when the header-divider flag is true, so headerView
            // stays null otherwise. The header is added as selectable, the footer as not
            // selectable.
            if (enableHeaderDivider) {
                headerView = mInflater.inflate(headerId, this, false);

                addHeaderView(headerView, null, true);
            }

            if(footerId != 0) {
                View view = mInflater.inflate(footerId, this, false);

                addFooterView(view, null, false);
            }
        }
    }

    @Override
    public int getCheckedItemPosition() {
        return super.getCheckedItemPosition();
    }

    @Override
    public SparseBooleanArray getCheckedItemPositions() {
        return super.getCheckedItemPositions();
    }

    @Override
    public int getChoiceMode() {
        return super.getChoiceMode();
    }

    @Override
    public void setChoiceMode(int choiceMode) {
        super.setChoiceMode(choiceMode);
    }

    /**
     * Does nothing when there is no header or the header has no list_title view; titleId must be a
     * string resource.
     */
    public void setHeaderViewTitle(int titleId) {
        if(headerView != null) {
            TextView titleView = (TextView)headerView.findViewById(R.id.list_title);
            if(titleView != null) {
                titleView.setText(getResources().getString(titleId));
            }
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }
}
