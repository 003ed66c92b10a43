package com.evrilio.plugin.support;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Play Games. It connects a GoogleApiClient on start and when the player
 * asks to sign in; a failed connection that the player asked for is resolved through its
 * resolution (the account chooser), whose result onActivityResult takes. The listener hears how
 * each sign-in ended. After a failure or a sign-out it no longer connects on start.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity mActivity;
    private GoogleApiClient mClient;
    private GameHelperListener mListener;
    private boolean mConnectOnStart = true;
    private boolean mUserInitiated = false;

    /** clients: 1 selects the games client, the only one here. */
    public GameHelper(Activity activity, int clients) {
        mActivity = activity;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mClient = new GoogleApiClient.Builder(mActivity, this, this).build();
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        if (mConnectOnStart) {
            mClient.connect();
        }
    }

    public void onStop() {
        mClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        if (mClient.isConnected()) {
            mListener.onSignInSucceeded();
            return;
        }
        mConnectOnStart = true;
        mUserInitiated = true;
        mClient.connect();
    }

    public void signOut() {
        mConnectOnStart = false;
        mClient.disconnect();
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public boolean isConnecting() {
        return mClient.isConnecting();
    }

    public String GetPlayerID() {
        return Games.Players.getCurrentPlayerId(mClient);
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void onActivityResult(int request, int response, Intent data) {
        if (request == RC_RESOLVE) {
            if (response == Activity.RESULT_OK) {
                mClient.connect();
            } else {
                signInFailed();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mUserInitiated = false;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mUserInitiated && result.hasResolution()) {
            mUserInitiated = false;
            try {
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.w("GameHelper", "The resolution could not start", e);
            }
        }
        signInFailed();
    }

    private void signInFailed() {
        mUserInitiated = false;
        mConnectOnStart = false;
        mListener.onSignInFailed();
    }
}
