/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a status-bar notification, a
 * repository refresh, or both. onMessageReceived filters a push in order. It drops pushes with no
 * Token, pushes whose Token differs from the cached token (submitting a SimpleTask when logged
 * in), pushes while logged out, and pushes the user lacks the role or permission for. A push that
 * passes is parsed into a ChangeType: if that type is shown on the ticker, postChangeNotification
 * posts it through PushNotificationBuilder, and the type then picks which repositories reload.
 * onNewToken submits a rotated token when a user is logged in.
 */
package com.calrirel.android.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationRepository;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.coursemanagement.MgrCourseRepository;
import com.calrirel.android.coursemanagement.MgrCompletedCourseRepository2;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.g.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;
import com.calrirel.android.course.CompletedCourseRepository;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.feed.EditFeedItemRepository;
import com.calrirel.android.login.PushRegistrationRetryTask;
import com.calrirel.android.login.SimpleTask;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeNotificationsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerRosterActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersPhoneActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerJobApplicationsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.RecruiterRequisitionsActivity;

import java.util.Map;

/**
 * Runs as the Firebase messaging service; both callbacks read login state from PmPreferences and
 * hand server work to the application's request queue rather than calling the server here.
 */
public class FCMPushListener extends FirebaseMessagingService {

    /**
     * Posts a system notification for the given change.
     */
    private static void postChangeNotification(final Map<String, String> data, final ChangeType changeType) {
        PmApplication application = PmApplication.getInstance();
        PushNotificationBuilder spec;

        // Case labels are ChangeType ordinals.
        switch (changeType.ordinal()) {
            // Each branch either sets spec and breaks, so the shared tail adds the Message text
            // and shows it, or does the same itself and returns; every path ends with the message
            // set and show() called.
            case 1:
            case 2:
                spec = new PushNotificationBuilder(EmployeeSchedulesActivity.class, changeType);
                spec.withTag("PMEmp-SchedulesAndShifts");
                break;
            // Same target and tag as the branch above, but also stamps a sender id extra on the
            // intent.
            case 4:
                spec = new PushNotificationBuilder(EmployeeSchedulesActivity.class, changeType);
                spec.withTag("PMEmp-SchedulesAndShifts");
                spec.withSenderId("PMSystemNotificationForNewShift");
                break;
            case 15:
            case 19:
                // UnitId may be absent; String.format then renders it as the text null, e.g.
                // PMMgr-ShiftOffersnull, so every such push shares one tag.
                String unitId = data.get("UnitId");
                // isTablet is a resource boolean, so the tablet or phone variant of the shift
                // offer screen follows the device's resource configuration.
                final boolean isTabletLayout = application.getResources().getBoolean(R.bool.isTablet);
                final Class<? extends BaseActivity> activityClass = isTabletLayout
                        ? ManagerShiftOffersActivity.class
                        : ManagerShiftOffersPhoneActivity.class;
                spec = new PushNotificationBuilder(activityClass, changeType);
                // The unit id in the tag keeps notifications for different units apart, while a
                // newer one for the same unit and change type replaces the earlier one.
                spec.withTag(String.format("PMMgr-ShiftOffers%s", unitId));
                spec.withUnitId(unitId);
                spec.withChangeType();
                // A fresh request code per notification gives each PendingIntent its own slot, so
                // its UnitId and ChangeType extras are not overwritten by a later post.
                spec.withIntentId();
                break;
            case 28:
                unitId = data.get("UnitId");
                spec = new PushNotificationBuilder(ManagerTimeOffsActivity.class, changeType);
                spec.withTag(String.format("PMMgr-TimeOffs%s", unitId));
                spec.withUnitId(unitId);
                spec.withChangeType();
                spec.withIntentId();
                break;
            case 32:
            case 33:
                spec = new PushNotificationBuilder(EmployeeMessagesActivity.class, changeType);
                spec.withTag("PMEmp-FeedItems");
                break;
            case 40:
                spec = new PushNotificationBuilder(EmployeeCoursesActivity.class, changeType);
                spec.withTag("PMEmp-CourseAssignment");
                spec.withMessage(data.get("Message"));
                spec.show();
                return;
            case 41:
            case 42:
            case 44:
            case 45:
                // The push's UnitId field is passed on as the business id extra for the
                // requisitions screen.
                String businessId = data.get("UnitId");
                spec = new PushNotificationBuilder(RecruiterRequisitionsActivity.class, changeType);
                spec.withTag(String.format("PMRcr-Applicant%s", businessId));
                spec.withBusinessId(businessId);
                spec.withResId(data.get("ResId"));
                spec.withChangeType();
                spec.withIntentId();
                spec.withMessage(data.get("Message"));
                spec.show();
                return;
            case 48:
            case 49:
                unitId = data.get("UnitId");
                spec = new PushNotificationBuilder(ManagerJobApplicationsActivity.class, changeType);
                spec.withTag(String.format("PMMgr-NewApplicant%s", unitId));
                spec.withUnitId(unitId);
                spec.withChangeType();
                spec.withIntentId();
                // Only this branch calls withMessageIncluded, so only job applicant notifications
                // carry the Message text as an intent extra.
                spec.withMessageIncluded();
                break;
            default:
                // Any other ticker type opens the manager roster or the employee notifications
                // screen and keeps the builder's default tag.
                spec = new PushNotificationBuilder(changeType.isManagerModeChange()
                        ? ManagerRosterActivity.class
                        : EmployeeNotificationsActivity.class,
                        changeType);
                spec.withMessage(data.get("Message"));
                spec.show();
                return;
        }
        spec.withMessage(data.get("Message"));
        spec.show();
    }

