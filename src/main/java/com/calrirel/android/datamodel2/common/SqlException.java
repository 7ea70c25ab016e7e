package com.calrirel.android.datamodel2.common;

/**
 * Signals an SQL failure while storing entities
 *
 */
public class SqlException extends Exception { }
