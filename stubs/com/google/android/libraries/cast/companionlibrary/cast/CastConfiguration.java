// Stand-in for the Cast Companion Library, written for this project's build; not the real library.
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.Locale;

/**
 * The options a host hands to {@link VideoCastManager#initialize}. The stand-in device has no
 * notification, lock screen, reconnection or debug log, so the options are taken and not kept.
 */
public class CastConfiguration {

    public static final int NOTIFICATION_ACTION_PLAY_PAUSE = 1;
    public static final int NOTIFICATION_ACTION_DISCONNECT = 2;
    public static final int NOTIFICATION_ACTION_REWIND = 3;

    private CastConfiguration() {
    }

    public static class Builder {

        public Builder(String applicationId) {
        }

        public Builder enableAutoReconnect() {
            return this;
        }

        public Builder enableDebug() {
            return this;
        }

        public Builder enableLockScreen() {
            return this;
        }

        public Builder enableNotification() {
            return this;
        }

        public Builder enableWifiReconnection() {
            return this;
        }

        public Builder setCastControllerImmersive(boolean immersive) {
            return this;
        }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            return this;
        }

        public Builder setTargetActivity(Class<?> targetActivity) {
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            return this;
        }

        public Builder addNotificationAction(int actionType, boolean showInCompactView) {
            return this;
        }

        public Builder setForwardStep(int lengthInSeconds) {
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration();
        }
    }
}
