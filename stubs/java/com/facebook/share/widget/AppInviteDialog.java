// Stand-in for the Facebook SDK's AppInviteDialog: sharing services are not rebuilt here, so
// show() sends no invite; the app registers no callback for it, so there is no one to tell.
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private AppInviteDialog() {
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        // No invite service here: nothing is sent.
    }
}
