// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** Loads a file from a URL on a background thread and parses it. */
public final class ManifestFetcher<T> {

    /** Turns a loaded file into a T. */
    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private static final int TIMEOUT_MS = 8000;

    private final String manifestUrl;
    private final Parser<T> parser;

    /** {@code dataSource} is not kept: the file is read with HttpURLConnection. */
    public ManifestFetcher(String manifestUrl, DataSource dataSource, Parser<T> parser) {
        this.manifestUrl = manifestUrl;
        this.parser = parser;
    }

    /** Loads once; the callback is called on {@code callbackLooper}. */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler callbackHandler = new Handler(callbackLooper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T manifest = load();
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    final IOException error = e instanceof IOException
                            ? (IOException) e : new IOException(e);
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(error);
                        }
                    });
                }
            }
        }, "ManifestFetcher").start();
    }

    private T load() throws IOException {
        // Only schemes java.net.URL knows can load here, so a content or asset URI ends in the
        // error callback, where ExoPlayer's data source would read it.
        URLConnection connection = new URL(manifestUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + manifestUrl);
                }
            }
            InputStream in = connection.getInputStream();
            try {
                return parser.parse(connection.getURL().toString(), in);
            } finally {
                in.close();
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
