/*
 * Base for PutRequest subclasses whose JSON object response the subclass itself parses as
 * JsonParser. createHandler passes this object as both the request and the parser.
 */
package com.calrirel.android.model.status;

import org.json.JSONObject;

import com.calrirel.android.http.request.PutRequest;
import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.http.response.JsonObjectHandler;

public abstract class ParsedJsonRequest<T> extends PutRequest implements JsonObjectHandler.JsonParser<T> {
    protected T result;

    protected ParsedJsonRequest(String urlString) {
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
                // The parsed value is stored for getResult. result stays null until this callback
                // runs, unless a subclass sets the protected field itself.
                result = parsed;
            }
        });
    }

    protected ParsedJsonRequest(String urlString, JSONObject requestBodyJson) {
        super(urlString, requestBodyJson);
    }
}
