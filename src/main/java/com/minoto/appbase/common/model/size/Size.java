package com.minoto.appbase.common.model.size;

/**
 * Interface for app specific sizes such as a thumbnail.
 */
public interface Size {
    /**
     * Dimensions in pixels; ThumbnailSize always reports equal width and height.
     */
    int getWidth();

    int getHeight();
}
