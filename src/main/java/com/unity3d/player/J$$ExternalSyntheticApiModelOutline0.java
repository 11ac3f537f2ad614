/*
 * Static one-line helpers that each construct a platform object or forward a call: a blend-mode
 * color filter, three java.nio.file exception types and two view setters, all with arguments
 * passed through unchanged.
 */
package com.unity3d.player;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

import com.unity3d.services.ads.video.VideoPlayerView;

import io.bidmachine.media3.ui.DefaultTimeBar;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;
import java.util.List;

// Outlined calls to APIs that are only present on newer platform levels.
public final class J$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns a new filter on each call, built straight from the color int and mode.
     */
    public static BlendModeColorFilter m(int unityColor, BlendMode blendMode) {
        return new BlendModeColorFilter(unityColor, blendMode);
    }

    public static FileSystemException m(String filename) {
        return new FileSystemException(filename);
    }

    public static FileSystemException m(String filename1, String filename2, String reason) {
        return new FileSystemException(filename1, filename2, reason);
    }

    public static FileSystemLoopException m_3(String filename) {
        return new FileSystemLoopException(filename);
    }

    /**
     * Returns the more specific missing-file exception, taking the file, the other path and the
     * reason in that order.
     */
    public static NoSuchFileException m_4(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }

    public static void m() {
    }

    public static void m(VideoPlayerView videoPlayerView, int dispatchId) {
        videoPlayerView.setAudioFocusRequest(dispatchId);
    }

    /**
     * The raw List goes unchanged to the view's gesture-exclusion setter, so those rectangles
     * become the time bar's excluded areas.
     */
    public static void m(DefaultTimeBar defaultTimeBar, List exclusionRects) {
        defaultTimeBar.setSystemGestureExclusionRects(exclusionRects);
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
