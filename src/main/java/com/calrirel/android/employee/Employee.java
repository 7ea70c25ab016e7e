/*
 * Turns one employee's JSON record into an entity ready for the database and writes its dependent
 * rows. The constructor reads the birth and hire fields and walks every business unit to collect
 * job positions. It takes the unit hire date and availability only from the unit whose id matches
 * the businessUnitId argument. It then hands the dates to the nested EventGenerator, which
 * computes milestone records for a window around the current month in the manager's time zone.
 * writeChildRows later upserts the job positions, availability days, milestones and the optional
 * emergency contact. The milestones are computed once, when the JSON is parsed.
 */
package com.calrirel.android.employee;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.calendar.MilestoneCategory;
import com.calrirel.android.calendar.MilestoneRecord;
import com.calrirel.android.calendar.MilestoneTableDao;
import com.calrirel.android.calendar.MilestoneType;
import com.calrirel.android.contact.Contact;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContact;
import com.calrirel.android.datamodel2.emergencycontact.ManagerEmployeeEmergencyContactDao;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityDay;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityDayDao;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an Employee entity as stored in the local database
 */
public class Employee extends Contact {

	/**
	 * Month of birth as read from MonthOfBirth; 0 means the value was missing, and EventGenerator
	 * then skips birthdays.
	 */
	public final int birthMonth;
	public final int birthDay;
	/**
	 * Null unless both the birth month and the birth day are non-zero.
	 */
	public final String birthMonthDay;
	public final Date hireDate;
	/**
	 * Month-day part cut from the raw HireDate string by toMonthDay, or null when the string is
	 * missing or too short.
	 */
	public final String hireMonthDay;
	/**
	 * Positions from every business unit in the JSON, not only the selected one.
	 */
	public final List<JobPosition> jobPositions;
	/**
	 * Availability only for the business unit whose id matches the constructor's businessUnitId.
	 */
	public final List<MgrAvailabilityDay> availabilityDays;
	/**
	 * Stays null when no business unit matches or the matching unit has no HireDate.
	 */
	public final Date businessUnitHireDate;
	public final String businessUnitHireMonthDay;
    /**
     * Milestones computed once at construction relative to the current month; nothing here
     * recomputes them later.
     */
    public final List<MilestoneRecord> events;
	/**
	 * Null when the JSON has no EmergencyContact or the value is JSON null.
	 */
	public final EmergencyContact emergencyContact;

