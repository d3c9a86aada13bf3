/*
 * Reads drain a stream into memory through one chunked loop, writes and copies create missing
 * parent folders first, and failures are caught, logged through ErrorLogger and turned into null
 * or false. The Uri forms open through the application's ContentResolver and also catch runtime
 * exceptions. copyDirectory and delete recurse through a folder's children before finishing with
 * the folder itself.
 */
package com.minoto.common.utils;

import android.net.Uri;

import com.minoto.common.AppContext;
import com.minoto.common.logging.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers that log a failure instead of throwing it: a read that fails gives null, a write or
 * copy that fails gives false. Several callers use other names for the same read and write.
 */
public final class FileIo {

    private FileIo() {
    }

    public static String readText(File file) {
        byte[] bytes = readBytes(file);
        // Decodes as UTF-8, the same charset writeText uses, so text written here reads back
        // unchanged; a failed read stays null, not "".
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String read(File file) {
        return readText(file);
    }

    public static String readFile(File file) {
        return readText(file);
    }

    public static String readTextFile(File file) {
        return readText(file);
    }

    public static boolean writeText(String text, File file) {
        // Missing parent folders are made so a write into a new subfolder works; the mkdirs result
        // is not checked, so a failure shows up as the open's IOException.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so the new text replaces the old content
        // completely.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return false;
        }
    }

    public static boolean write(String text, File file) {
        return writeText(text, file);
    }

    public static boolean writeFile(String text, File file) {
        return writeText(text, file);
    }

    public static boolean writeTextFile(String text, File file) {
        return writeText(text, file);
    }

    public static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    public static byte[] readBytes(Uri uri) {
        // If the resolver returns no stream, readAll throws a NullPointerException, which the
        // RuntimeException branch logs and turns into null.
        try (InputStream in = AppContext.getApplication().getContentResolver().openInputStream(uri)) {
            return readAll(in);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Each pass writes only the n bytes just read, so a short last chunk never copies stale
        // bytes left in the buffer.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static boolean copy(InputStream in, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Listing the caller's stream as a resource closes it on success and on failure, so
        // callers give up ownership of it.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dst)) {
            copy(input, out);
            return true;
        } catch (IOException | RuntimeException e) {
            ErrorLogger.logError(e);
            return false;
        }
    }

    public static boolean copy(File src, File dst) {
        try {
            // Only a source that can't be opened lands here; any failure after that is handled,
            // and the source closed, inside the stream overload.
            return copy(new FileInputStream(src), dst);
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return false;
        }
    }

    public static boolean copy(Uri src, File dst) {
        try {
            return copy(AppContext.getApplication().getContentResolver().openInputStream(src), dst);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.logError(e);
            return false;
        }
    }

    public static boolean copyFile(File src, File dst) {
        return copy(src, dst);
    }

    /** Copies a folder's tree; an existing file is replaced only when overwrite is set. */
    public static boolean copyDirectory(File src, File dst, boolean overwrite) {
        // The destination folder must exist first; if it can't be made, nothing is copied and
        // false comes back.
        if (!dst.exists() && !dst.mkdirs()) {
            return false;
        }
        File[] children = src.listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                File target = new File(dst, child.getName());
                if (child.isDirectory()) {
                    // Results are combined with &=, so one failed copy makes the whole result
                    // false while the remaining children are still tried; an existing file skipped
                    // because overwrite is off counts as success.
                    ok &= copyDirectory(child, target, overwrite);
                } else if (overwrite || !target.exists()) {
                    ok &= copy(child, target);
                }
            }
        }
        return ok;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // Children go first because File.delete fails on a folder that isn't empty; for a plain
        // file listFiles is null, so this step does nothing.
        clearDirectory(file);
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    /** Deletes what a folder holds and keeps the folder. */
    public static void clearDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** The extension without the dot, or "" where the name has none. */
    public static String getExtension(String path) {
        String name = path == null ? "" : new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getPathWithoutExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot at or before the last separator belongs to a folder name: "dir.v2/file" stays
        // whole, while "dir/file.jpg" becomes "dir/file".
        return dot <= path.lastIndexOf(File.separatorChar) ? path : path.substring(0, dot);
    }

    /** Free space, in megabytes, on the volume that holds the folder. */
    public static long getFreeSpace(File dir) {
        // Integer division rounds down, so 1.9 MB free reports as 1.
        return dir.getUsableSpace() / (1024 * 1024);
    }
}