    /**
     * Returns null when the push has no UnitId; callers pass that value on unchanged.
     */
    private static String getUnitId(Map<String, String> data) {
        return data.get("UnitId");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Checked first: without a Token the registration comparison below has nothing to compare.
        final String tokenFromPush = message.getData().get("Token");
        if (TextUtils2.isNullOrEmpty(tokenFromPush)) {
            if (Log2.isDebugEnabled()) {
                Log2.logTrace("GCM: Ignoring notification with missing or empty Token");
            }
            return;
        }

        final PmApplication application = PmApplication.getInstance();
        // If no token is cached yet the comparison is skipped and the push is accepted.
        final String registeredToken = application.getDataModel().getCachedValue();
        if ((registeredToken != null) && !registeredToken.equals(tokenFromPush)) {
            if (Log2.isDebugEnabled()) {
                Log2.logTrace("GCM: Ignoring stray notification, token=" + tokenFromPush);
            }

            // The mismatching token goes to a SimpleTask only for a logged-in user; either way
            // this push is dropped.
            if (PmPreferences.isLoggedIn()) {
                final PmApplication app = PmApplication.getInstance();
                app.getRequestQueue().submit(new SimpleTask(tokenFromPush));
            }
            return;
        }

        if (!PmPreferences.isLoggedIn()) {
            if (Log2.isDebugEnabled()) {
                Log2.logTrace("GCM: Ignoring notification -- not logged in");
            }
            return;
        }

        // parse receives null when the push has no ChangeType field.
        final ChangeType changeType = ChangeType.parse(message.getData().get("ChangeType"));

        if (Log2.isDebugEnabled()) {
            String msg = message.getData().get("Message");
            Log2.logTrace("GCM: Receiver onMessage: "
                    + "ChangeType=" + changeType
                    + ", Message=\"" + msg + "\"");
        }

        // No notification and no refresh if the user does not have permission for this change type.
        boolean permitted;
        // Manager types need the manager role, recruiter types the recruiter role, and all others
        // need the employee permission.
        if (changeType.isManagerModeChange()) {
            permitted = UserContextManager.getInstance().isManager();
        } else if (changeType.isRecruiterModeChange()) {
            permitted = UserContextManager.getInstance().isRecruiter();
        } else {
            permitted = UserContextManager.getEmployeeContext().isAccessGranted();
        }
        if (!permitted) {
            if (Log2.isDebugEnabled()) {
                Log2.logTrace("GCM: [IGNORED - no permissions] Receiver onMessage: "
                        + "ChangeType=" + changeType);
            }
            return;
        }

        // Posting and refreshing are independent: a type not shown on the ticker still reaches the
        // refresh switch, and a shown one still refreshes.
        if (changeType.isShownOnTicker()) {
            postChangeNotification(message.getData(), changeType);
        }

        // Types not listed here cause no refresh.
        switch (changeType) {
            case NEW_SCHEDULE:
            case UPDATED_SCHEDULE:
            case NEW_SHIFT_OFFER:
            case RESCINDED_SHIFT_OFFER:
            case SHIFT_OFFER_ACCEPTANCE_APPROVED:
            case SHIFT_OFFER_ACCEPTANCE_DENIED:
            case NEW_TIME_OFF_REQUEST:
            case TIME_OFF_REQUEST_APPROVED:
            case TIME_OFF_REQUEST_DENIED:
            case RESCINDED_TIME_OFF_REQUEST:
            case SHIFT_OFFER_REQUEST_APPROVED:
            case SHIFT_OFFER_REQUEST_DENIED:
            case FEED_ITEM_DELETED:
            case NEW_FEED_ITEM:
            case SELF_NEW_SHIFT_OFFER:
            case SELF_RESCINDED_SHIFT_OFFER:
            case SELF_SHIFT_OFFER_ACCEPTED:
            case SELF_SHIFT_OFFER_ACCEPTANCE_RETRACTED:
            case SHIFT_OFFER_INVALIDATED_BY_SERVER:
            case SELF_NEW_TIME_OFF_REQUEST:
            case SELF_RESCINDED_TIME_OFF_REQUEST:
                // All employee-side schedule, shift offer, time off and feed types share this
                // single notification list refresh, tagged with the push load reason.
                NotificationRepository.getInstance().queueRefresh(LoadReason.PUSH, "GCMPushListener", false);
                break;

            // MANAGER MODE

            case MANAGER_NEW_SHIFT_OFFER:
            case MANAGER_RESCINDED_SHIFT_OFFER:
            case MANAGER_SHIFT_OFFER_INVALIDATED:
            case MANAGER_SHIFT_OFFER_ACCEPTED:
            case MANAGER_SHIFT_OFFER_ACCEPTANCE_RETRACTED:
            case MANAGER_SHIFT_OFFER_ACCEPTANCE_APPROVED:
            case MANAGER_SHIFT_OFFER_ACCEPTANCE_DENIED:
                // Manager refreshes are scoped by the push's UnitId, which is null when the field
                // is absent.
                ShiftOfferRepository.getInstance().pushRefreshForSelector(getUnitId(message.getData()));
                break;
            case MANAGER_NEW_TIME_OFF_REQUEST:
            case MANAGER_APPROVED_TIME_OFF_REQUEST:
            case MANAGER_DENIED_TIME_OFF_REQUEST:
            case MANAGER_RESCINDED_TIME_OFF_REQUEST:
                TimeOffRequestRepository.getInstance().pushRefreshForSelector(getUnitId(message.getData()));
                break;
            case MANAGER_SCHEDULE_PUBLISHED:
                ManagerRosterRepository.getInstance().pushRefreshForSelector(getUnitId(message.getData()));
                break;
            case MANAGER_FEED_ITEM_SELF_CREATED:
            case MANAGER_FEED_ITEM_SELF_DELETED:
                EditFeedItemRepository.getInstance().pushRefreshForSelector(getUnitId(message.getData()));
                break;
            case MANAGER_COURSE_COMPLETED:
            case MANAGER_COURSE_UNCOMPLETED:
                // A course completion change reloads both the completed-course and course data for
                // the unit.
                MgrCompletedCourseRepository2.getInstance().pushRefreshForSelector(getUnitId(message.getData()));
                MgrCourseRepository.getInstance().pushRefreshForSelector(getUnitId(message.getData()));
                break;

            // EMPLOYEE COURSE PUSH NOTIFICATIONS

            case EMPLOYEE_COURSE_COMPLETED:
            case EMPLOYEE_COURSE_UNCOMPLETED:
                CompletedCourseRepository.getInstance().pushRefresh();
                EmpCourseRepository.getInstance().pushRefresh();
                break;
            case EMPLOYEE_COURSE_ASSIGNMENT_CHANGED:
                EmpCourseRepository.getInstance().pushRefresh();
                break;

            // RECRUITER MODE

            case RECRUITER_APPLICANT_APPLIED_TO_ANY_REQUISITION:
            case RECRUITER_APPLICANT_APPLIED_TO_MY_REQUISITION:
            case RECRUITER_APPLICANT_LINKED_TO_ANY_REQUISITION:
            case RECRUITER_APPLICANT_LINKED_TO_MY_REQUISITION:
            case RECRUITER_APPLICANT_SELF_LINKED_TO_ANY_REQUISITION:
            case RECRUITER_APPLICANT_SELF_LINKED_TO_MY_REQUISITION:
                // Recruiter types reload requisitions with no unit scope.
                RequisitionRepository.getInstance().pushRefresh();
                break;

            case MANAGER_NEW_APPLICANT_ALL_JOBS_AT_LOCATION:
            case MANAGER_NEW_APPLICANT_SOME_JOBS_AT_LOCATION:
            case MANAGER_NEW_APPLICANT_ALL_JOBS_AT_LOCATION_SILENT:
                // The refresh runs only when UnitId equals the manager context's job id; e.g. a
                // push for another id, or one with no UnitId, refreshes nothing.
                String unitId = message.getData().get("UnitId");
                if (unitId != null) {
                    if (unitId.equals(UserContextManager.getManagerContext().getJobId())) {
                        ManagerJobApplicationRepository.getInstance().pushRefresh();
                    }
                }
                break;

        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // When logged out the new token is not sent from here.
        if (PmPreferences.isLoggedIn()) {
            PushRegistrationRetryTask update = new PushRegistrationRetryTask(token);
            PmApplication.getInstance().getRequestQueue().submit(update);
        }
    }
}
