/*
 * Builds the server endpoint URLs used by the API layer as static string-building methods with no
 * state of their own. Most methods assemble a path and query and pass it to buildUrl, which
 * prefixes the host from DebugPrefs.getDomainOverride or rewrites an absolute URL to that host.
 * Some methods append query text after buildUrl returns, and buildResourceUrl rejects an empty
 * resource id. Query values are concatenated as given; nothing here URL-encodes them.
 */
package com.calrirel.android.api;

import android.annotation.SuppressLint;

import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.session.UserContextManager;

import java.util.Date;

public final class ApiUrls {

    /**
     * The second argument fills the path segment and the first fills the businessUnitId query
     * value, following the %1$s and %2$s positions.
     */
    public static String getApplicantNoteForUnitUrl(final String applicantId, final String jobApplicationId) {
        return buildUrl(String.format("/api/mobile/mgr/jobapplication/%1$s/applicantnote?businessUnitId=%2$s",
                jobApplicationId, applicantId));
    }

    public static String getContactsUrl(final String businessUnitId) {
        return buildUrl("/api/mobile/contacts?includeEmergencyContact=true&businessUnitId=" + businessUnitId);
    }

    /**
     * BusinessUnitId is read from UserContextManager.getManagerContext().getJobId() at call time,
     * not from a parameter.
     */
    public static String getJobApplicationPdfUrl(final String jobApplicationId) {
        return buildUrl(String.format("/api/mobile/mgr/jobapplication/%1$s/as-pdf?BusinessUnitId=%2$s",
                jobApplicationId, UserContextManager.getManagerContext().getJobId()));
    }

    public static String getJobApplicationResumeUrl(final String jobApplicationId) {
        return buildUrl(String.format("/api/mobile/mgr/jobapplication/%1$s/resume?BusinessUnitId=%2$s",
                jobApplicationId, UserContextManager.getManagerContext().getJobId()));
    }

    public static String getAvailabilitiesUrl() {
        return buildUrl("/api/mobile/mgr/availabilities");
    }

    /**
     * The cutoff is 14 days before now, formatted by DateHelper in UTC; the query is appended
     * after buildUrl, so it never passes through buildUrl's domain handling.
     */
    public static String getJobApplicationsUrl(final String businessUnitId) {
        final String applicantSubmittedDateTimeCutOff = DateHelper.formatDayOffset(DateHelper.UTC, -14);

        return (buildUrl("/api/mobile/mgr/jobapplication") +
                "?BusinessUnitId=" + businessUnitId +
                "&ApplicantSubmittedDateTimeCutOff=" + applicantSubmittedDateTimeCutOff);
    }

    public static String getMeUrl() {
        return buildUrl("/api/mobile/me");
    }

    public static String getTimeOffManagerResponseUrl() {
        return buildUrl("/api/timeoffrequest/managerresponse");
    }

    public static String getCourseCompletedListUrl(final String businessUnitId, final String completedWithinDaysOf) {
        return buildUrl("/api/mobile/mgr/coursecompletedlist?businessUnitId=" + businessUnitId + "&completedFrom=" + completedWithinDaysOf);
    }

    public static String getCourseListUrl(final String businessUnitId) {
        return buildUrl("/api/mobile/mgr/courselist?businessUnitId=" + businessUnitId);
    }

    public static String getEmployeeDocumentsUrl(final String businessUnitId, final String personId) {
        return buildUrl("/api/mobile/mgr/employee/documents?businessUnitId=" + businessUnitId + "&personId=" + personId);
    }

    public static String getFeedItemsUrl(final String businessUnitId) {
        return buildUrl("/api/mobile/mgr/feeditems?businessUnitId=" + businessUnitId);
    }

    /**
     * NEVER leaves out ignoreOverdueAfterNDays; any other limit appends its days value, so a
     * 30-day limit adds "&ignoreOverdueAfterNDays=30".
     */
    public static String getI9StatusUrl(final String businessUnitId, final PmPreferences.OverdueDateLimit overdueDateLimit) {
        String result = buildUrl("/api/mobile/mgr/i9Status?businessUnitId=" + businessUnitId);
        if (overdueDateLimit != PmPreferences.OverdueDateLimit.NEVER) {
            result += "&ignoreOverdueAfterNDays=" + overdueDateLimit.days;
        }
        return result;
    }

    public static String getReassignShiftUrl() {
        return buildUrl("/api/mobile/mgr/schedule/reassignshift");
    }

    public static String getAvailableEmployeesUrl(final String shiftId) {
        return buildUrl("/api/mobile/mgr/schedule/availableemployees?ShiftId=" + shiftId);
    }

    public static String getShiftOfferUrl(final String shiftOfferId) {
        return buildUrl("/api/mobile/mgr/shiftoffer/" + shiftOfferId);
    }

