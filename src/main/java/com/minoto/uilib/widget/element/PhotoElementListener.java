package com.minoto.uilib.widget.element;

public interface PhotoElementListener {
    void onPhotoSelected(String elementId);

    void onPhotosSwapped(String oldId, String newId);

    void onPhotoUpdated(String oldId, String sourcePath);
}
