// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.common.images;

import android.net.Uri;

/** An image at a web address; nothing reads the address, so it is not kept. */
public final class WebImage {

    /**
     * Accepts a null address, which Play services refuses with IllegalArgumentException.
     */
    public WebImage(Uri url) {
    }
}
