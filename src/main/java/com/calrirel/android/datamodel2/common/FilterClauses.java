/*
 * Builds an optional SQL AND clause that limits a field to the given values, applied only when the
 * employee repository reports multiple jobs.
 */
package com.calrirel.android.datamodel2.common;

import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.appstate.DateUtils;

import java.util.List;

public class FilterClauses {
  public static String buildFilter(String field, List<String> values) {
    String employeeFilter = "";
    EmployeeRepository employeeRepository = EmployeeRepository.getInstance();
    if (employeeRepository.hasMultipleJobs && values != null && !values.isEmpty()) {
      // A null or empty list, or a single-job employee, yields an empty string. One value becomes
      // an equality test and several become an IN list.
      if (values.size() == 1) {
        employeeFilter = " AND (" + field + "=" + DateUtils.quoteString(values.get(0)) + ')';
      } else {
        employeeFilter = " AND (" + field + " IN " + DateUtils.toSqlList(values) + ')';
      }
    }
    return employeeFilter;
  }
}
