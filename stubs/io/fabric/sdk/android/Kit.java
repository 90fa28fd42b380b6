// Stand-in for Fabric, written for this project's build; not the real library.
package io.fabric.sdk.android;

/** A library that {@link Fabric#with} starts. */
public abstract class Kit {
}
