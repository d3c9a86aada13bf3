package com.minoto.appbase.common;

import com.minoto.common.utils.AppDirectories;

/**
 * The directory holding the signed-in user's downloaded and generated data (albums, timeline,
 * upload images, cached configs). Sign-out deletes it; the config directory stays.
 */
public class AppDataPath {

    public String getPath() {
        return AppDirectories.getCacheDirectory();
    }
}
