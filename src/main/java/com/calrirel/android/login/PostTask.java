/*
 * Multipart task fixed to the POST method for a given path.
 */
package com.calrirel.android.login;

public class PostTask extends MultipartPostTask {
    public PostTask(String path) {
        super(path, "POST");
    }
}
