/*
 * Holds one person's I9 status as an immutable entity, built either from a server JSON object or
 * from a cached database row. Both constructors pass their source to the base entity first. The
 * status set is an EnumSet that I9Status converts to and from a bit mask, and the row stores that
 * mask.
 */
package com.calrirel.android.i9;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class I9Record extends Entity
{
	public final String personId;
	public final String firstName;
	public final String lastName;
	public final Date completeByDate;
	public final EnumSet<I9Status> statuses;
	public final Date reverificationDate;
	
	public I9Record(JSONObject jsonObject) throws JSONException
	{
		super(jsonObject);
		
		personId = jsonObject.getString("PersonId");
		firstName = jsonObject.getString("FirstName");
		lastName = jsonObject.getString("LastName");
		completeByDate = DateHelper.parseJsonDate(jsonObject.getString("CompleteByDate"));
		
		// Only the low eight bits, ordinals 0 to 7, are taken from the server, and
		// REVERIFICATION_DUE (ordinal 8) is derived below instead. A value of 0x104 becomes 0x04,
		// which is WAITING_FOR_EMPLOYER alone.
		EnumSet<I9Status> status = I9Status.fromMask(jsonObject.getInt("CompletionStatus") & 0xff);
		
		Date reverificationDate = null;
		if (jsonObject.isNull("ReverificationDate"))
		{
			reverificationDate = null;
		}
		else
		{
			reverificationDate = DateHelper.parseJsonDate(jsonObject.getString("ReverificationDate"));
			
			// REVERIFICATION_DUE is added only when a reverification date is present and the
			// record is waiting for the employer.
			if (status.contains(I9Status.WAITING_FOR_EMPLOYER))
			{
				status.add(I9Status.REVERIFICATION_DUE);
			}
		}
		
		this.statuses = status;
		this.reverificationDate = reverificationDate;
	}
	
	/**
	 * Reads the stored mask without the eight-bit cut, so a REVERIFICATION_DUE bit written by
	 * I9Table.bindValues comes back.
	 */
	public I9Record(Cursor cursor, I9ColumnIndexes columns)
	{
		super(cursor, columns);
		
		// PersonId, FirstName, LastName, CompleteByDate, CompletionStatusMask, ReverificationDate
		personId = cursor.getString(columns.personIdColumn);
		firstName = cursor.getString(columns.firstNameColumn);
		lastName = cursor.getString(columns.lastNameColumn);
		completeByDate = DateUtils.parseDate(cursor.getString(columns.completeByDateColumn));
		statuses = I9Status.fromMask(cursor.getInt(columns.statusColumn));
		reverificationDate = DateUtils.parseDateOrDefault(cursor.getString(columns.reverificationDateColumn), null);
	}
}
