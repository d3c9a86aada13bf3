/*
 * Builds the path of an "albums" folder under the app cache directory and passes it to
 * AppDirectories.ensureDirectory.
 */
package com.minoto.productbase.album;

import com.minoto.common.utils.AppDirectories;

import java.io.File;

public class AlbumDirectory {
    public AlbumDirectory() {

    }

    public String getPath() {
        return AppDirectories.ensureDirectory(new File(AppDirectories.getCacheDirectory(), "albums").getAbsolutePath());
    }
}
