/*
 * Collects each image's url in list order and sends them with the type in one
 * UploadThirdPartyImages request through sync(); a null or empty list sends nothing.
 */
package com.minoto.timeline.model.albums;

import com.minoto.network.service.UploadThirdPartyImages;
import com.minoto.timeline.model.ImageEntry;

import java.util.List;

public class ThirdPartyImageUploader {
    public void uploadImages(int type, List<ImageEntry> images) {
        if (images == null || images.isEmpty()) {
            return;
        }

        String[] urls = new String[images.size()];

        for (int i = 0; i < images.size(); ++i) {
            urls[i] = images.get(i).image.url;
        }

        UploadThirdPartyImages request = new UploadThirdPartyImages(type, urls);

        request.sync();
    }
}
