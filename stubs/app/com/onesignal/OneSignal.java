// Stand-in for the push service's client (no working client is served here): it keeps the
// settings it is given and answers idsAvailable with a user id generated at init.
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal {
    static NotificationOpenedHandler notificationOpenedHandler;
    static boolean vibrate = true, sound = true;
    static String userId;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public void init() {
            notificationOpenedHandler = openedHandler;
            if (userId == null) {
                userId = UUID.randomUUID().toString();
            }
        }
    }

    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static void enableSound(boolean enable) {
        sound = enable;
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, null);
    }
}
