/*
 * Score bands in order: no value, then DISCONTINUE, CAUTION and RECOMMEND.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

public enum ScoreCategory {
    UNKNOWN,
    DISCONTINUE,
    CAUTION,
    RECOMMEND,
}
