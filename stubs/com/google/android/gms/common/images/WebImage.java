// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.common.images;

import android.net.Uri;

/** An image at a web address. */
public final class WebImage {

    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
