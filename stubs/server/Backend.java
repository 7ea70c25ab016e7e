// Stand-in for the app's backend server: the endpoints behind api/ApiUrls (account, sync, employee,
// manager, job-application and recruiter APIs), served by StubServer. State lives in memory, loaded
// from the data file; POST/PUT/DELETE change what later GETs return. Reply shapes follow the app's
// parsers (listed in shared/api-from-callers.md).
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import server.StubServer.Reply;
import server.StubServer.Request;

@SuppressWarnings("unchecked")
final class Backend {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] REQUISITION_STATUSES = {"Pending", "Open", "OnHold", "Canceled", "Closed"};

    /** Thrown by a handler to answer with an error reply. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;

        Failure(int status, int appStatus, String message) {
            super(message, null, false, false);
            this.reply = Reply.json(status, StubServer.error(message)).app(appStatus);
        }

        Failure(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private final Map<String, Object> data;
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final List<Map<String, Object>> registrations = new ArrayList<>();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long sequence;

    Backend(String dataText) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        data = (Map<String, Object>) resolveDates(Json.parse(dataText), today);
        for (String key : Arrays.asList("Activities", "ShiftOffers", "TimeOffRequests", "FeedItems", "Documents")) {
            data.putIfAbsent(key, new ArrayList<>());
        }
        for (Map<String, Object> activity : list(data, "Activities")) {
            sequence = Math.max(sequence, num(activity, "Sequence"));
        }
    }

    /** Turns "@N" into today+N (yyyy-MM-dd) and "@NTHH:mm" into that UTC date-time. */
    private static Object resolveDates(Object value, LocalDate today) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            map.replaceAll((key, item) -> resolveDates(item, today));
        } else if (value instanceof List) {
            List<Object> items = (List<Object>) value;
            items.replaceAll(item -> resolveDates(item, today));
        } else if (value instanceof String && ((String) value).matches("@-?\\d+(T\\d\\d:\\d\\d)?")) {
            String text = ((String) value).substring(1);
            int t = text.indexOf('T');
            LocalDate date = today.plusDays(Long.parseLong(t < 0 ? text : text.substring(0, t)));
            return t < 0 ? date.toString() : date + text.substring(t) + ":00";
        }
        return value;
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply dispatch(Request request) {
        String path = request.path;
        if (request.method.equals("POST") && path.equalsIgnoreCase("/api/account/login")) {
            return login(request);
        }
        Map<String, Object> me = session(request);
        String[] p = path.split("/");
        // account, sync and push
        if (is(request, "GET", "/api/mobile/userdata")) return userData(me);
        if (is(request, "GET", "/api/mobile/activity")) return activity(request, me);
        if (is(request, "GET", "/api/mobile/me")) return Reply.json(200, profile(me));
        if (is(request, "POST", "/api/notification/registration/register")) return register(request, me);
        if (is(request, "POST", "/api/notification/registration/unregister")) return unregister(request);
        if (is(request, "DELETE", "/api/notification/registration/*")) return deleteRegistration(p[4]);
        if (is(request, "POST", "/api/client/device/attributes")) return deviceAttributes(request, me);
        // employee
        if (is(request, "GET", "/api/mobile/employee/contacts")) return employeeContacts(me);
        if (is(request, "GET", "/api/mobile/employee/personalinfo")) return Reply.json(200, personDetails(me));
        if (is(request, "PUT", "/api/mobile/employee/personalinfo")) return updatePersonalInfo(request, me);
        if (is(request, "PUT", "/api/mobile/employee/personalinfo/emergencycontact")) return updateEmergencyContact(request, me);
        if (is(request, "PUT", "/api/mobile/employee/privacysettings")) return updatePrivacy(request, me);
        if (is(request, "PUT", "/api/mobile/employee/availabilities")) return updateEmployeeAvailability(request, me);
        if (is(request, "GET", "/api/mobile/employee/actionitems")) return actionItems(request, me);
        if (is(request, "POST", "/api/mobile/employee/actionitems/*/acknowledgement")) return acknowledge(p[5], me);
        if (is(request, "GET", "/api/mobile/employee/actionitems/*/document")) return actionItemDocument(p[5], me);
        if (is(request, "GET", "/api/mobile/emp/courselist")) return Reply.json(200, employeeCourses(me));
        if (is(request, "GET", "/api/mobile/emp/coursecompletedlist")) return employeeCompletedCourses(request, me);
        if (is(request, "POST", "/api/timeoffrequest")) return requestTimeOff(request, me);
        if (is(request, "POST", "/api/timeoffrequest/managerresponse")) return managerTimeOffResponse(request, me);
        if (is(request, "DELETE", "/api/timeoffrequest/*")) return rescindTimeOff(p[3], me);
        if (is(request, "POST", "/api/shiftoffer")) return offerShift(request, me);
        if (is(request, "POST", "/api/shiftoffer/*/response")) return respondToOffer(p[3], request, me);
        if (is(request, "DELETE", "/api/shiftoffer/*")) return rescindOffer(p[3], me);
        // manager
        if (is(request, "GET", "/api/mobile/contacts")) return managerContacts(request, me);
        if (is(request, "GET", "/api/mobile/roster")) return managerRosters(request, me);
        if (is(request, "GET", "/api/mobile/mgr/schedule/availableemployees")) return availableEmployees(request, me);
        if (is(request, "POST", "/api/mobile/mgr/schedule/reassignshift")) return reassignShift(request, me);
        if (is(request, "GET", "/api/mobile/mgr/shiftoffer")) return managerOffers(request, me);
        if (is(request, "GET", "/api/mobile/mgr/shiftoffer/*")) return managerOffer(p[5], me);
        if (is(request, "POST", "/api/mobile/mgr/approveshiftofferresponse")) return approveResponse(request, me);
        if (is(request, "POST", "/api/mobile/mgr/denyshiftofferresponse")) return denyResponse(request, me);
        if (is(request, "POST", "/api/mobile/mgr/denyshiftofferresponses")) return denyResponses(request, me);
        if (is(request, "GET", "/api/mobile/mgr/timeoff")) return managerTimeOffs(request, me);
        if (is(request, "PUT", "/api/mobile/mgr/availabilities")) return updateManagerAvailability(request, me);
        if (is(request, "GET", "/api/mobile/mgr/feeditems")) return managerFeedItems(request, me);
        if (is(request, "POST", "/api/mobile/mgr/feeditems/createfeeditem")) return createFeedItem(request, me);
        if (is(request, "DELETE", "/api/mobile/mgr/feeditems/*")) return deleteFeedItem(p[5], me);
        if (is(request, "GET", "/api/mobile/mgr/courselist")) return managerCourses(request, me, false);
        if (is(request, "GET", "/api/mobile/mgr/coursecompletedlist")) return managerCourses(request, me, true);
        if (is(request, "GET", "/api/mobile/mgr/i9status")) return i9Status(request, me);
        if (is(request, "GET", "/api/mobile/mgr/employee/documents")) return documents(request, me);
        if (is(request, "POST", "/api/mobile/mgr/employee/documents")) return uploadDocument(request, me);
        if (is(request, "GET", "/api/mobile/mgr/businessunit/*")) return businessUnitData(p[5], request, me);
        // job applications
        if (is(request, "GET", "/api/mobile/mgr/jobapplication")) return jobApplications(request, me);
        if (is(request, "GET", "/api/mobile/mgr/jobapplication/*/applicantnote")) return applicantNotes(p[5], me);
        if (is(request, "POST", "/api/mobile/mgr/jobapplication/*/applicantnote")) return addApplicantNote(p[5], request, me);
        if (is(request, "GET", "/api/mobile/mgr/jobapplication/*/applicantworkexperience")) return workExperience(p[5], me);
        if (is(request, "GET", "/api/mobile/mgr/jobapplication/*/as-pdf")) return jobApplicationPdf(managerJobApplication(p[5], me));
        if (is(request, "GET", "/api/mobile/mgr/jobapplication/*/resume")) return resume(managerJobApplication(p[5], me));
        // recruiter
        if (is(request, "GET", "/api/mobile/recruiter/requisition")) return requisitions(request, me);
        if (is(request, "GET", "/api/mobile/recruiter/requisition/*")) return requisitionDetails(p[5], request, me);
        if (is(request, "PUT", "/api/mobile/recruiter/requisition/*/status")) return requisitionStatus(p[5], request, me);
        if (is(request, "POST", "/api/mobile/recruiter/requisition/*/note")) return requisitionNote(p[5], request, me);
        if (is(request, "POST", "/api/mobile/recruiter/requisition/*/source")) return requisitionSource(p[5], request, me);
        if (is(request, "POST", "/api/mobile/recruiter/requisition/*/expense")) return requisitionExpense(p[5], request, me);
        if (is(request, "POST", "/api/mobile/recruiter/applicant/*/note")) return recruiterApplicantNote(p[5], request, me);
        if (is(request, "GET", "/api/mobile/recruiter/jobapplication/*/as-pdf")) return jobApplicationPdf(recruiterJobApplication(p[5], me));
        if (is(request, "GET", "/api/mobile/recruiter/jobapplication/*/resume")) return resume(recruiterJobApplication(p[5], me));
        // avatars
        if (is(request, "GET", "/api/mobile/person/*/avatar")) return avatar(p[4]);
        throw new Failure(404, 0, "No endpoint " + request.method + " " + path);
    }

    /** Method and path match; '*' stands for one segment; case-insensitive. */
    private static boolean is(Request request, String method, String pattern) {
        if (!request.method.equals(method)) {
            return false;
        }
        String[] want = pattern.split("/");
        String[] have = request.path.split("/");
        if (want.length != have.length) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            if (!want[i].equals("*") && !want[i].equalsIgnoreCase(have[i])) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- account and session

    private Reply login(Request request) {
        Map<String, Object> body = (Map<String, Object>) request.json();
        String email = str(body, "email");
        String password = str(body, "password");
        for (Map<String, Object> user : list(data, "Users")) {
            if (str(user, "Email").equalsIgnoreCase(email == null ? "" : email) && str(user, "Password").equals(password)) {
                String fedAuth = token();
                String fedAuth1 = token();
                sessions.put(fedAuth + "|" + fedAuth1, str(user, "PersonId"));
                return Reply.json(200, loginResult(true, 0, ""))
                        .header("Set-Cookie", "FedAuth=" + fedAuth + "; Path=/; Secure; HttpOnly",
                                "FedAuth1=" + fedAuth1 + "; Path=/; Secure; HttpOnly");
            }
        }
        return Reply.json(200, loginResult(false, 1, "The email address or password is incorrect."));
    }

    private static Map<String, Object> loginResult(boolean success, int errorCode, String message) {
        return obj("Success", success, "ErrorCode", errorCode, "ErrorMessage", message);
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The signed-in person, from the FedAuth and FedAuth1 cookies; 401 when missing or stale. */
    private Map<String, Object> session(Request request) {
        String personId = sessions.get(request.cookies.get("FedAuth") + "|" + request.cookies.get("FedAuth1"));
        if (personId == null) {
            throw new Failure(Reply.empty(401));
        }
        return person(personId);
    }

    // ---------------------------------------------------------------- lookups and small helpers

    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    private static String text(Map<String, Object> map, String key) {
        String value = str(map, key);
        return value == null ? "" : value;
    }

    private static long num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0 : Long.parseLong(value.toString());
    }

    private static boolean bool(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            value = new ArrayList<>();
            map.put(key, value);
        }
        return (List<Map<String, Object>>) value;
    }

    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void copy(Map<String, Object> from, Map<String, Object> to, String... keys) {
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) {
            if (value != null && value.equalsIgnoreCase(str(item, key))) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, Object> require(List<Map<String, Object>> items, String id, int appStatus) {
        Map<String, Object> item = find(items, "Id", id);
        if (item == null) {
            throw new Failure(404, appStatus, "Not found: " + id);
        }
        return item;
    }

    private static Map<String, Object> body(Request request) {
        Object body = request.json();
        if (!(body instanceof Map)) {
            throw new Failure(400, 0, "A JSON object is expected");
        }
        return (Map<String, Object>) body;
    }

    private String newId(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    }

    private static String format(LocalDateTime time) {
        return time.format(DATE_TIME);
    }

    /** Parses yyyy-MM-dd or yyyy-MM-dd?HH:mm:ss (UTC), the way the app does; null when empty. */
    private static LocalDateTime parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        if (text.length() < 19) {
            return LocalDate.parse(text.substring(0, 10)).atStartOfDay();
        }
        return LocalDateTime.parse(text.substring(0, 10) + "T" + text.substring(11, 19));
    }

    private LocalDateTime requireTime(Map<String, Object> body, String key) {
        LocalDateTime time;
        try {
            time = parse(str(body, key));
        } catch (RuntimeException e) {
            time = null;
        }
        if (time == null) {
            throw new Failure(400, 0, key + " is missing or not a date-time");
        }
        return time;
    }

    private Map<String, Object> person(String id) {
        return find(list(data, "People"), "Id", id);
    }

    private static String fullName(Map<String, Object> person) {
        return person == null ? "" : text(person, "FirstName") + " " + text(person, "LastName");
    }

    private Map<String, Object> unit(String unitId) {
        for (Map<String, Object> business : list(data, "Businesses")) {
            Map<String, Object> unit = find(list(business, "BusinessUnits"), "Id", unitId);
            if (unit != null) {
                return unit;
            }
        }
        return null;
    }

    private Map<String, Object> businessOfUnit(String unitId) {
        for (Map<String, Object> business : list(data, "Businesses")) {
            if (find(list(business, "BusinessUnits"), "Id", unitId) != null) {
                return business;
            }
        }
        return null;
    }

    private static Map<String, Object> membership(Map<String, Object> person, String unitId) {
        return person == null ? null : find(list(person, "Units"), "BusinessUnitId", unitId);
    }

    private static Set<String> unitIds(Map<String, Object> person) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> membership : list(person, "Units")) {
            ids.add(str(membership, "BusinessUnitId"));
        }
        return ids;
    }

    private List<Map<String, Object>> peopleInUnit(String unitId) {
        List<Map<String, Object>> people = new ArrayList<>();
        for (Map<String, Object> person : list(data, "People")) {
            if (membership(person, unitId) != null) {
                people.add(person);
            }
        }
        return people;
    }

    private static boolean isManagerOf(Map<String, Object> person, String unitId) {
        Map<String, Object> membership = membership(person, unitId);
        return membership != null && !list(membership, "ManagerPrivileges").isEmpty();
    }

    /** The unit named by the request, which the signed-in person must manage (else 403). */
    private Map<String, Object> managedUnit(String unitId, Map<String, Object> me) {
        Map<String, Object> unit = unit(unitId);
        if (unit == null) {
            throw new Failure(404, 0, "Unknown business unit " + unitId);
        }
        if (!isManagerOf(me, unitId)) {
            throw new Failure(403, 0, "Not a manager of " + unitId);
        }
        return unit;
    }

    private static String param(Request request, String name) {
        String value = request.param(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, 0, "Missing parameter " + name);
        }
        return value;
    }

    // ---------------------------------------------------------------- profile

    private static Map<String, Object> personDetails(Map<String, Object> person) {
        Map<String, Object> details = new LinkedHashMap<>();
        copy(person, details, "Id", "FirstName", "MiddleInitial", "LastName", "Address1", "Address2", "City",
                "StateOrProvince", "CountryCode", "PostalCode", "Email", "HomePhone", "CellPhone");
        details.put("EmergencyContact", person.get("EmergencyContact"));
        return details;
    }

    private Map<String, Object> profile(Map<String, Object> person) {
        Map<String, Object> profile = personDetails(person);
        profile.put("HasPhoto", bool(person, "HasPhoto"));
        profile.put("HasScheduleSMSEnabled", bool(person, "HasScheduleSMSEnabled"));
        List<Object> businesses = new ArrayList<>();
        for (Map<String, Object> business : list(data, "Businesses")) {
            List<Object> units = new ArrayList<>();
            for (Map<String, Object> unit : list(business, "BusinessUnits")) {
                Map<String, Object> membership = membership(person, str(unit, "Id"));
                if (membership != null) {
                    Map<String, Object> profileUnit = new LinkedHashMap<>();
                    copy(unit, profileUnit, "Id", "Name", "ScheduleStartDay", "HasEVerifyEnabled", "Email", "PhoneNumber",
                            "Address1", "Address2", "City", "StateOrProvince", "CountryCode", "PostalCode");
                    profileUnit.put("ManagerPrivileges", list(membership, "ManagerPrivileges"));
                    profileUnit.put("EmployeePrivileges", list(membership, "EmployeePrivileges"));
                    profileUnit.put("TimeZone", text(unit, "TimeZone"));
                    List<Object> jobs = new ArrayList<>();
                    for (Map<String, Object> job : list(membership, "JobPositions")) {
                        jobs.add(obj("Id", job.get("Id"), "Title", job.get("Title"), "IsManagerial", bool(job, "IsManagerial")));
                    }
                    profileUnit.put("JobPositions", jobs);
                    profileUnit.put("Availabilities", list(membership, "Availabilities"));
                    units.add(profileUnit);
                }
            }
            Object privileges = ((Map<String, Object>) person.getOrDefault("BusinessPrivileges", obj())).get(str(business, "Id"));
            if (units.isEmpty() && privileges == null) {
                continue;
            }
            Map<String, Object> profileBusiness = new LinkedHashMap<>(business);
            profileBusiness.remove("IVRNumber");
            profileBusiness.put("PrivacySettings", privacy(person, str(business, "Id")));
            profileBusiness.put("BusinessUnits", units);
            profileBusiness.put("Privileges", privileges == null ? new ArrayList<>() : privileges);
            businesses.add(profileBusiness);
        }
        profile.put("Businesses", businesses);
        return profile;
    }

    private static Map<String, Object> privacy(Map<String, Object> person, String businessId) {
        Map<String, Object> all = (Map<String, Object>) person.computeIfAbsent("PrivacySettings", k -> obj());
        return (Map<String, Object>) all.computeIfAbsent(businessId,
                k -> obj("ShareEmail", false, "ShareHomePhone", false, "ShareCellPhone", false));
    }

    // ---------------------------------------------------------------- sync

    private Reply userData(Map<String, Object> me) {
        Map<String, Object> payload = syncPayload(me, 0, true, now(), true);
        payload.put("Me", profile(me));
        return Reply.json(200, payload);
    }

    private Reply activity(Request request, Map<String, Object> me) {
        String anchor = request.param("anchor");
        String asOf = request.param("AllRostersAsOfDate");
        return Reply.json(200, syncPayload(me, anchor == null || anchor.isEmpty() ? 0 : Long.parseLong(anchor),
                "true".equalsIgnoreCase(request.param("RetrieveAllRosters")), asOf == null ? now() : parse(asOf),
                "true".equalsIgnoreCase(request.param("RetrieveCourseList"))));
    }

    private Map<String, Object> syncPayload(Map<String, Object> me, long anchor, boolean rosters, LocalDateTime asOf,
            boolean courses) {
        String myId = str(me, "Id");
        Set<String> myUnits = unitIds(me);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("Anchor", sequence);
        List<Object> activities = new ArrayList<>();
        for (Map<String, Object> activity : list(data, "Activities")) {
            if (num(activity, "Sequence") > anchor && ((List<Object>) activity.get("PersonIds")).contains(myId)) {
                Map<String, Object> record = new LinkedHashMap<>(activity);
                record.remove("PersonIds");
                activities.add(record);
            }
        }
        payload.put("Activities", activities);
        if (rosters) {
            List<Object> rosterList = new ArrayList<>();
            for (String unitId : myUnits) {
                LocalDateTime weekStart = weekStart(unit(unitId), asOf);
                for (int week = 0; week < 2; week++) {
                    rosterList.add(roster(unitId, weekStart.plusDays(7L * week), false));
                }
            }
            payload.put("Rosters", rosterList);
        } else {
            payload.put("Rosters", null);
        }
        List<Object> offers = new ArrayList<>();
        for (Map<String, Object> offer : list(data, "ShiftOffers")) {
            if (myUnits.contains(str(shiftOf(offer), "BusinessUnitId")) && num(offer, "Status") != 1) {
                offers.add(employeeOffer(offer));
            }
        }
        payload.put("ShiftOffers", offers);
        List<Object> timeOffs = new ArrayList<>();
        for (Map<String, Object> timeOff : list(data, "TimeOffRequests")) {
            long status = num(timeOff, "Status");
            if (myId.equals(str(timeOff, "PersonId")) && status != 1 && status != 6) {
                timeOffs.add(employeeTimeOff(timeOff));
            }
        }
        payload.put("TimeOffRequests", timeOffs);
        List<Object> feedItems = new ArrayList<>();
        for (Map<String, Object> item : list(data, "FeedItems")) {
            List<Object> shared = new ArrayList<>((List<Object>) item.get("BusinessUnitIds"));
            shared.retainAll(myUnits);
            if (!shared.isEmpty()) {
                // Only the person's own units: the app fetches /me when a unit is unknown to it.
                Map<String, Object> reply = feedItem(item);
                reply.put("BusinessUnitIds", shared);
                feedItems.add(reply);
            }
        }
        payload.put("FeedItems", feedItems);
        payload.put("CourseList", courses ? employeeCourses(me) : new ArrayList<>());
        return payload;
    }

    /** Records a change for the given people; it comes back in their next activity sync. */
    private void notify(int resourceType, int changeType, String resourceId, String message, Set<String> personIds) {
        LocalDateTime now = now();
        list(data, "Activities").add(obj("Id", newId("act"), "ResourceType", resourceType, "ChangeDateTime", format(now),
                "ResourceId", resourceId, "Message", message, "ChangeType", changeType, "Sequence", ++sequence,
                "ExpiryDateTime", format(now.plusDays(14)), "PersonIds", new ArrayList<>(personIds)));
    }

    private Set<String> managersOf(String unitId) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> person : peopleInUnit(unitId)) {
            if (isManagerOf(person, unitId)) {
                ids.add(str(person, "Id"));
            }
        }
        return ids;
    }

    private static Set<String> only(String personId) {
        return new LinkedHashSet<>(Arrays.asList(personId));
    }

    // ---------------------------------------------------------------- push and device

    private Reply register(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        Map<String, Object> registration = find(registrations, "devicetoken", str(body, "devicetoken"));
        if (registration == null) {
            registration = obj("Id", newId("reg"));
            registrations.add(registration);
        }
        registration.putAll(body);
        registration.put("PersonId", str(me, "Id"));
        return Reply.empty(201).header("Location", "/api/notification/registration/" + str(registration, "Id"));
    }

    private Reply unregister(Request request) {
        Map<String, Object> registration = find(registrations, "devicetoken", str(body(request), "devicetoken"));
        if (registration == null) {
            return Reply.empty(200);
        }
        registrations.remove(registration);
        return Reply.empty(200).header("Location", "/api/notification/registration/" + str(registration, "Id"));
    }

    private Reply deleteRegistration(String id) {
        registrations.remove(require(registrations, id, 0));
        return Reply.empty(200);
    }

    private Reply deviceAttributes(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        body.put("PersonId", str(me, "Id"));
        devices.put(text(body, "deviceid"), body);
        return Reply.empty(200);
    }

    // ---------------------------------------------------------------- employee data

    private Map<String, Object> contact(Map<String, Object> person, Map<String, Object> shown, Set<String> unitIds) {
        Map<String, Object> contact = obj("Id", person.get("Id"), "FirstName", person.get("FirstName"),
                "LastName", person.get("LastName"));
        if (bool(shown, "ShareEmail")) copy(person, contact, "Email");
        if (bool(shown, "ShareHomePhone")) copy(person, contact, "HomePhone");
        if (bool(shown, "ShareCellPhone")) copy(person, contact, "CellPhone");
        contact.put("HasPhoto", bool(person, "HasPhoto"));
        contact.put("BusinessUnitIds", new ArrayList<>(unitIds));
        return contact;
    }

    private Reply employeeContacts(Map<String, Object> me) {
        List<Object> managers = new ArrayList<>();
        List<Object> employees = new ArrayList<>();
        Set<String> myUnits = unitIds(me);
        for (Map<String, Object> person : list(data, "People")) {
            if (person == me) {
                continue;
            }
            Set<String> shared = unitIds(person);
            shared.retainAll(myUnits);
            if (shared.isEmpty()) {
                continue;
            }
            boolean manager = false;
            for (String unitId : shared) {
                manager |= isManagerOf(person, unitId);
            }
            String businessId = str(businessOfUnit(shared.iterator().next()), "Id");
            (manager ? managers : employees).add(contact(person, privacy(person, businessId), shared));
        }
        return Reply.json(200, obj("ManagerContacts", managers, "EmployeeContacts", employees));
    }

    /** 403 unless each business of the person lets employees make the edit that flag names. */
    private void requireEmployeeEdit(Map<String, Object> me, String flag) {
        for (String unitId : unitIds(me)) {
            if (!bool(businessOfUnit(unitId), flag)) {
                throw new Failure(403, 0, "The business does not let employees edit this");
            }
        }
    }

    private Reply updatePersonalInfo(Request request, Map<String, Object> me) {
        requireEmployeeEdit(me, "EmployeeCanEditPersonalInfo");
        Map<String, Object> body = body(request);
        copy(body, me, "FirstName", "MiddleInitial", "LastName", "CountryCode", "Address1", "Address2", "City",
                "StateOrProvince", "PostalCode", "CellPhone", "HomePhone", "Email");
        Map<String, Object> reply = personDetails(me);
        for (String unitId : unitIds(me)) {
            Map<String, Object> business = businessOfUnit(unitId);
            if (bool(business, "IVREnabled") && business.get("IVRNumber") != null) {
                reply.put("IVRNumber", business.get("IVRNumber"));
                break;
            }
        }
        return Reply.json(200, reply);
    }

    private Reply updateEmergencyContact(Request request, Map<String, Object> me) {
        requireEmployeeEdit(me, "EmployeeCanEditEmergencyContact");
        Map<String, Object> body = body(request);
        Map<String, Object> contact = obj("Id", "ec-" + str(me, "Id"));
        copy(body, contact, "FirstName", "LastName", "Relationship", "CellPhone", "HomePhone", "WorkPhone");
        if (contact.get("FirstName") == null || contact.get("LastName") == null) {
            throw new Failure(400, 0, "FirstName and LastName are required");
        }
        contact.putIfAbsent("Relationship", "");
        me.put("EmergencyContact", contact);
        return Reply.json(200, contact);
    }

    private Reply updatePrivacy(Request request, Map<String, Object> me) {
        Object body = request.json();
        if (!(body instanceof List)) {
            throw new Failure(400, 0, "A JSON array is expected");
        }
        List<Object> reply = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) body) {
            String businessId = str(item, "BusinessId");
            if (find(list(data, "Businesses"), "Id", businessId) == null) {
                throw new Failure(404, 0, "Unknown business " + businessId);
            }
            Map<String, Object> settings = privacy(me, businessId);
            for (String key : Arrays.asList("ShareEmail", "ShareHomePhone", "ShareCellPhone")) {
                if (item.get(key) != null) {
                    settings.put(key, bool(item, key));
                }
            }
            Map<String, Object> entry = obj("BusinessId", businessId);
            entry.putAll(settings);
            reply.add(entry);
        }
        return Reply.json(200, reply);
    }

    /** Stores the sent days for the units (ApplyToAllDays copies the first day to all seven). */
    private List<String> saveAvailability(Map<String, Object> person, Map<String, Object> body) {
        List<String> units = new ArrayList<>();
        if (bool(body, "ApplyToAllBusinessUnits")) {
            units.addAll(unitIds(person));
        } else if (membership(person, str(body, "BusinessUnitId")) != null) {
            units.add(str(body, "BusinessUnitId"));
        } else {
            throw new Failure(403, 0, "Not employed at " + str(body, "BusinessUnitId"));
        }
        List<Map<String, Object>> sent = list(body, "Availabilities");
        if (bool(body, "ApplyToAllDays") && !sent.isEmpty()) {
            List<Map<String, Object>> days = new ArrayList<>();
            for (int day = 0; day < 7; day++) {
                Map<String, Object> copy = new LinkedHashMap<>(sent.get(0));
                copy.put("DayOfWeek", day);
                days.add(copy);
            }
            sent = days;
        }
        for (String unitId : units) {
            List<Map<String, Object>> stored = list(membership(person, unitId), "Availabilities");
            for (Map<String, Object> day : sent) {
                stored.removeIf(old -> num(old, "DayOfWeek") == num(day, "DayOfWeek"));
                List<Object> ranges = new ArrayList<>();
                for (Map<String, Object> range : list(day, "TimeRanges")) {
                    ranges.add(obj("Id", newId("tr"), "StartTimeSeconds", num(range, "StartTimeSeconds"),
                            "EndTimeSeconds", num(range, "EndTimeSeconds")));
                }
                Map<String, Object> storedDay = obj("Id", newId("av"), "DayOfWeek", num(day, "DayOfWeek"),
                        "AllDayUnavailable", bool(day, "AllDayUnavailable"), "TimeRanges", ranges);
                if (day.get("Note") != null) {
                    storedDay.put("Note", day.get("Note"));
                }
                stored.add(storedDay);
            }
            stored.sort(Comparator.comparingLong(d -> num(d, "DayOfWeek")));
        }
        return units;
    }

    private Reply updateEmployeeAvailability(Request request, Map<String, Object> me) {
        saveAvailability(me, body(request));
        List<Object> units = new ArrayList<>();
        for (Map<String, Object> membership : list(me, "Units")) {
            units.add(obj("BusinessUnitId", membership.get("BusinessUnitId"),
                    "BusinessUnitName", unit(str(membership, "BusinessUnitId")).get("Name"),
                    "Availabilities", list(membership, "Availabilities")));
        }
        return Reply.json(200, obj("PersonId", me.get("Id"), "BusinessUnits", units));
    }

    private Reply actionItems(Request request, Map<String, Object> me) {
        String expiresAfter = request.param("expiresAfterDate");
        LocalDateTime ackFrom = parse(request.param("acknowledgedOnOrAfterDateTime"));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : list(data, "ActionItems")) {
            if (!str(me, "Id").equals(str(item, "PersonId"))) {
                continue;
            }
            String expiration = str(item, "ExpirationDate");
            if (expiresAfter != null && expiration != null && expiration.compareTo(expiresAfter) <= 0) {
                continue;
            }
            LocalDateTime acknowledged = parse(str(item, "AcknowledgedDateTime"));
            if (acknowledged != null && (ackFrom == null || acknowledged.isBefore(ackFrom))) {
                continue;
            }
            items.add(actionItem(item));
        }
        return Reply.json(200, items);
    }

    private static Map<String, Object> actionItem(Map<String, Object> item) {
        Map<String, Object> reply = new LinkedHashMap<>(item);
        reply.remove("PersonId");
        return reply;
    }

    private Map<String, Object> myActionItem(String id, Map<String, Object> me) {
        Map<String, Object> item = require(list(data, "ActionItems"), id, 0);
        if (!str(me, "Id").equals(str(item, "PersonId"))) {
            throw new Failure(404, 0, "Not found: " + id);
        }
        return item;
    }

    private Reply acknowledge(String id, Map<String, Object> me) {
        Map<String, Object> item = myActionItem(id, me);
        if (item.get("AcknowledgedDateTime") != null) {
            return Reply.json(409, actionItem(item));
        }
        item.put("AcknowledgedDateTime", format(now()));
        return Reply.json(200, actionItem(item));
    }

    private Reply actionItemDocument(String id, Map<String, Object> me) {
        Map<String, Object> item = myActionItem(id, me);
        return pdf(Arrays.asList(text(item, "Title"), text(item, "BusinessName"), text(item, "Description"),
                text(item, "Message")));
    }

    // ---------------------------------------------------------------- courses

    private Map<String, Object> courseBase(Map<String, Object> course) {
        Map<String, Object> reply = new LinkedHashMap<>();
        copy(course, reply, "Id", "Title", "Description", "BusinessId");
        reply.put("BusinessName", find(list(data, "Businesses"), "Id", str(course, "BusinessId")).get("Name"));
        reply.put("HasTest", bool(course, "HasTest"));
        reply.put("EstimatedTimeMinutes", num(course, "EstimatedTimeMinutes"));
        return reply;
    }

    private static String completionDate(Map<String, Object> course, Map<String, Object> assignment) {
        return str(assignment, bool(course, "HasTest") ? "TestPassedDate" : "ContentCompletionDate");
    }

    private List<Object> employeeCourses(Map<String, Object> me) {
        List<Object> courses = new ArrayList<>();
        for (Map<String, Object> course : list(data, "Courses")) {
            Map<String, Object> assignment = find(list(course, "Assignments"), "PersonId", str(me, "Id"));
            if (assignment != null && num(assignment, "CourseStatus") != 3) {
                Map<String, Object> reply = courseBase(course);
                reply.put("CourseAssignments", Arrays.asList(obj("Id", assignment.get("Id"),
                        "DueDate", text(assignment, "DueDate"), "CourseStatus", num(assignment, "CourseStatus"))));
                courses.add(reply);
            }
        }
        return courses;
    }

    private Reply employeeCompletedCourses(Request request, Map<String, Object> me) {
        String from = request.param("completedFrom");
        List<Object> courses = new ArrayList<>();
        for (Map<String, Object> course : list(data, "Courses")) {
            Map<String, Object> assignment = find(list(course, "Assignments"), "PersonId", str(me, "Id"));
            String doneDate = assignment == null ? null : completionDate(course, assignment);
            if (assignment != null && num(assignment, "CourseStatus") == 3
                    && (from == null || (doneDate != null && doneDate.compareTo(from) >= 0))) {
                Map<String, Object> reply = courseBase(course);
                reply.put("CourseAssignments", Arrays.asList(obj("Id", assignment.get("Id"),
                        "ContentCompletionDate", text(assignment, "ContentCompletionDate"),
                        "TestPassedDate", text(assignment, "TestPassedDate"))));
                courses.add(reply);
            }
        }
        return Reply.json(200, courses);
    }

    private Reply managerCourses(Request request, Map<String, Object> me, boolean completed) {
        String unitId = param(request, "businessUnitId");
        managedUnit(unitId, me);
        String businessId = str(businessOfUnit(unitId), "Id");
        String from = request.param("completedFrom");
        List<Object> courses = new ArrayList<>();
        for (Map<String, Object> course : list(data, "Courses")) {
            if (!businessId.equals(str(course, "BusinessId"))) {
                continue;
            }
            List<Object> assignments = new ArrayList<>();
            for (Map<String, Object> assignment : list(course, "Assignments")) {
                Map<String, Object> person = person(str(assignment, "PersonId"));
                boolean done = num(assignment, "CourseStatus") == 3;
                String doneDate = completionDate(course, assignment);
                if (membership(person, unitId) == null || done != completed
                        || (completed && from != null && (doneDate == null || doneDate.compareTo(from) < 0))) {
                    continue;
                }
                Map<String, Object> reply = obj("Id", assignment.get("Id"), "PersonId", person.get("Id"),
                        "PersonFirstName", person.get("FirstName"), "PersonLastName", person.get("LastName"),
                        "DueDate", text(assignment, "DueDate"), "CourseStatus", num(assignment, "CourseStatus"));
                if (completed) {
                    reply.put("ContentCompletionDate", text(assignment, "ContentCompletionDate"));
                    reply.put("TestPassedDate", text(assignment, "TestPassedDate"));
                }
                assignments.add(reply);
            }
            if (completed && assignments.isEmpty()) {
                continue;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            copy(course, reply, "Id", "Title", "Description");
            reply.put("FutureEmployeeDueDateType", num(course, "FutureEmployeeDueDateType"));
            reply.put("FutureEmployeeDueDate", text(course, "FutureEmployeeDueDate"));
            reply.put("CurrentEmployeeDueDate", text(course, "CurrentEmployeeDueDate"));
            reply.put("EstimatedTimeMinutes", num(course, "EstimatedTimeMinutes"));
            reply.put("HasTest", bool(course, "HasTest"));
            reply.put("CourseAssignments", assignments);
            courses.add(reply);
        }
        return Reply.json(200, courses);
    }

    // ---------------------------------------------------------------- schedule and rosters

    private static ZoneId zone(Map<String, Object> unit) {
        String zone = text(unit, "TimeZone");
        return ZoneId.of(zone.isEmpty() ? "GMT" : zone);
    }

    /** UTC start of the schedule week (from the unit's ScheduleStartDay, 0 = Sunday) holding the time. */
    private static LocalDateTime weekStart(Map<String, Object> unit, LocalDateTime utc) {
        ZoneId zone = zone(unit);
        LocalDate date = utc.atZone(ZoneOffset.UTC).withZoneSameInstant(zone).toLocalDate();
        int dayOfWeek = date.getDayOfWeek().getValue() % 7;
        int delta = Math.floorMod(dayOfWeek - (int) Math.max(0, num(unit, "ScheduleStartDay")), 7);
        return date.minusDays(delta).atStartOfDay(zone).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    private Map<String, Object> shift(String id) {
        return find(list(data, "Shifts"), "Id", id);
    }

    private static long minutes(Map<String, Object> shift) {
        return java.time.Duration.between(parse(str(shift, "StartDateTime")), parse(str(shift, "EndDateTime"))).toMinutes();
    }

    /** Minutes the person is scheduled (all units) in the week of the unit that holds the time. */
    private long scheduledMinutes(String personId, Map<String, Object> unit, LocalDateTime time) {
        LocalDateTime start = weekStart(unit, time);
        LocalDateTime end = start.plusDays(7);
        long total = 0;
        for (Map<String, Object> shift : list(data, "Shifts")) {
            LocalDateTime shiftStart = parse(str(shift, "StartDateTime"));
            if (personId.equals(str(shift, "PersonId")) && !shiftStart.isBefore(start) && shiftStart.isBefore(end)) {
                total += minutes(shift);
            }
        }
        return total;
    }

    private Map<String, Object> roster(String unitId, LocalDateTime start, boolean manager) {
        Map<String, Object> unit = unit(unitId);
        Map<String, Object> business = businessOfUnit(unitId);
        LocalDateTime end = start.plusDays(7);
        List<Map<String, Object>> shifts = new ArrayList<>();
        for (Map<String, Object> shift : list(data, "Shifts")) {
            LocalDateTime shiftStart = parse(str(shift, "StartDateTime"));
            if (unitId.equals(str(shift, "BusinessUnitId")) && !shiftStart.isBefore(start) && shiftStart.isBefore(end)) {
                shifts.add(shift);
            }
        }
        shifts.sort(Comparator.comparing(s -> str(s, "StartDateTime")));
        List<Object> entries = new ArrayList<>();
        for (Map<String, Object> shift : shifts) {
            Map<String, Object> person = person(str(shift, "PersonId"));
            Map<String, Object> entry = obj("Id", shift.get("Id"), "VersionId", shift.get("VersionId"),
                    "PersonId", shift.get("PersonId"), "PersonFirstName", person.get("FirstName"),
                    "PersonLastName", person.get("LastName"), "HasPhoto", bool(person, "HasPhoto"),
                    "StartDateTime", shift.get("StartDateTime"), "EndDateTime", shift.get("EndDateTime"),
                    "EarlyOutClose", bool(shift, "EarlyOutClose"), "JobTitle", shift.get("JobTitle"),
                    "JobCode", shift.get("JobCode"), "Tasks", list(shift, "Tasks"));
            if (manager) {
                entry.put("ScheduledMinutes", scheduledMinutes(str(person, "Id"), unit, start));
                entry.put("DepartmentName", shift.get("DepartmentName"));
                entry.put("DepartmentCode", shift.get("DepartmentCode"));
                entry.put("OvertimeThresholdMinutes", num(business, "EmployeeOvertimeLimitMinutes"));
                entry.put("ACAThresholdMinutes", num(business, "EmployeeACALimitMinutes"));
            }
            entries.add(entry);
        }
        // The roster ends at the last second of its last day: the app prints that end as the week's last day.
        return obj("Id", unitId + "-" + start.toLocalDate(), "BusinessUnitId", unitId, "BusinessUnitName", unit.get("Name"),
                "StartDateTime", format(start), "EndDateTime", format(end.minusSeconds(1)), "TimeZone", unit.get("TimeZone"),
                "RosterShifts", entries);
    }

    private Reply managerRosters(Request request, Map<String, Object> me) {
        String unitId = param(request, "businessUnitId");
        Map<String, Object> unit = managedUnit(unitId, me);
        String include = request.param("includeDate");
        String count = request.param("scheduleCount");
        LocalDateTime start = weekStart(unit, include == null || include.isEmpty() ? now() : parse(include));
        List<String> units = new ArrayList<>(Arrays.asList(unitId));
        if ("true".equalsIgnoreCase(request.param("returnOtherBusinessUnits"))) {
            for (String other : unitIds(me)) {
                if (!other.equals(unitId) && isManagerOf(me, other)) {
                    units.add(other);
                }
            }
        }
        List<Object> rosters = new ArrayList<>();
        for (String id : units) {
            LocalDateTime unitStart = id.equals(unitId) ? start : weekStart(unit(id), start);
            for (int week = 0; week < (count == null || count.isEmpty() ? 1 : Integer.parseInt(count)); week++) {
                rosters.add(roster(id, unitStart.plusDays(7L * week), true));
            }
        }
        return Reply.json(200, rosters);
    }

    private boolean hasTimeOffDuring(String personId, Map<String, Object> shift) {
        LocalDateTime start = parse(str(shift, "StartDateTime"));
        LocalDateTime end = parse(str(shift, "EndDateTime"));
        for (Map<String, Object> timeOff : list(data, "TimeOffRequests")) {
            long status = num(timeOff, "Status");
            if (personId.equals(str(timeOff, "PersonId")) && (status == 0 || status == 4)
                    && parse(str(timeOff, "StartDateTime")).isBefore(end) && parse(str(timeOff, "EndDateTime")).isAfter(start)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasShiftDuring(String personId, Map<String, Object> shift) {
        LocalDateTime start = parse(str(shift, "StartDateTime"));
        LocalDateTime end = parse(str(shift, "EndDateTime"));
        for (Map<String, Object> other : list(data, "Shifts")) {
            if (other != shift && personId.equals(str(other, "PersonId"))
                    && parse(str(other, "StartDateTime")).isBefore(end) && parse(str(other, "EndDateTime")).isAfter(start)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the person's availability (unit time zone) allows the shift; no entry for the day = available. */
    private boolean isAvailable(Map<String, Object> person, Map<String, Object> shift) {
        Map<String, Object> unit = unit(str(shift, "BusinessUnitId"));
        java.time.ZonedDateTime start = parse(str(shift, "StartDateTime")).atZone(ZoneOffset.UTC).withZoneSameInstant(zone(unit));
        Map<String, Object> membership = membership(person, str(unit, "Id"));
        if (membership == null) {
            return false;
        }
        int day = start.getDayOfWeek().getValue() % 7;
        long from = start.toLocalTime().toSecondOfDay();
        long to = from + minutes(shift) * 60;
        for (Map<String, Object> availability : list(membership, "Availabilities")) {
            if (num(availability, "DayOfWeek") != day) {
                continue;
            }
            if (bool(availability, "AllDayUnavailable")) {
                return false;
            }
            List<Map<String, Object>> ranges = list(availability, "TimeRanges");
            if (ranges.isEmpty()) {
                return true;
            }
            for (Map<String, Object> range : ranges) {
                if (num(range, "StartTimeSeconds") <= from && to <= num(range, "EndTimeSeconds")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static boolean holdsJob(Map<String, Object> membership, String jobCode) {
        return membership != null && find(list(membership, "JobPositions"), "Id", jobCode) != null;
    }

    private Reply availableEmployees(Request request, Map<String, Object> me) {
        Map<String, Object> shift = require(list(data, "Shifts"), param(request, "ShiftId"), 2401);
        String unitId = str(shift, "BusinessUnitId");
        Map<String, Object> unit = managedUnit(unitId, me);
        Map<String, Object> business = businessOfUnit(unitId);
        LocalDateTime start = parse(str(shift, "StartDateTime"));
        List<Object> employees = new ArrayList<>();
        for (Map<String, Object> person : peopleInUnit(unitId)) {
            Map<String, Object> membership = membership(person, unitId);
            if (str(person, "Id").equals(str(shift, "PersonId")) || !holdsJob(membership, str(shift, "JobCode"))) {
                continue;
            }
            Map<String, Object> employee = obj("Id", person.get("Id"), "FirstName", person.get("FirstName"),
                    "LastName", person.get("LastName"), "HasPhoto", bool(person, "HasPhoto"),
                    "ScheduledMinutes", scheduledMinutes(str(person, "Id"), unit, start),
                    "EmployeeLevelOrder", num(membership, "EmployeeLevelOrder"),
                    "EmployeeLevelName", membership.get("EmployeeLevelName"),
                    "OvertimeThresholdMinutes", num(business, "EmployeeOvertimeLimitMinutes"),
                    "ACAThresholdMinutes", num(business, "EmployeeACALimitMinutes"),
                    "HasConflictingTimeOff", hasTimeOffDuring(str(person, "Id"), shift),
                    "IsAvailable", isAvailable(person, shift) && !hasShiftDuring(str(person, "Id"), shift));
            employees.add(employee);
        }
        Map<String, Object> assignee = membership(person(str(shift, "PersonId")), unitId);
        return Reply.json(200, obj("EmployeeLevelOrder", assignee == null ? 0 : num(assignee, "EmployeeLevelOrder"),
                "EmployeeLevelName", assignee == null ? null : assignee.get("EmployeeLevelName"),
                "ShiftVersionId", shift.get("VersionId"), "AvailableEmployees", employees));
    }

    private Reply reassignShift(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        Map<String, Object> shift = require(list(data, "Shifts"), str(body, "shiftId"), 2401);
        String unitId = str(shift, "BusinessUnitId");
        Map<String, Object> unit = managedUnit(unitId, me);
        Map<String, Object> business = businessOfUnit(unitId);
        String version = str(body, "clientShiftVersionId");
        if (version != null && !version.equals(str(shift, "VersionId"))) {
            throw new Failure(412, 2809, "The schedule has changed");
        }
        LocalDateTime start = parse(str(shift, "StartDateTime"));
        if (start.isBefore(now())) {
            throw new Failure(412, 2801, "The shift has already started");
        }
        Map<String, Object> person = person(str(body, "personId"));
        if (person == null || !holdsJob(membership(person, unitId), str(shift, "JobCode"))) {
            throw new Failure(412, 2802, "The person is not eligible for this shift");
        }
        String personId = str(person, "Id");
        if (!bool(body, "ignoreTimeOffs") && hasTimeOffDuring(personId, shift)) {
            throw new Failure(409, 2806, "The person has time off during the shift");
        }
        if (!bool(body, "ignoreAvailability") && !isAvailable(person, shift)) {
            throw new Failure(409, 2808, "The person is not available");
        }
        long total = scheduledMinutes(personId, unit, start) + minutes(shift);
        if (!bool(body, "ignoreOvertimeLimit") && total > num(business, "EmployeeOvertimeLimitMinutes")) {
            throw new Failure(412, 2803, "The overtime limit would be exceeded");
        }
        if (!bool(body, "ignoreACALimit") && total > num(business, "EmployeeACALimitMinutes")) {
            throw new Failure(412, 2804, "The ACA limit would be exceeded");
        }
        String previous = str(shift, "PersonId");
        shift.put("PersonId", personId);
        shift.put("VersionId", Long.toString(num(shift, "VersionId") + 1));
        for (Map<String, Object> offer : list(data, "ShiftOffers")) {
            if (str(shift, "Id").equals(str(offer, "ShiftKey")) && num(offer, "Status") == 0) {
                offer.put("Status", 5);
            }
        }
        Set<String> told = only(personId);
        told.add(previous);
        notify(1, 101, str(shift, "Id"), "Your schedule has been updated.", told);
        return Reply.json(200, obj("UpdatedShiftId", shift.get("Id"), "Roster", roster(unitId, weekStart(unit, start), true)))
                .app(2800);
    }

    // ---------------------------------------------------------------- shift offers

    private Map<String, Object> shiftOf(Map<String, Object> offer) {
        return shift(str(offer, "ShiftKey"));
    }

    /** Offer status, an open offer whose shift has started being expired. */
    private long offerStatus(Map<String, Object> offer) {
        long status = num(offer, "Status");
        if (status == 0 && parse(str(shiftOf(offer), "StartDateTime")).isBefore(now())) {
            return 3;
        }
        return status;
    }

    private Map<String, Object> shiftPart(Map<String, Object> offer) {
        Map<String, Object> shift = shiftOf(offer);
        Map<String, Object> person = person(str(offer, "PersonId"));
        Map<String, Object> reply = obj("Id", offer.get("Id"), "Status", offerStatus(offer), "ShiftKey", offer.get("ShiftKey"),
                "PersonId", offer.get("PersonId"), "FirstName", person.get("FirstName"), "LastName", person.get("LastName"),
                "HasPhoto", bool(person, "HasPhoto"), "JobTitle", shift.get("JobTitle"), "JobCode", shift.get("JobCode"),
                "BusinessUnitId", shift.get("BusinessUnitId"), "ShiftStartDateTime", shift.get("StartDateTime"),
                "ShiftEndDateTime", shift.get("EndDateTime"), "EarlyOutClose", bool(shift, "EarlyOutClose"),
                "CreatedDateTime", offer.get("CreatedDateTime"));
        if (offer.get("Notes") != null) {
            reply.put("Notes", offer.get("Notes"));
        }
        reply.put("Tasks", list(shift, "Tasks"));
        return reply;
    }

    private Map<String, Object> responsePart(Map<String, Object> response) {
        Map<String, Object> person = person(str(response, "PersonId"));
        return obj("Id", response.get("Id"), "FirstName", person.get("FirstName"), "LastName", person.get("LastName"),
                "HasPhoto", bool(person, "HasPhoto"), "PersonId", response.get("PersonId"), "Status", num(response, "Status"),
                "ResponseNote", text(response, "ResponseNote"), "ResponseDateTime", response.get("ResponseDateTime"),
                "ManagerName", text(response, "ManagerName"), "ManagerResponseNote", text(response, "ManagerResponseNote"),
                "ManagerResponseDateTime", text(response, "ManagerResponseDateTime"));
    }

    private Map<String, Object> employeeOffer(Map<String, Object> offer) {
        Map<String, Object> reply = shiftPart(offer);
        reply.put("BusinessUnitName", unit(str(shiftOf(offer), "BusinessUnitId")).get("Name"));
        List<Object> responses = new ArrayList<>();
        for (Map<String, Object> response : list(offer, "Responses")) {
            responses.add(responsePart(response));
        }
        reply.put("Responses", responses);
        return reply;
    }

    private Map<String, Object> managerOffer(Map<String, Object> offer) {
        Map<String, Object> shift = shiftOf(offer);
        String unitId = str(shift, "BusinessUnitId");
        Map<String, Object> unit = unit(unitId);
        Map<String, Object> business = businessOfUnit(unitId);
        Map<String, Object> reply = shiftPart(offer);
        Map<String, Object> offerer = membership(person(str(offer, "PersonId")), unitId);
        reply.put("EmployeeLevelOrder", offerer == null ? 0 : num(offerer, "EmployeeLevelOrder"));
        reply.put("EmployeeLevelName", offerer == null ? null : offerer.get("EmployeeLevelName"));
        reply.put("DepartmentName", shift.get("DepartmentName"));
        reply.put("DepartmentCode", shift.get("DepartmentCode"));
        List<Object> responses = new ArrayList<>();
        for (Map<String, Object> response : list(offer, "Responses")) {
            Map<String, Object> item = responsePart(response);
            Map<String, Object> membership = membership(person(str(response, "PersonId")), unitId);
            item.put("ScheduledMinutes", scheduledMinutes(str(response, "PersonId"), unit, parse(str(shift, "StartDateTime"))));
            item.put("EmployeeLevelOrder", membership == null ? 0 : num(membership, "EmployeeLevelOrder"));
            item.put("EmployeeLevelName", membership == null ? null : membership.get("EmployeeLevelName"));
            item.put("OvertimeThresholdMinutes", num(business, "EmployeeOvertimeLimitMinutes"));
            item.put("ACAThresholdMinutes", num(business, "EmployeeACALimitMinutes"));
            responses.add(item);
        }
        reply.put("Responses", responses);
        return reply;
    }

    private Set<String> coworkers(String unitId, String exceptId) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> person : peopleInUnit(unitId)) {
            ids.add(str(person, "Id"));
        }
        ids.remove(exceptId);
        return ids;
    }

    private Reply offerShift(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        Map<String, Object> shift = require(list(data, "Shifts"), str(body, "ShiftKey"), 2004);
        String myId = str(me, "Id");
        String unitId = str(shift, "BusinessUnitId");
        if (!myId.equals(str(shift, "PersonId"))) {
            throw new Failure(403, 2005, "The shift does not belong to the user");
        }
        if (membership(me, unitId) == null) {
            throw new Failure(403, 2006, "Not active at the business unit");
        }
        if (parse(str(shift, "StartDateTime")).isBefore(now())) {
            throw new Failure(412, 2009, "The shift has already started");
        }
        for (Map<String, Object> offer : list(data, "ShiftOffers")) {
            if (str(shift, "Id").equals(str(offer, "ShiftKey")) && offerStatus(offer) == 0) {
                throw new Failure(409, 2010, "The shift is already offered");
            }
        }
        boolean candidates = false;
        for (Map<String, Object> person : peopleInUnit(unitId)) {
            candidates |= person != me && holdsJob(membership(person, unitId), str(shift, "JobCode"));
        }
        if (!candidates) {
            throw new Failure(412, 2007, "No one else can work this shift");
        }
        Map<String, Object> offer = obj("Id", newId("so"), "Status", 0, "ShiftKey", shift.get("Id"), "PersonId", myId,
                "CreatedDateTime", format(now()), "Notes", body.get("Notes"), "Responses", new ArrayList<>());
        list(data, "ShiftOffers").add(offer);
        notify(4, 200, str(offer, "Id"), fullName(me) + " offered a shift.", coworkers(unitId, myId));
        notify(4, 211, str(offer, "Id"), fullName(me) + " offered a shift.", managersOf(unitId));
        return Reply.json(200, employeeOffer(offer)).app(2000);
    }

    private Reply respondToOffer(String id, Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        Map<String, Object> offer = require(list(data, "ShiftOffers"), id, 2104);
        Map<String, Object> shift = shiftOf(offer);
        String unitId = str(shift, "BusinessUnitId");
        String myId = str(me, "Id");
        int status = (int) num(body, "status");
        if (myId.equals(str(offer, "PersonId"))) {
            throw new Failure(403, 2105, "The shift belongs to the user");
        }
        if (!holdsJob(membership(me, unitId), str(shift, "JobCode"))) {
            throw new Failure(403, 2106, "The user does not have the same job");
        }
        long offerStatus = offerStatus(offer);
        if (offerStatus != 0) {
            int code = offerStatus == 1 ? 2108 : offerStatus == 4 ? 2109 : offerStatus == 2 ? 2110 : 2111;
            throw new Failure(409, code, "The offer is no longer open");
        }
        if (status < 0 || status > 4 || status == 2 || status == 3) {
            throw new Failure(400, 2100, "Unsupported response status " + status);
        }
        if (status == 1 && (hasShiftDuring(myId, shift) || hasTimeOffDuring(myId, shift))) {
            throw new Failure(409, 2107, "The user is not available");
        }
        Map<String, Object> response = find(list(offer, "Responses"), "PersonId", myId);
        if (response == null) {
            if (status == 4) {
                throw new Failure(409, 2116, "Nothing to retract");
            }
            response = obj("Id", newId("sr"), "PersonId", myId);
            list(offer, "Responses").add(response);
        }
        response.put("Status", status);
        response.put("ResponseNote", body.get("note") == null ? "" : body.get("note"));
        response.put("ResponseDateTime", format(now()));
        if (status == 1) {
            notify(4, 215, id, fullName(me) + " accepted a shift offer.", managersOf(unitId));
        } else if (status == 4) {
            notify(4, 216, id, fullName(me) + " retracted a shift offer acceptance.", managersOf(unitId));
        }
        return Reply.json(200, employeeOffer(offer)).app(2100);
    }

    private Reply rescindOffer(String id, Map<String, Object> me) {
        Map<String, Object> offer = require(list(data, "ShiftOffers"), id, 2202);
        if (!str(me, "Id").equals(str(offer, "PersonId"))) {
            throw new Failure(403, 2203, "The offer belongs to another user");
        }
        long status = offerStatus(offer);
        if (status == 4) {
            throw new Failure(409, 2205, "The offer is already approved");
        }
        if (status == 2) {
            throw new Failure(409, 2206, "The offer is already rejected");
        }
        if (status == 1) {
            throw new Failure(404, 2204, "The offer is already rescinded");
        }
        offer.put("Status", 1);
        String unitId = str(shiftOf(offer), "BusinessUnitId");
        notify(4, 201, id, fullName(me) + " rescinded a shift offer.", coworkers(unitId, str(me, "Id")));
        notify(4, 212, id, fullName(me) + " rescinded a shift offer.", managersOf(unitId));
        return Reply.empty(200).app(2200);
    }

    private Reply managerOffers(Request request, Map<String, Object> me) {
        String unitId = param(request, "businessUnitId");
        managedUnit(unitId, me);
        List<Object> offers = new ArrayList<>();
        for (Map<String, Object> offer : list(data, "ShiftOffers")) {
            if (unitId.equals(str(shiftOf(offer), "BusinessUnitId")) && num(offer, "Status") != 1) {
                offers.add(managerOffer(offer));
            }
        }
        return Reply.json(200, offers);
    }

    private Map<String, Object> managedOffer(String id, Map<String, Object> me, int appStatus) {
        Map<String, Object> offer = require(list(data, "ShiftOffers"), id, appStatus);
        managedUnit(str(shiftOf(offer), "BusinessUnitId"), me);
        return offer;
    }

    private Reply managerOffer(String id, Map<String, Object> me) {
        return Reply.json(200, managerOffer(managedOffer(id, me, 2401)));
    }

    /** The offer holding the response, or 404 with the app code. */
    private Map<String, Object> offerOfResponse(String responseId, int appStatus) {
        for (Map<String, Object> offer : list(data, "ShiftOffers")) {
            if (find(list(offer, "Responses"), "Id", responseId) != null) {
                return offer;
            }
        }
        throw new Failure(404, appStatus, "No shift offer response " + responseId);
    }

    private void decide(Map<String, Object> response, int status, Object note, Map<String, Object> me) {
        response.put("Status", status);
        response.put("ManagerName", fullName(me));
        response.put("ManagerResponseNote", note == null ? "" : note);
        response.put("ManagerResponseDateTime", format(now()));
    }

    private Reply approveResponse(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        String responseId = str(body, "shiftOfferResponseId");
        Map<String, Object> offer = offerOfResponse(responseId, 2401);
        managedOffer(str(offer, "Id"), me, 2401);
        Map<String, Object> response = find(list(offer, "Responses"), "Id", responseId);
        long status = num(response, "Status");
        if (status == 3) throw new Failure(409, 2403, "Already approved");
        if (status == 2) throw new Failure(409, 2408, "Already denied");
        if (status != 1) throw new Failure(409, 2404, "The response is no longer valid");
        if (offerStatus(offer) != 0) throw new Failure(409, 2406, "The offer is no longer open");
        Map<String, Object> shift = shiftOf(offer);
        String unitId = str(shift, "BusinessUnitId");
        Map<String, Object> unit = unit(unitId);
        String accepterId = str(response, "PersonId");
        if (hasShiftDuring(accepterId, shift)) throw new Failure(409, 2415, "The employee has a conflicting shift");
        if (hasTimeOffDuring(accepterId, shift)) throw new Failure(409, 2416, "The employee has conflicting time off");
        LocalDateTime start = parse(str(shift, "StartDateTime"));
        long total = scheduledMinutes(accepterId, unit, start) + minutes(shift);
        if (!bool(body, "OverrideOvertimeLimit") && total > num(businessOfUnit(unitId), "EmployeeOvertimeLimitMinutes")) {
            throw new Failure(409, 2413, "The overtime limit would be exceeded");
        }
        decide(response, 3, body.get("Notes"), me);
        for (Map<String, Object> other : list(offer, "Responses")) {
            if (other != response && num(other, "Status") == 1) {
                decide(other, 2, null, me);
                notify(4, 205, str(offer, "Id"), "Your shift offer acceptance was denied.", only(str(other, "PersonId")));
            }
        }
        offer.put("Status", 4);
        shift.put("PersonId", accepterId);
        shift.put("VersionId", Long.toString(num(shift, "VersionId") + 1));
        notify(4, 202, str(offer, "Id"), "Your shift offer was approved.", only(str(offer, "PersonId")));
        notify(4, 203, str(offer, "Id"), "Your shift offer acceptance was approved.", only(accepterId));
        return Reply.json(200, obj("ShiftOffer", managerOffer(offer), "Roster", roster(unitId, weekStart(unit, start), true)))
                .app(2400);
    }

    private void deny(Map<String, Object> offer, String responseId, Object note, Map<String, Object> me) {
        Map<String, Object> response = find(list(offer, "Responses"), "Id", responseId);
        if (response == null) throw new Failure(404, 2301, "No shift offer response " + responseId);
        long status = num(response, "Status");
        if (status == 3) throw new Failure(409, 2302, "Already approved");
        if (status == 2) throw new Failure(409, 2303, "Already denied");
        if (status != 1) throw new Failure(409, 2304, "The response is no longer valid");
        decide(response, 2, note, me);
        notify(4, 205, str(offer, "Id"), "Your shift offer acceptance was denied.", only(str(response, "PersonId")));
    }

    private Reply denyResponse(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        String responseId = str(body, "shiftOfferResponseId");
        Map<String, Object> offer = offerOfResponse(responseId, 2301);
        managedOffer(str(offer, "Id"), me, 2301);
        deny(offer, responseId, body.get("notes"), me);
        return Reply.json(200, managerOffer(offer)).app(2300);
    }

    private Reply denyResponses(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        Map<String, Object> offer = managedOffer(str(body, "shiftOfferId"), me, 2301);
        for (Object responseId : (List<Object>) body.getOrDefault("shiftOfferResponseIds", new ArrayList<>())) {
            deny(offer, String.valueOf(responseId), body.get("note"), me);
        }
        return Reply.json(200, managerOffer(offer)).app(2300);
    }

    // ---------------------------------------------------------------- time off

    private Map<String, Object> employeeTimeOff(Map<String, Object> timeOff) {
        Map<String, Object> reply = new LinkedHashMap<>();
        copy(timeOff, reply, "Id", "StartDateTime", "EndDateTime");
        reply.put("BusinessUnitName", unit(str(timeOff, "BusinessUnitId")).get("Name"));
        reply.put("BusinessUnitId", timeOff.get("BusinessUnitId"));
        reply.put("Status", num(timeOff, "Status"));
        copy(timeOff, reply, "Note", "ManagerResponseNote");
        return reply;
    }

    private Map<String, Object> managerTimeOff(Map<String, Object> timeOff) {
        Map<String, Object> person = person(str(timeOff, "PersonId"));
        Map<String, Object> reply = obj("Id", timeOff.get("Id"), "PersonId", timeOff.get("PersonId"),
                "PersonFirstName", person.get("FirstName"), "PersonLastName", person.get("LastName"),
                "HasPhoto", bool(person, "HasPhoto"));
        copy(timeOff, reply, "StartDateTime", "EndDateTime", "SubmittedDateTime");
        reply.put("BusinessUnitName", unit(str(timeOff, "BusinessUnitId")).get("Name"));
        reply.put("BusinessUnitId", timeOff.get("BusinessUnitId"));
        reply.put("Status", num(timeOff, "Status"));
        copy(timeOff, reply, "Note", "ManagerName");
        reply.put("ManagerResponseDateTime", text(timeOff, "ManagerResponseDateTime"));
        copy(timeOff, reply, "ManagerResponseNote");
        return reply;
    }

    /** Days before a rule limit: type 1 = days, 2 = weeks, else no rule (-1). */
    private static long ruleDays(Map<String, Object> business, String key) {
        long type = num(business, key + "Type");
        return type == 1 ? num(business, key) : type == 2 ? 7 * num(business, key) : -1;
    }

    private Reply requestTimeOff(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        String unitId = str(body, "BusinessUnitId");
        if (membership(me, unitId) == null) {
            throw new Failure(403, 2502, "Not an employee of the business unit");
        }
        if (body.get("StartDateTime") == null || body.get("EndDateTime") == null) {
            throw new Failure(412, 2503, "No dates specified");
        }
        LocalDateTime start = requireTime(body, "StartDateTime");
        LocalDateTime end = requireTime(body, "EndDateTime");
        LocalDateTime now = now();
        if (start.isBefore(now.toLocalDate().atStartOfDay())) {
            throw new Failure(412, 2504, "The dates are in the past");
        }
        if (!end.isAfter(start)) {
            throw new Failure(412, 2507, "No time difference");
        }
        Map<String, Object> business = businessOfUnit(unitId);
        long minDays = ruleDays(business, "TimeOffRuleMinDaysInAdvance");
        long maxDays = ruleDays(business, "TimeOffRuleMaxDaysInFuture");
        if ((minDays >= 0 && start.isBefore(now.plusDays(minDays))) || (maxDays >= 0 && start.isAfter(now.plusDays(maxDays)))) {
            Map<String, Object> rules = obj("Id", business.get("Id"));
            copy(business, rules, "TimeOffRuleMinDaysInAdvance", "TimeOffRuleMinDaysInAdvanceType",
                    "TimeOffRuleMaxDaysInFuture", "TimeOffRuleMaxDaysInFutureType");
            throw new Failure(Reply.json(412, rules).app(minDays >= 0 && start.isBefore(now.plusDays(minDays)) ? 2521 : 2522));
        }
        for (Map<String, Object> other : list(data, "TimeOffRequests")) {
            long status = num(other, "Status");
            if (str(me, "Id").equals(str(other, "PersonId")) && (status == 0 || status == 4)
                    && parse(str(other, "StartDateTime")).isBefore(end) && parse(str(other, "EndDateTime")).isAfter(start)) {
                throw new Failure(409, 2513, "Overlapping time off");
            }
        }
        for (Map<String, Object> shift : list(data, "Shifts")) {
            if (str(me, "Id").equals(str(shift, "PersonId")) && parse(str(shift, "StartDateTime")).isBefore(end)
                    && parse(str(shift, "EndDateTime")).isAfter(start)) {
                throw new Failure(409, 2514, "Already on the schedule");
            }
        }
        Map<String, Object> timeOff = obj("Id", newId("to"), "PersonId", me.get("Id"), "BusinessUnitId", unitId,
                "StartDateTime", format(start), "EndDateTime", format(end), "SubmittedDateTime", format(now), "Status", 0);
        if (body.get("Note") != null) {
            timeOff.put("Note", body.get("Note"));
        }
        list(data, "TimeOffRequests").add(timeOff);
        notify(5, 306, str(timeOff, "Id"), fullName(me) + " requested time off.", managersOf(unitId));
        return Reply.json(201, employeeTimeOff(timeOff)).app(2500);
    }

    private Reply rescindTimeOff(String id, Map<String, Object> me) {
        Map<String, Object> timeOff = require(list(data, "TimeOffRequests"), id, 2603);
        if (!str(me, "Id").equals(str(timeOff, "PersonId"))) {
            throw new Failure(404, 2604, "The request belongs to another user");
        }
        long status = num(timeOff, "Status");
        if (status == 1 || status == 6) {
            throw new Failure(404, 2603, "The request does not exist any more");
        }
        if (status == 2) {
            throw new Failure(409, 2606, "The request was already rejected");
        }
        if (parse(str(timeOff, "StartDateTime")).isBefore(now())) {
            throw new Failure(409, 2607, "The time off has already started");
        }
        timeOff.put("Status", status == 4 ? 6 : 1);
        notify(5, 307, id, fullName(me) + " rescinded a time-off request.", managersOf(str(timeOff, "BusinessUnitId")));
        return Reply.empty(200).app(2600);
    }

    private Reply managerTimeOffs(Request request, Map<String, Object> me) {
        String unitId = param(request, "businessUnitId");
        managedUnit(unitId, me);
        List<String> filter = request.params("statusFilter");
        List<Object> records = new ArrayList<>();
        for (Map<String, Object> timeOff : list(data, "TimeOffRequests")) {
            if (unitId.equals(str(timeOff, "BusinessUnitId"))
                    && (filter.isEmpty() || filter.contains(Long.toString(num(timeOff, "Status"))))) {
                records.add(managerTimeOff(timeOff));
            }
        }
        return Reply.json(200, records);
    }

    private Reply managerTimeOffResponse(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        Map<String, Object> timeOff = require(list(data, "TimeOffRequests"), str(body, "Id"), 2701);
        managedUnit(str(timeOff, "BusinessUnitId"), me);
        int decision = (int) num(body, "Status");
        if (decision != 2 && decision != 4) {
            throw new Failure(400, 2700, "Status must be 2 or 4");
        }
        long status = num(timeOff, "Status");
        if (status == 1 || status == 6) throw new Failure(409, 2705, "The request was rescinded");
        if (status == 4) throw new Failure(409, 2702, "The request was already approved");
        if (status == 2) throw new Failure(409, 2703, "The request was already denied");
        if (parse(str(timeOff, "EndDateTime")).isBefore(now())) throw new Failure(409, 2707, "The request is no longer valid");
        timeOff.put("Status", decision);
        timeOff.put("ManagerName", fullName(me));
        timeOff.put("ManagerResponseDateTime", format(now()));
        timeOff.put("ManagerResponseNote", body.get("Note"));
        notify(5, decision == 4 ? 302 : 303, str(timeOff, "Id"),
                decision == 4 ? "Your time-off request was approved." : "Your time-off request was denied.",
                only(str(timeOff, "PersonId")));
        return Reply.json(200, managerTimeOff(timeOff)).app(2700);
    }

    // ---------------------------------------------------------------- manager: contacts, availability, feed

    private Reply managerContacts(Request request, Map<String, Object> me) {
        String unitId = param(request, "businessUnitId");
        managedUnit(unitId, me);
        boolean emergency = "true".equalsIgnoreCase(request.param("includeEmergencyContact"));
        List<Object> employees = new ArrayList<>();
        for (Map<String, Object> person : peopleInUnit(unitId)) {
            Map<String, Object> employee = obj("Id", person.get("Id"), "FirstName", person.get("FirstName"),
                    "LastName", person.get("LastName"));
            copy(person, employee, "Email", "HomePhone", "CellPhone");
            employee.put("HasPhoto", bool(person, "HasPhoto"));
            copy(person, employee, "MonthOfBirth", "DayOfBirth", "HireDate");
            List<Object> units = new ArrayList<>();
            for (Map<String, Object> membership : list(person, "Units")) {
                String id = str(membership, "BusinessUnitId");
                List<Object> jobs = new ArrayList<>();
                for (Map<String, Object> job : list(membership, "JobPositions")) {
                    // The app keeps each employee's job as its own row under this id: the id of this person's job, not the shared position's.
                    Map<String, Object> item = obj("Id", person.get("Id") + "/" + id + "/" + job.get("Id"), "Title", job.get("Title"));
                    copy(job, item, "DepartmentName", "DepartmentCode");
                    jobs.add(item);
                }
                Map<String, Object> item = obj("Id", id, "BusinessUnitId", id, "Name", unit(id).get("Name"));
                item.put("", id); // the app's Employee reads each unit's id under the empty key
                copy(membership, item, "HireDate");
                item.put("JobPositions", jobs);
                item.put("Availabilities", list(membership, "Availabilities"));
                units.add(item);
            }
            employee.put("BusinessUnits", units);
            if (emergency) {
                employee.put("EmergencyContact", person.get("EmergencyContact"));
            }
            employees.add(employee);
        }
        return Reply.json(200, employees);
    }

    private Reply updateManagerAvailability(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        Map<String, Object> person = person(str(body, "PersonId"));
        if (person == null) {
            throw new Failure(404, 0, "Unknown person " + str(body, "PersonId"));
        }
        List<String> targets = bool(body, "ApplyToAllBusinessUnits") ? new ArrayList<>(unitIds(person))
                : Arrays.asList(str(body, "BusinessUnitId"));
        for (String unitId : targets) {
            managedUnit(unitId, me);
        }
        String unitId = saveAvailability(person, body).get(0);
        return Reply.json(200, obj("EmployeeId", person.get("Id"), "BusinessUnitId", unitId,
                "BusinessUnitName", unit(unitId).get("Name"), "Availabilities", list(membership(person, unitId), "Availabilities")));
    }

    private static Map<String, Object> feedItem(Map<String, Object> item) {
        Map<String, Object> reply = new LinkedHashMap<>();
        copy(item, reply, "Id", "Author", "Text", "CreationDateTime", "BusinessUnitIds", "Text_es");
        return reply;
    }

    private Reply managerFeedItems(Request request, Map<String, Object> me) {
        String unitId = param(request, "businessUnitId");
        managedUnit(unitId, me);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : list(data, "FeedItems")) {
            if (((List<Object>) item.get("BusinessUnitIds")).contains(unitId)) {
                items.add(feedItem(item));
            }
        }
        return Reply.json(200, items);
    }

    private Reply createFeedItem(Request request, Map<String, Object> me) {
        Map<String, Object> body = body(request);
        String businessId = str(body, "BusinessId");
        Map<String, Object> business = find(list(data, "Businesses"), "Id", businessId);
        if (business == null) {
            throw new Failure(404, 0, "Unknown business " + businessId);
        }
        if (text(body, "Text").isEmpty()) {
            throw new Failure(400, 0, "Text is required");
        }
        List<Object> unitIds = new ArrayList<>();
        if (body.get("SelectedBusinessUnitIds") != null) {
            unitIds.addAll((List<Object>) body.get("SelectedBusinessUnitIds"));
        } else {
            for (Map<String, Object> unit : list(business, "BusinessUnits")) {
                if (isManagerOf(me, str(unit, "Id"))) {
                    unitIds.add(str(unit, "Id"));
                }
            }
        }
        for (Object unitId : unitIds) {
            if (find(list(business, "BusinessUnits"), "Id", String.valueOf(unitId)) == null) {
                throw new Failure(404, 0, "Unknown business unit " + unitId);
            }
            managedUnit(String.valueOf(unitId), me);
        }
        Map<String, Object> item = obj("Id", newId("fi"), "BusinessId", businessId, "Author", fullName(me),
                "Text", body.get("Text"), "CreationDateTime", format(now()), "BusinessUnitIds", unitIds);
        if (body.get("Text_es") != null) {
            item.put("Text_es", body.get("Text_es"));
        }
        list(data, "FeedItems").add(item);
        Set<String> readers = new LinkedHashSet<>();
        for (Object unitId : unitIds) {
            readers.addAll(coworkers(String.valueOf(unitId), str(me, "Id")));
        }
        notify(6, 400, str(item, "Id"), fullName(me) + ": " + body.get("Text"), readers);
        return Reply.json(200, feedItem(item));
    }

    private Reply deleteFeedItem(String id, Map<String, Object> me) {
        Map<String, Object> item = require(list(data, "FeedItems"), id, 0);
        for (Object unitId : (List<Object>) item.get("BusinessUnitIds")) {
            managedUnit(String.valueOf(unitId), me);
        }
        list(data, "FeedItems").remove(item);
        Set<String> readers = new LinkedHashSet<>();
        for (Object unitId : (List<Object>) item.get("BusinessUnitIds")) {
            readers.addAll(coworkers(String.valueOf(unitId), str(me, "Id")));
        }
        notify(6, 401, id, "A message was deleted.", readers);
        return Reply.empty(200);
    }

    // ---------------------------------------------------------------- I-9 and documents

    private Reply i9Status(Request request, Map<String, Object> me) {
        String unitId = param(request, "businessUnitId");
        managedUnit(unitId, me);
        String ignoreAfter = request.param("ignoreOverdueAfterNDays");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<Object> records = new ArrayList<>();
        for (Map<String, Object> record : list(data, "I9s")) {
            if (!unitId.equals(str(record, "BusinessUnitId"))) {
                continue;
            }
            boolean overdue = (num(record, "CompletionStatus") & 1) != 0;
            if (overdue && ignoreAfter != null && !ignoreAfter.isEmpty()
                    && LocalDate.parse(str(record, "CompleteByDate")).isBefore(today.minusDays(Long.parseLong(ignoreAfter)))) {
                continue;
            }
            Map<String, Object> person = person(str(record, "PersonId"));
            Map<String, Object> reply = obj("Id", record.get("Id"), "PersonId", record.get("PersonId"),
                    "FirstName", person.get("FirstName"), "LastName", person.get("LastName"),
                    "CompleteByDate", record.get("CompleteByDate"), "CompletionStatus", num(record, "CompletionStatus"));
            copy(record, reply, "ReverificationDate");
            records.add(reply);
        }
        return Reply.json(200, records);
    }

    private Reply documents(Request request, Map<String, Object> me) {
        String unitId = param(request, "businessUnitId");
        managedUnit(unitId, me);
        String personId = param(request, "personId");
        List<Object> documents = new ArrayList<>();
        for (Map<String, Object> document : list(data, "Documents")) {
            if (unitId.equals(str(document, "BusinessUnitId")) && personId.equals(str(document, "PersonId"))) {
                Map<String, Object> reply = new LinkedHashMap<>();
                copy(document, reply, "Id", "DocumentName", "DocumentType", "UploadedDateTime");
                documents.add(reply);
            }
        }
        return Reply.json(200, documents);
    }

    /** multipart/form-data: fields BusinessUnitId, PersonId, DocumentType, optional PDFFileName; file parts File, File0.. */
    private Reply uploadDocument(Request request, Map<String, Object> me) {
        String type = request.contentType();
        int at = type.indexOf("boundary=");
        if (at < 0) {
            throw new Failure(400, 0, "multipart/form-data with a boundary is expected");
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> fileNames = new ArrayList<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                if (content.isEmpty()) {
                    throw new Failure(400, 0, "Empty file part");
                }
                fileNames.add(file.group(1));
            } else if (name.find()) {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String unitId = fields.get("BusinessUnitId");
        managedUnit(unitId, me);
        if (membership(person(fields.get("PersonId")), unitId) == null) {
            throw new Failure(404, 0, "Unknown employee " + fields.get("PersonId"));
        }
        if (fileNames.isEmpty()) {
            throw new Failure(400, 0, "No file");
        }
        String name = fields.containsKey("PDFFileName") ? fields.get("PDFFileName") : fileNames.get(0);
        list(data, "Documents").add(obj("Id", newId("d"), "BusinessUnitId", unitId, "PersonId", fields.get("PersonId"),
                "DocumentName", name, "DocumentType", Long.parseLong(fields.getOrDefault("DocumentType", "0").trim()),
                "UploadedDateTime", format(now())));
        return Reply.empty(201);
    }

    // ---------------------------------------------------------------- job applications

    private Reply businessUnitData(String unitId, Request request, Map<String, Object> me) {
        Map<String, Object> unit = managedUnit(unitId, me);
        Map<String, Object> reply = obj("BusinessUnitId", unitId, "BusinessHasAssessments", bool(unit, "BusinessHasAssessments"),
                "BusinessHasTaxCredits", bool(unit, "BusinessHasTaxCredits"));
        if (!"true".equalsIgnoreCase(request.param("excludeAvailabilities"))) {
            reply.put("Availabilities", list(unit, "ApplicationAvailabilities"));
        }
        reply.put("JobOpenings", "true".equalsIgnoreCase(request.param("excludeJobs")) ? new ArrayList<>() : list(unit, "JobOpenings"));
        return Reply.json(200, reply);
    }

    private static Map<String, Object> jobApplication(Map<String, Object> application) {
        Map<String, Object> reply = new LinkedHashMap<>(application);
        reply.remove("Notes");
        reply.remove("WorkExperience");
        reply.remove("ResumeText");
        return reply;
    }

    private Reply jobApplications(Request request, Map<String, Object> me) {
        String unitId = param(request, "BusinessUnitId");
        managedUnit(unitId, me);
        String cutOff = request.param("ApplicantSubmittedDateTimeCutOff");
        List<Object> applications = new ArrayList<>();
        for (Map<String, Object> application : list(data, "JobApplications")) {
            if (unitId.equals(str(application, "BusinessUnitId"))
                    && (cutOff == null || cutOff.isEmpty() || !parse(str(application, "SubmittedDateTime")).isBefore(parse(cutOff)))) {
                applications.add(jobApplication(application));
            }
        }
        return Reply.json(200, applications);
    }

    private Map<String, Object> managerJobApplication(String id, Map<String, Object> me) {
        Map<String, Object> application = require(list(data, "JobApplications"), id, 0);
        managedUnit(str(application, "BusinessUnitId"), me);
        return application;
    }

    private Map<String, Object> note(Map<String, Object> note, String ownerKey, Object ownerId) {
        Map<String, Object> author = person(str(note, "CreatedById"));
        return obj(ownerKey, ownerId, "Id", note.get("Id"), "Text", note.get("Text"), "CreatedDateTime", note.get("CreatedDateTime"),
                "CreatedById", note.get("CreatedById"), "CreatedByFirstName", author == null ? "" : author.get("FirstName"),
                "CreatedByLastName", author == null ? "" : author.get("LastName"));
    }

    private Reply applicantNotes(String id, Map<String, Object> me) {
        Map<String, Object> application = managerJobApplication(id, me);
        List<Object> notes = new ArrayList<>();
        for (Map<String, Object> note : list(application, "Notes")) {
            notes.add(note(note, "JobApplicationId", application.get("Id")));
        }
        return Reply.json(200, notes);
    }

    private Map<String, Object> newNote(Map<String, Object> body, String textKey, Map<String, Object> me) {
        if (text(body, textKey).isEmpty()) {
            throw new Failure(400, 0, textKey + " is required");
        }
        return obj("Id", newId("n"), "Text", body.get(textKey), "PublicNote", bool(body, "PublicNote"),
                "CreatedDateTime", format(now()), "CreatedById", me.get("Id"));
    }

    private Reply addApplicantNote(String id, Request request, Map<String, Object> me) {
        Map<String, Object> application = managerJobApplication(id, me);
        Map<String, Object> note = newNote(body(request), "Text", me);
        list(application, "Notes").add(note);
        return Reply.json(200, note(note, "JobApplicationId", application.get("Id")));
    }

    private Reply workExperience(String id, Map<String, Object> me) {
        return Reply.json(200, list(managerJobApplication(id, me), "WorkExperience"));
    }

    private Reply jobApplicationPdf(Map<String, Object> application) {
        List<String> lines = new ArrayList<>(Arrays.asList("Job application",
                text(application, "FirstName") + " " + text(application, "LastName"),
                "Submitted: " + text(application, "SubmittedDateTime"), "Status: " + text(application, "Status"),
                "Email: " + text(application, "Email"), "Mobile: " + text(application, "MobilePhoneNumber"),
                "Home: " + text(application, "HomePhoneNumber")));
        for (Map<String, Object> job : list(application, "Jobs")) {
            lines.add("Job: " + text(job, "Title"));
        }
        for (Map<String, Object> work : list(application, "WorkExperience")) {
            lines.add("Worked at " + text(work, "CompanyName") + " as " + text(work, "Position"));
        }
        return pdf(lines);
    }

    private Reply resume(Map<String, Object> application) {
        if (application.get("ResumeText") == null) {
            throw new Failure(404, 0, "No resume");
        }
        String name = text(application, "ResumeFileName");
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".html") ? "text/html" : "text/plain";
        return new Reply(200, text(application, "ResumeText").getBytes(StandardCharsets.UTF_8), type)
                .header("Content-Disposition", "attachment; filename=\"" + name + "\"");
    }

    // ---------------------------------------------------------------- recruiter

    /** The business's requisitions are open to people holding recruiter privileges there. */
    private void requireRecruiter(String businessId, Map<String, Object> me) {
        Object privileges = ((Map<String, Object>) me.getOrDefault("BusinessPrivileges", obj())).get(businessId);
        if (privileges == null || !((List<Object>) privileges).contains("MobileRecruiter")) {
            throw new Failure(403, 0, "Not a recruiter of " + businessId);
        }
    }

    private Map<String, Object> requisition(String id, Map<String, Object> me) {
        Map<String, Object> requisition = require(list(data, "Requisitions"), id, 0);
        requireRecruiter(str(requisition, "BusinessId"), me);
        return requisition;
    }

    private Map<String, Object> requisitionReply(Map<String, Object> requisition) {
        Map<String, Object> reply = obj("Id", requisition.get("Id"), "RequisitionNumber", requisition.get("RequisitionNumber"),
                "RequestorType", requisition.get("RequestorType"));
        // The requestor is named only when Internal; the app reads the recruiter on every requisition.
        for (String role : Arrays.asList("Requestor", "Recruiter")) {
            if (role.equals("Recruiter") || "Internal".equals(str(requisition, "RequestorType"))) {
                Map<String, Object> person = person(str(requisition, role + "Id"));
                reply.put(role + "Id", requisition.get(role + "Id"));
                reply.put(role + "FirstName", person == null ? "" : person.get("FirstName"));
                reply.put(role + "LastName", person == null ? "" : person.get("LastName"));
                reply.put(role + "Email", person == null ? null : person.get("Email"));
                reply.put(role + "MobilePhoneNumber", person == null ? null : person.get("CellPhone"));
            }
        }
        copy(requisition, reply, "OpenedDate", "CreatedDateTime", "ClosedDateTime", "ChangedDateTime", "JobTitle");
        reply.put("BusinessUnitName", unit(str(requisition, "BusinessUnitId")).get("Name"));
        copy(requisition, reply, "Status", "NumPositions", "NumFilled", "StartAcceptingWhenOpen", "StopAcceptingWhenClosed");
        int applicants = 0;
        int candidates = 0;
        for (Map<String, Object> applicant : list(requisition, "Applicants")) {
            if ("Candidate".equals(str(applicant, "Status"))) {
                candidates++;
            } else if ("Applicant".equals(str(applicant, "Status"))) {
                applicants++;
            }
        }
        reply.put("ApplicantCount", applicants);
        reply.put("CandidateCount", candidates);
        List<Object> notes = new ArrayList<>();
        for (Map<String, Object> note : list(requisition, "Notes")) {
            Map<String, Object> item = note(note, "RequisitionId", requisition.get("Id"));
            item.remove("RequisitionId");
            notes.add(item);
        }
        reply.put("Notes", notes);
        reply.put("Expenses", list(requisition, "Expenses"));
        reply.put("Sources", list(requisition, "Sources"));
        return reply;
    }

    private Reply requisitions(Request request, Map<String, Object> me) {
        String businessId = param(request, "businessId");
        requireRecruiter(businessId, me);
        List<String> units = new ArrayList<>();
        for (String value : request.params("businessUnits")) {
            units.addAll(Arrays.asList(value.split(",")));
        }
        units.remove("");
        List<String> statuses = new ArrayList<>();
        for (String value : request.params("Statuses")) {
            statuses.add(value.matches("\\d+") ? REQUISITION_STATUSES[Integer.parseInt(value)] : value);
        }
        List<Object> matches = new ArrayList<>();
        for (Map<String, Object> requisition : list(data, "Requisitions")) {
            if (businessId.equals(str(requisition, "BusinessId"))
                    && (units.isEmpty() || units.contains(str(requisition, "BusinessUnitId")))
                    && (statuses.isEmpty() || statuses.contains(str(requisition, "Status")))) {
                matches.add(requisitionReply(requisition));
            }
        }
        String pageText = request.param("Page");
        String sizeText = request.param("PageSize");
        int page = pageText == null || pageText.isEmpty() ? 0 : Integer.parseInt(pageText);
        int size = sizeText == null || sizeText.isEmpty() ? 0 : Integer.parseInt(sizeText);
        List<Object> shown = matches;
        int pages = matches.isEmpty() ? 0 : 1;
        if (size > 0) {
            pages = (matches.size() + size - 1) / size;
            shown = matches.subList(Math.min(page * size, matches.size()), Math.min((page + 1) * size, matches.size()));
        }
        return Reply.json(200, obj("Page", page, "PageSize", size, "TotalPages", pages, "TotalRecords", matches.size(),
                "Requisitions", shown));
    }

    private Map<String, Object> applicantRecord(Map<String, Object> applicant) {
        Map<String, Object> application = find(list(data, "JobApplications"), "Id", str(applicant, "JobApplicationId"));
        Map<String, Object> reply = obj("Id", applicant.get("Id"), "PersonId", application.get("PersonId"),
                "FirstName", application.get("FirstName"), "LastName", application.get("LastName"));
        copy(application, reply, "HomePhoneNumber", "MobilePhoneNumber", "Email", "SubmittedDateTime");
        reply.put("Status", applicant.get("Status"));
        reply.put("JobApplicationId", application.get("Id"));
        copy(application, reply, "ResumeId", "ResumeFileName");
        List<Object> notes = new ArrayList<>();
        for (Map<String, Object> note : list(applicant, "Notes")) {
            notes.add(note(note, "ApplicantId", applicant.get("Id")));
        }
        reply.put("Notes", notes);
        return reply;
    }

    private Reply requisitionDetails(String id, Request request, Map<String, Object> me) {
        Map<String, Object> requisition = requisition(id, me);
        List<String> wanted = request.params("ApplicantStatus");
        Map<String, Object> reply = requisitionReply(requisition);
        List<Object> applicants = new ArrayList<>();
        for (Map<String, Object> applicant : list(requisition, "Applicants")) {
            if (wanted.isEmpty() || wanted.contains(str(applicant, "Status"))) {
                applicants.add(applicantRecord(applicant));
            }
        }
        reply.put("Applicants", applicants);
        return Reply.json(200, reply);
    }

    private static String answer(Map<String, Object> body, String key, Object current) {
        Object value = body.get(key);
        if (value == null) {
            return current == null ? "Unanswered" : current.toString();
        }
        if (!Arrays.asList("Unanswered", "No", "Yes").contains(value.toString())) {
            throw new Failure(400, 0, key + " must be Unanswered, No or Yes");
        }
        return value.toString();
    }

    private void addRequisitionNote(Map<String, Object> requisition, Object text, String changed, Map<String, Object> me) {
        if (text != null && !text.toString().isEmpty()) {
            list(requisition, "Notes").add(obj("Id", newId("rn"), "CreatedDateTime", changed, "Text", text,
                    "CreatedById", me.get("Id")));
        }
    }

    /**
     * ChangedDateTime in the body is the requisition's change time the app last saw: when the
     * requisition changed since, 409 with the current requisition; else it gets a new change time.
     */
    private String changedTime(Map<String, Object> body, Map<String, Object> requisition) {
        LocalDateTime seen = body.get("ChangedDateTime") == null ? null : requireTime(body, "ChangedDateTime");
        LocalDateTime stored = parse(str(requisition, "ChangedDateTime"));
        if (seen != null && stored != null && !seen.equals(stored)) {
            throw new Failure(Reply.json(409, requisitionReply(requisition)));
        }
        String changed = format(now());
        requisition.put("ChangedDateTime", changed);
        return changed;
    }

    private Reply requisitionStatus(String id, Request request, Map<String, Object> me) {
        Map<String, Object> requisition = requisition(id, me);
        Map<String, Object> body = body(request);
        String status = str(body, "Status");
        if (!Arrays.asList(REQUISITION_STATUSES).contains(status)) {
            throw new Failure(400, 0, "Unknown status " + status);
        }
        String changed = changedTime(body, requisition);
        requisition.put("StartAcceptingWhenOpen", answer(body, "StartAcceptingWhenOpen", requisition.get("StartAcceptingWhenOpen")));
        requisition.put("StopAcceptingWhenClosed", answer(body, "StopAcceptingWhenClosed", requisition.get("StopAcceptingWhenClosed")));
        if (status.equals("Open") && !"Open".equals(str(requisition, "Status"))) {
            String opened = str(body, "OpenedDate");
            requisition.put("OpenedDate", opened == null || opened.isEmpty() ? changed.substring(0, 10) : opened.substring(0, 10));
            requisition.remove("ClosedDateTime");
        }
        if (status.equals("Closed") || status.equals("Canceled")) {
            requisition.put("ClosedDateTime", changed);
        }
        requisition.put("Status", status);
        addRequisitionNote(requisition, body.get("Note"), changed, me);
        return Reply.json(200, requisitionReply(requisition));
    }

    private Reply requisitionNote(String id, Request request, Map<String, Object> me) {
        Map<String, Object> requisition = requisition(id, me);
        Map<String, Object> body = body(request);
        if (text(body, "Note").isEmpty()) {
            throw new Failure(400, 0, "Note is required");
        }
        addRequisitionNote(requisition, body.get("Note"), changedTime(body, requisition), me);
        return Reply.json(200, requisitionReply(requisition));
    }

    private Reply requisitionSource(String id, Request request, Map<String, Object> me) {
        Map<String, Object> requisition = requisition(id, me);
        Map<String, Object> body = body(request);
        if (text(body, "Source").isEmpty()) {
            throw new Failure(400, 0, "Source is required");
        }
        String changed = changedTime(body, requisition);
        list(requisition, "Sources").add(obj("Id", newId("rs"), "CreatedDateTime", changed, "Name", body.get("Source")));
        addRequisitionNote(requisition, body.get("Note"), changed, me);
        return Reply.json(200, requisitionReply(requisition));
    }

    private Reply requisitionExpense(String id, Request request, Map<String, Object> me) {
        Map<String, Object> requisition = requisition(id, me);
        Map<String, Object> body = body(request);
        if (text(body, "Details").isEmpty() || body.get("CostInCents") == null) {
            throw new Failure(400, 0, "Details and CostInCents are required");
        }
        String changed = changedTime(body, requisition);
        list(requisition, "Expenses").add(obj("Id", newId("rx"), "CreatedDateTime", changed, "Details", body.get("Details"),
                "CostInCents", num(body, "CostInCents")));
        addRequisitionNote(requisition, body.get("Note"), changed, me);
        return Reply.json(200, requisitionReply(requisition));
    }

    private Reply recruiterApplicantNote(String applicantId, Request request, Map<String, Object> me) {
        for (Map<String, Object> requisition : list(data, "Requisitions")) {
            Map<String, Object> applicant = find(list(requisition, "Applicants"), "Id", applicantId);
            if (applicant != null) {
                requireRecruiter(str(requisition, "BusinessId"), me);
                Map<String, Object> note = newNote(body(request), "Text", me);
                list(applicant, "Notes").add(note);
                return Reply.json(200, note(note, "ApplicantId", applicant.get("Id")));
            }
        }
        throw new Failure(404, 0, "Unknown applicant " + applicantId);
    }

    private Map<String, Object> recruiterJobApplication(String id, Map<String, Object> me) {
        Map<String, Object> application = require(list(data, "JobApplications"), id, 0);
        requireRecruiter(str(businessOfUnit(str(application, "BusinessUnitId")), "Id"), me);
        return application;
    }

    // ---------------------------------------------------------------- files

    /** A one-page PDF listing the lines. */
    private static Reply pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                        .replaceAll("[^\\x20-\\x7e]", "?")).append(") Tj T*\n");
            }
        }
        content.append("ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return new Reply(200, pdf.toString().getBytes(StandardCharsets.ISO_8859_1), "application/pdf");
    }

    /** A PNG avatar for people with a photo, coloured from the person id; 404 = no avatar. */
    private Reply avatar(String personId) {
        Map<String, Object> person = person(personId);
        if (person == null || !bool(person, "HasPhoto")) {
            throw new Failure(404, 0, "No avatar");
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((personId.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int dx = x - 32;
                int dy = y - 24;
                boolean figure = dx * dx + dy * dy < 144 || (y > 40 && Math.abs(dx) < 22);
                image.setRGB(x, y, figure ? 0xffffff : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, out.toByteArray(), "image/png");
    }
}
