/*
 * Runs a note request and reports the outcome to AddNoteLoader. On an OK response it finds the
 * applicant's stored requisition state under the RequisitionRepository lock. It then puts the new
 * note first in that applicant's notes and republishes the state; on any other response it skips
 * that step.
 */
package com.calrirel.android.recruiter.applicant;

import java.util.List;

import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;

public class NoteTask extends BaseLoginFlow 
{
	final private NoteRequest request;
	final private AddNoteLoader loader;
	
	public NoteTask(String entityId, String notes, boolean publicNote, AddNoteLoader loader)
	{
		this.request = new NoteRequest(entityId, notes, publicNote);
		this.loader = loader;
	}
	
	@Override
	public LoginFlow.LoginOutcome attemptLogin(RequestState requestState) 
	{
		LoginFlow.LoginOutcome outcome = request.run(requestState);
		// When handleOutcome takes the outcome, the method returns at once and no NoteResult is
		// deposited.
		if (handleOutcome(outcome))
		{
			return outcome;
		}
		ApplicantRecord result = null;
		final ApplicantNote note = request.getResult();
		if (request.getRequestResult() == ResponseStatus.OK)
		{
			RequisitionRepository syncManager = RequisitionRepository.getInstance();
			syncManager.lockFor(this);
			try
			{
				ApplicantRecord applicantRow = ApplicantRepository.instance.findById(note.key);
				if (applicantRow != null)
				{
					RequisitionApplicantsState state = RequisitionApplicantsStateDao.instance.findByRequisitionIdRaw(applicantRow.key);
					if (state != null)
					{
						List<ApplicantRecord> applicants = state.applicants;
						int maxCheck = applicants.size();
						// Scans from the end and stops at the first applicant with the same
						// entityId.
						for (int index = maxCheck - 1; index >= 0; --index)
						{
							ApplicantRecord candidate = applicants.get(index);
							if (candidate.entityId.equals(applicantRow.entityId))
							{
								result = candidate;
								final List<ApplicantNote> notes = result.notes;
								// Index 0 puts the new note ahead of the older ones, which matches
								// the descending created-time order used when notes are read from
								// the database.
								notes.add(0, note);
								RequisitionApplicantsStateRepository.getInstance().replaceEntity(request.buildResult(), state, 
										LoadReason.FOREGROUND_ACTION);
								break;
							}
						}
					}
				}
			}
			finally
			{
				syncManager.unlockFor(this);
			}
		}
		// Deposited as COMPLETE with the request's status codes even when the request failed or no
		// applicant was found; in those cases the record is null.
		loader.depositResult(new NoteResult(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_ACTION,
						result, request.getRequestResult(), request.getHttpStatus(), request.getAppStatusCode()));
		return outcome;
	}

	@Override
	public void onAppUpdateRequired() {
	}
}
