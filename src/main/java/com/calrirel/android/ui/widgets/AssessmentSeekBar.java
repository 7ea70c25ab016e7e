/*
 * Turns a seek bar into a three-position rating control that maps onto ScoreCategory: position 0
 * is RECOMMEND, 50 is CAUTION and 100 is DISCONTINUE. While the user drags, snapToStop snaps the
 * raw progress to a stop and setupViews updates the labels from the snapped value. On release, the
 * bar itself jumps to that stop. setRating and getRating convert between categories and stops, so
 * a rating can be written and read back without looking at the labels.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreCategory;
import com.calrirel.android.ui.util.ViewUtils;

/**
 * A custom seek bar with three stops (0, 50 and 100). The caution and discontinue labels are
 * switched according to the current stop.
 */
public class AssessmentSeekBar extends LinearLayout {

    /**
     * Each switcher is treated as holding two children; child 1 is shown once the stop reaches
     * that switcher's level, and showNext flips between the two.
     */
    private ViewSwitcher cautionSwitcher;
    private ViewSwitcher discontinueSwitcher;

    /**
     * firstAddText is visible from stop 50 on and secondAddText only at stop 100. INVISIBLE rather
     * than GONE keeps their space in the layout.
     */
    private TextView firstAddText;
    private TextView secondAddText;

    private AppCompatSeekBar seekBar;

    public AssessmentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.assessment_seek_bar, this, true);

        cautionSwitcher = (ViewSwitcher) findViewById(R.id.caution_container);
        discontinueSwitcher = (ViewSwitcher) findViewById(R.id.discontinue_container);

        firstAddText = (TextView) findViewById(R.id.first_add);
        secondAddText = (TextView) findViewById(R.id.second_add);

        seekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar);

        // Below Jelly Bean, a backup thumb drawable replaces the layout's thumb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Drawable thumb = DrawableCompat.wrap(
                    ContextCompat.getDrawable(getContext(), R.drawable.seek_bar_thumb_backup));
            seekBar.setThumb(thumb);
        }

        // Tinting is skipped in the layout editor preview.
        if (!isInEditMode()) {
            ViewUtils.tintSeekBar(getContext(), seekBar, R.color.action_tint);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The last snapped value, shared between the progress callback and the release
            // callback.
            private int snappedProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The labels follow the snapped stop while dragging; for example, a raw value of
                // 42 shows the CAUTION labels.
                snappedProgress = snapToStop(progress);
                setupViews(snappedProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snapping an already snapped value changes nothing. setProgress moves the thumb
                // to the stop, for example from 42 to 50, which fires onProgressChanged once more
                // with an exact stop.
                snappedProgress = snapToStop(snappedProgress);
                seekBar.setProgress(snappedProgress);
            }
        });
    }

    /**
     * Shows or hides the text views in the custom seekbar according to the given seekbar value.
     */
    private void setupViews(int progress) {
        // Each switcher calls showNext only when it shows the wrong child, so repeated calls with
        // the same stop leave the views unchanged. Values other than 0, 50 and 100 change nothing,
        // so callers pass snapped values.
        if (progress == 0) {
            firstAddText.setVisibility(INVISIBLE);
            if (cautionSwitcher.getDisplayedChild() == 1) {
                cautionSwitcher.showNext();
            }

            secondAddText.setVisibility(INVISIBLE);
            if (discontinueSwitcher.getDisplayedChild() == 1) {
                discontinueSwitcher.showNext();
            }
        } else if (progress == 50) {
            firstAddText.setVisibility(VISIBLE);
            if (cautionSwitcher.getDisplayedChild() == 0) {
                cautionSwitcher.showNext();
            }

            secondAddText.setVisibility(INVISIBLE);
            if (discontinueSwitcher.getDisplayedChild() == 1) {
                discontinueSwitcher.showNext();
            }
        } else if (progress == 100) {
            firstAddText.setVisibility(VISIBLE);
            if (cautionSwitcher.getDisplayedChild() == 0) {
                cautionSwitcher.showNext();
            }

            secondAddText.setVisibility(VISIBLE);
            if (discontinueSwitcher.getDisplayedChild() == 0) {
                discontinueSwitcher.showNext();
            }
        }
    }

    /**
     * Returns the score category related to the current position of the seek bar.
     */
    public ScoreCategory getRating() {
        // Snapping lets any raw position count; for example, a progress of 65 reads as CAUTION.
        int rating = snapToStop(seekBar.getProgress());
        if (rating == 0) {
            return ScoreCategory.RECOMMEND;
        } else if (rating == 50) {
            return ScoreCategory.CAUTION;
        } else {
            return ScoreCategory.DISCONTINUE;
        }
    }

    /**
     * Sets the seek bar position and labels based on a particular score category.
     */
    public void setRating(ScoreCategory rating) {
        int progress;

        // Any other value, including null, maps to 100 and therefore to DISCONTINUE.
        if (rating == ScoreCategory.RECOMMEND) {
            progress = 0;
        } else if (rating == ScoreCategory.CAUTION) {
            progress = 50;
        } else {
            progress = 100;
        }

        // The labels are updated directly because setProgress reports no change when the bar is
        // already at that value, which would leave them stale if the listener were relied on
        // alone.
        setupViews(progress);
        seekBar.setProgress(progress);
    }

    // Snaps a progress value to one of the three stops in the seek bar.
    private static int snapToStop(int progress) {
        // Thresholds: 0 to 30 snap to 0, 31 to 70 to 50, and anything above 70 to 100. For
        // example, 30 gives 0, 31 gives 50 and 71 gives 100.
        if (progress <= 30) {
            return 0;
        } else if (progress <= 70) {
            return 50;
        } else {
            return 100;
        }
    }
}
