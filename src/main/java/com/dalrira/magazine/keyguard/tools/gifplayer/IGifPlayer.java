package com.dalrira.magazine.keyguard.tools.gifplayer;

/**
 * A view that plays an animated icon; stopRendering() stops it and frees its frames.
 */
public interface IGifPlayer {
    void stopRendering();
}
