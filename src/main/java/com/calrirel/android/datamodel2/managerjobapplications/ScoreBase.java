package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Score with an optional integer value and a level derived from two thresholds supplied by
 * subclasses. The levels come out in order only when discontinueBelow is at most cautionBelow.
 */
public abstract class ScoreBase {
    private int value;
    private boolean valueSet;
    private ScoreCategory level;
    private final int discontinueBelow;
    private final int cautionBelow;

    protected ScoreBase(final JSONObject jsonObject, final String fieldName,
                        final int discontinueBelow, final int cautionBelow)
            throws JSONException {
        this.discontinueBelow = discontinueBelow;
        this.cautionBelow = cautionBelow;
        // A missing or JSON null field gives no value and UNKNOWN. A value getInt cannot read as
        // an integer throws JSONException.
        if (jsonObject.isNull(fieldName)) {
            this.value = 0;
            this.valueSet = false;
        } else {
            this.value = jsonObject.getInt(fieldName);
            this.valueSet = true;
        }
        this.level = computeLevel();
    }

    /**
     * Binds the value, or null when there is none, at the given index.
     * @param statement SQLite statement.
     * @param index The argument index to bind.
     * @return The next argument index.
     */
    public int bindTo(final SQLiteStatement statement, final int index) {
        // Both branches use exactly one argument slot, so later bindings land in the same slots
        // whether or not a value is set.
        if (hasValue()) {
            statement.bindLong(index, value);
            return index + 1;
        } else {
            statement.bindNull(index);
            return index + 1;
        }
    }

    /**
     * With thresholds 3 and 8: 2 gives DISCONTINUE, 3 and 7 give CAUTION, and 8 gives RECOMMEND.
     * Any negative value gives DISCONTINUE.
     */
    private ScoreCategory computeLevel() {
        if (!valueSet) {
            return ScoreCategory.UNKNOWN;
        }
        if (value < discontinueBelow) {
            return ScoreCategory.DISCONTINUE;
        }
        if (value < cautionBelow) {
            return ScoreCategory.CAUTION;
        }
        return ScoreCategory.RECOMMEND;
    }

    public ScoreCategory getLevel() {
        return level;
    }

    public int getValue() {
        return value;
    }

    public boolean hasValue() {
        return valueSet;
    }

    /**
     * Sets the level and a score value matching the lower bound of that level.
     * @param categoryLevel The desired score category level.
     */
    public void setLevel(final ScoreCategory categoryLevel) {
        // The level is assigned directly, not recomputed from the value. With thresholds 70 and
        // 86, RECOMMEND stores 86, CAUTION stores 70, and DISCONTINUE stores 0.
        level = categoryLevel;
        switch (categoryLevel) {
            case RECOMMEND:
                valueSet = true;
                value = cautionBelow ;
                break;
            case CAUTION:
                valueSet = true;
                value = discontinueBelow;
                break;
            case DISCONTINUE:
                valueSet = true;
                value = 0;
                break;
            case UNKNOWN:
                valueSet = false;
                value = 0;
                break;
        }
    }

    /**
     * Writes the value and whether it is set to the parcel.
     * @param dest  The Parcel in which the object should be written.
     * @param flags Parcel write flags.
     */
    protected void writeToParcel(final Parcel dest, final int flags) {
        // The value is written before the flag, and the Parcel constructor reads them in that
        // order. The level and thresholds are not written.
        dest.writeInt(value);
        dest.writeByte((byte)(valueSet ? 1 : 0));
    }

    /**
     * Reads the score from a database cursor.
     * @param cursor Cursor on a database query.
     * @param index Index of the score column.
     */
    protected ScoreBase(final Cursor cursor, final int index, final int discontinueBelow,
                        final int cautionBelow) {
        this.discontinueBelow = discontinueBelow;
        this.cautionBelow = cautionBelow;
        // A NULL column means no value, matching bindTo, which stores a missing value as NULL.
        if (cursor.isNull(index)) {
            this.value = 0;
            this.valueSet = false;
        } else {
            this.value = cursor.getInt(index);
            this.valueSet = true;
        }
        this.level = computeLevel();
    }

    /** Constructor for no value given, assigning UNKNOWN level without a value. */
    protected ScoreBase(final int discontinueBelow, final int cautionBelow) {
        this.discontinueBelow = discontinueBelow;
        this.cautionBelow = cautionBelow;
        this.value = 0;
        this.valueSet = false;
        // Same level computeLevel would give for an unset value.
        this.level = ScoreCategory.UNKNOWN;
    }

    /**
     * Reads a score written by writeToParcel.
     * @param parcel Parcel from which values are retrieved.
     * @see #writeToParcel(Parcel, int) for details of variables written to the parcel.
     */
    protected ScoreBase(final Parcel parcel, final int disccontinueBelow, final int cautionBelow) {
        this.discontinueBelow = disccontinueBelow;
        this.cautionBelow = cautionBelow;
        this.value = parcel.readInt();
        this.valueSet = parcel.readByte() != 0;
        // The level is recomputed from the read value, so it depends on the thresholds the caller
        // passes in.
        this.level = computeLevel();
    }

    /**
     * Synthesizes a score value from a given level.
     * @param levelValue Level from which score is synthesized.
     */
    public ScoreBase(final int discontinueBelow, final int cautionBelow,
                     final ScoreCategory levelValue) {
        this.discontinueBelow = discontinueBelow;
        this.cautionBelow = cautionBelow;
        // Fields are reset before setLevel so that UNKNOWN leaves value 0 and no value set.
        this.value = 0;
        this.valueSet = false;
        setLevel(levelValue);
    }
}
