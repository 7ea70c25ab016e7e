/*
 * GET request whose response is a JSON array of objects. Each element is turned into a T by the
 * subclass's parseItem and appended to items in array order. The inner handler returns OK after
 * the last element, logs and returns HTTP_ERROR for an error status, and returns EXCEPTION from
 * onJsonError.
 */
package com.calrirel.android.http.request;

import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.http.response.JsonArrayResponseHandler;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.logging.Log2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListRequest<T> extends GetRequest
{
    /**
     * Nothing here clears the list, so running the request again appends to the items already
     * held.
     */
    private final List<T> items = new ArrayList<T>();

    public ListRequest( String url )
    {
        super( url );
    }

    public List<T> getItems()
    {
        // Returns the live list that the handler fills.
        return items;
    }

    @Override
    public ErrorListener createHandler()
    {
        return new ListResponseHandler();
    }

    public abstract T parseItem( JSONObject json )
        throws JSONException;

    /**
     * Being an inner class lets the handler call parseItem and add to the enclosing request's
     * items.
     */
    private class ListResponseHandler extends JsonArrayResponseHandler
    {
        public ListResponseHandler()
        {
            super( ListRequest.this );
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
        public ResponseStatus handleArray( HttpURLConnection conn, JSONArray jsonArray )
            throws JSONException
        {
            for ( int i = 0; i < jsonArray.length(); i++ )
            {
                // A non-object element throws JSONException here, leaving the items parsed so far
                // in the list.
                JSONObject jsonObject = jsonArray.getJSONObject( i );
                T item = parseItem( jsonObject );
                items.add( item );
            }
            return ResponseStatus.OK;
        }
    }
}
