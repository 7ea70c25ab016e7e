/*
 * Base for one row of contact milestones. createView inflates the row layout, keeps its wrapping
 * container, and fills the row from the subclass's icon, label and value. Subclasses get their
 * text through getString, which reads resources from that kept container.
 */
package com.calrirel.android.ui.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;

abstract public class MilestoneRow {

    private AutoWrapLayout container;

    protected abstract String getLabel();

    protected abstract String getValue();

    protected abstract int getIconResId();

    /**
     * Works only after createView has set the container; before that, container is null.
     */
    protected String getString(int id) {
        return container.getResources().getString(id);
    }

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.contact_details_milestone_layout, parent, false);
        // Assigned before getLabel and getValue run below, since both may call getString, which
        // reads this container.
        container = view.findViewById(R.id.contact_details_milestone_container);

        TextView icon = view.findViewById(R.id.contact_details_milestone_icon);
        TextView name = view.findViewById(R.id.contact_details_milestone_name);
        TextView inlineValue = view.findViewById(R.id.contact_details_milestone_inline_value);
        TextView wrappedValue = view.findViewById(R.id.contact_details_milestone_wrapped_value);

        icon.setCompoundDrawablesWithIntrinsicBounds(0, getIconResId(), 0, 0);
        name.setText(getLabel());

        String value = getValue();
        inlineValue.setText(value);
        wrappedValue.setText(value);

        // Both text views hold the same value before they are handed to the container together.
        container.setWrappedViews(inlineValue, wrappedValue);
        return view;
    }
}
