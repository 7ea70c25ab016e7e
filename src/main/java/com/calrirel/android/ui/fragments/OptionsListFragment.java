/*
 * Base for loader fragments that may show an options image button; whether it shows, and its
 * image, come from fragment arguments in onCreate or from layout attributes in onInflate. The
 * button is wired on each resume, and pausing drops its click listener and dismisses any open
 * options panel. The section controller methods do nothing, and refresh only forgets the panel.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.options.BaseOptionsPanel;

public abstract class OptionsListFragment extends BaseLoaderFragment implements RefreshableSectionController {

    protected boolean optionsAsButton;
    protected Drawable optionsDrawable;

    /**
     * Current options panel, if any; cleared on refresh and dismissed on pause.
     */
    @SuppressWarnings("all")
    protected BaseOptionsPanel optionsMenu;

    /**
     * Hook for subclasses, called with the clicked button; does nothing by default.
     */
    protected void onOptionsClicked(final View optionsButton) {
    }

    private ImageButton optionsButton;
    private final View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onOptionsClicked(v);
        }
    };

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
        // no-op.
    }

    @Override
    public void setSection(SectionController.HomeSection section) {
        // no-op.
    }

    @Override
    public void reset() {
        // no-op.
    }

    /**
     * A layout without the button is left alone; when hidden, the button also loses its click
     * listener.
     */
    protected void setupOptionsButton(View genericView) {
        optionsButton = (ImageButton) genericView.findViewById(R.id.shared_ids_options_button);
        if (optionsButton != null) {
            if (optionsAsButton) {
                optionsButton.setImageDrawable(optionsDrawable);
                optionsButton.setVisibility(View.VISIBLE);
                optionsButton.setOnClickListener(optionsClickListener);
            } else {
                optionsButton.setVisibility(View.GONE);
                optionsButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public void refresh() {
        optionsMenu = null;
    }

    /**
     * When arguments exist they override what onInflate read; an absent flag reads as false, and
     * an absent drawable id falls back to the default options image.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            optionsAsButton = getArguments().getBoolean("optionsAsButton");

            int drawableId = getArguments().getInt("optionsDrawable", -1);
            if (drawableId == -1) {
                drawableId = R.drawable.show_options_menu_tablet;
            }

            optionsDrawable = androidx.core.content.ContextCompat.getDrawable(getContext(), drawableId);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        if (attrs != null) {
            // Index 1 supplies the button flag and index 0 the drawable; the TypedArray is
            // recycled after reading.
            TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.FragmentWithOptions);
            optionsAsButton = a.getBoolean(1, false);
            optionsDrawable = a.getDrawable(0);
            a.recycle();
        }

        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onPause() {
        if (optionsButton != null) {
            optionsButton.setOnClickListener(null);
        }

        if (optionsMenu != null) {
            optionsMenu.dismiss();
            optionsMenu = null;
        }
        super.onPause();
    }

    /**
     * Runs before super.onResume and needs getView() to be non-null, because setupOptionsButton
     * reads from it.
     */
    @Override
    public void onResume() {
        setupOptionsButton(getView());
        super.onResume();
    }
}
