/*
 * Resolves a file under a named subfolder of the cache's timeline folder, creating both folders on
 * construction but not the file.
 */
package com.minoto.timeline.model.albums;

import com.minoto.common.utils.AppDirectories;
import com.minoto.common.utils.FileIo;

import java.io.File;

public class AppDataDir {

    private File dir;
    private File file;

    AppDataDir(String subDirName, String fileName) {
        File baseDir = getBaseDir();
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        dir = new File(baseDir, subDirName);
        if (!dir.exists()) {
            dir.mkdir();
        }

        file = new File(dir, fileName);

    }

    private static File getBaseDir() {
        return new File(AppDirectories.getCacheDirectory(), "timeline");
    }

    File getFile() {
        return file;
    }

    /**
     * Deletes the whole subfolder, including other files in it.
     */
    void clear() {
        FileIo.deleteFile(dir);
    }

}
