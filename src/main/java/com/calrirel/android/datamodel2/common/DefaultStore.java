/*
 * Declares no members, so it behaves exactly as NamedObservable does.
 */
package com.calrirel.android.datamodel2.common;

public class DefaultStore extends NamedObservable {

}
