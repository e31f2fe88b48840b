// Stand-in for the Facebook SDK's ShareDialog: sharing services are not rebuilt here. canShow
// answers true, as the SDK does for a link (its web dialog needs no Facebook app), and show()
// reports to the registered callback, at once, onError with a FacebookException saying sharing is
// not available here: the share is not done.
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Fragment fragment;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /**
     * The CallbackManager is ignored in this stub, unlike the SDK, which routes the dialog's
     * activity result through it; here only the callback is kept.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook sharing is not available here"));
        }
    }
}
