package com.calrirel.android;

import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.ui.activities.NotHiredActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StubServer;

import static org.junit.Assert.assertEquals;

public class PersonWithoutJobLandsOnNotHiredTest extends CoreJobs {
    @Test
    public void personWithoutJobLandsOnNotHired() throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)
                .replaceFirst("\"Users\": \\[", "\"Users\": [{\"Email\": \"new@example.com\", \"Password\": \"new1\", \"PersonId\": \"p-new\"},")
                .replaceFirst("\"People\": \\[", "\"People\": [{\"Id\": \"p-new\", \"FirstName\": \"Noa\", \"LastName\": \"New\", \"Units\": []},");
        File file = File.createTempFile("stub-data", ".json");
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = StubServer.start(0, file);
        DebugPrefs.setServerOverride("https://" + server.getDomain(), false);

        assertEquals(NotHiredActivity.class, signIn("new@example.com", "new1").getClass());
    }
}
