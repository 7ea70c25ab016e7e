/*
 * Callbacks for avatar requests; errors carry the default avatar bitmap.
 */
package com.calrirel.android.avatar;

import android.graphics.Bitmap;

public interface AvatarListener
{
	void onAvatarLoaded( String key, Bitmap result );
	void onAvatarError( String key, Bitmap result );
}
