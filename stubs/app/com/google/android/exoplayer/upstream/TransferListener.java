// Stand-in for ExoPlayer r1's TransferListener: the listener type DefaultUriDataSource takes (the app passes null).
package com.google.android.exoplayer.upstream;

public interface TransferListener {
}
