/*
 * Parcelable view model for a manager job-application alert, holding a title, the alert and an
 * optional list of DisplayEntity items. The first constructor leaves the list null. When read from
 * a parcel, an empty list is also turned into null, so after a round trip null and empty lists
 * look the same. Readers should treat null as "no entities".
 */
package com.calrirel.android.ui.adapters.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlert;

import java.util.ArrayList;

public class ManagerJobApplicationAlertView implements Parcelable {
    public final String                 title;
    /**
     * Not final, so the reading constructor can replace an empty list with null.
     */
    public ArrayList<DisplayEntity>     entities;
    public final ManagerJobApplicationAlert  alert;

    public ManagerJobApplicationAlertView(final String title, final ManagerJobApplicationAlert alert) {
        this.title = title;
        this.entities = null;
        this.alert = alert;
    }

    public ManagerJobApplicationAlertView(final String title, final ManagerJobApplicationAlert alert, final ArrayList<DisplayEntity> entities) {
        this.title = title;
        this.entities = entities;
        this.alert = alert;
    }

    public static final Parcelable.Creator<ManagerJobApplicationAlertView> CREATOR
            = new Parcelable.Creator<ManagerJobApplicationAlertView>() {
        public ManagerJobApplicationAlertView createFromParcel(Parcel in) {
            return new ManagerJobApplicationAlertView(in);
        }

        public ManagerJobApplicationAlertView[] newArray(int size) {
            return new ManagerJobApplicationAlertView[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // writeList stores each DisplayEntity as a generic value, so reading needs a class loader
        // that can find DisplayEntity.
        dest.writeList(this.entities);
        dest.writeParcelable(this.alert, flags);
    }

    protected ManagerJobApplicationAlertView(Parcel in) {
        this.title = in.readString();
        // Uses DisplayEntity's class loader so the list elements can be rebuilt from the parcel.
        this.entities = in.readArrayList(DisplayEntity.class.getClassLoader());
        // Empty collapses to null, matching the first constructor's "no entities" state.
        if(this.entities!= null && this.entities.isEmpty()) {
            this.entities = null;
        }
        // The alert is rebuilt with its own class's loader, in the same position it was written.
        this.alert = in.readParcelable(ManagerJobApplicationAlert.class.getClassLoader());
    }
}
