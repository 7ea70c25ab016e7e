/*
 * Entity that also carries the key of its parent record, filled from JSON, a cursor row, a sync
 * key or a parcel.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeyedModel extends Entity {
    protected KeyedModel(JSONObject item, String key) throws JSONException {
        super(item);
        this.key = key;
    }

    /** Key of the parent record this entity belongs to */
    public final String key;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the parent's fields; the Parcel constructor reads it back in the same
        // position, so both orders must stay matched.
        out.writeString(key);
    }

    public KeyedModel(Cursor in, IndexedRecord columnIndices) {
        super(in, columnIndices);
        key = in.getString(columnIndices.keyIndex);
    }
    
    protected KeyedModel(String syncKey, String key) {
    	super(syncKey);
        this.key = key;
    }

    protected KeyedModel(Parcel in) {
        super(in);
        key = in.readString();
    }


}
