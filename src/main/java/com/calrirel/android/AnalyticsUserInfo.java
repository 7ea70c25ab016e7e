/*
 * Builds a three-entry analytics map of role, business name and business ID from the current user
 * context, taking exactly one of three role branches.
 */
package com.calrirel.android;

import com.calrirel.android.session.UserContextManager;

import java.util.HashMap;

public class AnalyticsUserInfo {
    public static HashMap<String, String> buildRoleContext(UserContextManager userContextManager){
        HashMap<String, String> values = new HashMap<>();
        // Manager is checked before recruiter mode, so a user who is both is reported as Manager;
        // anything else falls to Employee, whose name and ID come from the job title and job ID.
        if(userContextManager.isManager()){
            values.put("Role Context","Manager");
            values.put("Business Name", UserContextManager.getManagerContext().getJobTitle());
            values.put("Business ID", UserContextManager.getManagerContext().getJobId());
        }
        else if(userContextManager.isRecruiterMode()){
            values.put("Role Context","Recruiter");
            values.put("Business Name", UserContextManager.getRecruiterContext().getBusinessName());
            values.put("Business ID", UserContextManager.getRecruiterContext().getBusinessId());
        }
        else{
            values.put("Role Context","Employee");
            values.put("Business Name", UserContextManager.getEmployeeContext().getJobTitle());
            values.put("Business ID", UserContextManager.getEmployeeContext().getJobId());
        }
        return values;
    }
}
