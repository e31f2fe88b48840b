// Stand-in for the OneSignal SDK's OSNotificationPayload: the data a notification carries. No push
// service here; only a test makes one.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
