/*
 * Displays an inflated content view in a PopupWindow placed next to an anchor view within the
 * anchor window's visible frame. Subclasses pass init false, set their own fields, then call
 * initialize, which builds the view and calls setupContent, the hook where they inflate into
 * contentContainer. setAnchorAndShow records anchor and window and calls showAtAnchor, which
 * measures the content, opens on the side with more room, clamps position and size to the frame
 * and picks a matching animation.
 */
package com.calrirel.android.dialogs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.util.ViewUtils;

public abstract class BasePopover extends PopupWindow {
	protected View contentView;
	
	protected ViewGroup contentContainer;
	
	protected LayoutInflater inflater;
	
	private View anchorView;
	
	private Window anchorWindow;
	
	/**
	 * Width cached from the first measurement in showAtAnchor; 0 means not yet measured, and later
	 * shows reuse it.
	 */
	private int contentWidth = 0;
	
	protected BasePopover(Context context, boolean init) {
		this(context, init, null);
	}
	
	/**
	 * With init false nothing is built here, so a subclass's setupContent never runs before that
	 * subclass has assigned its fields.
	 */
	protected BasePopover(Context context, boolean init, Class<?> constructorContext) {
		super(context);
		if (init) {
			initializeView(context, constructorContext);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void applyElevation(float elevation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			applyElevationApi21(elevation);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyElevationApi21(float elevation) {
		setElevation(elevation);
	}
	
	/**
	 * Overrides call this first and then inflate into contentContainer, which initializeView sets
	 * before calling this.
	 */
	protected void setupContent(Class<?> constructorContext) {
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
				
		setBackgroundDrawable(ViewUtils.getDrawableCompat(PmApplication.getInstance().getResources(), R.drawable.popup_window_background_refed));    
		applyElevation(PmApplication.getInstance().getResources().getInteger(R.integer.popup_window_elevation));
	}

	@SuppressLint("RtlHardcoded")
	protected int measureContentHeight(Rect visibleDisplayFrame) {
		// Measures with no size limits, giving the content's natural height; the frame argument is
		// not read. The same pass fills the measured width used by showAtAnchor.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
        		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return contentView.getMeasuredHeight();
	}
	
	@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
	protected void initialize(Context context)
	{
		initializeView(context, null);
	}
	
	@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
	protected void initializeView(Context context, Class<?> constructorContext) {
		// Create the popup's content
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popover_no_scroll_view, null);
        
        // Apply sizing.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(contentView);
        contentContainer = (ViewGroup) contentView.findViewById(R.id.popover_container);
        
        // Outside touches are consumed and close the popover; every other event passes on
        // unchanged.
        setTouchInterceptor(new View.OnTouchListener() {
            
			@SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                	dismiss();
                	return true;
                }
                return false;
            }
        });

		setupContent(constructorContext);
	}
	
	public void setAnchorAndShow(View anchor, Window window) {
		anchorView = anchor;
		anchorWindow = window;
		showAtAnchor();
	}

	@SuppressLint("RtlHardcoded")
	protected void showAtAnchor()
	{
		if (anchorView != null && anchorWindow != null)
		{
			View dv = anchorWindow.getDecorView();
		    Rect dr = new Rect();
		    dv.getWindowVisibleDisplayFrame(dr);
		    
		    // Base width/height calculations on visible display frame.
		    int height = measureContentHeight(dr);
		    
		    if (contentWidth == 0) {
		    	contentWidth = contentView.getMeasuredWidth();
		    }
		    
		    int[] location = new int[2];
		    anchorView.getLocationOnScreen(location);
		    
		    Rect anchorRect =  new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
		    
		    int displayHeight = dr.bottom - dr.top;
		    int displayWidth = dr.right - dr.left;
		    int xPos = 0;
		    int yPos = 0;
		    // This local, not the cached field, is the width given to update; -1 keeps the current
		    // width, and it becomes the full display width only when the content is pinned to the
		    // left edge.
		    int contentWidth = -1;
		    // Right-aligns with a 5 pixel margin when centering would run past the right side,
		    // else centers on the anchor. With a frame 1080 wide at left 0 and content 400 wide:
		    // center 1000 gives 1200 > 1080, so x = 675; center 300 gives x = 100; center 100
		    // gives -100, clamped to 0 at full width.
		    if (anchorRect.centerX() - dr.left + this.contentWidth / 2 > displayWidth) {
		    	xPos = displayWidth - this.contentWidth - 5;
		    	if (xPos < 0) {
		    		xPos = 0;
		    		contentWidth = displayWidth;
		    	}
		    }
		    else {
			    xPos = (anchorRect.centerX() - this.contentWidth / 2);
			    if (xPos < 0) {
			    	xPos = 0;
			    	contentWidth = displayWidth;
			    }
		    }
		    int contentHeight = -1;
		    // With frame top 50, bottom 1850 and an anchor from 1000 to 1100, space above is 950
		    // and below 750, so it opens upward: content 400 high sits at y = 600, content 1000
		    // high goes to y = 5 and is cut to 945.
		    int spaceAbove = anchorRect.top - dr.top;
		    int spaceBelow = displayHeight - (anchorRect.bottom - dr.top);
		    // Show above the anchor when there is more room above than below.
		    boolean showUp = spaceAbove > spaceBelow;
		    if (showUp) {
		    	if (height > spaceAbove) {
		    		yPos = 5;
			    	contentHeight = spaceAbove - yPos;
		    	}
		    	else {
		    		yPos = anchorRect.top - height;
		    	}
		    }
		    else {
		    	yPos = anchorRect.bottom;
		    	if (height > spaceBelow) {
			    	contentHeight = spaceBelow;
		    	}
		    }
			int anim = showUp ? R.style.WindowUpAnim : R.style.WindowDownAnim;

	        setAnimationStyle(anim);

		    showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
		    // A height of -1 from the branches above means the measured height fits and is used
		    // unchanged.
		    update(contentWidth, contentHeight == -1 ? height : contentHeight);
		}
	}
}
