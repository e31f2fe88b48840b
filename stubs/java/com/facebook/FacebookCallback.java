// Stand-in for the Facebook SDK's FacebookCallback: the listener a sign-in or share result is
// reported to. Here the stand-ins report onError (service not available) unless a test signs in.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
