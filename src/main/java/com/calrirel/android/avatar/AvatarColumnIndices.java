/*
 * Resolves the avatar table's column positions once for a cursor, so AvatarRow can read each field
 * by index. If a column is absent from the cursor, Cursor.getColumnIndex yields -1 for that field.
 */
package com.calrirel.android.avatar;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class AvatarColumnIndices extends CursorColumns
{
	public final int statusIndex;
	public final int fileNameIndex;	
	public final int retryCountIndex;
	public final int lastRequestIndex;
	public final int lastAccessIndex;

	public AvatarColumnIndices( Cursor cursor ) 
	{
		super( cursor );
		statusIndex = cursor.getColumnIndex( AvatarSchema.statusColumn.name );
		fileNameIndex = cursor.getColumnIndex( AvatarSchema.fileNameColumn.name );
		retryCountIndex = cursor.getColumnIndex( AvatarSchema.retryCountColumn.name );
		lastRequestIndex = cursor.getColumnIndex( AvatarSchema.lastRequestColumn.name );
		lastAccessIndex = cursor.getColumnIndex( AvatarSchema.lastAccessColumn.name );		
	}
}
