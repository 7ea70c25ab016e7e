/*
 * Shows the contacts display options section of the drawer, built around a single departments
 * item. It inflates its layout, applies an optional header text from attributes and wires the item
 * so that a click collapses it and its callbacks are passed on. A selection change is reported as
 * a switch to the Department display option, while collapse and expand are reported as a general
 * options change. Nothing is reported until a listener is set.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.ui.callbacks.SectionController.SectionDisplayOption;
import com.calrirel.android.ui.widgets.drawer.item.DepartmentDrawerItemLayout;

public class ContactsDisplayOptionsLayout extends RelativeLayout {
    private DisplayOptionsChangedListener optionsListener;
    private DepartmentDrawerItemLayout departmentsItem;

    public ContactsDisplayOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the layout is attached to this view, the returned viewGroup is this layout
        // itself, and lookups search its own children.
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.drawer_manager_contacts_display_layout, this);

        departmentsItem = viewGroup.
                findViewById(R.id.drawer_contacts_display_layout_ids_departments);

        // In the layout editor only the inflated views are shown; attributes and listeners are
        // skipped.
        if (isInEditMode()) return;

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    AppStyleables.DrawerSectionView);

            // If a header text is defined apply it.
            String headerText = a.getString(5);
            if(headerText != null) {
                TextView headerTextView = viewGroup.findViewById(R.id.drawer_header_text);
                headerTextView.setText(headerText);
            }

            a.recycle();
        }

        // A click always sets the item to not expanded; it does not toggle it.
        departmentsItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                departmentsItem.setExpanded(false);
            }
        });

        // Each callback checks for a listener, because one may be set after init or not at all.
        departmentsItem.setOnDepartmentSelectionChangedListener(new DepartmentDrawerItemLayout.DepartmentSelectionListener() {
            @Override
            public void onSelectionChanged() {
                if(optionsListener != null) {
                    optionsListener.onDisplayTypeChanged(SectionDisplayOption.Department);
                }
            }

            @Override
            public void onCollapsed() {
                if (optionsListener != null) {
                    optionsListener.onDisplayOptionsChanged();
                }
            }

            @Override
            public void onExpanded() {
                if (optionsListener != null) {
                    optionsListener.onDisplayOptionsChanged();
                }
            }
        });

    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnOptionsChangedListener(DisplayOptionsChangedListener listener) {
        this.optionsListener = listener;
    }

    public interface DisplayOptionsChangedListener {
        void onDisplayTypeChanged(SectionDisplayOption option);
        void onDisplayOptionsChanged();
    }
}
