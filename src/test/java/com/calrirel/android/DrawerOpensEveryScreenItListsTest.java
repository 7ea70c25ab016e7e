/*
 * Signs in as a manager and gathers the drawer's action-items entry and every visible icon in its
 * panels. It then opens each one in turn from the home screen. It fails, naming the entry's
 * resource, if a tap starts nothing, if the screen cannot be opened, or if the screen finishes at
 * once.
 */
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
        items.remove(home.findViewById(R.id.icon_manager_home)); // the screen shown: picking it refreshes it in place
        // Guards against the loop passing with almost nothing to check when the icon search finds
        // few views.
        assertTrue(items.size() > 5);
        for (View item : items) {
            String name = home.getResources().getResourceEntryName(item.getId());
            Activity screen;
            try {
                screen = open(click(home, item));
            } catch (Throwable e) {
                throw new AssertionError(name + ": " + e, e);
            }
            assertFalse(name + " opened a screen that closed at once", screen.isFinishing());
        }
    }
}
