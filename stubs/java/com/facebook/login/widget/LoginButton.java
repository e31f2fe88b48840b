// Stand-in for the Facebook SDK's LoginButton: sign-in services are not rebuilt here. A click
// (performClick) reports to the registered FacebookCallback through LoginManager: onError with a
// FacebookException saying sign-in is not available here, or onSuccess if a test has called
// LoginManager.signInForTest first. Usable from XML layouts.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The permissions are kept but never sent with the sign-in, unlike in the SDK.
     */
    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    /**
     * The callbackManager is ignored, whereas the SDK routes the result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        LoginManager.getInstance().logIn(callback);
        return true;
    }
}
