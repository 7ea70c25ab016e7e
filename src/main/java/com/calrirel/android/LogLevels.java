/*
 * Holds a numeric log level constant; DEBUG equals 3.
 */
package com.calrirel.android;

public class LogLevels {

    public static final int DEBUG = 3;
}
