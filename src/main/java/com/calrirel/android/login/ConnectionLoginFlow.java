/*
 * Login step that sends device info through a DeviceInfoRequest and reports the result to a status
 * handler. A blocking outcome returns at once; an update outcome is first reported as success with
 * 200 through onAppUpdateRequired. Otherwise the request result becomes a task state, sent with
 * the HTTP status for OK and HTTP errors, or with 502 for exceptions and lost connectivity.
 */
package com.calrirel.android.login;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.messaging.StatusIntHandler;
import com.calrirel.android.messaging.TaskState;
import com.calrirel.android.model.status.DeviceInfoRequest;
import com.calrirel.android.notifications.DeviceInfo;

public class ConnectionLoginFlow extends BaseLoginFlow
{
    private final StatusIntHandler reporter;
    private final DeviceInfoRequest client;

    public ConnectionLoginFlow( final DeviceInfo info, StatusIntHandler reporert )
    {
        this.reporter = reporert;
        this.client = new DeviceInfoRequest( info );
    }

    @Override
    public void onAppUpdateRequired()
    {
        this.reporter.send( TaskState.SUCCESS, 200 );
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin( RequestState state )
    {
        LoginFlow.LoginOutcome outcome = this.client.run( state );

        // A blocking outcome skips the result report below.
        if ( this.handleOutcome( outcome ) )
            return outcome;

        switch ( this.client.getRequestResult() )
        {
            case OK:
                this.reporter.send( TaskState.SUCCESS, this.client.getHttpStatus() );
                break;
            case HTTP_ERROR:
                this.reporter.send( TaskState.HTTP_ERROR, this.client.getHttpStatus() );
                break;
            case EXCEPTION:
                this.reporter.send( TaskState.EXCEPTION, 502 );
                break;
            case NO_CONNECTIVITY:
                this.reporter.send( TaskState.NO_CONNECTIVITY, 502 );
                break;
            // Any other result is not reported.
            default:
                break;
        }

        return outcome;
    }
}
