/*
 * Adds a note to an application. The bundle carries the id, the note text and a public flag,
 * onForegroundLoad queues a NoteTask built from them, and NoteTask later deposits the final
 * result.
 */
package com.calrirel.android.recruiter.applicant;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

public class AddNoteLoader extends IdLoader<NoteResult>
{
	private final Boolean publicNote;
	private final String notes;
	
    public AddNoteLoader(Context context, Bundle args) 
    {
    	super(context, args);
    	this.notes = args.getString("notes");
    	this.publicNote = args.getBoolean("is_public");
    }
    
    /**
     * The keys here must match the ones the constructor reads; a missing is_public key reads back
     * as false.
     */
    public static Bundle createBundle(String applicationId, String notes, boolean publicNote)
    {
    	Bundle args = IdLoader.createArgs(applicationId);
    	args.putString("notes", notes);
    	args.putBoolean("is_public", publicNote);
    	return args;
    }

	@Override
	public void onForegroundLoad(RefreshTrigger trigger) 
	{
		// Passes this loader so NoteTask can deposit its COMPLETE result here once the request
		// finishes.
		ApiRequestQueue.getInstance().submit(new NoteTask(entityId, notes, publicNote, this));
	}

	@Override
	public NoteResult doLoadInBackground(RefreshTrigger trigger, boolean serverLoad) 
	{
		// Reports SERVER_LOAD_IN_PROGRESS for a server load, otherwise IN_PROGRESS. It never
		// reports COMPLETE.
		return new NoteResult(serverLoad ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS, 
										RefreshTrigger.FOREGROUND_ACTION);
	}
}
