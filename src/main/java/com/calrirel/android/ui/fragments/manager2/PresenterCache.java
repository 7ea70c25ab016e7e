package com.calrirel.android.ui.fragments.manager2;

import java.util.HashSet;
import java.util.Set;

/**
 * The saved job-application filters whose list presenters are kept: a filter's list adds its id
 * when its delete tab is touched and releases it when its edit tab is.
 */
final class PresenterCache {
    private static final Set<String> filterIds = new HashSet<>();

    private PresenterCache() {
    }

    static synchronized void add(String filterId) {
        filterIds.add(filterId);
    }

    static synchronized void release(String filterId) {
        filterIds.remove(filterId);
    }
}
