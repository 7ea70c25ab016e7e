/*
 * Abstract base for requisition detail editors built on AbstractResultFragment. newArguments
 * extends createArgs with a requisition id, a change timestamp and a status name, and readEntityId
 * reads them back with the same keys. conflictMessage picks conflict text by comparing the status
 * this fragment was opened with against the server entity's status. updateAdditionalArea shows an
 * extra area, revealed through a posted animation in creation mode.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.ui.util.ViewUtils;

public abstract class RequisitionDetailFragment<RESULT extends Result> extends AbstractResultFragment<RESULT>
{
	protected String secondaryId;
	protected long changedDateTime;
	protected RequisitionStatus requisitionStatus;

	public static Bundle newArguments(String secondaryId, String requisitionId, long changedDateTime, RequisitionStatus status)
	{
		Bundle args = createArgs(secondaryId);
		args.putString("id_2", requisitionId);
		args.putLong("changed_date_time", changedDateTime);
		// Stored by name so that readEntityId can rebuild it with valueOf.
		args.putString("status", status.toString());
		return args;
	}


	@Override
	protected void readEntityId()
	{
		super.readEntityId();
		Bundle b = getArguments();
		if (b != null)
		{
			secondaryId = b.getString("id_2");
			// A missing key reads as 0L.
			changedDateTime = b.getLong("changed_date_time");

			String statusStr = b.getString("status");

			// Left null when no status was passed. valueOf throws IllegalArgumentException for a
			// name that matches no constant.
			if (statusStr != null)
			{
				requisitionStatus = RequisitionStatus.valueOf(statusStr);
			}
		}
	}


	@Override
	protected void onSuccess(RESULT entity)
	{

	}


	@Override
	protected int getActionTitleRes()
	{
		// The action button is labelled with R.string.save.
		return R.string.save;
	}


	protected int conflictMessage(RequisitionDetails origEntity)
	{
		// Example: opened as Open while the server now says OnHold returns the on_hold text. Equal
		// statuses return but_same_status. A null local status differs from any non-null server
		// status.
		if (requisitionStatus != origEntity.status)
		{
			if (origEntity.status == RequisitionStatus.Pending)
			{
				return R.string.requisition_conflict_because_new_status_pending;
			}
			else if (origEntity.status == RequisitionStatus.Open)
			{
				return R.string.requisition_conflict_because_new_status_open;
			}
			else if (origEntity.status == RequisitionStatus.OnHold)
			{
				return R.string.requisition_conflict_because_new_status_on_hold;
			}
			else if (origEntity.status == RequisitionStatus.Canceled)
			{
				return R.string.requisition_conflict_because_new_status_canceled;
			}
			else if (origEntity.status == RequisitionStatus.Closed)
			{
				return R.string.requisition_conflict_because_new_status_closed;
			}
			else
			{
				return R.string.requisition_conflict_generic;
			}
		}
		else
		{
			return R.string.requisition_conflict_but_same_status;
		}
	}


	// Shows the additional area: in creation mode it is revealed with an animation, otherwise it is just shown.
	protected void updateAdditionalArea(boolean creationMode)
	{
		if (getView() == null)
		{
			return;
		}

		if (!creationMode)
		{
			View additionalArea = getView().findViewById(R.id.additional_area);
			if (additionalArea != null)
			{
				additionalArea.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			View additionalArea = getView().findViewById(R.id.additional_area);
			if (additionalArea != null)
			{
				// Keep it hidden until the animated reveal.
				if (additionalArea.getVisibility() != View.VISIBLE)
				{
					// INVISIBLE keeps the area in the layout, unlike GONE, while it waits for the
					// reveal. An area that is already visible is left showing.
					additionalArea.setVisibility(View.INVISIBLE);
				}
				// Posting defers the reveal to a later main-thread message. The runnable checks
				// getView again because the view may be destroyed by then. onDestroyView also
				// removes this post if it is still pending.
				getHandler().post(new Runnable()
				{

					@Override
					public void run()
					{
						// Reveal with animation.
						View view = getView();
						if (view != null)
						{
							View additionalArea = view.findViewById(R.id.additional_area);
							if (additionalArea != null)
							{
								ViewUtils.showViewsWithOrigin(additionalArea, null, ViewUtils.RevealOrigin.Bottom);
							}
						}
					}
				});
			}
		}
	}

}
