/*
 * DisplayEntity for a business unit the current manager may act on, with the unit's entityId as
 * its id and its name as its label. getMatchingUnits reads the manager context's business units
 * and keeps those where hasManagerPrivilege holds for the given permission, preserving their
 * order. Apart from the parcel constructor, instances are only made there, since the plain
 * constructor is private.
 */
package com.calrirel.android.ui.adapters.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class SelectableBusinessUnit extends DisplayEntity {

    private SelectableBusinessUnit(String id, String label) {
        super(id, label);
    }

    public static final Parcelable.Creator<SelectableBusinessUnit> CREATOR
            = new Parcelable.Creator<SelectableBusinessUnit>() {
        public SelectableBusinessUnit createFromParcel(Parcel in) {
            return new SelectableBusinessUnit(in);
        }

        public SelectableBusinessUnit[] newArray(int size) {
            return new SelectableBusinessUnit[size];
        }
    };

    /**
     * Returns a new list each time; null units give an empty list, and a unit lacking the
     * permission is skipped.
     */
    public static ArrayList<SelectableBusinessUnit> getMatchingUnits(EmployeePermission permission) {

        final List<Business2> availableUnits = UserContextManager.getManagerContext().getBusinessUnits();
        ArrayList<SelectableBusinessUnit> ret = new ArrayList<>();

        // Treated like having no units rather than failing.
        if (availableUnits == null) {
            return ret;
        }

        for (int i = 0 ; i < availableUnits.size(); i++) {

            Business2 curUnit = availableUnits.get(i);

            if (curUnit.hasManagerPrivilege(permission)) {
                ret.add(new SelectableBusinessUnit(curUnit.entityId, curUnit.name));
            }
        }

        return ret;
    }

    /**
     * Reads the id and label exactly as DisplayEntity does; no extra fields are stored.
     */
    protected SelectableBusinessUnit(Parcel in) {
        super(in);
    }
}
