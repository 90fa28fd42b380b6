// Stand-in for Google Play services (cast), written for this project's build; not the real library.
package com.google.android.gms.cast;

/** The receiver application a session runs; the app reads nothing from it. */
public final class ApplicationMetadata {
}
