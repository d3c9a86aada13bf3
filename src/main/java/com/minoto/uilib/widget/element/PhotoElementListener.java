/*
 * Callbacks keyed by element id for a photo selection, a swap between two elements, and an image
 * URL update.
 */
package com.minoto.uilib.widget.element;

public interface PhotoElementListener {
    void onPhotoSelected(String elementId);

    void onPhotosSwapped(String sourceId, String targetId);

    void onPhotoUpdated(String elementId, String imageUrl);
}
