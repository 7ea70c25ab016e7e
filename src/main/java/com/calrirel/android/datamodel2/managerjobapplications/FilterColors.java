/*
 * Static helpers for filter levels 1 to 10. They map between a level and its array position, turn
 * out-of-range input into level 1, and pick a color resource for each level.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import com.calrirel.android.R;

public class FilterColors {

    /**
     * Selectable filter levels.
     */
    private static final int[] levels = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    /**
     *
     * @param index index into the array of levels.
     * @return the level at the index, or the first level when out of range
     */
    public static int levelAt(int index) {
        // An out-of-range index such as -1 or 10 yields levels[0], which is 1.
        if (index < 0 || index >= levels.length) {
            return levels[0];
        } else {
            return levels[index];
        }
    }

    /**
     * Gives the same result as levelAt, using the literal 1 for out-of-range indexes.
     */
    public static int safeLevelAt(int index) {
        if (index < 0 || index >= levels.length) {
            return 1;
        } else {
            return levels[index];
        }
    }

    /**
     * Linear search for the level. For example, level 7 gives index 6, and an unknown level gives
     * 0, the position of level 1.
     */
    public static int indexOfLevel(int level) {
        int index = 0;
        while (index < levels.length) {
            if (levels[index] == level) {
                return index;
            }
            index++;
        }
        return 0;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static int[] getLevels() {
        return levels;
    }

    /**
     * Levels 1 to 10 are returned unchanged. Any other value, such as 0 or 11, becomes 1.
     */
    public static int normalizeLevel(int testLevel) {
        switch (testLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return testLevel;
            default:
                return 1;
        }
    }

    /**
     * Level 0 maps to no_color, even though normalizeLevel would turn 0 into 1. Level 1 and any
     * unlisted value, such as 11, fall through to purple.
     */
    public static int colorFor(final int level) {
        switch (level) {
            case 0:
                return R.color.no_color;
            case 2:
                return R.color.filter_color_teal;
            case 3:
                return R.color.filter_color_light_green;
            case 4:
                return R.color.filter_color_bright_pink;
            case 5:
                return R.color.filter_color_bright_blue;
            case 6:
                return R.color.filter_color_darker_green;
            case 7:
                return R.color.filter_color_coral;
            case 8:
                return R.color.filter_color_deep_blue;
            case 9:
                return R.color.filter_color_yellow;
            case 10:
                return R.color.filter_color_sangria_purple;
            case 1:
            default:
                return R.color.filter_color_purple;
        }
    }
}
