/*
 * Keeps the local emp_course table in step with the server list and raises a notification when a
 * replace brings new or changed courses. getInstance builds and loads the single repository.
 * startServerRefresh queues an EmpCourseRefresher, whose background task calls replaceEntities.
 * replaceEntities sets the replacingAll flag between lockLogged and unlockLogged, and
 * storeEntities reads that flag to decide whether notifyNewCourses runs before the rows are
 * written. notifyNewCourses compares the incoming items with the stored rows by id, sets the
 * assignment-change badge and posts a summary; hasUnseenChanges reads that badge back from the
 * BooleanColumn state.
 */
package com.calrirel.android.course;

import android.app.Application;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.BooleanColumn;
import com.calrirel.android.datamodel2.common.CacheStore;
import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.EntityRepository2;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.SqlException;
import com.calrirel.android.datamodel2.common.SyncListener;
import com.calrirel.android.datamodel2.common.TimerReceiver.TimerAction;
import com.calrirel.android.gcm.PushNotificationBuilder;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesActivity;
import com.calrirel.android.ui.controllers.ActivityStackManager.AppEventType;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EmpCourseRepository extends EntityRepository2<Course> implements SyncListener, CacheStore {
	
	private static EmpCourseRepository instance;

	/**
	 * True only while a replaceEntities call with fullSync true is running; storeEntities reads it
	 * to skip notifyNewCourses, and replaceEntities clears it in its finally block.
	 */
	private boolean replacingAll;
	
	/**
	 * Orders courses by entityId in natural String order despite the name; notifyNewCourses sorts
	 * the incoming items with it so they can be walked alongside the id-ordered cursor.
	 */
	public static final Comparator<Course> BY_DATE = new Comparator<Course>(){
		@Override
		public int compare(Course o1, Course o2) {
			return o1.entityId.compareTo(o2.entityId);
		}	
	};

	protected EmpCourseRepository() {
		super(EmpCourseTable.INSTANCE);
	}

	/**
	 * instance is assigned only after openAndLoad returns, so the shared field never holds an
	 * unloaded repository; synchronized stops two concurrent first calls from each building one.
	 */
	public synchronized static EmpCourseRepository getInstance() {
		if (instance == null) {
			EmpCourseRepository repository = new EmpCourseRepository();
			EntityRepository.openAndLoad(repository);
			instance = repository;
		}
		return instance;
	}
	
	/**
	 * true raises the EMP_COURSE_ASSIGNMENT_CHANGES event and false the matching _SEEN event, both
	 * written through the given database.
	 */
	private void markAssignmentChanges(SQLiteDatabase db, boolean value) {
		applyBadgeStatus(db, value, value ? AppEventType.EMP_COURSE_ASSIGNMENT_CHANGES : AppEventType.EMP_COURSE_ASSIGNMENT_CHANGES_SEEN);
	}
	
	/**
	 * The repository state is a BooleanColumn, built here by id or in createFromCursor from a row;
	 * hasUnseenChanges casts it back to read its value.
	 */
	@Override
	public CachedRecord createQuery(String entityId) {
		return new BooleanColumn(entityId);
	}

	@Override
	public ManagerPermission getKey() {
		return ManagerPermission.ViewLearn;
	}

	/**
	 * Returns the smallest stored due date greater than today's todayYmd value, parsed as a date;
	 * MIN over no matching rows gives SQL NULL, so the result is then null.
	 */
	@Override
    public Date getLastRefresh(SQLiteDatabase db) {
        String[] args = new String[]{DateHelper.todayYmd()};

        String sql = "SELECT MIN(" + CourseBinder.dueDateColumn.name + ") AS as_date FROM emp_course WHERE " + CourseBinder.dueDateColumn.name + " >?";
        Cursor cr = db.rawQuery(sql, args);
        try {
            if(cr.moveToFirst()) {
                String localYmd = cr.getString(cr.getColumnIndex("as_date"));
                if(localYmd != null) {
                    return DateHelper.parseDateOnlyDefault(localYmd);
                }
            }
            return null;
        } finally {
            cr.close();
        }
    }

	/**
	 * Timer-driven calls start nothing and return null; otherwise a new refresher is submitted
	 * with force as the queue flag and returned.
	 */
	@Override
	public LoginFlow startServerRefresh(LoadReason reason, boolean onRefreshTimer, boolean force) {
        if(onRefreshTimer) {
            return null;
        }
		EmpCourseRefresher task = new EmpCourseRefresher(reason);
		ApiRequestQueue.getInstance().submitWithFlag(task, force);
		return task;
	}
	
	@Override
	public RefreshTimer getRefreshState(SQLiteDatabase db) {
		return new RefreshTimer(db, TimerAction.EmployeeCourseListUIUpdater);
	}
	
	@Override
	public void replaceAllEntities(RefreshResult result, List<Course> items, LoadReason reason) {
		replaceEntities(result, items, reason, false);
	}

	@Override
	public void onLoaded(LoadReason reason, String logTag, boolean forceRefresh) {
		// No server refresh for push loads
		if (reason != LoadReason.PUSH) {
			startRefresh(reason, logTag, true, forceRefresh);
		}
	}

	/**
	 * Counts items whose id is missing from the table as new, and matched items whose due day,
	 * month, year or hasTest differ as updated. It merges the sorted items against the rows read
	 * in id order. Note that it sorts the caller's list in place, and stored rows with no matching
	 * item are skipped and not counted.
	 */
	protected void notifyNewCourses(SQLiteDatabase db, List<Course> items) {
		Cursor cr = db.query(store.getTableName(), null, null, null, null, null, IdTable.idColumn.name + " ASC");
		try {
			int newCourses = 0;
			int updatedCourses = 0;
		
			int rows = items.size();
			int cursorRows = cr.getCount();
			// An empty table makes every item new; an empty item list leaves both counts at zero,
			// so nothing is shown.
			if (cursorRows == 0 || rows == 0) {
				newCourses = rows;
			} else {
				// sort by id, like the cursor, so we can go through the 2 lists in parallel
				Collections.sort(items, BY_DATE);
				
				CourseColumns ch = (CourseColumns) EmpCourseTable.INSTANCE.loadCache(cr);
				cr.moveToFirst();
				Course a = new Course(cr, ch);
				
				int count = 0;
				int cursorCount = 0;
				
				Course b = items.get(0);
				// Example: stored ids A, C; items A, B, D. A matches and is checked for changes;
				// the cursor moves to C and the item to B; C > B counts B as new; C < D advances
				// the cursor, which is exhausted, so the remaining D is added, giving newCourses
				// 2.
				for(;;) {
					int i = a.entityId.compareTo(b.entityId);
					if (i == 0) { // matches. isChanged?
						boolean changed = b.dueDay != a.dueDay || b.dueMonth != a.dueMonth || b.dueYear != a.dueYear || b.hasTest != a.hasTest;
						if (changed) {
							updatedCourses++;
						}
						
						++count;
						// Consuming the last item ends the walk; stored rows not yet read need no
						// counting.
						if (count == rows) {
							break;
						}
						++cursorCount;
						
						// Either check ends the walk once no stored row remains, and every item
						// from index count onward is then new.
						if (cursorCount == cursorRows || !cr.moveToNext()) { // end of cursor. All other rows are new
							newCourses += rows - count;
							break;
						}
						
						a = new Course(cr, ch);
						b = items.get(count);
					}
					else if (i > 0) { // not there
						++newCourses;
						++count;
						if (count == rows) {
							break;
						}
						b = items.get(count);
					} else	{
						++cursorCount;
						if (cursorCount == cursorRows || !cr.moveToNext()) { // end of cursor. All other rows are new
							newCourses += rows - count;
							break;
						}
						a = new Course(cr, ch);
					}
				}				
			}
	
			// Sets the badge in the same database, then builds one message: both plural counts
			// joined by the both-format string, or whichever single count is non-zero.
			if (newCourses != 0 || updatedCourses != 0) {
				markAssignmentChanges(db, true);
				Application app = PmApplication.getInstance();
				Resources r = app.getResources();
				
				String summary;
				if (newCourses != 0) {
					String newString = r.getQuantityString(R.plurals.employee_new_courses, newCourses, newCourses);
					if (updatedCourses != 0) {
						String updatedString = r.getQuantityString(R.plurals.employee_updated_courses, updatedCourses, updatedCourses);
						summary = String.format(r.getString(R.string.employee_changed_courses_both), newString, updatedString);
					} else {
						summary = String.format(r.getString(R.string.employee_changed_courses_single), newString);
					}
				} else {
					String updatedString = r.getQuantityString(R.plurals.employee_updated_courses, updatedCourses, updatedCourses);
					summary = String.format(r.getString(R.string.employee_changed_courses_single), updatedString);
				}
				
				PushNotificationBuilder note = new PushNotificationBuilder(EmployeeCoursesActivity.class, ChangeType.EMPLOYEE_COURSE_ASSIGNMENT_CHANGED);
				note.withMessage(summary);
				note.withTag("PMEmp-CourseAssignment");
				note.show();
			}
			
		} finally {
			cr.close();
		}		
	}

	/**
	 * state must be the BooleanColumn made by createQuery or createFromCursor, or the cast throws
	 * ClassCastException.
	 */
	public boolean hasUnseenChanges() {
		return ((BooleanColumn) state).value;
	}

	/**
	 * fullSync true suppresses the new/updated notification for this replace only.
	 */
	public void replaceEntities(RefreshResult jobResult, List<Course> items, LoadReason reason, boolean fullSync) {
		// The flag is set only after lockLogged and is cleared in finally before unlockLogged, so
		// it covers exactly this call's super.replaceAllEntities, even if that throws.
		lockLogged(this, "replaceAllEntities");
		this.replacingAll = fullSync;
		try {
			super.replaceAllEntities(jobResult, items, reason);
		} finally {
			replacingAll = false;
			unlockLogged(this, "replaceAllEntities");
		}
	}

	
	/**
	 * Same event choice as markAssignmentChanges, but applied through setBadgeStatus without a
	 * caller-supplied database.
	 */
	public void updateAssignmentChanges(boolean set) {
		setBadgeStatus(set, set ? AppEventType.EMP_COURSE_ASSIGNMENT_CHANGES: AppEventType.EMP_COURSE_ASSIGNMENT_CHANGES_SEEN);
	}
	
	@Override
	protected void storeEntities(SQLiteDatabase db, List<Course> items, LoadReason reason) throws SqlException {
		
		// Must run before super.storeEntities, because notifyNewCourses compares against the rows
		// already stored.
		if (!replacingAll) {
			notifyNewCourses(db, items);
		}
		super.storeEntities(db, items, reason);
	}

	@Override
	public CachedRecord createFromCursor(Cursor cr) {
		return new BooleanColumn(cr, new CachedRecordColumns(cr));
	}

	@Override
	public String getName() {
		return "EmpCourseRepository";
	}

	@Override
	public boolean isUserScoped() {		
		return true;
	}
}
