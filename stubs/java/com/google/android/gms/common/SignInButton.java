// Stand-in for Google Play services' SignInButton: sign-in services are not rebuilt here. An empty
// view, usable from XML layouts, that takes the app's size and scopes and its click listener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.Scope;

public final class SignInButton extends FrameLayout {

    public static final int SIZE_STANDARD = 0;

    private int size = SIZE_STANDARD;
    private Scope[] scopes = new Scope[0];

    public SignInButton(Context context) {
        super(context);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setScopes(Scope[] scopes) {
        this.scopes = scopes.clone();
    }
}
