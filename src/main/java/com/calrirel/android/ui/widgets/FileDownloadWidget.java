/*
 * Shows one download state at a time: either a clickable action text, with or without a progress
 * indicator, or a non-clickable message in a separate view. Each state's wording comes from a
 * string resource id read from XML attributes at construction, and the public state methods pick
 * one id or a pair and route it through showMessageState, showSingleAction or setInactiveState.
 * Message states put a primary and a secondary string, in two text styles, inside the same
 * clickable view. Callers pass a click listener with each action state, replacing the one the
 * action text held.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;

/**
 * A customized text and progress bar indicators for file download states.
 */
public class FileDownloadWidget extends LinearLayout {

    private TextView textView;

    private View progressView;

    private TextView noFileView;

    /**
     * The twelve text ids below are all required when attributes are present, and a missing one
     * aborts construction with a RuntimeException; with no attributes they all stay 0.
     */
    private int readyToDownloadTextId;

    private int noFileTextId;

    private int viewFileTextId;

    private int cancelTextId;

    private int inProgressTextId;

    private int queuedTextId;

    private int insufficientStorageTextId;

    private int openDownloadManagerTextId;

    private int tryAgainTextId;

    private int failedTextId;

    private int fileOnFileTextId;

    private int unauthorizedTextId;

