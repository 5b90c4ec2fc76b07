// Stand-in for ExoPlayer r1's DefaultUriDataSource: holds its context, listener and user agent; opens nothing.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {
    private final Context context;
    private final TransferListener listener;
    private final String userAgent;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.context = context;
        this.listener = listener;
        this.userAgent = userAgent;
    }
}
