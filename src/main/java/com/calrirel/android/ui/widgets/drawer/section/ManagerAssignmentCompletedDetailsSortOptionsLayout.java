/*
 * Drawer section with two sort keys, title and completion date, each remembering its own sort
 * direction in preferences. loadSortState restores the active key and both directions, attaches
 * click handlers and marks the active item. Tapping the active key reverses its direction and
 * saves it. Tapping the other key switches to it with its stored direction and saves the new key.
 * Either tap notifies the listener and clears the other item, so a single key shows its arrow.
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

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerAssignmentCompletedDetailsSortOptionsLayout extends RelativeLayout {

	private DrawerItemLayout titleItem;
	/**
	 * Each key's direction is remembered separately, so returning to a key shows the arrow it had
	 * before.
	 */
	private boolean titleAscending;
	private DrawerItemLayout completionDateItem;
	private boolean completionDateAscending;

	/**
	 * Active sort key; restored from preferences and changed only by the select methods.
	 */
	private CourseSortOrder currentSort;
	
	public interface OnOptionsChangedListener {
	
		public void onOptionsChanged();

	}
	
	
	private OnOptionsChangedListener optionsListener = null;
	
	
	/**
	 * Three separate preferences: the active key and one direction per key.
	 */
	private final PrefKey sortOrderPref = PrefKey.PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_ORDER;
	private final PrefKey titleDirectionPref = PrefKey.PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_BY_TITLE_DIRECTION;
	private final PrefKey completionDateDirectionPref = PrefKey.PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_BY_COMPLETION_DATE_DIRECTION;

	
	public ManagerAssignmentCompletedDetailsSortOptionsLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		initView(attrs);
	}
	
	
	private void initView(AttributeSet attrs) {
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ViewGroup view =  (ViewGroup) inflater.inflate(R.layout.drawer_manager_assignment_completed_details_sort_layout, this);
		
		titleItem = (DrawerItemLayout) view.findViewById(R.id.sort_by_title);
		completionDateItem = (DrawerItemLayout) view.findViewById(R.id.sort_by_completion_date);
		
		if (!isInEditMode()) {
			
			/* Header text */
			
			if (attrs != null) {
			
				TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
			
				// Index 5 of the styleable array; when absent, the header text from the layout
				// stays.
				String optionDescription = a.getString(5);
				if (optionDescription != null) {
					
					TextView header = (TextView) view.findViewById(R.id.drawer_header_text);
					header.setText(optionDescription);
				}
				
				a.recycle();
			
			}
			
			/* Options */
			
			loadSortState();
		}
	}
	
	
	private void notifyOptionsChanged() {
		
		if (optionsListener != null) {
			
			optionsListener.onOptionsChanged();
		}
	}
	
	
	/**
	 * Example: title is active and completion date was saved ascending. A tap takes the else
	 * branch, shows the up arrow and stores BY_COMPLETED_DATE. Tapping again flips to descending,
	 * stores DESC and shows the down arrow.
	 */
	private void selectCompletionDate(boolean initialSelect) {
		
		if (currentSort == CourseSortOrder.BY_COMPLETED_DATE) {
			
			// initialSelect is true only during the restore, which paints the arrow without
			// changing preferences or calling the listener.
			if (!initialSelect) {
				
				completionDateAscending = !completionDateAscending;
				
				PmPreferences.setSortDirection(completionDateDirectionPref,
						completionDateAscending ? SortOrder.ASC : SortOrder.DESC);
				
				notifyOptionsChanged();
			}

			completionDateItem.setStatusDrawable(completionDateAscending ? 
					R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			
			completionDateItem.setStatusViewVisibility(true);

		} else {

			// Reached only from taps, since the restore calls this method only when completion
			// date is already the key. The switch is therefore always stored and reported.
			completionDateItem.setStatusDrawable(completionDateAscending ? 
					R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			
			completionDateItem.setStatusViewVisibility(true);

			currentSort = CourseSortOrder.BY_COMPLETED_DATE;
			PmPreferences.setLearnSortOrder(sortOrderPref, currentSort);
			
			notifyOptionsChanged();
		}
		
		// The title item is cleared on every call, so one key stays marked.
		deselectTitle();
		completionDateItem.setItemSelected(true);
		
	}
	
	
	private void selectTitle(boolean initialSelect) {
		
		if (currentSort == CourseSortOrder.BY_COURSE_TITLE) {
			
			if (!initialSelect) {
				
				titleAscending = !titleAscending;
	
				PmPreferences.setSortDirection(titleDirectionPref,
						titleAscending ? SortOrder.ASC : SortOrder.DESC);
				
				notifyOptionsChanged();
			}

			titleItem.setStatusDrawable(titleAscending ? 
					R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			titleItem.setStatusViewVisibility(true);

		} else {

			titleItem.setStatusDrawable(titleAscending ? 
					R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			titleItem.setStatusViewVisibility(true);
			
			currentSort = CourseSortOrder.BY_COURSE_TITLE;
			PmPreferences.setLearnSortOrder(sortOrderPref, currentSort);
			
			notifyOptionsChanged();
		}
		
		deselectCompletionDate();
		titleItem.setItemSelected(true);
	}
	
	
	private void deselectCompletionDate() {
	
		// Does nothing if the item reference is null.
		if (completionDateItem != null) {
		
			completionDateItem.setItemSelected(false);
			completionDateItem.setStatusViewVisibility(false);
		}
	}
	
	
	private void deselectTitle() {
		
		if (titleItem != null) {
		
			titleItem.setItemSelected(false);
			titleItem.setStatusViewVisibility(false);
		}
	}
	
	
	private void loadSortState() {
		
		// The directions are read before any select call, because those calls choose the arrow
		// from them.
		currentSort = PmPreferences.getLearnSortOrder(sortOrderPref);

		titleAscending = PmPreferences.getSortDirection(titleDirectionPref) == SortOrder.ASC;
		titleItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				selectTitle(false);
			}
		});
		
		completionDateAscending = PmPreferences.getSortDirection(completionDateDirectionPref) == SortOrder.ASC;
		completionDateItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				selectCompletionDate(false);
			}
		});
		
		// A stored key matching neither value leaves both items unmarked. The first tap then takes
		// that item's else branch and stores a key.
		if (currentSort == CourseSortOrder.BY_COURSE_TITLE) {
			
			selectTitle(true);
		
		} else if (currentSort == CourseSortOrder.BY_COMPLETED_DATE) {
			
			selectCompletionDate(true);
		}
	}

	
	public void setOnOptionsChangedListener(OnOptionsChangedListener listener) {
		
		optionsListener = listener;
	}
}