    public FileDownloadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.file_download_widget_layout, this, true);
        textView = (TextView) contentView.findViewById(R.id.download_file_text);
        progressView = contentView.findViewById(R.id.download_file_progress);
        noFileView = (TextView) contentView.findViewById(R.id.download_file_no_file);

        if (attrs != null) {
            // No default style attribute or style resource is given, so values come from the XML
            // tag, its style and the theme.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, AppStyleables.FileDownloadWidget, 0, 0);
            try {
                // styleable indices follow the attribute names in alphabetical order
                readyToDownloadTextId = a.getResourceId(0, 0);
                // Each id is checked as soon as it is read, so the exception names the first
                // missing attribute in this order.
                if (readyToDownloadTextId == 0) {
                    throw new RuntimeException("downloadWidgetActiveText is required"); //$NON-NLS-1$
                }

                viewFileTextId = a.getResourceId(11, 0);
                if (viewFileTextId == 0) {
                    throw new RuntimeException("downloadWidgetViewFileText is required"); //$NON-NLS-1$
                }

                noFileTextId = a.getResourceId(6, 0);
                if (noFileTextId == 0) {
                    throw new RuntimeException("downloadWidgetNoFileText is required"); //$NON-NLS-1$
                }

                cancelTextId = a.getResourceId(1, 0);
                if (cancelTextId == 0) {
                    throw new RuntimeException("downloadWidgetCancelText is required"); //$NON-NLS-1$
                }

                inProgressTextId = a.getResourceId(4, 0);
                if (inProgressTextId == 0) {
                    throw new RuntimeException("downloadWidgetInProgressText is required"); //$NON-NLS-1$
                }

                queuedTextId = a.getResourceId(8, 0);
                if (queuedTextId == 0) {
                    throw new RuntimeException("downloadWidgetQueuedText is required"); //$NON-NLS-1$
                }

                insufficientStorageTextId = a.getResourceId(5, 0);
                if (insufficientStorageTextId == 0) {
                    throw new RuntimeException("downloadWidgetInsufficientStorageErrorText is required"); //$NON-NLS-1$
                }

                openDownloadManagerTextId = a.getResourceId(7, 0);
                if (openDownloadManagerTextId == 0) {
                    throw new RuntimeException("downloadWidgetOpenDownloadManagerText is required"); //$NON-NLS-1$
                }

                tryAgainTextId = a.getResourceId(9, 0);
                if (tryAgainTextId == 0) {
                    throw new RuntimeException("downloadWidgetTryAgainText is required"); //$NON-NLS-1$
                }

                failedTextId = a.getResourceId(2, 0);
                if (failedTextId == 0) {
                    throw new RuntimeException("downloadWidgetFailedErrorText is required"); //$NON-NLS-1$
                }

                fileOnFileTextId = a.getResourceId(3, 0);
                if (fileOnFileTextId == 0) {
                    throw new RuntimeException("downloadWidgetFileOnFileText is required"); //$NON-NLS-1$
                }

                unauthorizedTextId = a.getResourceId(10, 0);
                if (unauthorizedTextId == 0) {
                    throw new RuntimeException("downloadWidgetUnauthorizedErrorText is required"); //$NON-NLS-1$
                }

                // The widget starts with the ready-to-download text in the action view and the
                // no-file text in the inactive view.
                textView.setText(readyToDownloadTextId);
                noFileView.setText(noFileTextId);
            } finally {
                // Recycling in finally releases the array even when a required attribute is
                // missing and the constructor throws.
                a.recycle();
            }
        }
    }

    /**
     * Shared by every action state: shows the action text, hides the inactive message and swaps in
     * the new listener; passing null leaves the text with no click handler.
     */
    private void showAction(View.OnClickListener onClickListener, boolean showProgress) {
        textView.setVisibility(View.VISIBLE);
        progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        noFileView.setVisibility(View.GONE);

        textView.setOnClickListener(onClickListener);
    }

    /**
     * primaryText and secondaryText are string resource ids, resolved through the view's context.
     */
    public void showMessageState(int primaryText, int secondaryText, boolean showProgress, View.OnClickListener onClickListener) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Context context = getContext();

        final TextAppearanceSpan primarySpan = new TextAppearanceSpan(
                context, R.style.PMLightTextViewStyle_Medium);

        final TextAppearanceSpan secondarySpan = new TextAppearanceSpan(
                context, R.style.PMMedTextViewStyle_Medium_Touchable);

        // The two strings are appended back to back with no separator, for example the failed text
        // followed directly by the try-again text.
        TextUtils2.appendSpan(sb, context.getString(primaryText), primarySpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextUtils2.appendSpan(sb, context.getString(secondaryText), secondarySpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(""); //$NON-NLS-1$
        textView.append(sb);

        showAction(onClickListener, showProgress);
    }

    public void showSingleAction(int text, boolean showProgress, View.OnClickListener onClickListener) {
        textView.setText(text);

        showAction(onClickListener, showProgress);
    }

    public void setFileOnFileState() {
        setInactiveState(fileOnFileTextId);
    }

    public void setNoFileState() {
        setInactiveState(noFileTextId);
    }

    public void setUnauthorizedState() {
        setInactiveState(unauthorizedTextId);
    }

    public void setFailedTryAgainState(OnClickListener onClickListener) {
        showMessageState(failedTextId, tryAgainTextId, false, onClickListener);
    }

    public void setInProgressState(OnClickListener onClickListener) {
        // The in-progress state is the only one that shows the progress indicator; the queued
        // state offers cancel with the indicator hidden.
        showMessageState(inProgressTextId, cancelTextId, true, onClickListener);
    }

    /**
     * Used by the file-on-file, no-file and unauthorized states; the action text keeps its last
     * click listener while hidden.
     */
    public void setInactiveState(int noAvailableToDownloadTextId) {
        textView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        noFileView.setText(noAvailableToDownloadTextId);
        noFileView.setVisibility(View.VISIBLE);
    }

    public void setQueuedState(OnClickListener onClickListener) {
        showMessageState(queuedTextId, cancelTextId, false, onClickListener);
    }

    public void setReadyToDownloadState(OnClickListener onClickListener) {
        showSingleAction(readyToDownloadTextId, false, onClickListener);
    }

    public void setViewFileState(OnClickListener onClickListener) {
        showSingleAction(viewFileTextId, false, onClickListener);
    }

    /**
     * Pairs the storage error text with the open-download-manager text; the passed listener
     * decides what a tap does.
     */
    public void setmInsufficientStorageErrorState(OnClickListener onClickListener) {
        showMessageState(insufficientStorageTextId, openDownloadManagerTextId, false, onClickListener);
    }
}