	/**
	 * Parse an employee entity from JSON data
	 *
	 * @param jsonData The JSON employee data
	 * @throws JSONException If the data is formatted incorrectly
	 */
	@SuppressLint("DefaultLocale")
	public Employee(JSONObject jsonData, String businessUnitId) throws JSONException {
		super(jsonData);
		// optInt returns 0 when the key is absent or not numeric, so 0 acts as the unknown marker
		// that is tested below and by EventGenerator.
		birthMonth = jsonData.optInt("MonthOfBirth", 0);
		birthDay = jsonData.optInt("DayOfBirth", 0);
		if (birthMonth != 0 && birthDay != 0) {
			birthMonthDay = String.format("", birthMonth, birthDay);
		} else {
			birthMonthDay = null;
		}
		// The raw string is kept for toMonthDay; a missing key yields null, and so a null hireDate
		// and hireMonthDay.
		String hireDateString = JsonFields.optStringOrDefault(jsonData, "HireDate", null);
		hireDate = DateHelper.parseDateOrDefault(hireDateString, null);
		hireMonthDay = toMonthDay(hireDateString);
		jobPositions = new ArrayList<>();
		availabilityDays = new ArrayList<>();
		// getJSONArray throws JSONException if BusinessUnits is missing, so the whole employee
		// fails to parse.
		JSONArray businessUnitArray = jsonData.getJSONArray("BusinessUnits");
		int businessUnitCount = businessUnitArray.length();
		// The matching unit's values go into locals because the final fields can be assigned only
		// once, after the loop.
		Date buHireDate = null;
		String buHireMonthDay = null;
		for (int i = 0; i < businessUnitCount; i++) {
			JSONObject businessUnitObject = businessUnitArray.getJSONObject(i);
			String currentBusinessUnitId = businessUnitObject.getString("");
			String currentBusinessUnitName = businessUnitObject.getString("Name");
			JSONArray jobPositionsArray = businessUnitObject.getJSONArray("JobPositions");
			int jobPositionCount = jobPositionsArray.length();
			for (int j = 0; j < jobPositionCount; j++) {
				JSONObject jobPositionObject = jobPositionsArray.getJSONObject(j);
				// entityId is already set by the Contact constructor, so each position carries its
				// employee id for the employee_job foreign key.
				jobPositions.add(new JobPosition(jobPositionObject, entityId, currentBusinessUnitId, currentBusinessUnitName));
			}
			// Only the unit being loaded contributes a hire date and availability. If several
			// entries match, the last one overwrites the hire values, while availability from all
			// of them accumulates.
			if (currentBusinessUnitId.equals(businessUnitId)) {
				String buHireDateString = JsonFields.optStringOrDefault(businessUnitObject, "HireDate", null);
				buHireDate = DateHelper.parseDateOrDefault(buHireDateString, null);
				buHireMonthDay = toMonthDay(buHireDateString);
				JSONArray availabilityMessagesArray = businessUnitObject.getJSONArray("Availabilities");
				int availabilityMessageCount = availabilityMessagesArray.length();
				for (int j = 0; j < availabilityMessageCount; j++) {
					JSONObject availabilityMessageObject = availabilityMessagesArray.getJSONObject(j);
					MgrAvailabilityDay availabilityDay = new MgrAvailabilityDay(availabilityMessageObject, getSelectorId(),
							currentBusinessUnitId, currentBusinessUnitName);
					availabilityDays.add(availabilityDay);
				}
			}
		}
		businessUnitHireDate = buHireDate;
		businessUnitHireMonthDay = buHireMonthDay;
		// Runs after the loop because the generator needs businessUnitHireDate; email is passed,
		// but the generator does not store it.
		EventGenerator eventGenerator = new EventGenerator(entityId, email, birthMonth, birthDay, hireDate, businessUnitHireDate);
		events =  eventGenerator.buildEvents();
		// isNull is true both for a missing key and for JSON null, so either case leaves
		// emergencyContact null.
		if (!jsonData.isNull("EmergencyContact")) {
			JSONObject emergencyContactData = jsonData.getJSONObject("EmergencyContact");
			emergencyContact = new EmergencyContact(emergencyContactData, entityId);
		} else {
			emergencyContact = null;
		}
	}

	/**
	 * Returns characters 5 to 9 of the date string; for example, a string starting 2019-07-10
	 * gives 07-10. A string shorter than 10 characters throws inside substring, which is logged
	 * and yields null, as does a null input.
	 */
	private static String toMonthDay(String dateString) {
		if (dateString != null) {
			try {
				return dateString.substring(5, 10);
			} catch (Exception ex) {
				Log2.logErrorWithCause("Error parsing hire date", ex);
			}
		}
		return null;
	}

	@Override
	public void writeChildRows(SQLiteDatabase db) {
		super.writeChildRows(db);
		EmployeeJobDao.instance.upsertAll(db, jobPositions);
		MgrAvailabilityDayDao.INSTANCE.upsertAll(db, availabilityDays);
		MilestoneTableDao.instance.upsertAll(db, events);
		if (emergencyContact != null) {
			ManagerEmployeeEmergencyContactDao.INSTANCE.upsert(db, emergencyContact);
		}
	}

    /**
     * Builds the milestone records of this employee that fall within the current date range
     */
    private static final class EventGenerator {

