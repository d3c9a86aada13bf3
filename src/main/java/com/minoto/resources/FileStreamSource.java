/*
 * Reads a file on disk as a StreamSource.
 */
package com.minoto.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileStreamSource implements StreamSource {

    private File file;

    public FileStreamSource(String file) {
        this.file = new File(file);
        // Missing parent folders are created in the constructor, before any open; a bare file name
        // has no parent, so nothing is created.
        File folder = this.file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    public InputStream open() throws FileNotFoundException {
        // Throws FileNotFoundException when the file is absent.
        return new FileInputStream(file);
    }

    @Override
    public boolean exists() {
        return file != null && file.exists();
    }

}
