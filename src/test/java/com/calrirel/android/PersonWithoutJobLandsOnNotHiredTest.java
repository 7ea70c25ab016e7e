/*
 * Restarts the server with a new user and a matching person whose Units list is empty, both added
 * to the data. Signing in as that user must land on NotHiredActivity.
 */
package com.calrirel.android;

import com.calrirel.android.ui.activities.NotHiredActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PersonWithoutJobLandsOnNotHiredTest extends CoreJobs {
    @Test
    public void personWithoutJobLandsOnNotHired() throws Exception {
        // Each replaceFirst inserts the new entry right after its array's opening bracket,
        // followed by a comma, so the existing entries follow it unchanged.
        restartServer(data -> data
                .replaceFirst("\"Users\": \\[", "\"Users\": [{\"Email\": \"new@example.com\", \"Password\": \"new1\", \"PersonId\": \"p-new\"},")
                .replaceFirst("\"People\": \\[", "\"People\": [{\"Id\": \"p-new\", \"FirstName\": \"Noa\", \"LastName\": \"New\", \"Units\": []},"));

        assertEquals(NotHiredActivity.class, signIn("new@example.com", "new1").getClass());
    }
}
