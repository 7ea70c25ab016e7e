/*
 * Pairs an Entity key with the milestone items stored under it, and holds the list reference as it
 * is given.
 */
package com.calrirel.android.calendar;

import com.calrirel.android.datamodel2.common.Entity;

import java.util.List;

/** Keyed list of milestone items. */
public class GroupedItems extends Entity {
    public final List<MilestoneListItem> items;

    public GroupedItems(String key, List<MilestoneListItem> items) {
        super(key);
        this.items = items;
    }
}
