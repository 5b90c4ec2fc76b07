// Stand-in for ExoPlayer r1's DataSource: what a sample source reads from.
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
