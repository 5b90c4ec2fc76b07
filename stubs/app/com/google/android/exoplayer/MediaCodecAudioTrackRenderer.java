// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: holds its sample source; decodes no audio.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    private final SampleSource source;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        this.source = source;
    }
}
