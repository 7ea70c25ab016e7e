/*
 * Defines the columns of the filter table and binds a filter's values to an insert statement.
 * bindValues lets the IdTable superclass bind first, then binds each field at the next position;
 * each score binds itself and returns the position after it.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class ManagerJobApplicationFilterTable extends
        IdTable<ManagerJobApplicationFilter> {

    public static final PrefixedTextColumn businessUnitIdColumn = new PrefixedTextColumn(
            "business_unit_id");

    public static final PrefixedTextColumn nameColumn = new PrefixedTextColumn(
            "name");

    public static final LongColumn rankColumn = new LongColumn("rank");

    public static final IntegerColumn anyJobsColumn = new IntegerColumn(
            "any_jobs");

    public static final LongColumn availabilityTypeColumn = new LongColumn(
            "availability_type");

    public static final LongColumn taxCreditStatusMaskColumn = new LongColumn(
            "tax_credit_status_mask");

    public static final LongColumn attitudeScoreColumn = new LongColumn(
            "attitude_score");

    public static final LongColumn jobFitScoreColumn = new LongColumn(
            "job_fit_score");

    public static final LongColumn colorCodeColumn = new LongColumn(
            "color_code");

    public ManagerJobApplicationFilterTable(String name) {
        super(name);
        addColumns(businessUnitIdColumn, nameColumn, rankColumn,
                anyJobsColumn, availabilityTypeColumn,
                taxCreditStatusMaskColumn, attitudeScoreColumn,
                jobFitScoreColumn, colorCodeColumn);
    }

    /**
     * The binding order must follow the statement's column order: name, description (may be null),
     * rank, anyJobs as a boolean, availability type, tax credit mask, the two scores, then
     * sortOrder. The returned value is the next free position.
     */
    @Override
    public int bindValues(SQLiteStatement s, ManagerJobApplicationFilter v) {
        int pos = super.bindValues(s, v);
        s.bindString(pos++, v.name);
        bindNullableString(s, pos++, v.description);
        s.bindLong(pos++, v.rank);
        bindBoolean(s, pos++, v.isAnyJobs());
        s.bindLong(pos++, v.getAvailabilityType());
        s.bindLong(pos++, v.taxCreditStatusMask);
        pos = v.attitudeScore.bindTo(s, pos);
        pos = v.jobFitScore.bindTo(s, pos);
        s.bindLong(pos++, v.sortOrder);
        return pos;
    }

}