    public static String getShiftOffersUrl(final String businessUnitId) {
        return buildUrl("/api/mobile/mgr/shiftoffer?businessUnitId=" + businessUnitId);
    }

    /**
     * statusFilter is repeated once per status, giving three values as RequestStatus.getValue()
     * returns them.
     */
    public static String getManagerTimeOffsUrl(final String businessUnitId) {
        return buildUrl("/api/mobile/mgr/timeoff?businessUnitId=" + businessUnitId
            + "&statusFilter=" + RequestStatus.Pending.getValue()
            + "&statusFilter=" + RequestStatus.ManagerDecline.getValue()
            + "&statusFilter=" + RequestStatus.ManagerApprove.getValue()
        );
    }

    public static String getNotificationRegistrationUrl(final String accountId) {
        return buildUrl("/api/notification/registration/" + accountId);
    }

    public static String getRegisterNotificationUrl() {
        return buildUrl("/api/notification/registration/register?UseGCM=true");
    }

    public static String getUnregisterNotificationUrl() {
        return buildUrl("/api/notification/registration/unregister");
    }

    public static String getPersonalInfoUrl() {
        return buildUrl("/api/mobile/employee/personalinfo");
    }

    public static String getRecruiterJobApplicationPdfUrl(final String jobApplicantId) {
        return buildUrl(String.format("/api/mobile/recruiter/jobapplication/%1$s/as-pdf",
                jobApplicantId));
    }

    public static String getRecruiterResumeUrl(final String jobApplicantId) {
        return buildUrl(String.format("/api/mobile/recruiter/jobapplication/%s/resume",
            jobApplicantId));
    }

    /**
     * Returns url for a job requisition
     */
    public static String getRequisitionUrl(final String requisitionId, final AuthorType... authorTypes) {
        // A null varargs array and an empty one both leave the URL without a query.
        final StringBuilder url = new StringBuilder(buildUrl("/api/mobile/recruiter/requisition/"
                + requisitionId));

        if (authorTypes != null) {
            boolean first = true;
            // Example: author types A and B give "?ApplicantStatus=A&ApplicantStatus=B", each
            // written through the enum's toString().
            for (final AuthorType authorType : authorTypes) {
                if (first) {
                    url.append('?');
                    first = false;
                }
                else {
                    url.append('&');
                }
                url.append("ApplicantStatus=");
                url.append(authorType);
            }
        }

        return url.toString();
    }

    /**
     * Returns url for job requisitions summary
     *
     * @param businessUnits  Optional business unit list, omitted from the query when null
     * @param page           Current page number
     * @param pageSize       Number of record per page
     */
    public static String getRequisitionsUrl(final String businessId, final String businessUnits, final int page, final int pageSize) {
        // The path is built relative and passed through buildUrl only at the end, so the domain is
        // prefixed once to the complete path and query.
        final StringBuilder url = new StringBuilder("/api/mobile/recruiter/requisition");

        // include business id
        url.append("?businessId=");
        url.append(businessId);

        // only override bus if provided
        if (businessUnits != null) {
            url.append("&businessUnits=");
            url.append(businessUnits);
        }

        // status
        url.append("&Statuses=");
        // Statuses are sent as enum ordinals, so reordering RequisitionStatus changes the values
        // sent. Example: page 2, pageSize 20 and null businessUnits give
        // "?businessId=...&Statuses=<Pending ordinal>&Statuses=<Open ordinal>&Page=2&PageSize=20".
        url.append(RequisitionStatus.Pending.ordinal());

        url.append("&Statuses=");
        url.append(RequisitionStatus.Open.ordinal());

        url.append("&Page=");
        url.append(page);

        url.append("&PageSize=");
        url.append(pageSize);

        return buildUrl(url.toString());
    }

    /**
     * Returns url for submitting action item acks
     */
    public static String getActionItemAcknowledgementUrl(final String actionItemId) {
        return buildUrl(String.format("/api/mobile/employee/actionitems/%s/acknowledgement",
                actionItemId));
    }

    public static String getShiftOfferResourceUrl(final CharSequence resourceId) {
        // A null or empty id makes buildResourceUrl throw IllegalArgumentException.
        return buildResourceUrl("/api/shiftoffer", resourceId);
    }

    public static String getShiftOfferResponseUrl(final CharSequence resourceId) {
        // "/Response" is appended after buildUrl, giving a path of /api/shiftoffer/<id>/Response.
        return buildResourceUrl("/api/shiftoffer", resourceId) + "/Response";
    }

    public static String getTimeOffRequestUrl(final CharSequence resourceId) {
        return buildResourceUrl("/api/timeoffrequest", resourceId);
    }

