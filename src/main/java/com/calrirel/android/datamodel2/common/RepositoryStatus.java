/*
 * Three repository states indexed by ordinal. fromIndex maps 0, 1 and 2 to CLEARED, FILLED and
 * ERROR and throws IllegalArgumentException for any other index.
 */
package com.calrirel.android.datamodel2.common;

public enum RepositoryStatus {
    CLEARED,
    FILLED,
    ERROR;

    public static RepositoryStatus fromIndex(int i) {

        try {
            return RepositoryStatus.values()[i];
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("No Repository Status for value: " + i);
        }
    }
}