        /**
         * Output list filled by the add methods and returned by buildEvents.
         */
        private final List<MilestoneRecord> events;
        private final Date hireDate;
        private final Date businessUnitHireDate;
        /**
         * UTC calendar used to split hire dates into year, month and day, so those parts are the
         * UTC date.
         */
        private final Calendar calendar;
        private final String employeeId;
        /**
         * Window bounds as a year and a 1-based month, fixed in the constructor.
         */
        private final int startYear;
        private final int startMonth;
        private final int endYear;
        private final int endMonth;
        private final int birthMonth;
        private final int birthDay;

        /**
         * Appends an event, clamping the day to the length of its month.
         */
        private void addEvent(int eventYear, int eventMonth, int eventDay, int yearsFromNow, MilestoneCategory category,
                              MilestoneType type) {
            // Days 29 to 31 may not exist in the target month. February falls back to 29 or 28 by
            // the Gregorian leap rule, so day 30 in 2023 becomes 28. A day 31 in any other month
            // is replaced by daysPerMonth at the 1-based month index. Days up to 28 pass through
            // unchanged.
            if (eventDay > 28) {
                if (eventMonth == 2) {
                    eventDay = eventYear % 4 == 0 && (eventYear % 100 != 0 || eventYear % 400 == 0) ? 29 : 28;
                } else if (eventDay > 30) {
                    eventDay = daysPerMonth[eventMonth];
                }
            }
            events.add(new MilestoneRecord(employeeId, eventYear, eventMonth, eventDay, yearsFromNow, category, type));
        }

        private static final int[] daysPerMonth = {};

        /**
         * Compares year-month pairs and ignores days; for example, (2023, 12) is before (2024, 1).
         */
        private static boolean isBefore(int year1, int month1, int year2, int month2) {
            return year1 < year2 || (year1 == year2 && month1 < month2);
        }

        /**
         * Adds the milestone events that follow the specified date
         */
        private void addReminderEvents(int attrYear, int attrMonth, int attrDay, MilestoneCategory category) {
            // The reminders are tried from the latest (six months after) to the earliest (one week
            // after). Once one falls before the window start, every earlier one would too, so the
            // && chain stops. Each call returns true when its month is at or after the start, even
            // if it lies past the end and was not added. Yearly and first-day events are added in
            // every case.
            if (addMonthsBeforeEvent(attrYear, attrMonth, attrDay, 6, category, MilestoneType.Month6, 6) &&
                    addMonthsBeforeEvent(attrYear, attrMonth, attrDay, 3, category, MilestoneType.Month3, 3) &&
                    addMonthsBeforeEvent(attrYear, attrMonth, attrDay, 1, category, MilestoneType.Month1, 1) &&
                    addWeeksBeforeEvent(attrYear, attrMonth, attrDay, 14, 2, category, MilestoneType.Week2)) {
                addWeeksBeforeEvent(attrYear, attrMonth, attrDay, 7, 1, category, MilestoneType.Week1);
            }
            addYearlyEvents(attrYear, attrMonth, attrDay, category);
        }

        /**
         * Adds an event the given number of months after the specified date; returns false if that
         * month lies before the start of the range
         */
        private boolean addMonthsBeforeEvent(int attrYear, int attrMonth, int attrDay, int months, MilestoneCategory category,
                                             MilestoneType type, int yearsFromNow) {
            // Adds months without changing the day and wraps once past December; for example,
            // September plus 6 gives March of the next year. A single wrap covers sums up to 24,
            // which includes the 1, 3 and 6 passed here.
            int eventMonth = attrMonth + months;
            int eventYear = attrYear;
            if (eventMonth > 12) {
                eventYear += 1;
                eventMonth -= 12;
            }
            if (isBefore(eventYear, eventMonth, startYear, startMonth)) {
                return false;
            }
            // The end month is exclusive here, so an event in the end month itself is not added,
            // while the method still returns true.
            if (isBefore(eventYear, eventMonth, endYear, endMonth)) {
                // The original day is kept and addEvent clamps it; for example, 30 January plus
                // one month becomes 28 or 29 February.
                addEvent(eventYear, eventMonth, attrDay, yearsFromNow, category, type);
            }
            return true;
        }

