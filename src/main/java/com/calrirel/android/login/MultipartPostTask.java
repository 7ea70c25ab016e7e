/*
 * Collects files and form fields on a multipart request and runs it as a login flow step,
 * returning the request's outcome unchanged. The constructor is protected, so instances come from
 * subclasses such as PostTask.
 */
package com.calrirel.android.login;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.model.status.MultipartPostRequest;

import java.io.File;

public class MultipartPostTask extends BaseLoginFlow {
    protected final MultipartPostRequest request;

    protected MultipartPostTask(String path, String method) {
        request = new MultipartPostRequest(path, method);
    }

    @Override
    public void onAppUpdateRequired() {

    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        return request.run(caller);
    }

    // Pass-through methods to the request.
    public void addFile(String name, File image) {
        request.addFile(name, image);
    }

    public void addNamedFile(String name, String filename, File image) {
        request.addFileWithName(name, filename, image);
    }

    public void addIntField(String name, int value) {
        // Ints are sent as decimal text, for example 42 becomes "42".
        addField(name, Integer.toString(value));
    }

    public void addField(String name, String s) {
        request.addField(name, s);
    }
}
