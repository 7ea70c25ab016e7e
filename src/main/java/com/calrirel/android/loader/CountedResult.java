/*
 * A LoadResult that also carries a public position value, built from either a Result or a
 * ResultSnapshot.
 */
package com.calrirel.android.loader;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultSnapshot;

public class CountedResult extends LoadResult {
	public int position;
	
	public CountedResult(Result result) {
		super(result);
	} 
	
	public CountedResult(ResultSnapshot snapshot) {
		super(snapshot);
	} 
	
}
