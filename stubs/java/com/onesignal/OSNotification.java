// Stand-in for the OneSignal SDK's OSNotification: the notification in an
// OSNotificationOpenResult. No push service here; only a test makes one.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
