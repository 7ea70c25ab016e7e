/*
 * Lists a requisition's sources, one text row per RequisitionLabel showing its name.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.requisition.RequisitionLabel;

/**
 * Collapsible widget for displaying the sources
 * for a given requisition.
 */
public class RecruiterRequisitionSourcesWidget extends AddableCollapsibleWidget<RequisitionLabel> {

    public RecruiterRequisitionSourcesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // The cast below needs this layout's root view to be a TextView.
        View sourceItemView = inflater.inflate(R.layout.requisition_source_item, parent, false);

        final RequisitionLabel sourceObject = elements.get(position);

        // Set the text.
        ((TextView)sourceItemView).setText(sourceObject.name);

        return sourceItemView;
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.requisition_sources);
    }
}
