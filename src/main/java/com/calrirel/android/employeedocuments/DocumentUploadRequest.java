/*
 * Builds a multipart upload for employee documents: the business unit, the person and the document
 * type ordinal go as fields, and the stored files go as file parts. After the post, attemptLogin
 * deposits a COMPLETE result into the owning DocumentUploadLoader, while onAppUpdateRequired
 * deposits an ERROR result.
 */
package com.calrirel.android.employeedocuments;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.login.PostTask;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.http.request.RequestState;

import java.io.File;

public class DocumentUploadRequest extends PostTask {

	private final DocumentUploadLoader loader;

	public DocumentUploadRequest(String businessUnitId, String personId,
	                             EmployeeDocumentType resourceType, String fileName, File[] files,
	                             DocumentUploadLoader loader) {
		super(ApiUrls.getManagerDocumentsUrl());

		this.loader = loader;

		addField("BusinessUnitId", businessUnitId);
		addField("PersonId", personId);
		addIntField("DocumentType", resourceType.ordinal());

		// A single file keeps its own extension under the caller's name. Two or more files are
		// sent as File0, File1 and so on, under one PDFFileName.
		if (files != null && files.length > 0) {
			if (files.length == 1) {
				File file = files[0];

				String extension;
				String name = file.getName();
				// Only the last dot counts: a stored file named scan.v2.png with fileName passport
				// is sent as passport.png, and a name without a dot gets .jpeg.
				int dotPosition = name.lastIndexOf('.');
				if (dotPosition == -1) {
					extension = ".jpeg";
				}
				else {
					extension = name.substring(dotPosition);
				}

				addNamedFile("File", fileName + extension, file);
			} else {
				// multiple files are sent under one PDF file name
				addField("PDFFileName", fileName + ".pdf");

				// add each file
				for (int i = 0; i < files.length; i++) {
					File imageFile = files[i];
					addFile("File" + i, imageFile);
				}
			}
		}
		else {
			// Thrown from the constructor, so a null or empty listing fails before anything
			// reaches the queue.
			throw new IllegalArgumentException("No image files specified");
		}
	}

	@Override
	public void onAppUpdateRequired() {
		// Nothing was uploaded, so the loader gets an ERROR result rather than a success; the load
		// still ends, so the loader does not stay in progress.
		loader.depositResult(new Result(LoadState.ERROR, new RefreshResult(LoadState.ERROR),
				RefreshTrigger.FOREGROUND_ACTION));
	}

	@Override
	public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
		LoginFlow.LoginOutcome result = super.attemptLogin(state);
		if (handleOutcome(result)) {
			return result;
		}

		loader.depositResult(new Result(LoadState.COMPLETE, request.buildResult(),
				RefreshTrigger.FOREGROUND_ACTION));
		return result;
	}
}
