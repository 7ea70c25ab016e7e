/*
 * Holds one milestone row with the joined employee names and photo flag, and manages loading that
 * employee's avatar into a view. bindAvatar shows the stored bitmap or a default, and requests the
 * real bitmap from AvatarCache when none has arrived. The cache answers through onAvatarLoaded or
 * onAvatarError; both store the bitmap and notify the listener from the latest bindAvatar.
 * unbindAvatar cancels a pending request. All avatar state is read and written under lock.
 */
package com.calrirel.android.calendar;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.ui.widgets.PmAvatarView;

/**
 * A milestone joined with the employee's name and avatar state.
 */
public class MilestoneListItem extends MilestoneRecord implements com.calrirel.android.avatar.AvatarListener {

    /**
     * Receives this item's entity id when its avatar bitmap changes, so that the holder can rebind
     * the view.
     */
    public interface AvatarListener {
        void onAvatarLoaded(String id);
    }

    public final String displayName;
    public final String secondaryName;
    public final boolean hasAvatar;
    public final boolean showAvatar;
    private final String avatarKey;
    /**
     * avatarSet records that a callback has arrived, even one carrying a null bitmap. After such a
     * callback, bindAvatar shows the default bitmap.
     */
    private boolean avatarSet;
    private Bitmap avatarBitmap;
    private AvatarListener avatarListener;
    private final Object lock = new Object();
    /**
     * loadRequested prevents a second request while one is outstanding. loadPending marks a
     * request that unbindAvatar may cancel.
     */
    private boolean loadRequested;
    private boolean loadPending;

    public MilestoneListItem(Cursor cursor, EmployeeJoinColumns indexes, String managerId, boolean showAvatar) {
        super(cursor, indexes);
        displayName = cursor.getString(indexes.firstNameColumnIndex);
        secondaryName = cursor.getString(indexes.lastNameColumnIndex);
        hasAvatar = cursor.getInt(indexes.avatarColumnIndex) != 0;
        this.showAvatar = showAvatar;
        // The manager id is kept and passed as the key with each avatar request.
        avatarKey = managerId;
    }

    private void applyBitmap(Bitmap bitmap) {
        synchronized (lock) {
            // The listener is notified only for the first result, or when the bitmap differs by
            // reference. Repeated callbacks with the same bitmap therefore do not cause a rebind.
            boolean applyNow = !avatarSet || avatarBitmap != bitmap;
            avatarBitmap = bitmap;
            avatarSet = true;
            loadRequested = false;
            if (applyNow && avatarListener != null) {
                // The listener is called while lock is held.
                avatarListener.onAvatarLoaded(entityId);
            }
        }
    }

    @Override
    public void onAvatarError(String employeeId, Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    @Override
    public void onAvatarLoaded(String employeeId, Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    public void bindAvatar(PmAvatarView avatarView, AvatarListener listener, boolean manageRequests) {
        synchronized (lock) {
            // The listener is replaced on every bind, so only the most recent binder is notified.
            avatarListener = listener;
            // Employees without a photo, or any item with avatars turned off, get the default
            // bitmap and no request.
            if (hasAvatar && showAvatar) {
                if (avatarSet) {
                    if (avatarBitmap != null) {
                        avatarView.setAvatar(avatarBitmap);
                    } else {
                        avatarView.setAvatar(AvatarCache.getInstance().getDefaultBitmap());
                    }
                } else {
                    avatarView.setAvatar(AvatarCache.getInstance().getDefaultBitmap());
                    if (!loadRequested) {
                        loadRequested = true;
                        loadPending = true;
                        // manageRequests is passed through unchanged to AvatarCache.
                        AvatarCache.getInstance().requestAvatar(this, employeeId, avatarKey, manageRequests);
                    }
                }
            } else {
                avatarView.setAvatar(AvatarCache.getInstance().getDefaultBitmap());
            }
        }
    }

    public void unbindAvatar() {
        synchronized (lock) {
            // Only a request started by bindAvatar is cancelled. Without one, unbinding does
            // nothing.
            if (loadPending) {
                loadRequested = false;
                loadPending = false;
                AvatarCache.getInstance().cancelRequest(this, employeeId);
            }
        }
    }

}
