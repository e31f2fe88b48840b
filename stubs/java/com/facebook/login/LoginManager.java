// Stand-in for the Facebook SDK's LoginManager: sign-in services are not rebuilt here, so a
// sign-in started from LoginButton is answered at once with onError (sign-in not available here).
//
// Test hook: LoginManager.signInForTest(AccessToken token, JSONObject me). After it, the next
// LoginButton click answers onSuccess with a LoginResult holding that token, and
// GraphRequest.newMeRequest(token, ...).executeAsync() answers the callback with `me` until
// logOut(). Only a test calls it; nothing here signs anyone in by itself.
//
// logIn and meFor are this stand-in's own plumbing for LoginButton and GraphRequest (other
// packages); the app does not call them.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private static AccessToken pendingToken;
    private static JSONObject pendingMe;
    private static AccessToken currentToken;
    private static JSONObject currentMe;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next sign-in succeeds with this token; `me` is what the graph answers for it. */
    public static synchronized void signInForTest(AccessToken token, JSONObject me) {
        pendingToken = token;
        pendingMe = me;
    }

    public void logOut() {
        synchronized (LoginManager.class) {
            currentToken = null;
            currentMe = null;
        }
    }

    /** Plumbing for LoginButton: answers one sign-in on the callback before returning. */
    public void logIn(FacebookCallback<LoginResult> callback) {
        // Unlike the SDK, no login screen opens and no CallbackManager is involved. A pending test
        // sign-in is used up by one call, and later calls get onError.
        AccessToken token;
        synchronized (LoginManager.class) {
            token = pendingToken;
            if (token != null) {
                currentToken = token;
                currentMe = pendingMe;
                pendingToken = null;
                pendingMe = null;
            }
        }
        if (callback == null) {
            return;
        }
        if (token != null) {
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("Facebook sign-in is not available here"));
        }
    }

    /** Plumbing for GraphRequest: the test's `me` for the signed-in token, else null. */
    public static synchronized JSONObject meFor(AccessToken token) {
        return token != null && token == currentToken ? currentMe : null;
    }
}
