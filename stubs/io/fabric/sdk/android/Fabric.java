// Stand-in for Fabric, written for this project's build; not the real library.
package io.fabric.sdk.android;

import android.content.Context;

/** Keeps the kits a process starts, so that each kit's parts can find its settings. */
public final class Fabric {

    private static Kit[] sKits = new Kit[0];

    private Fabric() {
    }

    /** A later call replaces the kits of an earlier one. */
    public static void with(Context context, Kit... kits) {
        // Fabric itself keeps the kits of its first call and ignores later ones.
        sKits = kits.clone();
    }

    /** The started kit of that class, or null when none was started. */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        for (Kit kit : sKits) {
            if (kitClass.isInstance(kit)) {
                return kitClass.cast(kit);
            }
        }
        return null;
    }
}
