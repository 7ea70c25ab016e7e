/*
 * Declares the avatar table's columns: status, holding the AvatarState name; the cache file name;
 * access and request timestamps in milliseconds; and the count of failed downloads used for
 * back-off.
 */
package com.calrirel.android.avatar;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

/**
 * Schema for the table used to track images that we've downloaded, along with the timing of those downloads.
 */
public class AvatarSchema extends IdTable< AvatarRow >
{
	public final static PrefixedTextColumn statusColumn = new PrefixedTextColumn( "status" );    
	/**
	 * Marked unique, so two rows cannot point at the same file. Names are built from the avatar id
	 * and MIME subtype.
	 */
	public final static PrefixedTextColumn fileNameColumn = new PrefixedTextColumn( "filename" ).setUnique();    
	public final static LongColumn lastAccessColumn = new LongColumn( "last_access" );
	public final static LongColumn lastRequestColumn = new LongColumn( "last_request" );
	public final static LongColumn retryCountColumn = new LongColumn( "retry_count" );
    
    public AvatarSchema( String name )
    {
    	super( name );
    	this.addColumns( statusColumn, fileNameColumn, lastAccessColumn, lastRequestColumn, retryCountColumn );
    }
}
