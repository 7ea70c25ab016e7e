/*
 * Shows a home-screen messages section fed by a headless MessageListFragment, which bindViews
 * finds by tag or creates and then connects through presenterListener. Results arriving through
 * that listener are drawn by bindMessages, which reuses existing row views, and they toggle the
 * inherited error icon and progress indicator. bindViews must run before reloadMessages or
 * detachPresenter do anything, and it needs the inherited fragment to be attached to an activity.
 * The title and the empty text both derive a week count from the stored day window.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel.empfeed.EmpFeedItem;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemListResult;
import com.calrirel.android.loaders.MessageListFragment;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.widgets.MessageListItemView;
import com.calrirel.android.ui.widgets.homesection.SectionView;

import java.util.List;

public class EmpHomeMessagesSection extends SectionView {
    private TextView emptyText;
    private MessageListFragment presenter;
    /**
     * addItem draws results and hides the error and progress views. updateItem draws them and
     * shows the error icon. removeItem hides the error icon and shows progress, while clear does
     * nothing.
     */
    private final ListEditListener<EmpFeedItemListResult> presenterListener = new ListEditListener<EmpFeedItemListResult>() {
        @Override public void addItem(EmpFeedItemListResult result) {
            bindMessages(result.getItems(), result.overflowCount);

            setErrorIconVisible(false);
            setProgressVisible(false);
        }

        @Override public void updateItem(EmpFeedItemListResult result) {
            bindMessages(result.getItems(), result.overflowCount);

            setErrorIconVisible(true);
            setProgressVisible(false);
        }

        @Override public void removeItem(EmpFeedItemListResult result) {
            setErrorIconVisible(false);
            setProgressVisible(true);
        }

        @Override public void clear() {

        }
    };

    private void bindMessages(List<EmpFeedItem> messages, int overflowCount) {
        ViewGroup container = (ViewGroup) findViewById(R.id.home_section_content);
        if (messages == null || messages.isEmpty()) {
            container.removeAllViews();
            findViewById(R.id.and_more).setVisibility(GONE);

            // Integer division rounds down, e.g. a window of 20 days gives 2 weeks, and the same
            // count both picks the plural form and fills it in.
            int windowWeeks = (PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_EMP_HOME_MESSAGES_WINDOW_DAYS)) / 7;
            emptyText.setText(getResources().getQuantityString(R.plurals.manager_not_posted_messages, windowWeeks, windowWeeks));
            emptyText.setVisibility(VISIBLE);
            return;
        } else {
            emptyText.setVisibility(GONE);
        }

        TextView andMoreTv = (TextView) findViewById(R.id.and_more);
        if (overflowCount > 0) {
            andMoreTv.setText(getResources().getString(R.string.and_x_more, overflowCount));
            andMoreTv.setVisibility(VISIBLE);
        } else {
            andMoreTv.setText("");
            andMoreTv.setVisibility(GONE);
        }

        // Existing child rows are reused in order and only missing ones are created; every child
        // is expected to be a MessageListItemView because of the cast.
        int containerChildCount = container.getChildCount();
        for (int i = 0; i < messages.size(); i++) {
            if (i < containerChildCount) {
                MessageListItemView v = (MessageListItemView) container.getChildAt(i);
                v.setContent(messages.get(i));
            } else {
                MessageListItemView v = new MessageListItemView(getContext());
                v.setContent(messages.get(i));
                container.addView(v);
            }
        }

        // Surplus rows are removed from the end backwards so earlier indices stay valid; e.g. five
        // children and three messages remove index 4, then 3.
        for (int i = containerChildCount - 1; i >= messages.size(); i--) {
            container.removeViewAt(i);
        }
    }

    @Override
    public int getSubsectionResourceId() {
        return R.layout.employee_home_messages_subsection;
    }

    public EmpHomeMessagesSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops presenter callbacks from reaching this view; a null presenter means bindViews never
     * ran.
     */
    public void detachPresenter() {
        if (presenter != null) {
            presenter.setListener(null);
        }
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        errorIconEnabled = true;
        progressEnabled = true;
    }

    @Override
    public boolean hasContent() {
        // The section counts as having content only while its error icon is showing, not when
        // messages are listed.
        if (errorIcon != null && errorIcon.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing until bindViews has created or found the presenter.
     */
    public void reloadMessages() {
        if (presenter != null) {
            presenter.loadData(false, true);
        }
    }

    /**
     * The error icon never shows while loading; e.g. loading true hides it even when needsReload
     * is true.
     */
    public void showState(boolean loading, boolean needsReload) {
        setProgressVisible(loading);
        setErrorIconVisible(!loading && needsReload);
    }

    public void updateTitle() {
        int windowWeeks = (PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_EMP_HOME_MESSAGES_WINDOW_DAYS)) / 7;
        String title = getResources().getString(R.string.messages) + getResources().getString(R.string.text_bar_separator) +
                getResources().getQuantityString(R.plurals.last_weeks, windowWeeks, windowWeeks);
        setTitle(title);
    }

    public void bindViews() {
        View sectionIcon = findViewById(R.id.section_icon);
        if (sectionIcon != null) {
            sectionIcon.setVisibility(View.VISIBLE);
            if (sectionIcon instanceof ImageView) {
                ((ImageView) sectionIcon).setImageResource(R.drawable.icon_messages);
            }
        }

        findViewById(R.id.home_section_header).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onSectionClicked(v, SectionCallbacks.SectionType.MessagesInEmpMessagesSection, null);
                }
            }
        });
        emptyText = (TextView) findViewById(R.id.empty_content_text);
        View andMoreTv = findViewById(R.id.and_more);
        if (andMoreTv != null) {
            andMoreTv.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onSectionClicked(v, SectionCallbacks.SectionType.MessagesInEmpMessagesSection, null);
                    }
                }
            });
        }
        updateTitle();

        // Looking the presenter up by tag lets the activity's fragment manager keep one instance,
        // which is reused when this view is bound again.
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        presenter = (MessageListFragment) fm.findFragmentByTag("employee_home_messages_presenter");

        if (presenter == null) {
            presenter = new MessageListFragment();
            presenter.setImposeConstraints(true);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(presenter, "employee_home_messages_presenter");
            transaction.commit();

            // commit only schedules the add, so the listener is attached on a later pass of this
            // thread's message queue. An existing presenter is connected straight away.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    presenter.setListener(presenterListener);
                }
            });
        } else {
            presenter.setListener(presenterListener);
        }
    }

    public void reset() {
    }
}
