/*
 * Lists a requisition's expenses, each row showing its details and its cost in the default
 * locale's currency, with a footer showing the total. setElements sums the costs into totalText
 * before passing the list to the base class, and createFooterView reads that text. init sets the
 * formatter and a zero total before the base init runs.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.requisition.RequisitionItem;

import java.text.NumberFormat;
import java.util.List;

/**
 * Collapsible widget for displaying expenses for a given requisition
 */
public class RecruiterRequisitionExpensesWidget extends AddableCollapsibleWidget<RequisitionItem> {

    /**
     * The pre-formatted total shown in the footer. It holds the formatted zero until setElements
     * runs.
     */
    private String totalText;
    private NumberFormat currencyFormat;

    public RecruiterRequisitionExpensesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createFooterView(ViewGroup parent) {
        View footerView = inflater.inflate(R.layout.requisition_expense_footer, parent, false);

        final String totalString = getResources().getString(R.string.total);
        ((TextView)footerView).setText(totalString + ": " + totalText);

        return footerView;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View expenseItemView = inflater.inflate(R.layout.requisition_expense_item, parent, false);

        // Row text is details, then ": ", then the cost in currency format, such as "Ads: $12.50"
        // under a US locale.
        final RequisitionItem expense = elements.get(position);

        // Set the text.
        String text = expense.details + ": " + currencyFormat.format(expense.cost);
        ((TextView)expenseItemView).setText(text);

        return expenseItemView;
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.requisition_expenses);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int errorTextVisibilityState) {
        // Initialize the formatter and default text.
        currencyFormat = NumberFormat.getCurrencyInstance();
        // A zero total, such as $0.00 under a US locale, so a footer built before any data still
        // shows a value.
        totalText = currencyFormat.format(0d);

        super.init(context, attrs, defStyle, errorTextVisibilityState);
    }

    @Override
    public void setElements(List<RequisitionItem> expenses) {
        // A null or empty list gives a total of 0. Costs 12.5 and 7.25 sum to 19.75.
        double total = 0;

        // Find the total cost of all the expenses.
        if (expenses != null && !expenses.isEmpty()) {
            for (int i = 0; i < expenses.size(); i++) {
                total += expenses.get(i).cost;
            }
        }

        // Formatted with a fresh currency instance for the default locale, so 19.75 shows as
        // $19.75 under a US locale.
        totalText = NumberFormat.getCurrencyInstance().format(total);

        // totalText is already updated when the base class receives the list.
        super.setElements(expenses);
    }
}
