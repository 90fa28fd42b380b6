// Stand-in for Crashlytics, written for this project's build; not the real library.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Crash reporting: there is no reporting service here, so starting it does nothing. */
public class Crashlytics extends Kit {
}
