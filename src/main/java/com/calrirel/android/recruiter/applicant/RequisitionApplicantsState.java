/*
 * Cached applicant list for one requisition, with last-update and last-successful-update times and
 * a SyncStatus. It is built from a server JSON payload, as an empty placeholder, or from a
 * database row. writeChildRows persists the applicants after the base child rows.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequisitionApplicantsState extends Entity
{
    public Date lastUpdateTime;
    public Date lastSuccessfulUpdateTime;
    public SyncStatus metadata;

    public final List<ApplicantRecord> applicants;

    public RequisitionApplicantsState(JSONObject json) throws JSONException
    {
        super(json);
        // Both times get the same instant, and every parsed applicant is stamped with it too.
        lastUpdateTime = new Date();
        lastSuccessfulUpdateTime = lastUpdateTime;
        applicants = new ArrayList<>();

        JSONArray applicantsJson = json.getJSONArray("Applicants");
        if (applicantsJson != null) {
            final int count = applicantsJson.length();
            for (int i = 0; i < count; i++) {
                // Each applicant is tied to this requisition through entityId.
                applicants.add(new ApplicantRecord(applicantsJson.getJSONObject(i), entityId, lastUpdateTime));
            }
        }
    }

    @Override
    public void writeChildRows(SQLiteDatabase db)
    {
        super.writeChildRows(db);
        // Applicants are upserted after the base writes its own child rows.
        ApplicantRepository.instance.upsertAll(db, applicants);
    }

    public RequisitionApplicantsState(String requisitionId, Date lastSuccessfulUpdateTime)
    {
        super(requisitionId);
        // Placeholder with no applicants; metadata is left unset.
        lastUpdateTime = new Date();
        this.lastSuccessfulUpdateTime = lastSuccessfulUpdateTime;
        applicants = new ArrayList<>();
    }

    public RequisitionApplicantsState(Cursor c, RequisitionApplicantsStateColumns columns)
    {
        this(null, c, columns);
    }

    public RequisitionApplicantsState(SQLiteDatabase db, Cursor c, RequisitionApplicantsStateColumns columns)
    {
        super(c, columns);
        // Missing or unparsable times become null.
        lastUpdateTime = DateHelper.parseSqlDateOrDefault(
                c.getString(columns.lastUpdateTimeIndex), null);
        lastSuccessfulUpdateTime = DateHelper.parseSqlDateOrDefault(
                c.getString(columns.lastSuccessfulUpdateTimeIndex), null);
        metadata = new SyncStatus(c, columns.metadata);

        // Without a database, the applicant list is empty rather than loaded, which is what the
        // two-argument cursor constructor always produces.
        if (db != null) {
            applicants = ApplicantRepository.instance.findByParentId(db, this.entityId);
        } else {
            applicants = new ArrayList<>();
        }
    }
}
