// Stand-in for ExoPlayer r1's TrackRenderer: what ExoPlayer.prepare takes.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
