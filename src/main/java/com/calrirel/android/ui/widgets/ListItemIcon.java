/*
 * Displays a list item marker as either an image icon or a text badge, inflated from a layout into
 * this RelativeLayout. The constructor reads the starting mode, drawable, badge state and badge
 * text from XML attributes and applies them through the same public setters that callers use
 * later. Icon mode and badge mode are exclusive: only one of the two child views is visible at a
 * time.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.ViewUtils;

public class ListItemIcon extends RelativeLayout
{
    private ImageView   icon;
    private TextView    badge;

    private boolean     badgeState;
    private boolean     iconMode;

    public ListItemIcon( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initialize( context, attrs );
    }

    private void initialize( Context context, AttributeSet attrs )
    {
        LayoutInflater inflater = LayoutInflater.from( context );

        inflater.inflate( R.layout.list_item_icon_layout, this, true );

        icon = findViewById( R.id.icon );
        badge = findViewById( R.id.badge );
        // The badge background is not set in the layout editor preview, where isInEditMode is
        // true.
        if( !isInEditMode() )
        {
            badge.setBackgroundResource( R.drawable.badge );
        }

        // These defaults (icon mode, no drawable, badge off, empty text) are used when there are
        // no attributes or when running in the editor.
        boolean initialIconMode = true;
        boolean showBadge = false;
        Drawable drawable = null;
        String badgeText = null;
        if( ( attrs != null ) && ( !isInEditMode() ) )
        {
            TypedArray a = getContext().obtainStyledAttributes( attrs,
                AppStyleables.ListItemBadgedIconView );
            // The styled attributes are read by index: 3 is the initial mode, 1 the drawable, 2
            // the badge state and 0 the badge text, and the array is recycled after the reads.
            initialIconMode = a.getBoolean( 3, true );
            drawable = a.getDrawable( 1 );
            showBadge = a.getBoolean( 2, false );
            badgeText = a.getString( 0 );
            a.recycle();
        }

        setIconMode( initialIconMode );
        setIcon( drawable );
        setBadgeState( showBadge );
        setBadgeText( badgeText );

    }

    public void setBadgeState( boolean state )
    {
        badgeState = state;
        // The view's enabled flag is the inverse of the state, so setBadgeState(true) disables the
        // badge view.
        badge.setEnabled( !badgeState );
    }

    public void setBadgeText( String text )
    {
        // A null text becomes an empty string, so clearing the badge and passing null have the
        // same effect.
        text = TextUtils2.nullToEmpty( text );
        badge.setText( text );
    }

    public void setIcon( Drawable icon )
    {
        this.icon.setImageDrawable( icon );
    }

    public void setIconMode( boolean mode )
    {
        iconMode = mode;
        if( iconMode )
        {
            icon.setVisibility( View.VISIBLE );
            badge.setVisibility( View.GONE );
        }
        else
        {
            icon.setVisibility( View.GONE );
            badge.setVisibility( View.VISIBLE );
        }
    }

    public void setIcon( int resId )
    {
        // A resource id of 0 clears the image instead of being looked up.
        Drawable icon = ( ( resId == 0 ) ? null : ViewUtils.getDrawableCompat( this.getResources(), resId ) );
        this.icon.setImageDrawable( icon );
    }

}
