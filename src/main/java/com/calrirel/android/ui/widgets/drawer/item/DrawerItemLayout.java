/*
 * A drawer row made of a title and a status text inflated from drawer_list_item, where the status
 * text can carry a drawable at its right. Both constructors route through initAttributes, which
 * subclasses override and extend after calling it. Selection is held in a flag, shown as a bold
 * typeface unless bold is suppressed, and passed to setSelected for the background selector.
 * Setters taking resource ids read from the application's resources, which are only loaded outside
 * edit mode.
 */
package com.calrirel.android.ui.widgets.drawer.item;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.ViewUtils;

public class DrawerItemLayout extends RelativeLayout
{
    private TextView titleView;
    private TextView statusView;
    /**
     * Taken from the application instance rather than this view's context; stays null in the
     * layout editor.
     */
    private Resources resources;
    /**
     * When true, text keeps normal weight even when selected, and the title uses the primary
     * color.
     */
    private boolean suppressBold;
    private boolean selected;

    public DrawerItemLayout(Context context)
    {
        super(context);
        initAttributes(context, null);
    }


    protected void initAttributes(Context context, AttributeSet attributeSet)
    {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(!isInEditMode()) resources = PmApplication.getInstance().getResources();

        // Inflated into this view, so the title and status views become its children.
        ViewGroup drawerItemLayout = (ViewGroup) inflater.inflate(R.layout.drawer_list_item, this);
        titleView = (TextView) drawerItemLayout.findViewById(R.id.drawer_item_ids_text);
        statusView = (TextView) drawerItemLayout.findViewById(R.id.drawer_item_ids_status);

        if(attributeSet != null && !isInEditMode())
        {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                    AppStyleables.DrawerItemView);
            // DrawerItemView indices used here: 4 text, 3 status visibility (default hidden), 0
            // bold suppression, 2 status drawable.
            String text = typedArray.getString(4);
            if(text != null)
            {
                setText(text);
            }
            boolean showStatus = typedArray.getBoolean(3, false);
            statusView.setVisibility(showStatus ? VISIBLE : GONE);

            suppressBold = typedArray.getBoolean(0, false);

            Drawable drawable = typedArray.getDrawable(2);
            setStatusDrawable(drawable);

            typedArray.recycle();

        }

        // Runs after the attributes, so a row built without attributes keeps suppressBold false
        // and skips this.
        if(suppressBold)
        {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
            titleView.setTypeface(ViewUtils.lightTypeface, Typeface.NORMAL);
        }
        setBackgroundResource(R.drawable.touch_area_selector);
    }


    protected boolean isItemSelected()
    {
        return selected;
    }


    private void setStatusDrawable(Drawable drawable)
    {
        // Placing it in the right slot is what getStatusDrawable reads back from index 2.
        statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            drawable = getStatusDrawable();
            if(drawable instanceof Animatable)
            {
                ((Animatable) drawable).start();
            }
        }
    }


    protected Drawable getStatusDrawable()
    {
        Drawable drawable = null;
        Drawable[] drawables = statusView.getCompoundDrawables();
        // The array holds left, top, right and bottom, so index 2 is the right drawable.
        if(drawables.length > 2)
        {
            drawable = drawables[2];
        }

        return drawable;
    }


    protected void setText(String text)
    {
        // Null becomes empty, and an empty title hides the view entirely.
        text = TextUtils2.nullToEmpty(text);
        titleView.setText(text);
        titleView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }


    public String getText()
    {
        return titleView.getText().toString();
    }


    /**
     * Updates both text weights and the view's selected state together; setStatusText reapplies
     * the same rule so later status text keeps the weight.
     */
    public void setItemSelected(boolean selected)
    {
        this.selected = selected;
        titleView.setTypeface(ViewUtils.lightTypeface, selected && !suppressBold
                ? Typeface.BOLD
                : Typeface.NORMAL);
        statusView.setTypeface(ViewUtils.lightTypeface, selected && !suppressBold
                ? Typeface.BOLD
                : Typeface.NORMAL);
        setSelected(selected);
    }


    protected void setLevel(int level)
    {
        // Adds to the current left padding, so calls accumulate: with container_padding at 16px,
        // level 1 on 0px gives 16px, and a second call gives 32px.
        titleView.setPadding(titleView.getPaddingLeft() + level * getResources().getDimensionPixelOffset(R.dimen.container_padding),
                titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
    }


    public void setText(int textResource)
    {
        // A 0 id maps to empty_string, which hides the title through setText(String).
        if(textResource == 0) textResource = R.string.empty_string;
        String text = resources.getString(textResource);
        setText(text);
    }


    public void setStatusViewVisibility(boolean visibility)
    {
        statusView.setVisibility(visibility ? VISIBLE : GONE);
    }


    public void setStatusText(int textResource)
    {
        if(textResource == 0) textResource = R.string.empty_string;
        String text = resources.getString(textResource);
        setStatusText(text);
    }


    private void setStatusText(CharSequence text)
    {
        // Only non-empty text clears the background; empty text keeps the status view's current
        // background.
        if(!TextUtils2.isNullOrEmpty(text))
        {
            // remove background
            statusView.setBackgroundResource(0);
        }
        statusView.setText(text);
        statusView.setTypeface(ViewUtils.lightTypeface, selected && !suppressBold
                ? Typeface.BOLD
                : Typeface.NORMAL);
    }


    /**
     * Resolves through ViewUtils.getDrawableCompat, then takes the same right-slot placement and
     * animation start.
     */
    public void setStatusDrawable(int resId)
    {
        setStatusDrawable(ViewUtils.getDrawableCompat(getResources(), resId));
    }

    public DrawerItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(context, attrs);
    }
}
