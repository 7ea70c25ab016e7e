/*
 * Signs in with the recruiter account and checks that the activity signIn returns is
 * RecruiterHomeActivity.
 */
package com.calrirel.android;

import com.calrirel.android.ui.activities.toplevel.nontab.RecruiterHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecruiterLandsOnRecruiterHomeTest extends CoreJobs {
    @Test
    public void recruiterLandsOnRecruiterHome() throws Exception {
        assertEquals(RecruiterHomeActivity.class, signIn("recruiter@example.com", "recruiter1").getClass());
    }
}
