/*
 * Display model for one roster row in a list adapter, read from a cursor together with its
 * business unit, and the avatar-loading callback for that row. bindAvatar shows the default bitmap
 * and asks AvatarCache for the person's picture. The cache answers through onAvatarLoaded or
 * onAvatarError, which store the bitmap and ask the most recently bound adapter to redraw. All
 * avatar state is guarded by one private lock, because binding and the callbacks both touch it.
 */
package com.calrirel.android.roster2;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.avatar.AvatarListener;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.model.SelectableOption;
import com.calrirel.android.ui.widgets.PmAvatarView;

import java.util.Date;

public class RosterItem implements AvatarListener {

    public final String rosterId;

    public String personId;
    public String firstName;
    public String lastName;
    public boolean hasPhoto;

    public final Date startDate;
    public final Date endDate;
    public final String jobTitle;
    public final String jobCode;
    private final Object lock = new Object();
    public final String tasks;
    public final boolean earlyOutClose;
    public final boolean avatarsEnabled;
    public final BusinessUnitSummary businessUnit;

    private boolean avatarLoaded;
    private Bitmap avatar;
    /**
     * Set by RosterList when another row in the same result has the same person id.
     */
    public boolean duplicate;
    private boolean loading;
    private boolean loadRequested;
    private BaseAdapter adapter;
    /**
     * Hold the values applyOverride replaced, until it is called with null.
     */
    private boolean savedHasPhoto;
    private String savedPersonId;
    private String savedFirstName;
    private String savedLastName;

    public RosterItem(Cursor c, RosterItemColumns columns, BusinessUnitSummary businessUnit) {
        rosterId = c.getString(columns.columnIndex);
        c.getString(columns.versionIdIndex);
        personId = c.getString(columns.personIdIndex);
        firstName = c.getString(columns.firstNameIndex);
        lastName = c.getString(columns.lastNameIndex);
        hasPhoto = c.getInt(columns.hasPhotoIndex) != 0;
        startDate = DateUtils.parseNullableDate(c.getString(columns.startDateIndex));
        endDate = DateUtils.parseNullableDate(c.getString(columns.endDateIndex));
        earlyOutClose = c.getInt(columns.earlyOutCloseIndex) != 0;
        jobTitle = c.getString(columns.jobTitleIndex);
        jobCode = c.getString(columns.jobCodeIndex);
        String value = c.getString(columns.tasksIndex);
        // Stored tasks use NUL separators; they are turned into a comma-separated string once,
        // here.
        tasks = value != null ? value.replace("\0", ", ") : null;
        this.businessUnit = businessUnit;
        // Decided once at construction for this item's business unit.
        avatarsEnabled = MeRepository.getInstance().getCurrent().isAvatarsEnabled(businessUnit.businessUnitId);
    }

    private void updateAvatar(Bitmap bitmap) {
        synchronized (lock) {
            // Redraws only on the first result or when the bitmap object differs. The adapter is
            // the one from the latest bindAvatar, and stays null if bind never ran.
            boolean change = !avatarLoaded || avatar != bitmap;
            avatar = bitmap;
            avatarLoaded = true;
            loading = false;
            if (change && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Swaps in another person's id, names and photo flag, saving the previous values; null
     * restores them and clears the saved copies. Two overrides in a row overwrite the saved
     * values, so null then restores the first override, not the cursor values.
     */
    public void applyOverride(SelectableOption person) {
        if (person != null) {
            savedPersonId = personId;
            personId = person.getValue();
            savedFirstName = firstName;
            firstName = person.getLabel();
            savedLastName = lastName;
            lastName = person.getDescription();
            savedHasPhoto = hasPhoto;
            hasPhoto = person.isEnabled();
        }
        else {
            personId = savedPersonId;
            savedPersonId = null;
            firstName = savedFirstName;
            savedFirstName = null;
            lastName = savedLastName;
            savedLastName = null;
            hasPhoto = savedHasPhoto;
            savedHasPhoto = false;
        }
    }

    public void bindAvatar(PmAvatarView pmAvatarView, BaseAdapter adapter, boolean allowsCaching) {
        synchronized (lock) {
            this.adapter = adapter;
            if (hasPhoto && avatarsEnabled) {
                // Until a result arrives, the default bitmap is shown. The loading flag keeps
                // repeated binds from sending a second request for this item.
                if (!avatarLoaded) {
                    pmAvatarView.setAvatar(AvatarCache.getInstance().getDefaultBitmap());
                    if (!loading) {
                        loading = true;
                        loadRequested = true;
                        AvatarCache.getInstance().requestAvatar(this, personId, businessUnit.getBusinessUnitName(), allowsCaching);
                    }
                }
                else if (avatar != null) {
                    pmAvatarView.setAvatar(avatar);
                }
                else {
                    pmAvatarView.setAvatar(AvatarCache.getInstance().getDefaultBitmap());
                }
            }
            else {
                pmAvatarView.setAvatar(AvatarCache.getInstance().getDefaultBitmap());
            }
        }
    }

    /**
     * Cancels only a request this item started. Clearing loading lets the next bindAvatar request
     * again if no result has arrived.
     */
    public void releaseAvatar() {
        synchronized (lock) {
            if (loadRequested) {
                loading = false;
                loadRequested = false;
                AvatarCache.getInstance().cancelRequest(this, personId);
            }
        }
    }

    /**
     * Handled like a load: the given bitmap is stored and avatarLoaded is set, so bindAvatar makes
     * no further request for this item.
     */
    @Override
    public void onAvatarError(String personId, Bitmap bitmap) {
        updateAvatar(bitmap);
    }

    @Override
    public void onAvatarLoaded(String personId, Bitmap bitmap) {

        updateAvatar(bitmap);
    }
}
