/*
 * A single process-wide map from video URL to VideoActicle. A caller puts the video before opening
 * TTVideoActivity with its URL, and the activity reads it back by the same URL.
 */
package com.tormevex.etool.video;

import java.util.HashMap;
import java.util.Map;

/**
 * Videos handed to TTVideoActivity, by their URL.
 */
public class VideoTransitionCache {
    private static final VideoTransitionCache cache = new VideoTransitionCache();
    private final Map<String, VideoActicle> videos = new HashMap<String, VideoActicle>();

    public static VideoTransitionCache getVideoTransitionCache() {
        return cache;
    }

    public void put(String url, VideoActicle video) {
        // A second put with the same URL replaces the earlier video.
        videos.put(url, video);
    }

    public VideoActicle get(String url) {
        return videos.get(url);
    }
}
