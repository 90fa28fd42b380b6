package com.garrobex.mobile.aolon.ui.chromecast;

import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerActivity;

/**
 * The app's cast controller screen, opened by the video screen while it plays on the cast device
 * and named to the cast library as its target activity; the library's controller does the work.
 */
public class CustomVideoCastControllerActivity extends VideoCastControllerActivity {
}
