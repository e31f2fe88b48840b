// Stand-in for the OneSignal SDK's OSNotificationAction: the button a notification was opened
// with. No push service here; only a test makes one.
package com.onesignal;

public class OSNotificationAction {

    public String actionID;
}
