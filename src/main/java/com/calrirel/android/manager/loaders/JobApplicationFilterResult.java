/*
 * A LoadResult that also carries the id and name of the filter it was counted for; either is null
 * when the loader's arguments left it out.
 */
package com.calrirel.android.manager.loaders;

import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.LoadResult;

public class JobApplicationFilterResult
	extends LoadResult
{
	public String filterId;
	public String filterName;

	public JobApplicationFilterResult(ResultSnapshot snapshot)
	{
		super(snapshot);
	}
}
