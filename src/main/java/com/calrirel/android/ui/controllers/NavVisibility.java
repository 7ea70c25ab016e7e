package com.calrirel.android.ui.controllers;

import com.calrirel.android.R;
import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemRepository;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.actions.TimeOffRepository;

import java.util.Observable;
import java.util.Observer;

/**
 * Tracks which navigation nav item are currently visible based on the state of the application.
 */
public final class NavVisibility {
    /**
     * One shared observable for the whole app, so every registered observer hears every
     * notifyChanged call.
     */
    private static final AlwaysChangedObservable observable = new AlwaysChangedObservable();

    /*
     * register observer method.
     */
    public static void registerObserver(Observer observer) {
        observable.addObserver(observer);
    }

    /*
     * un-register observer method.
     */
    public static void unregisterObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    /**
     * Unknown ids are never visible.
     */
    public static boolean isItemVisible(int id) {
        switch (id) {
            case R.id.icon_employee_schedule:
                return RosterRepository.getInstance().isCurrentMine();
            case R.id.icon_employee_time_off:
                return TimeOffRepository.getInstance().hasChanges();
            case R.id.drawer_ids_action_items:
                return ActionItemRepository.getInstance().hasBlockingItems();
            case R.id.icon_employee_messages:
                return EmpFeedItemRepository.getInstance().hasUnread();
            case R.id.icon_employee_courses:
                return EmpCourseRepository.getInstance().hasUnseenChanges();
            default:
                return false;
        }
    }

    /**
     * Action items are not consulted here, so this can be false while
     * isItemVisible(R.id.drawer_ids_action_items) is true.
     */
    public static boolean hasAnyVisibleItem() {
        return (RosterRepository.getInstance().isCurrentMine() ||
                TimeOffRepository.getInstance().hasChanges() ||
                EmpFeedItemRepository.getInstance().hasUnread() ||
                EmpCourseRepository.getInstance().hasUnseenChanges());
    }

    /**
     * Always reaches every observer, because the observable marks itself changed before each
     * notification; no setChanged call is needed first.
     */
    public static void notifyChanged() {
        observable.notifyObservers();
    }

    /**
     * java.util.Observable only notifies while hasChanged is true and clears it after each round.
     * Marking it changed before each round makes every notifyObservers call go through.
     */
    private static class AlwaysChangedObservable extends Observable {
        @Override
        public boolean hasChanged() {
            return true;
        }

        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

}