        /**
         * True when the month lies from the start month through the end month, both inclusive.
         */
        private boolean isInRange(int eventYear, int eventMonth) {
            return !isBefore(eventYear, eventMonth, startYear, startMonth) && !isBefore(endYear, endMonth, eventYear, eventMonth);
        }

        /**
         * Adds the first-day event and the events that occur on the same month/day each year,
         * as long as they fall within the date range.
         */
        private void addYearlyEvents(int attrYear, int attrMonth, int attrDay, MilestoneCategory category) {
            int initialYear;
            // Three cases set the first yearly candidate. A hire month inside the window gets a
            // FirstDay event, with yearly events from the next year. A hire before the start year
            // begins at the start year, or one year later when the hire month is before
            // startMonth. A hire in the start year but before the start month begins the next
            // year. Any other hire lies past the window, and the loop below adds nothing.
            if (isInRange(attrYear, attrMonth)) {
                initialYear = attrYear;
                addEvent(initialYear, attrMonth, attrDay, 0, category, MilestoneType.FirstDay);
                initialYear++;
            } else if (attrYear < startYear) {
                initialYear = startYear;
                if (attrMonth < startMonth) {
                    initialYear++;
                }
            } else if (attrYear == startYear && attrMonth < startMonth) {
                initialYear = attrYear + 1;
            } else {
                initialYear = attrYear;
            }

            // Walks whole years in the hire month until it leaves the window. For example, a hire
            // in July 2019 with a window of December 2023 to January 2025 starts at 2024, adds
            // 2024 with yearsFromNow 5, and stops at July 2025.
            for (int year = initialYear; isInRange(year, attrMonth); year++) {
                // Counts years since the hire year.
                int yearsFromNow = year - attrYear;
                addEvent(year, attrMonth, attrDay, yearsFromNow, category, MilestoneType.Yearly);
            }
        }

        /**
         * Adds an event the given number of days after the specified date; returns false if that
         * month lies before the start of the range
         */
        public boolean addWeeksBeforeEvent(int attrYear, int attrMonth, int attrDay, int days, int yearsFromNow,
                                           MilestoneCategory category, MilestoneType type) {
            int eventMonth = attrMonth;
            int eventDay = attrDay + days;
            int eventYear = attrYear;
            // Adds the days and rolls into the next month once. For example, 20 February 2024 plus
            // 14 is day 34, above the 29 days of that leap February, so it becomes 5 March. A roll
            // past December moves to January of the next year.
            if (eventDay > 28) {
                int daysInMonth = daysInMonth(eventYear, eventMonth);
                if (eventDay > daysInMonth) {
                    eventDay -= daysInMonth;
                    eventMonth++;
                    if (eventMonth > 12) {
                        eventYear++;
                        eventMonth = 1;
                    }
                }
            }
            // Same window rule as addMonthsBeforeEvent: false only when the month is before the
            // start month, and the end month is exclusive.
            if (isBefore(eventYear, eventMonth, startYear, startMonth)) {
                return false;
            }
            if (isBefore(eventYear, eventMonth, endYear, endMonth)) {
                addEvent(eventYear, eventMonth, eventDay, yearsFromNow, category, type);
            }
            return true;
        }

        /**
         * The month is 1-based; February uses the leap rule, and other months come from
         * daysPerMonth.
         */
        private static int daysInMonth(int year, int month) {
            if (month == 2) {
                // Gregorian leap year rule
                return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28;
            } else {
                return daysPerMonth[month];
            }
        }

