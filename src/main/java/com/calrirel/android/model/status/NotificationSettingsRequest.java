/*
 * Adds a JSON description of which push notification types to enable for the logged-in user to the
 * device registration fields. The constructor reads login state, roles, permissions and
 * preferences from UserContextManager and PmPreferences. From these it builds up to three fields:
 * EmployeeSettings, BusinessSettingsList and BusinessUnitSettingsList. The two static helpers fill
 * in the recruiter entry and each business unit's new applicant keys, and the enums supply the key
 * names. A JSONException in one block is logged and drops the rest of that block, while the other
 * blocks are still sent.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlert;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlertDao;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.business.Business;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.session.UserContextManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsRequest extends DeviceRequest {
    // Registers the device for push notifications together with the user's notification settings.
    // Employee settings are sent whenever logged in; recruiter and manager settings only for those roles.
    public NotificationSettingsRequest(String deviceToken) {
        super(ApiUrls.getRegisterNotificationUrl(), deviceToken);

        // When the user is not logged in, only the device fields from DeviceRequest are sent.
        if (PmPreferences.isLoggedIn()) {
            // Every employee notification type is enabled.
            try {
                JSONObject notificationSettings = new JSONObject();
                // All 20 constants are sent as true. The keys are the constant names, because
                // these enums don't override toString.
                for (EmployeeNotificationType type : EmployeeNotificationType.values()) {
                    notificationSettings.put(type.toString(), true);
                }
                putField("EmployeeSettings", notificationSettings);
            } catch (JSONException e) {
                Log2.logErrorWithCause("Unexpected JSONException: ", e);
            }

            // Recruiters get a "BusinessSettingsList" with their recruiter settings.
            UserContextManager userContextManager = UserContextManager.getInstance();
            if (userContextManager.isRecruiter()) {
                // The business list is only checked for being non-empty. One recruiter entry is
                // added however many businesses there are.
                List<Business> businesses = UserContextManager.getRecruiterContext().getBusinesses();
                if (businesses != null && !businesses.isEmpty()) {
                    JSONArray businessSettingsList = new JSONArray();
                    addRecruiterSettings(businessSettingsList);
                    putField("BusinessSettingsList", businessSettingsList);
                }
            }

            // Job application alerts are only loaded with the MobileManager or MobileAdmin permission.
            List<ManagerJobApplicationAlert> alertsList = null;
            // alertsList stays null without either permission. alertCount then stays 0, so the
            // loop below never reads the list.
            int alertCount = 0;
            // Set only when an alert matches the manager's own unit. If several alerts match, the
            // last one wins.
            ManagerJobApplicationAlert selfAlert = null;
            boolean isMobileManager = UserContextManager.getManagerContext().hasPermission(EmployeePermission.MobileManager);
            if (isMobileManager || UserContextManager.getManagerContext().hasPermission(EmployeePermission.MobileAdmin)) {
                alertsList = ManagerJobApplicationAlertDao.INSTANCE.getAll();
                alertCount = alertsList.size();
            }
            // Both preferences are read once for the manager branch. addNewApplicantSettings reads
            // the new applicant preference again on its own.
            boolean isNewApplicantsEnabled = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_NEW_APPLICANT_NOTIFICATIONS_ENABLED);
            boolean isManagerNotificationsEnabled = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_NOTIFICATIONS_ENABLED);

            // Managers get a "BusinessUnitSettingsList": new applicant settings for other business units
            // and the manager settings for their own business unit.
            if (userContextManager.isManager()) {
                // Shift and time off keys need view or edit rights on requests plus the manager
                // preference. CourseCompleted needs ViewLearn plus the same preference.
                boolean isMyBusinessUnitEnabled = UserContextManager.getManagerContext().canViewOrEditRequests(false) && isManagerNotificationsEnabled;
                boolean isMyApplicantEnabled = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewLearn) && isManagerNotificationsEnabled;

                JSONArray businessUnitSettingsList = new JSONArray();

                // Shift and time off settings that are not tied to a business unit.
                if (isMyBusinessUnitEnabled && UserContextManager.getManagerContext().getBusinessUnitCount() > 1) {
                    // This entry has no BusinessUnitId and carries only four types. It is added
                    // only when the manager has two or more business units.
                    JSONObject businessSettings = new JSONObject();
                    try {
                        JSONObject managerSettings = new JSONObject();
                        managerSettings.put(ManagerNotificationType.SchedulePublished.toString(), true);
                        managerSettings.put(ManagerNotificationType.ShiftOfferCreated.toString(), true);
                        managerSettings.put(ManagerNotificationType.ShiftOfferResponseCreated.toString(), true);
                        managerSettings.put(ManagerNotificationType.TimeOffCreated.toString(), true);
                        businessSettings.put("Manager", managerSettings);
                        businessUnitSettingsList.put(businessSettings);
                    } catch (JSONException e) {
                        Log2.logErrorWithCause("Unexpected JSONException: ", e);
                    }
                }

                try {
                    // If the job id is null, equalsIgnoreCase(null) returns false. Every alert
                    // then takes the other-units branch, and no own-unit entry is built.
                    String myBusinessUnitId = UserContextManager.getManagerContext().getJobId();
                    for (int alertIndex = 0; alertIndex < alertCount; ++alertIndex) {
                        ManagerJobApplicationAlert businessUnitAlert = alertsList.get(alertIndex);
                        if(businessUnitAlert.businessUnitId.equalsIgnoreCase(myBusinessUnitId)) {
                            // Own business unit is sent below.
                            selfAlert = businessUnitAlert;
                        } else if (isNewApplicantsEnabled) {
                            // Other units get only new applicant keys, and only when the
                            // preference is on. Because the alert is non-null here, the helper
                            // adds either the all-jobs key or the some-jobs key with its id list.
                            JSONObject businessSettings = new JSONObject();
                            businessSettings.put("BusinessUnitId", businessUnitAlert.businessUnitId);
                            JSONObject managerSettings = new JSONObject();
                            addNewApplicantSettings(managerSettings, businessUnitAlert, false);
                            businessSettings.put("Manager", managerSettings);
                            businessUnitSettingsList.put(businessSettings);
                        }
                    }

                    // Own business unit: shift and time off, course and feed settings as enabled,
                    // plus its new applicant settings.
                    if (myBusinessUnitId != null) {
                        JSONObject myBusinessSettings = new JSONObject();
                        myBusinessSettings.put("BusinessUnitId", myBusinessUnitId);
                        JSONObject myManagerSettings = new JSONObject();
                        // The own unit gets twelve shift and time off types, a wider set than the
                        // four in the unit-less entry above.
                        if (isMyBusinessUnitEnabled) {
                            myManagerSettings.put(ManagerNotificationType.SchedulePublished.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.ShiftOfferCreated.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.ShiftOfferRescinded.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.ShiftOfferInvalidated.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.ShiftOfferApproved.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.ShiftOfferResponseCreated.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.ShiftOfferResponseRescinded.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.ShiftOfferResponseDenied.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.TimeOffCreated.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.TimeOffRescinded.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.TimeOffApproved.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.TimeOffDenied.toString(), true);
                        }
                        if (isMyApplicantEnabled) {
                            myManagerSettings.put(ManagerNotificationType.CourseCompleted.toString(), true);
                        }
                        if (isManagerNotificationsEnabled) {
                            myManagerSettings.put(ManagerNotificationType.FeedItemSelfCreated.toString(), true);
                            myManagerSettings.put(ManagerNotificationType.FeedItemSelfDeleted.toString(), true);
                        }
                        // The own unit always gets at least one new applicant key. It gets
                        // AllJobsAtLocation when its alert covers any jobs, and otherwise the
                        // silent key, so myManagerSettings is never empty.
                        addNewApplicantSettings(myManagerSettings, selfAlert, true);
                        myBusinessSettings.put("Manager", myManagerSettings);
                        businessUnitSettingsList.put(myBusinessSettings);
                    }
                } catch (JSONException e) {
                    // A failure partway through keeps the entries already added. The list is still
                    // sent below if it holds any.
                    Log2.logErrorWithCause("Unexpected JSONException: ", e);
                }

                // The list is left out entirely when empty. For example: a null job id, one
                // business unit, and no other-unit entries because the preference is off.
                if (businessUnitSettingsList.length() > 0) {
                    putField("BusinessUnitSettingsList", businessUnitSettingsList);
                }
            }
        }
    }

    // Adds the new applicant settings of one business unit to managerSettings.
    // Without an alert, or with new applicant notifications disabled, only the silent
    // all-jobs setting is added, and only when includeSilent is set.
    private static void addNewApplicantSettings(JSONObject managerSettings, ManagerJobApplicationAlert jobApplicationAlert, boolean includeSilent) throws JSONException {
        // The preference is checked here as well, so this method gives the same result whatever
        // the caller checked beforehand.
        boolean isNewApplicantsEnabled = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_NEW_APPLICANT_NOTIFICATIONS_ENABLED);
        if (jobApplicationAlert != null && isNewApplicantsEnabled) {
            if (jobApplicationAlert.getAnyJobs()) {
                // Alert covers all jobs.
                managerSettings.put(ManagerNotificationType.NewApplicantAllJobsAtLocation.toString(), true);
            } else {
                if (includeSilent) {
                    managerSettings.put(ManagerNotificationType.NewApplicantAllJobsAtLocationSilent.toString(), true);
                }
                // Alert covers only the listed jobs.
                managerSettings.put(ManagerNotificationType.NewApplicantSomeJobsAtLocation.toString(), true);
                // Job ids are copied in order. For jobIds ["j1","j2"] with includeSilent false,
                // the result is NewApplicantSomeJobsAtLocation true and
                // NewApplicantAtLocationJobIds ["j1","j2"]. An empty jobIds list gives an empty
                // array.
                int jobIndex = 0;
                int jobCount = jobApplicationAlert.jobIds.size();
                JSONArray newApplicantJobIdList = new JSONArray();
                while (jobIndex < jobCount) {
                    String jobId = jobApplicationAlert.jobIds.get(jobIndex);
                    newApplicantJobIdList.put(jobId);
                    ++jobIndex;
                }
                managerSettings.put("NewApplicantAtLocationJobIds", newApplicantJobIdList);
            }
        } else if (includeSilent) {
            managerSettings.put(ManagerNotificationType.NewApplicantAllJobsAtLocationSilent.toString(), true);
        }
    }

    // Adds the recruiter settings for the enabled requisition preferences.
    private static void addRecruiterSettings(JSONArray recruiterSettingsList) {
        // With both preferences off, the entry is {"Recruiter":{}}. On a JSONException nothing is
        // appended, and the caller still sends the empty list.
        JSONObject businessSettings = new JSONObject();
        JSONObject businessRecruiterSettings = new JSONObject();
        try {
            boolean isMyAllRecruiterEnabled = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_ANY_REQUISITION);
            if (isMyAllRecruiterEnabled) {
                businessRecruiterSettings.put(RecruiterNotificationType.ApplicantAppliedToAnyRequisition.toString(), true);
                businessRecruiterSettings.put(RecruiterNotificationType.ApplicantLinkedToAnyRequisition.toString(), true);
                businessRecruiterSettings.put(RecruiterNotificationType.ApplicantSelfLinkedToAnyRequisition.toString(), true);
            }
            boolean isMyRequisitionRecruiterEnabled = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS);
            if (isMyRequisitionRecruiterEnabled) {
                businessRecruiterSettings.put(RecruiterNotificationType.ApplicantAppliedToMyRequisition.toString(), true);
                businessRecruiterSettings.put(RecruiterNotificationType.ApplicantLinkedToMyRequisition.toString(), true);
                businessRecruiterSettings.put(RecruiterNotificationType.ApplicantSelfLinkedToMyRequisition.toString(), true);
            }
            businessSettings.put("Recruiter", businessRecruiterSettings);
            recruiterSettingsList.put(businessSettings);
        } catch (JSONException e) {
            Log2.logErrorWithCause("Unexpected JSONException: ", e);
        }
    }

    /**
     * The constant names are the keys that are sent, so renaming or reordering constants changes
     * the request. Every constant here is sent as true.
     */
    public enum EmployeeNotificationType {
        SchedulePublished,
        ShiftOfferCreated,
        ShiftOfferSelfCreated,
        ShiftOfferRescinded,
        ShiftOfferSelfRescinded,
        ShiftOfferInvalidated,
        ShiftOfferSelfAccepted,
        ShiftOfferApproved,
        ShiftOfferDenied,
        ShiftOfferAcceptanceApproved,
        ShiftOfferAcceptanceDenied,
        ShiftOfferAcceptanceSelfRetracted,
        TimeOffApproved,
        TimeOffDenied,
        TimeOffSelfCreated,
        TimeOffSelfRescinded,
        FeedItemCreated,
        FeedItemDeleted,
        CourseCompleted,
        CourseUncompleted
    }

    /**
     * The names are keys inside each "Manager" object. The three NewApplicant keys are set only by
     * addNewApplicantSettings.
     */
    public enum ManagerNotificationType {
        SchedulePublished,
        ShiftOfferCreated,
        ShiftOfferRescinded,
        ShiftOfferInvalidated,
        ShiftOfferApproved,
        ShiftOfferResponseCreated,
        ShiftOfferResponseRescinded,
        ShiftOfferResponseDenied,
        TimeOffCreated,
        TimeOffRescinded,
        TimeOffApproved,
        TimeOffDenied,
        FeedItemSelfCreated,
        FeedItemSelfDeleted,
        CourseCompleted,
        NewApplicantAllJobsAtLocation,
        NewApplicantSomeJobsAtLocation,
        NewApplicantAllJobsAtLocationSilent,
    }

    /**
     * The keys come in a "My" triple and an "Any" triple, and one preference switches each triple.
     */
    public enum RecruiterNotificationType {
        ApplicantAppliedToMyRequisition,
        ApplicantLinkedToMyRequisition,
        ApplicantSelfLinkedToMyRequisition,
        ApplicantAppliedToAnyRequisition,
        ApplicantLinkedToAnyRequisition,
        ApplicantSelfLinkedToAnyRequisition
    }
}
