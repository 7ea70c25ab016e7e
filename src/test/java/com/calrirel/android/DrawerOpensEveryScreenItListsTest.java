package com.calrirel.android;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DrawerOpensEveryScreenItListsTest extends CoreJobs {
    @Test
    public void drawerOpensEveryScreenItLists() throws Exception {
        Activity home = signIn("manager@example.com", "manager1");
        List<View> items = new ArrayList<>();
        items.add(home.findViewById(R.id.drawer_ids_action_items));
        collectIcons(home.findViewById(R.id.application_settings_drawer), items);
        assertTrue(items.size() > 5);
        for (View item : items) {
            Activity screen = open(click(home, item));
            assertFalse(item.getId() + " opened a screen that closed at once", screen.isFinishing());
        }
    }
}
