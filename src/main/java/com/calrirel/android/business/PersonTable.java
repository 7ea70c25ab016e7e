/*
 * Singleton table definition for stored employee profiles named person, passing the business
 * repository and emergency contact DAO to its base class. It supplies the shared PersonColumns as
 * its column repository, and createCache always throws, so cursor caching is unsupported.
 */
package com.calrirel.android.business;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.datamodel2.emergencycontact.EmployeeEmergencyContactDao;

/**
 * Table representing the Person (EmployeeProfile) object.
 *
 */
public final class PersonTable extends EntityTable<EmployeeProfile, CursorColumns> {

	public final static PersonTable INSTANCE = new PersonTable();
	
	public static final PersonColumns table = new PersonColumns("person");

	private PersonTable() {
		super("person", 
				BusinessRepository.getInstance(), 
				EmployeeEmergencyContactDao.INSTANCE);
	}


	@Override
	protected CursorColumns createCache(Cursor c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public com.calrirel.android.datamodel.columns.EntityTable<EmployeeProfile> getRepository() {
		return table;
	}
}
