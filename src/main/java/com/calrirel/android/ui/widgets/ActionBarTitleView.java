/*
 * A composite action-bar header made of a title, a separator and a subtitle, where the subtitle's
 * text, visibility and clickability come from the current UserContextManager context mode.
 * setTitle stores the title and always finishes by running updateSubtitle, so refreshTitle replays
 * the last title to pick up context changes. setSubtitleEnabled and setSubtitleActive re-run
 * updateSubtitle only when their flag actually changes. Subtitle clicks go through one shared
 * listener built in init, which forwards to the optional SubtitleClickListener and is attached
 * only while the subtitle is visible and active.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.toplevel.tab.EmployeeContactsActivity;

/**
 * Very simple composite view for the Action Bar Title.
 */
public class ActionBarTitleView extends RelativeLayout {

	/**
	 * Last value given to setTitle, which may be null, kept so refreshTitle can apply it again.
	 */
	private String title;

	private TextView titleView;
	private View separator;
	private TextView subtitleView;

	private SubtitleClickListener listener;
	/**
	 * Reads listener at click time, so setListener works whether it is called before or after this
	 * is attached by updateSubtitle.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Used only in the employee branch of updateSubtitle: null hides the subtitle, and
	 * EmployeeContactsActivity counts active jobs rather than all jobs.
	 */
	private Class<?> contextClass;

	/**
	 * subtitleEnabled gates the whole subtitle; subtitleActive only decides whether a visible
	 * subtitle gets the button look, the picker icon and the click listener.
	 */
	private boolean subtitleEnabled;
	private boolean subtitleActive;

    public interface SubtitleClickListener {
        void onSubtitleClick(View view);
    }

	public ActionBarTitleView(Context context, Class<?> contextClass) {
		super(context);
		init(context, contextClass);
	}

    private void init(Context context, Class<?> contextClass) {
        this.contextClass = contextClass;
		this.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if (ActionBarTitleView.this.listener != null) {
                    ActionBarTitleView.this.listener.onSubtitleClick(subtitleView);
                }
			}
		};

		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.action_bar_custom_view_refed, this, true);
		titleView = (TextView) this.findViewById(R.id.action_bar_custom_view_title);
		separator = this.findViewById(R.id.separator);
		subtitleView = (TextView)findViewById(R.id.action_bar_custom_view_subtitle);
    }

	/**
	 * The subtitle counts as visible when the current mode offers more than one choice, e.g. a
	 * recruiter with 3 businesses sees the business name, while a manager with 1 business unit
	 * gets the job code as text but visible stays false.
	 */
	private void updateSubtitle() {
		if(subtitleEnabled) {
			boolean visible = true;

            if (UserContextManager.getInstance().getContextMode() == ContextMode.RecruiterContext) {
                subtitleView.setText(UserContextManager.getRecruiterContext().getBusinessName());
                visible = UserContextManager.getRecruiterContext().getBusinesses().size() > 1;
            } else if (UserContextManager.getInstance().getContextMode() == ContextMode.ManagerContext) {
                subtitleView.setText(UserContextManager.getManagerContext().getJobCode());
                visible = UserContextManager.getManagerContext().getBusinessUnitCount() > 1;
            } else {
                if (contextClass != null) {
                    if (contextClass.equals(EmployeeContactsActivity.class)) {
                        visible = UserContextManager.getEmployeeContext().getActiveJobs().size() > 1;
                    } else {
                        visible = UserContextManager.getEmployeeContext().getAllJobs().size() > 1;
                    }

                    // In employee mode the job name is written only when there is more than one
                    // job to pick from; otherwise the text is cleared.
                    if (visible)
                        subtitleView.setText(UserContextManager.getEmployeeContext().getJob().getName());
                    else
                        subtitleView.setText("");
                } else {
                    subtitleView.setText("");
                    visible = false;
                }
            }

            // Visible and active gives the button background, the trailing picker icon and the
            // click listener; visible but inactive gives the disabled background with no icon and
            // no clicks.
            if (visible) {
				subtitleView.setBackgroundResource(subtitleActive ? R.drawable.text_view_button : R.drawable.text_view_button_disabled);
				subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, subtitleActive ? R.drawable.location_picker : 0, 0);
				subtitleView.setOnClickListener(subtitleActive ? clickListener : null);
			} else {
				subtitleView.setBackgroundResource(R.drawable.text_view_button_disabled);
				subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				subtitleView.setOnClickListener(null);
			}

			if (separator != null) {
				// When the user has multiple contexts, the separator and subtitle stay shown even
				// if visible is false, but keep the disabled look and no click listener.
				separator.setVisibility(visible || UserContextManager.getInstance().hasMultipleContexts() ? View.VISIBLE : View.GONE);
			}

			subtitleView.setVisibility(visible || UserContextManager.getInstance().hasMultipleContexts() ? View.VISIBLE : View.GONE);
		} else {
			// With the subtitle disabled, every piece of subtitle state is reset so a later enable
			// starts from a blank view.
			if (separator != null) {
				separator.setVisibility(View.GONE);
			}
			subtitleView.setVisibility(View.GONE);
			subtitleView.setText("");
			subtitleView.setBackgroundResource(R.drawable.text_view_button_disabled);
			subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			subtitleView.setOnClickListener(null);
		}
	}

	/**
	 * Re-applies the stored title, which also recomputes the subtitle from the current context
	 * state.
	 */
	public void refreshTitle() {
		setTitle(title);
	}

	public void setListener(SubtitleClickListener listener) {
		this.listener = listener;
	}

	public void setSubtitleActive(boolean active) {
		// Comparing before assigning lets repeated calls with the same value skip the recompute.
		boolean needsUpdate = this.subtitleActive != active;
		this.subtitleActive = active;
		if(needsUpdate) {
			updateSubtitle();
		}
	}

	public void setSubtitleEnabled(boolean enabled) {
		boolean needsUpdate = this.subtitleEnabled != enabled;
		this.subtitleEnabled = enabled;
		if(needsUpdate) {
			updateSubtitle();
		}
	}

    /**
     * The title is stored even when the views are missing; null clears and hides the title view
     * instead of showing empty text.
     */
    public void setTitle(String string) {
        this.title = string;
        if(titleView == null) {
			return;
		}

		if(string != null) {
            titleView.setText(string);
			titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("");
			titleView.setVisibility(View.GONE);
        }
		updateSubtitle();
    }
	 
	/**
	 * Does not touch the subtitle; enabling shows the separator but makes the title visible only
	 * when the subtitle is enabled, and disabling hides both.
	 */
	public void setTitleEnabled(boolean enabled) {
		if(titleView == null) {
			return;
		}
		
		if(enabled) {
			if(separator != null) {
				separator.setVisibility(View.VISIBLE);
			}
			if(subtitleEnabled) {
				titleView.setVisibility(View.VISIBLE);
			}
		} else {
			if(separator != null) {
				separator.setVisibility(View.GONE);
			}
			titleView.setVisibility(View.GONE);
		}
	}
}
