/*
 * Holds a saved applicant filter and turns it into SQLite query text for the mgr_job_application
 * table. A filter can be built fresh, loaded from a cursor row together with its linked job ids
 * and availability entries, copied, or rebuilt from a Parcel. writeChildRows stores the job links
 * and availability entries. queryApplications starts a SELECT limited by status, has
 * appendFilterConditions add the filter's clauses and placeholders, then joins the pieces and
 * binds the arguments in text order. The setters keep anyJobs in step with jobIds, and
 * availabilityType in step with availabilities.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.managerjobapplications.AttitudeScore;
import com.calrirel.android.datamodel2.managerjobapplications.AvailabilityTable;
import com.calrirel.android.datamodel2.managerjobapplications.DaysOfWeekTable;
import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;
import com.calrirel.android.datamodel2.managerjobapplications.JobFitScore;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationAvailabilityBinder;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationFilterJobsTable;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationJobBinder;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ManagerJobApplicationFilter extends Entity implements Parcelable {

	public final String name;
	public String description;
	public int rank;
	/**
	 * When true, no job condition is added and setAnyJobs empties jobIds; when false, applicants
	 * must link to one of jobIds.
	 */
	private boolean anyJobs;
	public final List<String> jobIds;

	/**
	 * One of the AVAILABILITY_* constants below; the first constructor never assigns it, so it
	 * starts at 0 (AVAILABILITY_ANY).
	 */
	private int availabilityType;
	public final List<ManagerJobApplicationFilterAvailability> availabilities;

	/**
	 * Bit mask tested against the applicant's tax credit status; 0 adds no condition.
	 */
	public int taxCreditStatusMask;

	public final AttitudeScore attitudeScore;
	public final JobFitScore jobFitScore;

	/**
	 * Set from a color code through FilterColors, and normalized through FilterColors whenever it
	 * is read back from a row or a Parcel.
	 */
	public int sortOrder;

	/**
	 * Creates an unsaved filter with a random UUID id that matches any job, any availability and
	 * any tax credit status, with both scores at their defaults.
	 */
	public ManagerJobApplicationFilter(String name, String description,
			int rank, int colorCode) {
		super(UUID.randomUUID().toString());
		this.name = name;
		this.description = description;
		this.rank = rank;
		this.anyJobs = true;
		this.jobIds = new ArrayList<String>();
		this.availabilities = new ArrayList<ManagerJobApplicationFilterAvailability>();
		this.taxCreditStatusMask = 0;
		this.attitudeScore = new AttitudeScore();
		this.jobFitScore = new JobFitScore();
		this.sortOrder = FilterColors.levelAt(colorCode);
	}

	/**
	 * Loads a filter from the current cursor row using column positions already resolved in rc,
	 * then runs two more queries keyed by entityId to load its job links and availability entries.
	 */
	public ManagerJobApplicationFilter(SQLiteDatabase db, Cursor c,
			FilterCursor rc) {
		super(c, rc);

		this.name = c.getString(rc.userIdIndex);
		this.description = c.getString(rc.idIndex);
		this.rank = c.getInt(rc.rankIndex);
		this.anyJobs = (c.getInt(rc.nameIndex) != 0);
		this.jobIds = ManagerJobApplicationFilterJobsTable.INSTANCE
				.loadLinked(db, this.entityId);

		this.availabilityType = c.getInt(rc.typeIndex);
		this.availabilities = ManagerJobApplicationFilterAvailabilityDao.instance
				.findByFilter(db, null, this.entityId);

		this.taxCreditStatusMask = c.getInt(rc.flagIndex);

		this.attitudeScore = new AttitudeScore(c, rc.positionIndex);
		this.jobFitScore = new JobFitScore(c, rc.extraIndex);

		this.sortOrder = FilterColors.normalizeLevel(c.getInt(rc.versionIndex));
	}

	/**
	 * Copies with the same entity id; both lists are new, so adding to or removing from the copy
	 * leaves f unchanged, but the availability elements are shared. Scores are rebuilt from their
	 * levels.
	 */
	public ManagerJobApplicationFilter(ManagerJobApplicationFilter f) {
		super(f.entityId);

		this.name = f.name;
		this.description = f.description;
		this.rank = f.rank;
		this.anyJobs = f.anyJobs;
		this.jobIds = new ArrayList<String>();
		this.jobIds.addAll(f.jobIds);

		this.availabilityType = f.availabilityType;
		this.availabilities = new ArrayList<ManagerJobApplicationFilterAvailability>();
		this.availabilities.addAll(f.availabilities);

		this.taxCreditStatusMask = f.taxCreditStatusMask;

		this.attitudeScore = new AttitudeScore(f.attitudeScore.getLevel());
		this.jobFitScore = new JobFitScore(f.jobFitScore.getLevel());

		this.sortOrder = f.sortOrder;
	}

	/**
	 * Stores one link per job id and upserts every availability entry; each entry already carries
	 * this filter's id as its parent.
	 */
	@Override
	public void writeChildRows(SQLiteDatabase db) {
		super.writeChildRows(db);
		ManagerJobApplicationFilterJobsTable.INSTANCE
				.insertLinks(db, entityId, jobIds);
		ManagerJobApplicationFilterAvailabilityDao.instance.upsertAll(db,
				availabilities);
	}

	/**
	 * Adding an entry switches the filter to AVAILABILITY_ALL_MATCHING, because only that type
	 * reads the list and setAvailabilityType clears it for any other type.
	 */
	public void addAvailability(String availabilityId, int daysOfWeek) {
		availabilityType = AVAILABILITY_ALL_MATCHING;
		availabilities.add(new ManagerJobApplicationFilterAvailability(
				entityId, availabilityId, daysOfWeek));
	}

	/**
	 * Writes one placeholder per job id and adds the ids to selectionArgs in the same order; for
	 * jobIds [a, b] it writes IN (?,?) and adds a, then b. It must sit inside a subquery over
	 * manager_job_application_job.
	 */
	private void appendJobIdsCondition(StringBuilder sql,
			List<String> selectionArgs) {
		sql.append(" AND (");
		sql.append("manager_job_application_job");
		sql.append('.');
		sql.append(IdTable.idColumn.name);
		sql.append(" IN (");
		for (int i = 0, n = jobIds.size(); i < n; ++i) {
			if (i > 0) {
				sql.append(',');
			}
			sql.append('?');
			selectionArgs.add(jobIds.get(i));
		}
		sql.append("))");
	}

	// availability types
	private static final int AVAILABILITY_ANY = 0;
	private static final int AVAILABILITY_ALL = 1;
	private static final int AVAILABILITY_ALL_MATCHING = 2;

	// "(0|?)" makes SQLite compare the bound string argument as an integer
	private void appendFilterConditions(StringBuilder rawSelect,
			List<String> selectionArgs, StringBuilder sql,
			List<String> whereArgs) {

		// Keeps only applications with at least one job row whose id is in jobIds.
		if (!anyJobs) {
			sql.append(" AND EXISTS (SELECT ");
			sql.append("manager_job_application_job");
			sql.append('.');
			sql.append(IdTable.idColumn.name);
			sql.append(" FROM ");
			sql.append("manager_job_application_job");
			sql.append(" WHERE (");
			sql.append("manager_job_application_job");
			sql.append('.');
			sql.append(ChildTable.parentColumn.name);
			sql.append('=');
			sql.append("mgr_job_application");
			sql.append('.');
			sql.append(IdTable.idColumn.name);
			sql.append(')');
			appendJobIdsCondition(sql, whereArgs);
			sql.append(')');
		}

		switch (getAvailabilityType()) {
		case AVAILABILITY_ANY:
			break;

		// Keeps applications that are available all week or have no availability data.
		case AVAILABILITY_ALL:
			sql.append(" AND ((");
			sql.append("mgr_job_application");
			sql.append('.');
			sql.append(ManagerJobApplicationAvailabilityBinder.IS_AVAILABLE_ALL_WEEK.name);
			sql.append(" != 0) OR (");
			sql.append("mgr_job_application");
			sql.append('.');
			sql.append(ManagerJobApplicationAvailabilityBinder.HAS_NO_AVAILABILITY_DATA.name);
			sql.append(" != 0))");
			break;

		// Adds a select-list column that counts the applicant's availability rows matching any
		// filter entry. A row matches an entry when it has the same availability id and its day
		// bits include all of the entry's days: with daysOfWeek 5, a row with days 7 matches (7 &
		// 5 = 5) and a row with days 4 does not (4 & 5 = 4). Its arguments go to selectionArgs
		// because this text comes before the WHERE.
		case AVAILABILITY_ALL_MATCHING:
			rawSelect.append(", (SELECT COUNT(*) FROM ");
			rawSelect.append("manager_job_application_availability");
			rawSelect.append(" WHERE (");
			rawSelect.append("manager_job_application_availability");
			rawSelect.append('.');
			rawSelect.append(ChildTable.parentColumn.name);
			rawSelect.append('=');
			rawSelect.append("mgr_job_application");
			rawSelect.append('.');
			rawSelect.append(IdTable.idColumn.name);
			rawSelect.append(')');

			// With no entries, the count covers every availability row of the applicant, and that
			// count must then equal 0.
			final int availabilitiesCount = availabilities.size();
			if (availabilitiesCount > 0) {
				rawSelect.append(" AND (((");
				for (int i = 0; i < availabilitiesCount; ++i) {
					ManagerJobApplicationFilterAvailability filterAvailability = availabilities
							.get(i);
					if (i != 0) {
						rawSelect.append(")) OR ((");
					}
					rawSelect
							.append("manager_job_application_availability");
					rawSelect.append('.');
					rawSelect.append(AvailabilityTable.availabilityIdColumn.name);
					rawSelect.append("=?) AND (");
					rawSelect
							.append("manager_job_application_availability");
					rawSelect.append('.');
					rawSelect.append(DaysOfWeekTable.daysOfWeekColumn.name);
					rawSelect.append(" & ? = (0|?)");
					// Three arguments per entry, matching the three placeholders just written: the
					// availability id, then the day mask twice.
					selectionArgs.add(filterAvailability.availabilityId);
					selectionArgs.add(Integer
							.toString(filterAvailability.daysOfWeek));
					selectionArgs.add(Integer
							.toString(filterAvailability.daysOfWeek));
				}
				rawSelect.append(")))");
			}
			rawSelect.append(") AS AVAILABILITY_COUNT");

			// An applicant passes if it is available all week, has no availability data, or its
			// matching count equals the number of entries; with two entries, exactly two matching
			// rows are needed.
			sql.append(" AND ((");
			sql.append("mgr_job_application");
			sql.append('.');
			sql.append(ManagerJobApplicationAvailabilityBinder.IS_AVAILABLE_ALL_WEEK.name);
			sql.append(" != 0) OR (");
			sql.append("mgr_job_application");
			sql.append('.');
			sql.append(ManagerJobApplicationAvailabilityBinder.HAS_NO_AVAILABILITY_DATA.name);
			sql.append(" != 0) OR (AVAILABILITY_COUNT = (0|?)))");
			whereArgs.add(Integer.toString(availabilities.size()));
			break;
		}

		// Keeps applications whose tax credit status shares a bit with the bound value; bit 0 is
		// always added to that value, so a mask of 4 binds 5.
		if (taxCreditStatusMask != 0) {
			sql.append(" AND (");
			sql.append("mgr_job_application");
			sql.append('.');
			sql.append(ManagerJobApplicationAvailabilityBinder.TAX_CREDIT_STATUS.name);
			sql.append(" & ? != 0)");
			whereArgs
					.add(Integer.toString(taxCreditStatusMask | 1));
		}
		// For score thresholds, an applicant with no score passes, and so does one at or above the
		// threshold.
		if (attitudeScore.hasValue() || jobFitScore.hasValue()) {
			sql.append(" AND (");
			// With both scores set, an applicant passes if it has no attitude score and no scored
			// job row, if its attitude score reaches the threshold, or if any job row reaches the
			// job fit threshold. Job rows are limited to jobIds when anyJobs is false.
			if (attitudeScore.hasValue() && jobFitScore.hasValue()) {
				sql.append("((");
				sql.append("mgr_job_application");
				sql.append('.');
				sql.append(ManagerJobApplicationAvailabilityBinder.ATTITUDE_SCORE.name);
				sql.append(" IS NULL)");
				sql.append(" AND NOT EXISTS (SELECT 1 FROM ");
				sql.append("manager_job_application_job");
				sql.append(" WHERE (");
				sql.append("manager_job_application_job");
				sql.append('.');
				sql.append(ChildTable.parentColumn.name);
				sql.append(" = ");
				sql.append("mgr_job_application");
				sql.append('.');
				sql.append(IdTable.idColumn.name);
				sql.append(") AND (");
				sql.append("manager_job_application_job");
				sql.append('.');
				sql.append(ManagerJobApplicationJobBinder.JOB_FIT_SCORE.name);
				sql.append(" IS NOT NULL)");
				if (!anyJobs) {
					appendJobIdsCondition(sql, whereArgs);
				}
				sql.append("))");
				sql.append(" OR (");
				sql.append("mgr_job_application");
				sql.append('.');
				sql.append(ManagerJobApplicationAvailabilityBinder.ATTITUDE_SCORE.name);
				sql.append(" >= (0|?))");
				sql.append(" OR EXISTS (SELECT 1 FROM ");
				sql.append("manager_job_application_job");
				sql.append(" WHERE (");
				sql.append("manager_job_application_job");
				sql.append('.');
				sql.append(ChildTable.parentColumn.name);
				sql.append(" = ");
				sql.append("mgr_job_application");
				sql.append('.');
				sql.append(IdTable.idColumn.name);
				sql.append(") AND (");
				sql.append("manager_job_application_job");
				sql.append('.');
				sql.append(ManagerJobApplicationJobBinder.JOB_FIT_SCORE.name);
				sql.append(" >= (0|?))");
				// Both score values are added after their placeholders are written but before the
				// second job id list. The first job id list was added earlier, so whereArgs stays
				// in text order.
				whereArgs.add(Integer.toString(attitudeScore.getValue()));
				whereArgs.add(Integer.toString(jobFitScore.getValue()));
				if (!anyJobs) {
					appendJobIdsCondition(sql, whereArgs);
				}
				sql.append(')');
			} else if (attitudeScore.hasValue()) {
				sql.append('(');
				sql.append("mgr_job_application");
				sql.append('.');
				sql.append(ManagerJobApplicationAvailabilityBinder.ATTITUDE_SCORE.name);
				sql.append(" IS NULL) OR (");
				sql.append("mgr_job_application");
				sql.append('.');
				sql.append(ManagerJobApplicationAvailabilityBinder.ATTITUDE_SCORE.name);
				sql.append(" >= (0|?))");
				whereArgs.add(Integer.toString(attitudeScore.getValue()));
			} else if (jobFitScore.hasValue()) {
				sql.append(" EXISTS (SELECT * FROM ");
				sql.append("manager_job_application_job");
				sql.append(" WHERE ((");
				sql.append("manager_job_application_job");
				sql.append('.');
				sql.append(ChildTable.parentColumn.name);
				sql.append(" = ");
				sql.append("mgr_job_application");
				sql.append('.');
				sql.append(IdTable.idColumn.name);
				sql.append(") AND ((");
				sql.append("manager_job_application_job");
				sql.append('.');
				sql.append(ManagerJobApplicationJobBinder.JOB_FIT_SCORE.name);
				sql.append(" IS NULL) OR (");
				sql.append("manager_job_application_job");
				sql.append('.');
				sql.append(ManagerJobApplicationJobBinder.JOB_FIT_SCORE.name);
				sql.append(" >= (0|?)))");
				whereArgs.add(Integer.toString(jobFitScore.getValue()));
				if (!anyJobs) {
					appendJobIdsCondition(sql, whereArgs);
				}
				sql.append("))");
			}
			sql.append(')');
		}
	}

	/**
	 * The query text is built as rawSelect, then FROM, then WHERE. Because of that, selectionArgs
	 * (select list) come before whereArgs (WHERE). A null filter limits results by status
	 * only. When countOnly is true, the query returns a count instead of rows.
	 */
	public static Cursor queryApplications(final SQLiteDatabase db,
			AuthorType authorType, String sortColumns,
			final ManagerJobApplicationFilter filter, boolean countOnly) {

		// Placeholders in the select list go to selectionArgs, and those from the WHERE onward go
		// to whereArgs; the two lists are joined at the end.
		final List<String> selectionArgs = new ArrayList<String>();
		final List<String> whereArgs = new ArrayList<String>();

		final StringBuilder rawSelect = new StringBuilder();
		rawSelect.append("SELECT ");
		if (countOnly) {
			rawSelect.append("COUNT(*) ");
		} else {
			rawSelect.append("mgr_job_application");
			rawSelect.append(".*");
		}
		final StringBuilder sql = new StringBuilder();
		sql.append(" FROM ").append("mgr_job_application");
		// qapp holds the WHERE clause. It opens with the status test, so each filter condition
		// only needs to start with AND.
		final StringBuilder qapp = new StringBuilder();
		qapp.append(" WHERE (");
		qapp.append("mgr_job_application");
		qapp.append('.');
		qapp.append(ManagerJobApplicationAvailabilityBinder.STATUS.name);
		qapp.append(" = ?)");
		// The status placeholder is bound to the ordinal of authorType, which makes it the first
		// WHERE argument.
		whereArgs.add(Integer.toString(authorType.ordinal()));

		if (filter != null) {
			filter.appendFilterConditions(rawSelect, selectionArgs, qapp,
					whereArgs);
		}
		// The filter may have appended a count column to rawSelect, so FROM and WHERE are added
		// only after it.
		rawSelect.append(sql);
		rawSelect.append(qapp);
		// sortColumns is inserted as raw SQL text, not as a bound argument.
		if (sortColumns != null) {
			rawSelect.append(" ORDER BY ");
			rawSelect.append(sortColumns);
		}
		final String query = rawSelect.toString();
		// Select-list arguments come first, then WHERE arguments, in the same order as their
		// placeholders in query.
		selectionArgs.addAll(whereArgs);
		return db.rawQuery(query,
				selectionArgs.toArray(new String[selectionArgs.size()]));
	}

	public boolean isAnyJobs() {
		return anyJobs;
	}

	public ScoreCategory getJobFitState() {
		return jobFitScore.getLevel();
	}

	public int getAvailabilityType() {
		return availabilityType;
	}

	/**
	 * Sets the same level on both scores.
	 */
	public void setScoreLevels(ScoreCategory l) {
		this.jobFitScore.setLevel(l);
		this.attitudeScore.setLevel(l);
	}

	/**
	 * Leaving AVAILABILITY_ALL_MATCHING drops all availability entries, since only that type uses
	 * them.
	 */
	public void setAvailabilityType(int a) {
		this.availabilityType = a;
		if (a != AVAILABILITY_ALL_MATCHING) {
			this.availabilities.clear();
		}
	}

	/**
	 * Turning anyJobs on empties jobIds; turning it off leaves jobIds as it is.
	 */
	public void setAnyJobs(boolean anyJobs) {
		this.anyJobs = anyJobs;
		if (anyJobs) {
			this.jobIds.clear();
		}
	}

	/**
	 * A null or empty collection means any job; otherwise jobIds is replaced and anyJobs is turned
	 * off.
	 */
	public void setJobIds(Collection<String> jobIds) {
		this.jobIds.clear();
		if (jobIds == null || jobIds.isEmpty()) {
			setAnyJobs(true);
		} else {
			this.anyJobs = false;
			this.jobIds.addAll(jobIds);
		}
	}

	// Parcelable implementation

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the Parcel constructor below exactly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(rank);
		dest.writeByte((byte) (anyJobs ? 1 : 0));
		dest.writeStringList(jobIds);
		attitudeScore.writeToParcel(dest, flags);
		jobFitScore.writeToParcel(dest, flags);
		dest.writeInt(taxCreditStatusMask);
		dest.writeInt(availabilityType);
		dest.writeTypedList(availabilities);
		dest.writeInt(sortOrder);
	}

	private ManagerJobApplicationFilter(Parcel source) {
		super(source);
		this.name = source.readString();
		this.description = source.readString();
		this.rank = source.readInt();
		this.anyJobs = (source.readByte() != 0);
		this.jobIds = new ArrayList<String>();
		source.readStringList(this.jobIds);
		this.attitudeScore = new AttitudeScore(source);
		this.jobFitScore = new JobFitScore(source);
		this.taxCreditStatusMask = source.readInt();
		this.availabilityType = source.readInt();
		this.availabilities = new ArrayList<ManagerJobApplicationFilterAvailability>();
		source.readTypedList(this.availabilities,
				ManagerJobApplicationFilterAvailability.CREATOR);
		// Like a database read, this passes sortOrder through FilterColors.normalizeLevel.
		this.sortOrder = FilterColors.normalizeLevel(source.readInt());
	}

	public static final Parcelable.Creator<ManagerJobApplicationFilter> CREATOR = new Parcelable.Creator<ManagerJobApplicationFilter>() {
		@Override
		public ManagerJobApplicationFilter createFromParcel(Parcel source) {
			return new ManagerJobApplicationFilter(source);
		}

		@Override
		public ManagerJobApplicationFilter[] newArray(int size) {
			return new ManagerJobApplicationFilter[size];
		}
	};

}
