/*
 * Reads one frame from the video at the given URL or path using MediaMetadataRetriever. It returns
 * null when the source cannot be set or the frame cannot be read, and it releases the retriever on
 * every path.
 */
package com.calsavik.sharkweather.ad;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class VideoFrameExtractor {

    public Bitmap extractFrame(String videoUrl) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoUrl, new HashMap<String, String>());
            // The finally block runs after the frame has been fetched, so the retriever is
            // released only once the bitmap exists.
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
