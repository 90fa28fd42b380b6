// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.common.api;

/** Names an API a client is built with; {@code O} is the type of its options. */
public final class Api<O> {
}
