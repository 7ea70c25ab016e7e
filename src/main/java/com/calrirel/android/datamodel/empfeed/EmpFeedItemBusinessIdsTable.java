/*
 * Single shared writer for the emp_feed_item_business_ids table. Its CREATE TABLE column SQL and
 * the business unit table it writes through both come from the one static key, so the schema and
 * the written columns stay in step.
 */
package com.calrirel.android.datamodel.empfeed;

import com.calrirel.android.feeditems.BusinessUnitTable;
import com.calrirel.android.feeditems.FeedItemWriter;

public class EmpFeedItemBusinessIdsTable extends FeedItemWriter {
    private static final EmpFeedItemBusinessIdsTable instance = new EmpFeedItemBusinessIdsTable();
    public static final EmpFeedItemBusinessIdsKey key = new EmpFeedItemBusinessIdsKey("emp_feed_item_business_ids");

    private EmpFeedItemBusinessIdsTable() {
        super("emp_feed_item_business_ids");
    }

    public static EmpFeedItemBusinessIdsTable getInstance() {
        return instance;
    }

    @Override
    protected String getColumnDefinition() {
        return key.createTableSql();
    }

    @Override
    protected BusinessUnitTable getBusinessUnitTable() {
        return key;
    }
}
