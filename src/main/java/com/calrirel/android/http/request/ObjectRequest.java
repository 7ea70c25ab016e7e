/*
 * GET request whose response is one JSON object, converted by the subclass's parseResult and
 * stored in payload. The inner handler logs and returns HTTP_ERROR for an error status, returns
 * EXCEPTION from onJsonError, and returns OK once parsing succeeds.
 */
package com.calrirel.android.http.request;

import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.http.response.JsonObjectResponseHandler;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.logging.Log2;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ObjectRequest<T> extends GetRequest
{
    /**
     * Stays null until a response parses. A failed parse leaves the earlier value in place.
     */
    protected T payload;

    public ObjectRequest( String url )
    {
        super( url );
    }

    public T getPayload()
    {
        return payload;
    }

    @Override
    public ErrorListener createHandler()
    {
        return new ObjectResponseHandler();
    }

    protected abstract T parseResult( JSONObject json )
        throws JSONException;

    private class ObjectResponseHandler extends JsonObjectResponseHandler
    {
        public ObjectResponseHandler()
        {
            super( ObjectRequest.this );
        }

        @Override
        public ResponseStatus handleHttpError( HttpURLConnection conn, int status )
            throws IOException
        {
            Log2.logVerbose( "HTTP error: " + status + " - " + conn.getResponseMessage() + " during "
                + this.session.getRequestName() );
            return ResponseStatus.HTTP_ERROR;
        }

        @Override
        public ResponseStatus onJsonError( JSONException e, String problemContent )
        {
            Log2.logErrorWithCause( "JSONException during " + this.session.getRequestName() + ": " + problemContent, e );
            return ResponseStatus.EXCEPTION;
        }

        @Override
        public ResponseStatus handleObject( HttpURLConnection conn, JSONObject body )
            throws JSONException
        {
            // Assigned only when parseResult returns normally.
            ObjectRequest.this.payload = parseResult( body );
            return ResponseStatus.OK;
        }
    }
}
