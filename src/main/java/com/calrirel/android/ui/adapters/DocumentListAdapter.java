/*
 * Turns a list of employee documents into list rows, inserting a section header wherever the run
 * of documents switches between the OTHER type and every other type. The constructor builds the
 * row list once from the given documents, so later changes to that list do not appear. getView
 * draws a header for each null row, titled from the document row right after it, and a document
 * row otherwise. It recycles views by checking which holder type the old view's tag carries.
 */
package com.calrirel.android.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends BaseAdapter {
    /**
     * Row model in display order: null marks a header, anything else wraps one document. It is
     * built once, in the constructor.
     */
    private final List<DocumentItem> items;
    private final List< com.calrirel.android.employeedocuments.DocumentItem> documents;

    private final View.OnClickListener clickListener = new NoOpClickListener();
    private final LayoutInflater inflater;
    private final int itemLayoutId;
    private final int headerLayoutId;
    private final Resources resources;

    public DocumentListAdapter(List<com.calrirel.android.employeedocuments.DocumentItem> documents,
    ListItemActionListener callback) {
        super();
        this.documents = documents;
        this.items = buildItems();

        this.inflater = (LayoutInflater) PmApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = R.layout.manager_employee_document_list_item;
        this.headerLayoutId = R.layout.list_header;
        this.resources = PmApplication.getInstance().getResources();
    }

    /**
     * Two documents share a section when both are OTHER or both are not; the specific non-OTHER
     * type is ignored.
     */
    private static boolean sameCategory(com.calrirel.android.employeedocuments.DocumentItem a, com.calrirel.android.employeedocuments.DocumentItem b) {
        return (a.documentType == com.calrirel.android.employeedocuments.EmployeeDocumentType.OTHER) ==
                (b.documentType == com.calrirel.android.employeedocuments.EmployeeDocumentType.OTHER);
    }

    /**
     * Example: types [A, B, OTHER] give [null, A, B, null, OTHER], five rows. A header is only
     * added just before a document, so a null row is never last, and getView relies on this when
     * it reads position + 1. Ungrouped input such as [OTHER, A, OTHER] yields three headers. Empty
     * input gives no rows and no header.
     */
    private List<DocumentItem> buildItems() {
        List<DocumentItem> rows = new ArrayList<>();
        if (documents.isEmpty()) return rows;
        com.calrirel.android.employeedocuments.DocumentItem prev = documents.get(0);
        rows.add(null); rows.add(new DocumentItem(prev));
        for (int i = 1; i < documents.size(); i++) {
            com.calrirel.android.employeedocuments.DocumentItem doc = documents.get(i);
            if (!sameCategory(prev, doc)) rows.add(null);
            rows.add(new DocumentItem(doc));
            prev = doc;
        }
        return rows;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentItem item = items.get(position);
        if (item == null) {
            final HeaderHolder holder;
            // A fresh header view is inflated when there is nothing to recycle or the old view was
            // a document row; otherwise the tag must be a HeaderHolder.
            if (convertView == null || convertView.getTag() instanceof DocumentViewHolder) {
                holder = new HeaderHolder();
                convertView = inflater.inflate(headerLayoutId, null);
                holder.headerText = (TextView) convertView.findViewById(R.id.list_header_text);
                holder.headerTextAlias = holder.headerText;
                // setOnClickListener also makes the header text clickable, so taps on it land on
                // the empty listener.
                holder.headerTextAlias.setOnClickListener(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            // The header label comes from the document that follows it: other_documentation before
            // an OTHER document, i9_documentation before any other type.
            holder.headerText.setText(
            (items.get(position + 1).document.documentType == com.calrirel.android.employeedocuments.EmployeeDocumentType.OTHER)
            ? R.string.other_documentation : R.string.i9_documentation);
        } else {
            final DocumentViewHolder holder;
            // Only a view already tagged with a DocumentViewHolder is reused; a header view or
            // null leads to a new inflate.
            if (convertView != null && convertView.getTag() instanceof DocumentViewHolder) {
                holder = (DocumentViewHolder) convertView.getTag();
            } else {
                holder = new DocumentViewHolder();
                convertView = inflater.inflate(itemLayoutId, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.manager_employee_document_list_item_document_name);
                holder.dateView = (TextView) convertView.findViewById(R.id.manager_employee_document_list_item_uploaded_date);
                holder.typeView = (TextView) convertView.findViewById(R.id.manager_employee_document_list_item_document_type);

                convertView.setTag(holder);
            }

            com.calrirel.android.employeedocuments.DocumentItem doc = item.document;
            // The holder keeps the entity id so the bound view reports the same title as its
            // DocumentItem.
            holder.name = doc.entityId;
            holder.nameView.setText(doc.documentName);
            // The uploaded-date string is a format template that receives the date formatted in
            // the manager's time zone.
            holder.dateView.setText(String.format(resources.getString(R.string.manager_employee_documents_uploaded),
            DateTimeFormats.formatDateWithPattern(doc.uploadedDate,
            UserContextManager.getManagerContext().getTimeZone(), true, true, true, false)));

            // Visibility is set in both branches because a recycled view may still show the
            // previous row's type.
            if (doc.documentType == com.calrirel.android.employeedocuments.EmployeeDocumentType.OTHER)
                holder.typeView.setVisibility(View.GONE);
            else {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(doc.documentType.labelResId);
            }
        }
        return convertView;

    }

    /**
     * Wraps one document for the row list; its title is the document's entity id.
     */
    public static final class DocumentItem extends OptionalText {
        public final com.calrirel.android.employeedocuments.DocumentItem document;

        private DocumentItem(com.calrirel.android.employeedocuments.DocumentItem document) {
            super();
            this.document = document;
        }

        @Override
        public String getTitle() {
            return document.entityId;
        }

    }

    public static class DocumentViewHolder implements Titled {
        public String name;
        public TextView nameView;
        public TextView dateView;
        public TextView typeView;

        @Override
        public String getTitle() {
            return name;
        }
    }

    /**
     * headerTextAlias points to the same TextView as headerText.
     */
    private static class HeaderHolder {
        public TextView headerText;
        public TextView headerTextAlias;
    }

    private static class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

}
