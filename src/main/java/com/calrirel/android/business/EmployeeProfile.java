/*
 * Builds an employee's profile either from a server JSON object or from a stored database row,
 * then derives lookup lists from its businesses and their units. Both constructors sort businesses
 * by name, fold per-business permissions into profile-wide flags, rebuild the edit-requisition and
 * eligible lists, and split units that have job positions into three name-sorted lists. Those
 * lists drive the preferred-entry fallback and the common account id. The JSON path computes the
 * schedule, learn and roster flags from the businesses, while the cursor path reads them, plus the
 * multi-primary and entries flags, back from the columns that PersonColumns writes. Every list is
 * built during construction, and the getters return the fields themselves.
 */
package com.calrirel.android.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.datamodel2.privacysettings.PrivacySettings;
import com.calrirel.android.gcm.PushNotificationBuilder;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.ui.activities.EmployeePrivacySettingsActivity;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeProfile extends PersonDetails {
	private boolean mobileRecruiterEnabled;
	
	/**
	 * Orders businesses case-insensitively by name; both constructors use it, so the lists built
	 * from businesses follow that order.
	 */
	private static class BusinessNameComparator implements Comparator<Business> {
		
		@Override
		public int compare(Business a, Business b) {
			return a.getName().compareToIgnoreCase(b.getName());
		}
		
	}

	/**
	 * Sets each slot (schedule, learn, roster) from the first business that has that feature, and
	 * stops scanning once all three are set; an empty input yields all false. Example: A has
	 * schedule and learn, B has roster: A sets slots 0 and 1 (found 2), B sets slot 2 (found 3)
	 * and the loop breaks before any later business.
	 */
	private static boolean[] computeFlags(Iterable<Business> businesses) {
		// schedule, learn, roster
		boolean[] result = new boolean[] { false, false, false };
		// Counts set slots; a slot is only tested while still false, so each is counted at most
		// once and reaching 3 means nothing more can change.
		int found = 0;
		for (final Business business : businesses) {
			if (!result[0]) {
				if (business.isScheduleEnabled()) {
					result[0] = true;
					if (++found == 3) {
						break;
					}
				}
			}
			if (!result[1]) {
				if (business.isLearnEnabled()) {
					result[1] = true;
					if (++found == 3) {
						break;
					}
				}
			}
			if (!result[2]) {
				if (business.rosterEnabled) {
					result[2] = true;
					if (++found == 3) {
						break;
					}
				}
			}
		}
		return result;
	} 
	
	/**
	 * Puts each unit that has at least one job position into up to three lists: primary when its
	 * business has schedule enabled, secondary when learn is enabled, and tertiary always, so
	 * tertiary holds every unit found in the other two. Units with no job positions are dropped.
	 * Each list is sorted case-insensitively by unit name and returned in the fixed order primary,
	 * secondary, tertiary, which callers read by index 0, 1, 2.
	 */
	private static List<List<Business2>> splitEntries(Iterable<Business> businesses) {
		final List<Business2> primary = new ArrayList<Business2>();
		final List<Business2> secondary = new ArrayList<Business2>();
		final List<Business2> tertiary = new ArrayList<Business2>();
		for (final Business business : businesses) {
			for (final Business2 e : business.getBusinessUnits()) {
				if (business.isScheduleEnabled() && !e.getJobPositions().isEmpty()) {
					primary.add(e);
				}
				if (business.isLearnEnabled() && !e.getJobPositions().isEmpty()) {
					secondary.add(e);
				}
				if (!e.getJobPositions().isEmpty()) {
					tertiary.add(e);
				}
			}
		}
		final Comparator<Business2> cmp = new Comparator<Business2>() {

			@Override
			public int compare(Business2 lhs, Business2 rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
			
		};
		Collections.sort(primary, cmp);
		Collections.sort(secondary, cmp);
		Collections.sort(tertiary, cmp);
		final List<List<Business2>> result = new ArrayList<List<Business2>>();
		result.add(primary);
		result.add(secondary);
		result.add(tertiary);
		return result;
	}
	
	/**
	 * HasPhoto and Businesses are required keys and throw JSONException when missing;
	 * HasScheduleSMSEnabled defaults to false when absent.
	 */
	public EmployeeProfile(JSONObject obj) throws JSONException {
		super(obj);

        hasPhoto = obj.getBoolean("HasPhoto");
        hasScheduleSmsEnabled = obj.optBoolean("HasScheduleSMSEnabled", false);

        businesses = new ArrayList<Business>();
		JSONArray businessArray = obj.getJSONArray("Businesses");
		int size = businessArray.length();
		// The edit flags start true and turn false when any business denies them, so no businesses
		// leaves them true; IVR and SMS start false and turn true when any business has them.
		boolean allCanEditPersonalInfo = true;
		boolean allCanEditEmergencyContact = true;
		boolean anyIvrEnabled = false;
		boolean anySmsEnabled = false;
		for (int i = 0; i < size; i++) {
			Business business = new Business(businessArray.getJSONObject(i), this);
			businesses.add(business);
			if (!business.employeeCanEditPersonalInfo) {
				allCanEditPersonalInfo = false;
			}
			if (!business.employeeCanEditEmergencyContact) {
				allCanEditEmergencyContact = false;
			}
			if (business.ivrEnabled) {
				anyIvrEnabled = true;
			}
			if (business.smsEnabled) {
				anySmsEnabled = true;
			}
		}
		this.allCanEditPersonalInfo = allCanEditPersonalInfo;
		this.allCanEditEmergencyContact = allCanEditEmergencyContact;
		this.anyIvrEnabled = anyIvrEnabled;
		this.anySmsEnabled = anySmsEnabled;

		// Sorting before the derived lists are built keeps allEntries in business name order and
		// gives the stable per-list sorts a name-ordered tie order.
		Collections.sort(businesses, new BusinessNameComparator());
		refreshBusinessLists(businesses);
		
		// computeFlags returns its slots in the order schedule, learn, roster.
		boolean[] flags = computeFlags(businesses);
		this.anyScheduleEnabled = flags[0];
		this.anyLearnEnabled = flags[1];
		this.anyEmployeeRosterEnabled = flags[2];
		List<List<Business2>> splitEntries = splitEntries(businesses);
		primaryEntries = splitEntries.get(0);
		secondaryEntries = splitEntries.get(1);
		tertiaryEntries = splitEntries.get(2);
		// findCommonId reads primaryEntries, so it must run after the split above has been
		// assigned.
		this.commonId = findCommonId();
		this.searchableEntries = collectSearchableEntries(businesses);
		allEntries = collectAllEntries();
		
		// These two values are what PersonColumns stores under multi_unit and is_hired, and the
		// cursor constructor reads them back instead of recomputing.
		hasMultiplePrimary = primaryEntries.size() > 1;
		hasEntries = !allEntries.isEmpty();
	}
	
	public final List<Business> businesses;
	public final boolean hasPhoto;
	public final boolean hasEntries;
	public boolean allCanEditPersonalInfo = false;
	public boolean allCanEditEmergencyContact = false;
	public boolean anyIvrEnabled = false;
	public boolean anySmsEnabled = false;
	public final boolean hasScheduleSmsEnabled;
	public final boolean anyScheduleEnabled;
	public final boolean anyEmployeeRosterEnabled;
	public final boolean anyLearnEnabled;
	private final List<Business2> primaryEntries;
	private final List<Business2> secondaryEntries;
	private final List<Business2> tertiaryEntries;
	public final String commonId;
	private final List<Business2> searchableEntries;
	private final List<JobPosition> allEntries;
	public final boolean hasMultiplePrimary;
	private List<Business> editRequisitionBusinesses = null;
	private List<Business> eligibleBusinesses = null;
	
	/**
	 * Falls back from primary to secondary to tertiary; tertiary contains every unit in the other
	 * two, so null means no unit has job positions.
	 */
	public Business2 getPreferredEntry() {
		Business2 result = firstPrimaryEntry();
		if (result == null) {
			result = firstSecondaryEntry();
		}
		if (result == null) {
			result = firstTertiaryEntry();
		}
		return result;
	}

	private Business2 firstTertiaryEntry() {
		if (tertiaryEntries.isEmpty()) {
			return null;
		}
		return tertiaryEntries.get(0);
	}

	private Business2 firstSecondaryEntry() {
		if (secondaryEntries.isEmpty()) {
			return null;
		}
		return secondaryEntries.get(0);
	}

	private Business2 firstPrimaryEntry() {
		if (primaryEntries.isEmpty()) {
			return null;
		}
		return primaryEntries.get(0);
	}
	
	public Business2 getFirstSearchableEntry() {
		if (searchableEntries.isEmpty()) {
			return null;
		}
		return searchableEntries.get(0);
	}
	
	public String getPersonId() {
		return this.firstName;
	}
	
	public String getSecondaryName() {
		return this.lastName;
	}
	
	public List<Business2> getSearchableEntries() {
		return searchableEntries;
	}
	
	public List<Business> getBusinesses() {
		return businesses;
	}
	
	public List<Business> getEditRequisitionBusinesses() {
		return editRequisitionBusinesses;
	}
	
	public Collection<JobPosition> getAllEntries() {
		return allEntries;
	}
	
	/**
	 * Linear scan by entityId; a null list counts as no match.
	 */
	private static boolean listContainsId(String entityId,
			List<Business2> tertiary) {
		if (tertiary != null) {
			for (int i = 0, size = tertiary.size(); i < size; i++) {
				if (tertiary.get(i).entityId.equals(entityId)) {
					return true;
				}
			}
		}
		
		return false;
		
	}

	/**
	 * Searches only the businesses holding the edit-requisition privilege, by entityId, not all
	 * businesses; it relies on refreshBusinessLists having created that list during construction.
	 */
	public boolean hasBusinessWithId(final String businessId) {
		final List<Business> businesses = getEditRequisitionBusinesses();
		int size = businesses.size();
		for (int i = 0; i < size; i++) {
			if (businesses.get(i).entityId.equals(businessId)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Every unit in primary or secondary is also in tertiary, so the first two checks only let a
	 * match return sooner.
	 */
	public boolean hasEntryWithId(final String entryId) {
		return listContainsId(entryId, primaryEntries)
				|| listContainsId(entryId, secondaryEntries)
				|| listContainsId(entryId, tertiaryEntries);
	}

	/**
	 * True as soon as one business lets the employee view contacts and has non-null emergency
	 * contact units, the same condition hasAllShareSettings tests.
	 */
	public boolean hasLocationBusiness() {
		for (Business b : businesses) {
			if (b.employeeCanViewContacts
					&& b.emergencyContactUnits != null) {
				return true;
			}
		}
		
		return false;
	}

	private boolean hasTertiaryEntries() {
		return tertiaryEntries != null && !tertiaryEntries.isEmpty();
	}

	public boolean hasSearchableEntry(final String entryId) {
		if (searchableEntries != null) {
			for (int i = 0, size = searchableEntries.size(); i < size; i++) {
				if (searchableEntries.get(i).entityId.equals(entryId)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Flattens the job positions of every unit of every business in business order, with no
	 * filtering or sorting.
	 */
	private List<JobPosition> collectAllEntries() {
		final List<JobPosition> result = new ArrayList<JobPosition>();
		for (final Business business : businesses) {
			for (final Business2 businessUnit : business.getBusinessUnits()) {
				result.addAll(businessUnit.getJobPositions());
			}
		}
		return result;
	}

	/**
	 * Keeps only units where the employee has manager privileges, sorted case-insensitively by
	 * name; getFirstSearchableEntry returns the first in this order.
	 */
	private static List<Business2> collectSearchableEntries(Iterable<Business> businesses) {
		final List<Business2> result = new ArrayList<Business2>();
		for (final Business business : businesses) {
			for (final Business2 bu : business.getBusinessUnits()) {
				if (bu.hasManagerPrivileges()) {
					result.add(bu);
				}
			}
		}
		Collections.sort(result, new Comparator<Business2>() {

			@Override
			public int compare(Business2 lhs, Business2 rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
			
		});
		return result;
	}
	
	/**
	 * Clears and refills existing lists instead of replacing them, so a list already returned by a
	 * getter sees the new contents. mobileRecruiterEnabled is only taken from businesses that also
	 * hold EditRequisition, so MobileRecruiter alone does not turn it on. A business is eligible
	 * when learnEnabled and hasUnitsWithValue() both hold.
	 */
	private void refreshBusinessLists(List<Business> businesses) {
		if (editRequisitionBusinesses != null) {
			editRequisitionBusinesses.clear();
		} else {
			editRequisitionBusinesses = new ArrayList<Business>();
		}
		if (eligibleBusinesses != null) {
			eligibleBusinesses.clear();
		} else {
			eligibleBusinesses = new ArrayList<Business>();
		}
		boolean mobileRecruiterEnabled = false;
		for (int i = 0; i < businesses.size(); i++) {
			Business b = businesses.get(i);
			if (b.hasPrivilege(RecruiterPermission.EditRequisition)) {
				editRequisitionBusinesses.add(b);
				if (!mobileRecruiterEnabled && b.hasPrivilege(RecruiterPermission.MobileRecruiter)) {
					mobileRecruiterEnabled = true;
				}
			}
			if (b.learnEnabled && b.hasUnitsWithValue()) {
				eligibleBusinesses.add(b);
			}
		}
		this.mobileRecruiterEnabled = mobileRecruiterEnabled;
	}
	
	// Returns the business id shared by all primary entries, or null if they differ
	private String findCommonId() {
		// Example: primary units whose accounts have selector ids x, x give x; x then y return
		// null at y; an empty primary list gives null.
		String result = null;
		for (final Business2 b : primaryEntries) {
			if (result == null) {
				result = b.getAccount().getSelectorId();
			}
			else if (!result.equals(b.getAccount().getSelectorId())) {
				return null;
			}
		}
		return result;
	}

	public boolean isPhotoPresent() {
		return hasPhoto;
	}

	public boolean isMobileRecruiterEnabled() {
		return mobileRecruiterEnabled;
	}

	public boolean hasEditRequisitionBusinesses() {
		return !editRequisitionBusinesses.isEmpty();
	}

	public boolean hasSecondaryEntries() {
		return secondaryEntries != null && !secondaryEntries.isEmpty();
	}

	public boolean hasPrimaryEntries() {
		return primaryEntries != null && !primaryEntries.isEmpty();
	}
	
	public boolean hasAnyEntries() {
		return hasPrimaryEntries() || hasSecondaryEntries() || hasTertiaryEntries();
	}
	
	/**
	 * Matches on the selector id of each secondary unit's account, not the unit's own id.
	 */
	public boolean hasSecondaryEntryForAccount(String accountId) {
		for (Business2 u : secondaryEntries) {
			if (u.getAccount().getSelectorId().equals(accountId))
				return true;
		}
		return false;
	}

	/**
	 * True when any list holds more than one unit. Otherwise each list holds zero or one unit:
	 * fewer than two in total gives false, and with two or three single units the result is true
	 * only when their selector ids differ. Example: one schedule-enabled unit U with job positions
	 * sits in primary and tertiary, total 2, keys {U}, so false.
	 */
	public boolean hasDistinctEntries() {
		int primaryCount = primaryEntries == null ? 0 : primaryEntries.size();
		int secondaryCount = secondaryEntries == null ? 0 : secondaryEntries.size();
		int tertiaryCount = tertiaryEntries == null ? 0 : tertiaryEntries.size();
		if (primaryCount > 1 || secondaryCount > 1 || tertiaryCount > 1) {
			return true;
		}
		int totalCount = primaryCount + secondaryCount + tertiaryCount;
		if (totalCount < 2) {
			return false;
		}
		HashSet<String> keys = new HashSet<String>();
		if (tertiaryCount == 1) {
			keys.add(tertiaryEntries.get(0).getSelectorId());
		}
		if (primaryCount == 1) {
			keys.add(primaryEntries.get(0).getSelectorId());
		}
		if (secondaryCount == 1) {
			keys.add(secondaryEntries.get(0).getSelectorId());
		}
		return keys.size() > 1;
	}

	public boolean hasEntryList() {
		return hasEntries;
	}

	public boolean isLearnEnabled() {
		return anyLearnEnabled;
	}

	public boolean hasSearchableEntries() {
		return searchableEntries != null && !searchableEntries.isEmpty();
	}

	/**
	 * Also true when the shared roster repository reports multiple employees, whatever this
	 * profile holds.
	 */
	public boolean isTimeOffEnabled() {
		return hasMultiplePrimary  || RosterRepository.getInstance().hasMultipleEmployees;
	}

	@Override
	public void writeChildRows(SQLiteDatabase db) {
		super.writeChildRows(db);
		BusinessRepository.getInstance().writeAll(db, businesses);
	}

	/**
	 * Restores from a stored person row: the flags come straight from columns, while the
	 * businesses are loaded through the repository and the other aggregates and lists are
	 * recomputed as in the JSON constructor.
	 */
	public EmployeeProfile(SQLiteDatabase db, Cursor cursor) {
		super(db, cursor);

		// multiUnit and isHired hold the saved hasMultiplePrimary and hasEntries; any non-zero
		// integer reads as true.
		hasMultiplePrimary = cursor.getInt(cursor.getColumnIndex(PersonColumns.multiUnit.name)) != 0;
		hasEntries = cursor.getInt(cursor.getColumnIndex(PersonColumns.isHired.name)) != 0;
		hasPhoto = cursor.getInt(cursor.getColumnIndex(PersonColumns.hasPhoto.name)) != 0;
		hasScheduleSmsEnabled = cursor.getInt(cursor.getColumnIndex(PersonColumns.hasScheduleSmsEnabled.name)) != 0;
		anyScheduleEnabled = cursor.getInt(cursor.getColumnIndex(PersonColumns.scheduleEnabled.name)) != 0;
		anyEmployeeRosterEnabled = cursor.getInt(cursor.getColumnIndex(PersonColumns.employeeRosterEnabled.name)) != 0;
		anyLearnEnabled = cursor.getInt(cursor.getColumnIndex(PersonColumns.learnEnabled.name)) != 0;

		final BusinessRepository businessRepo = BusinessRepository.getInstance();

		businesses = businessRepo.loadBusinesses(
				db, 
				this);
		// Sorting before splitEntries and collectAllEntries gives the same ordering as after JSON
		// parsing.
		Collections.sort(businesses, new BusinessNameComparator());
		boolean allCanEditPersonalInfo = true;
		boolean allCanEditEmergencyContact = true;
		boolean anyIvrEnabled = false;
		boolean anySmsEnabled = false;
		for (Business business : businesses) {
			if (!business.employeeCanEditPersonalInfo) {
				allCanEditPersonalInfo = false;
			}
			if (!business.employeeCanEditEmergencyContact) {
				allCanEditEmergencyContact = false;
			}
			if (business.ivrEnabled && !anyIvrEnabled) {
				anyIvrEnabled = true;
			}
			if (business.smsEnabled && !anySmsEnabled) {
				anySmsEnabled = true;
			}
		}
		this.allCanEditPersonalInfo = allCanEditPersonalInfo;
		this.allCanEditEmergencyContact = allCanEditEmergencyContact;
		this.anyIvrEnabled = anyIvrEnabled;
		this.anySmsEnabled = anySmsEnabled;
		
		refreshBusinessLists(businesses);

		List<List<Business2>> splitEntries = splitEntries(businesses);
		primaryEntries = splitEntries.get(0);
		secondaryEntries = splitEntries.get(1);
		tertiaryEntries = splitEntries.get(2);

		// Must follow the assignment of primaryEntries, which findCommonId reads.
		commonId = findCommonId();
		searchableEntries = collectSearchableEntries(businesses);
		allEntries = collectAllEntries();
	}

	public boolean isScheduleEnabled() {
		return anyScheduleEnabled;
	}

	/**
	 * Matches each settings object to a business by selector id; settings whose business is absent
	 * are logged and skipped.
	 */
	public void applyPrivacySettings(List<PrivacySettings> settings) {
		for (PrivacySettings s : settings) {
			Business b = findBusiness(s.businessId);
			if (b != null) {
				b.applyPrivacySettings(s);
			} else {
				if (Log2.isErrorEnabled()) {
					Log2.logVerbose("Business not found during updatePrivacySettings: " + s.businessId);				
				}
			}
		}
	}

	/**
	 * False when no unit matches the id or when the matching unit's account has avatars disabled.
	 */
	public boolean isAvatarsEnabled(String entryId) {
		Business2 entry = findEntry(entryId);
		return entry != null && entry.getAccount().isAvatarsEnabled();
	}

	/**
	 * @return false if a business that lets employees view contacts and has emergency contact units has no share settings
	 */
	public boolean hasAllShareSettings() {
		for (Business b : businesses) {
			if (b.employeeCanViewContacts
					&& b.emergencyContactUnits != null
					&& !b.hasShareSettings()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when one business has both schedule and roster enabled; a null business list gives
	 * false.
	 */
	public boolean hasActiveFlaggedBusiness() {
		if (businesses != null) {
			for (Business b : businesses) {
				if (b.isScheduleEnabled() && 
						b.rosterEnabled) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Posts a notification that opens the employee privacy settings screen when
	 * hasAllShareSettings returns false, with its message from string resources and a fixed tag.
	 */
	public void showEmployeeOptInNag() {
		if (!hasAllShareSettings()) {
			PushNotificationBuilder builder = new PushNotificationBuilder(
					EmployeePrivacySettingsActivity.class, 
					ChangeType.EMPLOYEE_PRIVACY_SETTINGS_OPT_IN,
					false);
			builder.withMessage(PmApplication.getInstance().getResources()
					.getString(R.string.employee_settings_ticker_nag));
			builder.withTag("PMEmp-PrivacySettingsOptIn");
			builder.show();
		}
	}

	/**
	 * True when every business lets the employee edit availabilities, and also when there are none.
	 */
	public boolean canEditAvailabilities() {
		for (Business b : businesses) {
			if (!b.employeeCanEditAvailabilities) {
				return false;
			}
		}
		return true;
	}

	/**
	 * eligibleBusinesses is filled from this same businesses list, so equal sizes mean every
	 * business passed the eligibility test; with no businesses this is true.
	 */
	public boolean allBusinessesEligible() {
		return businesses.size() == eligibleBusinesses.size();
	}

	/**
	 * Linear search by selector id that returns the first match or null; a null id matches
	 * nothing, since equals is called on each business's id.
	 */
	public Business findBusiness(final String businessId) {
		for (final Business b : businesses) {
			if (b.getSelectorId().equals(businessId)) {
				return b;
			}
		}
		return null;
	}
	
	/**
	 * Searches the units of all businesses, including units without job positions that the three
	 * entry lists leave out; a null id returns null at once.
	 */
	public Business2 findEntry(final String businessId) {
		if (businessId == null) {
			return null;
		}
		for (final Business b : businesses) {
			for (final Business2 bu : b.getBusinessUnits()) {
				if (bu.getSelectorId().equals(businessId)) {
					return bu;
				}
			}
		}
		return null;
	}

	/**
	 * @return the eligibleBusinesses
	 */
	public List<Business> getEligibleBusinesses() {
		return eligibleBusinesses;
	}

	public String getEmail() {
		return this.email;
	}

	/**
	 * Searches only tertiary entries, so units without job positions are never found here.
	 */
	public Business2 findTertiaryEntry(String entryId) {
		for (Business2 b : tertiaryEntries) {
			if (b.getSelectorId().equals(entryId))
				return b;
		}
		return null;
	}

	public Business2 findPrimaryEntry(String selectedPrimaryEntry) {
		for (Business2 b : primaryEntries) {
			if (b.getSelectorId().equals(selectedPrimaryEntry))
				return b;
		}
		return null;
	}

	public List<Business2> getTertiaryEntries() {
		return tertiaryEntries;
	}

	public List<Business2> getPrimaryEntries() {
		return primaryEntries;
	}

}
