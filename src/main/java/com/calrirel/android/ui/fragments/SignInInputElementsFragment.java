/*
 * Collects an email and password and starts a login request through the host BaseActivity's
 * request queue. Each signIn replaces the ControllerStatusHolder with a new one whose listener
 * sends status changes to onSignInStatus. Three flags record whether a sign-in is running, whether
 * a result is awaited and whether a result is held but not yet delivered. setRetainInstance(true)
 * keeps these flags and the controller across activity recreation, and setListener replays the
 * running state or a held result to a newly set listener. The button and the password field's Done
 * action both call signIn.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.status.ResponseCallback.ResultCode;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.callbacks.RequisitionCallback;
import com.calrirel.android.ui.controllers.ControllerStatusHolder;
import com.calrirel.android.ui.controllers.StatusListener;
import com.calrirel.android.ui.util.ViewUtils;

public class SignInInputElementsFragment extends Fragment {

    private EditText emailField;
    private EditText passwordField;
    private Button signInButton;

    private RequisitionCallback listener;
    private ControllerStatusHolder controller;
    /**
     * Set true by signIn and cleared only when a listener receives a status.
     */
    private boolean awaitingResult;
    /**
     * True when a final status arrived but has not yet reached a listener.
     */
    private boolean hasResult;
    /**
     * True from signIn until a status other than NOT_SET_YET arrives.
     */
    private boolean signingIn;

    private void onSignInStatus(ResultCode result) {
        // NOT_SET_YET is treated as interim: the button stays disabled and the controller keeps
        // its listener. Any other code ends the sign-in.
        if (result != ResultCode.NOT_SET_YET) {
            signInButton.setClickable(true);
            controller.setListener(null);
            signingIn = false;
            hasResult = true;
        }

        // Without a listener, hasResult stays true for setListener to replay. With one, even a
        // NOT_SET_YET status clears awaitingResult, so canSignIn then returns true while signingIn
        // is still true.
        if (listener != null) {
            listener.onRequisitionSelected(result);
            hasResult = false;
            awaitingResult = false;
        }
    }

    private StatusListener createSignInCallback() {
        return new StatusListener() {
            @Override
            public void onStatusChanged(ResultCode result, String tag) {
                onSignInStatus(result);
            }
        };
    }


    private String getPassword() {
        // Fallback used when the view is gone and the field cannot be read.
        String result = TextUtils2.nullToEmpty(null);

        if (getView() != null) {
            result = passwordField.getText().toString();
        }

        return result;
    }

    private String getEmail() {
        String result = TextUtils2.nullToEmpty(null);

        if (getView() != null) {
            result = emailField.getText().toString();
        }

        return result;
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            // Hides the keyboard for both fields; does nothing when detached.
            ViewUtils.hideKeyboard(emailField);
            ViewUtils.hideKeyboard(passwordField);
        }
    }

    public void focusPassword() {
        if (passwordField != null) {
            passwordField.requestFocus();
        }
    }

    public void setListener(RequisitionCallback listener) {
        this.listener = listener;

        // Replay needs a controller, so it happens only after signIn. A running sign-in repeats
        // only onLoadComplete; otherwise a held result is delivered from controller.getStatus()
        // and both flags are cleared.
        if (listener != null && controller != null) {
            if (signingIn) {
                listener.onLoadComplete();
            } else if (hasResult) {
                listener.onRequisitionSelected(controller.getStatus());
                hasResult = false;
                awaitingResult = false;
            }
        }
    }

    public void setPassword(String password) {
        if (getView() != null) {
            passwordField.setText(TextUtils2.nullToEmpty(password));
        }
    }

    public void setEmail(String email) {
        if (getView() != null) {
            emailField.setText(TextUtils2.nullToEmpty(email));
        }
    }

    public boolean canSignIn() {
        // True before any sign-in, false while waiting, and true again once a result is held
        // undelivered.
        return !awaitingResult || hasResult;
    }

    public void signIn() {
        // Does nothing when detached from an activity.
        if (getActivity() != null) {
            signingIn = true;
            hasResult = false;
            awaitingResult = true;
            signInButton.setClickable(false);
            hideKeyboard();
            if (controller != null) {
                // The old controller's listener is removed so a late status from an earlier
                // request cannot reach this fragment.
                controller.setListener(null);
            }
            controller = new ControllerStatusHolder();
            // The listener is attached before the request is queued, so no status is missed.
            controller.setListener(createSignInCallback());
            if (listener != null) {
                listener.onLoadComplete();
            }

            BaseActivity activity = (BaseActivity)getActivity();
            // The fields are read at this moment, and the host activity must be a BaseActivity.
            activity.getRequestQueue().requestLogin(getEmail(), getPassword(), controller);
        }
    }


    //region Overridden Fragment Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the instance and its sign-in state outlive activity
        // recreation.
        setRetainInstance(true);
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(SignInInputElementsFragment.class.getSimpleName() + "::onCreate ");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_input_elements, container, false);

        emailField = (EditText) view.findViewById(R.id.edit_text_email);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next moves focus to the password, and returning false lets default handling
                    // continue.
                    passwordField.requestFocus();
                }
                return false;
            }
        });

        passwordField = (EditText) view.findViewById(R.id.edit_text_password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;

                // Done starts sign-in and consumes the action; other actions are left to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signIn();
                    result = true;
                }

                return result;
            }
        });

        signInButton = (Button) view.findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        return view;
    }


    @Override
    public void onDestroy() {
        // The controller no longer calls back into this fragment once it is destroyed.
        if (controller != null) {
            controller.setListener(null);
        }
        super.onDestroy();
    }

    //endregion
}