        /**
         * The window runs from December of the previous year through January after the current
         * year. In December it extends one more year. For example, May 2024 gives December 2023 to
         * January 2025, and December 2024 gives December 2023 to January 2026.
         */
        private EventGenerator(String employeeId, String email, int birthMonth, int birthDay, Date hireDate, Date businessUnitHireDate) {
            this.employeeId = employeeId;
            this.birthMonth = birthMonth;
            this.birthDay = birthDay;
            this.hireDate = hireDate;
            this.businessUnitHireDate = businessUnitHireDate;
            calendar = Calendar.getInstance(DateHelper.UTC);
            // The current date comes from the manager's time zone, while hire dates are split in
            // UTC.
            Calendar managerCal = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());
            int currentYear = managerCal.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so 1 is added to match the 1-based months used
            // throughout.
            int currentMonth = managerCal.get(Calendar.MONTH) + 1;
            events = new ArrayList<>();
            startYear = currentYear - 1;
            startMonth = 12;
            endYear = currentYear + (currentMonth < 12 ? 1 : 2);
            endMonth = 1;
        }

        private List<MilestoneRecord> buildEvents() {
            int hireYear = 0;
            int hireMonth = 0;
            int hireDay = 0;
            // Company hire reminders are skipped when the company hire date equals the unit hire
            // date, so the same anniversary is not produced under two categories.
            if (hireDate != null && !hireDate.equals(businessUnitHireDate)) {
                calendar.setTime(hireDate);
                hireYear = calendar.get(Calendar.YEAR);
                hireMonth = calendar.get(Calendar.MONTH) + 1;
                hireDay = calendar.get(Calendar.DAY_OF_MONTH);
                addReminderEvents(hireYear, hireMonth, hireDay, MilestoneCategory.Business);
            }
            if (businessUnitHireDate != null) {
                calendar.setTime(businessUnitHireDate);
                hireYear = calendar.get(Calendar.YEAR);
                hireMonth = calendar.get(Calendar.MONTH) + 1;
                hireDay = calendar.get(Calendar.DAY_OF_MONTH);
                addReminderEvents(hireYear, hireMonth, hireDay, MilestoneCategory.BusinessUnit);
            }
            // Receives the last hire date split above: the unit hire date when present, otherwise
            // the company hire date, or zeros when neither was split.
            addBirthdayEvents(hireYear, hireMonth, hireDay);
            return events;
        }

        /**
         * Adds the birthdays from the first one after the hire date, starting no earlier than the range start
         */
        private void addBirthdayEvents(int hireYear, int hireMonth, int hireDay) {
            // Birthdays are added only when both the month and the day are known.
            if (birthMonth != 0 && birthDay != 0) {
                int firstEventYear;
                // The first birthday after the hire moves to the next year when it falls earlier
                // in the year than the hire date. For example, a hire on 10 March 2024 with a
                // birthday on 5 January gives 2025. A birthday on the hire date itself counts in
                // the hire year.
                if (hireYear != 0) {
                    firstEventYear = hireYear;
                    if (birthMonth < hireMonth || (birthMonth == hireMonth && birthDay < hireDay)) {
                        firstEventYear++;
                    }
                } else {
                    // Without a hire date, year 0 is always below startYear, so the window start
                    // decides the first year.
                    firstEventYear = 0;
                }
                // Years before the window start are moved up to it. They move to the following
                // year when the birth month precedes startMonth, since that month in the start
                // year lies before the window.
                if (firstEventYear < startYear) {
                    firstEventYear = startYear;
                    if (birthMonth < startMonth) {
                        firstEventYear += 1;
                    }
                } else if (firstEventYear == startYear) {
                    if (birthMonth < startMonth) {
                        firstEventYear += 1;
                    }
                }

                // Adds every birthday from the first year while its month stays inside the window;
                // yearsFromNow is always 0 for birthdays.
                for (int currentYear = firstEventYear; isInRange(currentYear, birthMonth); currentYear++) {
                    addEvent(currentYear, birthMonth, birthDay, 0, MilestoneCategory.Birthday, MilestoneType.Birthday);
                }
            }
        }
    }
}
