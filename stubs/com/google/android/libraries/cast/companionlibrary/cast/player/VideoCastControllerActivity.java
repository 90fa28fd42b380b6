// Stand-in for the Cast Companion Library, written for this project's build; not the real library.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

/**
 * The screen that stands for the device while it plays: it shows the title of the media handed
 * in the "media" extra (a Bundle from Utils.mediaInfoToBundle) and closes once the session has
 * ended, whether that happens while it is showing or before it comes back to the front.
 */
public class VideoCastControllerActivity extends AppCompatActivity {

    private VideoCastManager mCastManager;

    private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onDisconnected() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        MediaInfo media = Utils.bundleToMediaInfo(getIntent().getBundleExtra("media"));
        if (media != null && media.getMetadata() != null) {
            title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        setContentView(title);
        mCastManager = VideoCastManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCastManager == null || !mCastManager.isConnected()) {
            finish();
            return;
        }
        mCastManager.addVideoCastConsumer(mCastConsumer);
        mCastManager.incrementUiCounter();
    }

    @Override
    protected void onPause() {
        if (mCastManager != null) {
            mCastManager.decrementUiCounter();
            mCastManager.removeVideoCastConsumer(mCastConsumer);
        }
        super.onPause();
    }
}
