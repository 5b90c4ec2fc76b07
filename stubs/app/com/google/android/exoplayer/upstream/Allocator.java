// Stand-in for ExoPlayer r1's Allocator: what a sample source buffers with.
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
