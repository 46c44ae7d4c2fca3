// Stand-in for the Pangle ad SDK's TTImage: an ad image's url and size.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final int width;
    private final String imageUrl;

    TTImage(int width, String imageUrl) {
        this.width = width;
        this.imageUrl = imageUrl;
    }

    public boolean isValid() {
        return imageUrl != null && width > 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }
}