    /**
     * Returns url for action items
     */
    public static String getActionItemsUrl(final int acknowledgedDaysBefore) {
        final StringBuilder url = new StringBuilder("/api/mobile/employee/actionitems");

        url.append("?expiresAfterDate=");
        // Day offset 0 sets expiresAfterDate to today.
        url.append(DateHelper.formatDayOffsetYmd(0));

        // A negative value leaves out the acknowledgement filter; 0 uses the start of today and 7
        // the start of the day seven days earlier.
        if (acknowledgedDaysBefore >= 0) {
            url.append("&acknowledgedOnOrAfterDateTime=");
            url.append(DateHelper.formatIsoDateTimeAlias(DateHelper.startOfDayPlus(-acknowledgedDaysBefore)));
        }

        return buildUrl(url.toString());
    }

    /**
     * Returns url for getting roster matching specified filter values
     */
    public static String getRosterUrl(final String businessUnitId, final Date includeDate, final int scheduleCount, final boolean returnOtherBusinessUnits) {
        // returnOtherBusinessUnits is sent only when true; false leaves the parameter out.
        return buildUrl("/api/mobile/roster" +
                "?businessUnitId=" + businessUnitId +
                "&includeDate=" + DateHelper.formatIsoDateTimeAlias(includeDate) +
                "&scheduleCount=" + scheduleCount +
                (returnOtherBusinessUnits ? "&returnOtherBusinessUnits=true" : ""));
    }

    /**
     * Returns url for getting activity feed items
     */
    public static String getActivityUrl(final long anchor, final boolean retrieveAllRosters,
                                        final Date retrieveAllRostersDate, final boolean retrieveCourseList) {
        final StringBuilder url = new StringBuilder("/api/mobile/activity");

        // prefix starts as "?" and becomes "&" after the first parameter written. Example: anchor
        // 0, retrieveAllRosters true, no date and retrieveCourseList true give
        // "/api/mobile/activity?RetrieveAllRosters=true&RetrieveCourseList=true"; all off gives no
        // query.
        String prefix = "?";

        // Anchor
        if (anchor != 0) {
            url.append(prefix);
            url.append("anchor=");
            url.append(anchor);

            prefix = "&";
        }

        // Retrieve all rosters flag
        if (retrieveAllRosters) {
            url.append(prefix);
            url.append("RetrieveAllRosters=true");

            prefix = "&";
        }

        // Retrieve all rosters as of date
        if (retrieveAllRostersDate != null) {
            url.append(prefix);
            url.append("AllRostersAsOfDate=");
            url.append(DateHelper.formatIsoDateTimeAlias(retrieveAllRostersDate));

            prefix = "&";
        }

        // Retrieve course list
        if (retrieveCourseList) {
            // prefix is not updated here because no parameter follows this one.
            url.append(prefix);
            url.append("RetrieveCourseList=true");
        }

        return buildUrl(url.toString());
    }

    public static String getEmpCourseCompletedListUrl(final String completedWithinDaysOf) {
        return buildUrl("/api/mobile/emp/coursecompletedlist?completedFrom=" + completedWithinDaysOf);
    }

    public static String getEmpCourseListUrl() {
        return buildUrl("/api/mobile/emp/courselist");
    }

    public static String getEmpContactsUrl() {
        return buildUrl("/api/mobile/employee/contacts");
    }

    public static String getEmpAvailabilitiesUrl() {
        return buildUrl("/api/mobile/employee/availabilities");
    }

    public static String getLoginUrl() {
        return buildUrl("/api/account/login");
    }

    public static String getEmergencyContactUrl() {
        return buildUrl("/api/mobile/employee/personalinfo/emergencycontact");
    }

    public static String getManagerDocumentsUrl() {
        return buildUrl("/api/mobile/mgr/employee/documents");
    }

    public static String getPrivacySettingsUrl() {
        return buildUrl("/api/mobile/employee/privacysettings");
    }

    public static String getApproveShiftOfferResponseUrl() {
        return buildUrl("/api/mobile/mgr/approveshiftofferresponse");
    }

    public static String getRequisitionStatusUrl(final String requisitionId) {
        return buildUrl(String.format("/api/mobile/recruiter/requisition/%s/status",
                requisitionId));
    }

    /**
     * A null businessId adds no query; otherwise isAdmin carries isApplicantRef as "true" or
     * "false".
     */
    public static String getAvatarUrl(final String uniqueId, final String businessId, final boolean isApplicantRef) {
        return buildUrl(String.format("/api/mobile/person/%s/avatar", uniqueId))
            + (businessId != null ? "?businessId="+businessId+"&isAdmin="+(isApplicantRef ? "true" : "false") : "");
    }

