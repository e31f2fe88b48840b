// Stand-in for Google Play services' GoogleApiClient: Play services are not rebuilt here. The
// client is built from what the app asks for but never connects, so OnConnectionFailedListener is
// never called; Google sign-in through it answers a failed result (see Auth).
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {

    private GoogleApiClient() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private OnConnectionFailedListener onConnectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The activity is ignored in this stub, unlike the SDK, which ties connecting and
         * disconnecting to its lifecycle.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.onConnectionFailedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
