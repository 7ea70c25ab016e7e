/*
 * Base for PostRequest subclasses that parse their own JSON object response. The handler's
 * callback stores the parsed value, and getResult returns null until that callback has run.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.http.request.PostRequest;
import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.http.response.JsonObjectHandler;

public abstract class ParsedRequest<T> extends PostRequest implements JsonObjectHandler.JsonParser<T> {
    private T result;

    protected ParsedRequest(String urlString) {
        super(urlString);
    }

    public T getResult() {
        return result;
    }

    @Override
    public ErrorListener createHandler() {
        return new JsonObjectHandler<>(this, this, new JsonObjectHandler.ResultCallback<T>() {
            @Override
            public void accept(T parsed) {
                result = parsed;
            }
        });
    }
}
