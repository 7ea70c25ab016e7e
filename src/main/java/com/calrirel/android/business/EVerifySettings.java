/*
 * Holds a business's verification flags: four in an E-Verify group, three in a non-E-Verify group,
 * and two summary flags that are the OR of each group. An instance is built from a JSON object,
 * from a database cursor row read through column indices, or as an all-false default. Every field
 * is final, so each constructor sets the individual flags first and then computes the two
 * summaries from them.
 */
package com.calrirel.android.business;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Represents the E-Verify settings for a business.
 */

public class EVerifySettings {

    public final boolean eVerifyFormI9;
    public final boolean eVerifyPhotoMatching;
    public final boolean eVerifyAbcDocuments;
    public final boolean eVerifyOther;

    public final boolean nonEVerifyFormI9;
    public final boolean nonEVerifyAbcDocuments;
    public final boolean nonEVerifyOther;

    public final boolean anyEVerify;
    public final boolean anyNonEVerify;

    /**
     * Reads each key with getBoolean, so a missing or non-boolean key throws JSONException and no
     * instance is created.
     */
    public EVerifySettings(JSONObject json) throws JSONException {
        eVerifyFormI9 = json.getBoolean("EVerifyFormI9");
        eVerifyPhotoMatching = json.getBoolean("EVerifyPhotoMatching");
        eVerifyAbcDocuments = json.getBoolean("EVerifyAbcDocuments");
        eVerifyOther = json.getBoolean("EVerifyOther");

        nonEVerifyFormI9 = json.getBoolean("NonEVerifyFormI9");
        nonEVerifyAbcDocuments = json.getBoolean("NonEVerifyAbcDocuments");
        nonEVerifyOther = json.getBoolean("NonEVerifyOther");

        // These calls must come after the flag assignments above, because the helpers read those
        // fields.
        anyEVerify = hasEVerify();
        anyNonEVerify = hasNonEVerify();
    }

    private boolean hasEVerify() {
        return eVerifyFormI9 || eVerifyPhotoMatching || eVerifyAbcDocuments || eVerifyOther;
    }

    private boolean hasNonEVerify() {
        return nonEVerifyFormI9 || nonEVerifyAbcDocuments || nonEVerifyOther;
    }

    /**
     * Every flag is false, including both summaries, which is the same result the helpers would
     * compute from all-false flags.
     */
    public EVerifySettings() {
        eVerifyFormI9 = false;
        eVerifyPhotoMatching = false;
        eVerifyAbcDocuments = false;
        eVerifyOther = false;

        nonEVerifyFormI9 = false;
        nonEVerifyAbcDocuments = false;
        nonEVerifyOther = false;

        anyEVerify = false;
        anyNonEVerify = false;
    }

    /**
     * The cursor must already be on a row. Any nonzero integer counts as true, so 1 or 2 gives
     * true and 0 gives false.
     */
    public EVerifySettings(Cursor cursor, BusinessCursorIndices indices) {
        eVerifyFormI9 = cursor.getInt(indices.everifyFormI9Index) != 0;
        eVerifyPhotoMatching = cursor.getInt(indices.everifyPhotoMatchingIndex) != 0;
        eVerifyAbcDocuments = cursor.getInt(indices.everifyAbcDocumentsIndex) != 0;
        eVerifyOther = cursor.getInt(indices.everifyOtherIndex) != 0;

        nonEVerifyFormI9 = cursor.getInt(indices.nonEverifyFormI9Index) != 0;
        nonEVerifyAbcDocuments = cursor.getInt(indices.nonEverifyAbcDocumentsIndex) != 0;
        nonEVerifyOther = cursor.getInt(indices.nonEverifyOtherIndex) != 0;

        anyEVerify = hasEVerify();
        anyNonEVerify = hasNonEVerify();
    }
}
