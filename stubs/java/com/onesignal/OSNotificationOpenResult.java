// Stand-in for the OneSignal SDK's OSNotificationOpenResult: an opened notification as the app's
// handler reads it. No push service here; a test makes one and hands it to
// OneSignal.openNotification.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
    public OSNotificationAction action;
}
