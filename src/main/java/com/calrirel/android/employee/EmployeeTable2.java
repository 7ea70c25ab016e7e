/*
 * Singleton definition of the "employee" entity table. It passes four DAOs to the base table:
 * employee job, availability day, milestone and emergency contact. Building a column cache from a
 * cursor is not supported and always throws. getRepository returns a separate EmployeeTable
 * object, also named "employee", from the datamodel.columns package.
 */
package com.calrirel.android.employee;

import android.database.Cursor;

import com.calrirel.android.calendar.MilestoneTableDao;
import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.datamodel2.emergencycontact.ManagerEmployeeEmergencyContactDao;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityDayDao;

/**
 * Table definition for the employee table
 */
public final class EmployeeTable2 extends EntityTable<Employee, CursorColumns> {
	
	// ==========================================================
	// Constants
	// ==========================================================
	
	public static final EmployeeTable employeeTableName = new EmployeeTable("employee");
	
	// ==========================================================
	// Instance and Constructors
	// ==========================================================
	
	private static final EmployeeTable2 instance = new EmployeeTable2();
    /**
     * The instance is created eagerly in a static initializer, so no locking is needed.
     */
    public static EmployeeTable2 getInstance() { return instance; }
    
    private EmployeeTable2() {
    	super(
			"employee",
	    	EmployeeJobDao.instance,
	    	MgrAvailabilityDayDao.INSTANCE,
	    	MilestoneTableDao.instance,
	    	ManagerEmployeeEmergencyContactDao.INSTANCE);
    }
    
    // ==========================================================
	// EntityTable Methods - createCache
	// ==========================================================
    
    @Override
    protected CursorColumns createCache(Cursor cursor) {
    	// Every call throws UnsupportedOperationException, so this table never turns a cursor into
    	// a CursorColumns cache.
    	throw new UnsupportedOperationException();
    }
    
    // ==========================================================
	// EntityTable Methods - getRepository
	// ==========================================================

	@Override
	public com.calrirel.android.datamodel.columns.EntityTable<Employee> getRepository() {
		// Always returns the same static employeeTableName object.
		return employeeTableName;
	}
}
