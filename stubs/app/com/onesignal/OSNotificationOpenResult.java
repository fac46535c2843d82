// Stand-in for the push service's client (no working client is served here): what an opened
// notification hands its handler; the app reads nothing of it.
package com.onesignal;

public class OSNotificationOpenResult {
}
