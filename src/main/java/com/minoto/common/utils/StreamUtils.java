/*
 * readString and its aliases read a stream to the end into memory and decode it as UTF-8, leaving
 * the stream open for the caller to close. The Closeable helpers skip nulls and swallow close
 * failures, so one failing stream doesn't stop the rest from closing. closeCursors also skips
 * nulls, but lets any exception from a cursor's close propagate.
 */
package com.minoto.common.utils;

import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reading streams to text and closing what may be null, without throwing. */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding runs once over all the bytes, so a multi-byte character split across two 8 KB
        // reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String read(InputStream in) throws IOException {
        return readString(in);
    }

    public static String readToString(InputStream in) throws IOException {
        return readString(in);
    }

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException | RuntimeException ignored) {
                    // nothing to do: the stream is given up either way
                }
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeAll(Closeable... closeables) {
        closeQuietly(closeables);
    }

    public static void closeDescriptor(ParcelFileDescriptor descriptor) {
        closeQuietly(descriptor);
    }

    public static void closeCursors(Cursor... cursors) {
        for (Cursor c : cursors) {
            if (c != null) {
                c.close();
            }
        }
    }
}
