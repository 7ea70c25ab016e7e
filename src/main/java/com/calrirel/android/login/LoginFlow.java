/*
 * Contract for a login step. attemptLogin returns a LoginOutcome whose blocking flag tells the
 * caller to stop. The flag is true for auto login, app update and wifi login, and false for no
 * connectivity and completion.
 */
package com.calrirel.android.login;

import com.calrirel.android.http.request.RequestState;

public interface LoginFlow
{
    enum LoginOutcome
    {
        AUTO_LOGIN( true ),
        APP_UPDATE_REQUIRED( true ),
        WIFI_LOGIN_REQUIRED( true ),
        NO_CONNECTIVITY( false ),
        COMPLETE( false );

        private final boolean blocking;

        LoginOutcome( final boolean blocking )
        {
            this.blocking = blocking;
        }

        public boolean isBlocking()
        {
            return this.blocking;
        }
    }

    boolean isLoggedIn();

    void reset();

    void onAppUpdateRequired();

    LoginOutcome attemptLogin( RequestState state );

    boolean isOnline();
}
