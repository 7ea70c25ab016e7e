/*
 * Base for rows that belong to a requisition: a KeyedModel carrying the parent's id plus a
 * creation time, parsed from the required JSON CreatedDateTime or from the stored date_created
 * text.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.KeyedModel;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RequisitionChild extends KeyedModel {

	public final Date createdDate;
	
	protected RequisitionChild(JSONObject json, String parentId) throws JSONException {
		super(json, parentId);
		createdDate = DateHelper.parseJsonDateTime(json.getString("CreatedDateTime"));
	}
	
	public RequisitionChild(Cursor cr, RequisitionChildColumns cc) {
		super(cr, cc);
		createdDate = DateHelper.parseSqlDate(cr.getString(cc.dateCreatedIndex));
	}

}
