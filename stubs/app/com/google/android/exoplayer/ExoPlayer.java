// Stand-in for ExoPlayer r1's player: keeps its state (idle, ready, released) and whether to play; decodes no audio.
package com.google.android.exoplayer;

public final class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_RELEASED = 3;

    private final int rendererCount;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;

    public static final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer(rendererCount);
        }
    }

    private ExoPlayer(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    public void prepare(TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException("expected " + rendererCount + " renderers, got " + renderers.length);
        }
        // This stub moves straight to ready. ExoPlayer r1 instead prepares asynchronously, passing
        // through its preparing and buffering states.
        playbackState = STATE_READY;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void stop() {
        playbackState = STATE_IDLE;
    }

    public void release() {
        playbackState = STATE_RELEASED;
    }
}
