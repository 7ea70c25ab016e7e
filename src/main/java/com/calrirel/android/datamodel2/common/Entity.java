/*
 * Base for records keyed by a string id, read from JSON, a cursor or a parcel and written back to
 * a parcel. Equality and hashing use that id alone.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.calrirel.android.datamodel.columns.IdTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for entities identified by a string id.
 */
abstract public class Entity implements DbCreatable {
  public String entityId;

  /**
   * Parses the provided data into an instance.
   *
   * @param data JSON containing at least the selector ID
   */
  protected Entity(JSONObject data) throws JSONException {
    // getString throws JSONException when the Id key is absent.
    entityId = data.getString("Id");
  }

  /**
   * Returns the id of this entity
   */
  public String getSelectorId() {
    return entityId;
  }

  public Entity(String entityId) {
    this.entityId = entityId;
  }

  protected Entity(Cursor cursor) {
    int index = cursor.getColumnIndex(IdTable.idColumn.name);
    // Looks the id column up by name on every construction, while the CursorColumns constructor
    // reuses an index resolved once.
    entityId = cursor.getString(index);
  }

  public Entity(Cursor cursor, CursorColumns columns) {
    entityId = cursor.getString(columns.columnIndex);
  }

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o instanceof Entity) {
      Entity other = (Entity) o;
      String thisComparableId = this.entityId;
      String otherComparableId = other.entityId;
      // Two entities with null ids are equal, and a null id never equals a non-null one.
      if (thisComparableId != null) {
        result = thisComparableId.equals(otherComparableId);
      } else {
        result = otherComparableId == null;
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    int _result = 17;
    // Matches equals by hashing only the id: an id of "A" gives 31 * 17 + 65 = 592, and a null id
    // gives 527.
    _result = 31 * _result + (entityId != null ? entityId.hashCode() : 0);
    return _result;
  }

  @Override
  public void writeChildRows(SQLiteDatabase db) {
    // Default does nothing.
  }

  protected Entity(Parcel in) {
    // Reads the single string that writeToParcel writes, so the two must keep the same order if
    // fields are added.
    entityId = in.readString();
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeString(entityId);
  }
}
