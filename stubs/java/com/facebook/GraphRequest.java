// Stand-in for the Facebook SDK's GraphRequest: the graph service is not reached from here.
// A "me" request answers, at once and in memory, the JSONObject a test handed to
// LoginManager.signInForTest for the token that is signed in; for any other token it answers null.
package com.facebook;

import android.os.Bundle;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The parameters are stored but never read, so the fields asked for never shape the answer,
     * unlike the SDK.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the callback before returning. */
    public void executeAsync() {
        if (callback != null) {
            callback.onCompleted(LoginManager.meFor(accessToken), new GraphResponse());
        }
    }
}
