// Stand-in for ExoPlayer r1's SampleSource: what a renderer reads from.
package com.google.android.exoplayer;

public interface SampleSource {
}
