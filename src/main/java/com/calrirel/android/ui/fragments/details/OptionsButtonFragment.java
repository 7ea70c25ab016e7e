/*
 * Adds an optional options button to a detail fragment that loads data. The arguments decide in
 * onCreate whether the button is shown and which icon it uses; onResume binds the button in the
 * current view, and onPause unbinds it and dismisses any open options panel. Clicks go to
 * onOptionsClicked, which does nothing here and which subclasses can override.
 */
package com.calrirel.android.ui.fragments.details;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.options.BaseOptionsPanel;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.Result;

public abstract class OptionsButtonFragment<RES extends Result, E extends Entity> extends DataLoadFragment<RES, E> implements RefreshableSectionController {
    protected BaseOptionsPanel optionsDialog;
    private boolean optionsAsButton;
    private Drawable optionsIcon;
    private ImageButton optionsButton;
    /**
     * A layout without the button is ignored; when shown it gets the icon and click listener,
     * otherwise it is hidden and its listener removed.
     */
    protected void bindOptionsButton(View view) {
        optionsButton = (ImageButton)view.findViewById(R.id.shared_ids_options_button);
        if(optionsButton != null) {
            if(optionsAsButton) {
                optionsButton.setImageDrawable(optionsIcon);
                optionsButton.setVisibility(View.VISIBLE);
                optionsButton.setOnClickListener(optionsClickListener);
            } else {
                optionsButton.setVisibility(View.GONE);
                optionsButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public void setSection(SectionController.HomeSection current) {

    }


    @Override
    public void reset() {

    }

    @Override
    public void refresh() {
        // Refresh only drops the panel reference; it does not dismiss the panel.
        optionsDialog = null;
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption option) {

    }

    private final View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onOptionsClicked(v);
        }
    };

    protected void onOptionsClicked(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() !=null) {
            optionsAsButton = getArguments().getBoolean("optionsAsButton");
            // A missing optionsDrawable argument reads as -1, which selects the default tablet
            // options icon.
            int optionsIconId = getArguments().getInt("optionsDrawable",-1);
            if(optionsIconId == -1) {
                optionsIconId = R.drawable.show_options_menu_tablet;
            }

            optionsIcon = ContextCompat.getDrawable(getContext(),optionsIconId);
        }
    }

    @Override
    public void onPause() {
        // The click listener is removed while paused and set again by onResume through
        // bindOptionsButton.
        if(optionsButton != null) {
            optionsButton.setOnClickListener(null);
        }
        if(optionsDialog != null) {
            optionsDialog.dismiss();
            optionsDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        bindOptionsButton(getView());
        super.onResume();
    }
}
