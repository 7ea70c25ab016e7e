/*
 * Contact parsed from JSON with a manager flag, whose entity id is replaced by a fresh random
 * UUID.
 */
package com.calrirel.android.model.employeecontact;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.contact.Contact;

public class ContactBase extends Contact {
    /**
     * Field initializers run after super(map) returns, so this captures the entity id set there,
     * before the UUID replaces it.
     */
    public final String localId = this.entityId;
    public final boolean isManager;

    public ContactBase(JSONObject map, boolean isManager) throws JSONException {
        super(map);
        this.entityId = UUID.randomUUID().toString();
        this.isManager = isManager;
    }
}
