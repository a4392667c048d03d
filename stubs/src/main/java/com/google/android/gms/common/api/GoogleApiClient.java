// Stand-in for Google Play services' GoogleApiClient (Google sign-in): no account is needed here,
// so connect() connects at once and tells the connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, connect() succeeds at once and calls onConnected synchronously inside the
 * call, with a null hint; the failure listener, APIs and scopes are ignored.
 */
public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
