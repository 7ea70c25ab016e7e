/*
 * Sends a multipart/form-data body using an HTTP method the caller chooses. Added fields and files
 * go straight to one MultipartWriter. configure then reads that writer's boundary and precomputed
 * length to set the headers, and writeBody streams the parts. Every part must be added before
 * configure runs. A part added later would make the bytes written differ from the declared length,
 * and the writer then throws IOException.
 */
package com.calrirel.android.model.status;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.http.response.EmptyResponseHandler;
import com.calrirel.android.http.response.ErrorListener;

public class MultipartPostRequest extends HttpRequest {
    private final MultipartWriter multipart = new MultipartWriter();
    private final String method;

    public MultipartPostRequest(String urlString, String method) {
        super(urlString);
        this.method = method;
    }

    public void addFile(String fieldName, File file) {
        multipart.addFile(fieldName, file);
    }

    public void addFileWithName(String fieldName, String fileName, File file) {
        multipart.addFileWithName(fieldName, fileName, file);
    }

    public void addField(String fieldName, String stringValue) {
        multipart.addField(fieldName, stringValue);
    }

    @Override
    public ErrorListener createHandler() {
        return new EmptyResponseHandler(this);
    }

    @Override
    public void configure(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        // The boundary in the header must match the one the writer puts between parts, so both
        // come from the same MultipartWriter.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + multipart.boundary);
        connection.setRequestProperty("Content-Length", Long.toString(multipart.contentLength));
        // Fixed-length streaming lets HttpURLConnection send the body without buffering all of it.
        // The length is the total the writer built up as parts were added.
        connection.setFixedLengthStreamingMode((int)multipart.contentLength);
        super.configure(connection);
    }

    @Override
    protected String describeResponse(HttpURLConnection connection) {
        // Returns the parts' headers and text values, with file contents shown only as byte
        // counts. Nothing is read from the connection.
        return multipart.describeParts();
    }

    @Override
    public void writeBody(HttpURLConnection connection) throws IOException {
        OutputStream output = connection.getOutputStream();
        try {
            multipart.writeTo(output);
        } finally {
            // The connection's stream is closed here even when writing fails.
            // MultipartWriter.writeTo only flushes and leaves closing to its caller.
            output.close();
        }
    }
}