    /**
     * Build a URL to be used with the specific instance of the web application
     *
     * @param urlPath  The absolute path to be appended to the protocol+host
     */
    @SuppressLint("DefaultLocale")
    public static String buildUrl(final String urlPath) {
        // The scheme checks use lowercased copies of domain and path, so "HTTPS:" also matches;
        // the returned URL keeps the original case except where an absolute URL's host is
        // replaced.
        final String domain = DebugPrefs.getDomainOverride();
        final String convertDomain = domain.toLowerCase();
        final String convertPath = urlPath.toLowerCase();

        String url;
        if (convertPath.startsWith("http:") ||
            convertPath.startsWith("https:")) {

            // Absolute URL, replace the default domain with the configured one
            url = convertDomain.compareTo("api.workforce.example") != 0 ?
                urlPath.replace("api.workforce.example", convertDomain) : urlPath;
        }
        else if (convertDomain.startsWith("http:") ||
            convertDomain.startsWith("https:")) {
            url = domain + urlPath;
        }
        else {
            url = "https://" + domain + urlPath;
        }

        return url;
    }

    /**
     * With neither flag set the URL has no query.
     */
    public static String getBusinessUnitUrl(final String businessUnitId, final boolean excludeAvailabilities, final boolean excludeJobs) {
        String result = buildUrl(String.format("/api/mobile/mgr/businessUnit/%s", businessUnitId));
        if (excludeAvailabilities) {
            result += "?excludeAvailabilities=true";
        }
        if (excludeJobs) {
            // Uses '&' when excludeAvailabilities already opened the query. Both flags true give
            // "?excludeAvailabilities=true&excludeJobs=true".
            result += (excludeAvailabilities ? '&' : '?');
            result += "excludeJobs=true";
        }

        return result;
    }

    // Build api resource paths
    private static String buildResourceUrl(final String type, final CharSequence resourceId) {
        // Fails fast with IllegalArgumentException, so no URL ending in a bare '/' is returned.
        if (TextUtils2.isNullOrEmpty(resourceId)) {
            throw new IllegalArgumentException("ResourceId should not be empty");
        }

        // The '/' char is concatenated into the string, giving type/resourceId.
        return buildUrl(type + '/' + resourceId);
    }

    public static String getRecruiterApplicantNoteUrl(final String jobApplicantId) {
        return buildUrl(String.format("/api/mobile/recruiter/applicant/%s/note", jobApplicantId));
    }

    public static String getUserDataUrl() {
        return buildUrl("/api/mobile/userdata");
    }

    public static String getApplicantNoteUrl(final String jobApplicationId) {
        return buildUrl(String.format("/api/mobile/mgr/jobapplication/%s/applicantnote",
                jobApplicationId));
    }

    /**
     * As in getApplicantNoteForUnitUrl, the path takes the second argument and the businessUnitId
     * query the first.
     */
    public static String getApplicantWorkExperienceUrl(final String isoBusinessUnitId, final String jobApplicationId) {
        return buildUrl(String.format("/api/mobile/mgr/jobapplication/%1$s/applicantworkexperience?businessUnitId=%2$s",
            jobApplicationId, isoBusinessUnitId));
    }

    public static String getCreateFeedItemUrl() {
        return buildUrl("/api/mobile/mgr/feeditems/createfeeditem");
    }

    public static String getRequisitionExpenseUrl(final String requisitionId) {
        return buildUrl(String.format("/api/mobile/recruiter/requisition/%s/expense",
                requisitionId));
    }

    public static String getRequisitionNoteUrl(final String requisitionId) {
        return buildUrl(String.format("/api/mobile/recruiter/requisition/%s/note",
                requisitionId));
    }

    public static String getRequisitionSourceUrl(final String requisitionId) {
        return buildUrl(String.format("/api/mobile/recruiter/requisition/%s/source",
                requisitionId));
    }

    public static String getTimeOffRequestsBaseUrl() {
        return buildUrl("/api/timeoffrequest");
    }

    /**
     * Same path that getShiftOfferResourceUrl extends with "/<id>".
     */
    public static String getShiftOffersBaseUrl() {
        return buildUrl("/api/shiftoffer");
    }

    /**
     * Unlike getFeedItemsUrl, this selects by businessId rather than businessUnitId.
     */
    public static String getFeedItemUrl(final String feedItemId, final String isoBusinessId) {
        return buildUrl("/api/mobile/mgr/feeditems/" + feedItemId + "?businessId=" + isoBusinessId);
    }

    public static String getDenyShiftOfferResponseUrl() {
        return buildUrl("/api/mobile/mgr/denyshiftofferresponse");
    }

    public static String getDenyShiftOfferResponsesUrl() {
        return buildUrl("/api/mobile/mgr/denyshiftofferresponses");
    }

    public static String getDeviceAttributesUrl() {
        return buildUrl("/api/client/device/attributes");
    }
}
