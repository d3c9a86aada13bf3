/*
 * Copies a remote URL's content either to a local file path or into a new MediaStore item.
 * download streams into a sibling temp file, checking the cancel flag from CancelableBase between
 * chunks, and renames it onto the target only when not cancelled; the temp file is removed in the
 * finally block either way. saveToMediaStore inserts a row, writes the stream through its file
 * descriptor, then clears the pending flag.
 */
package com.minoto.resources.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.StreamUtils;
import com.minoto.resources.CancelableBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WebFileDownloader extends CancelableBase {
    private final String url;
    private final String filePath;
    public WebFileDownloader(String url, String filePath){
        this.url = url;
        this.filePath = filePath;
    }

    public boolean download() {
        boolean success = false;
        InputStream resourceInput = null;
        OutputStream output = null;
        File tempFile = null;
        try {
            URL imgUrl = new URL(url);
            resourceInput = imgUrl.openStream();
            if(resourceInput != null) {
                // Writing to path plus ".temp" first means the target path only appears after an
                // uncancelled copy that reached end of stream.
                String tempFilePath = filePath + ".temp";
                tempFile = new File(tempFilePath);
                output = new FileOutputStream(tempFile);
                byte[] buffer = new byte[4096];
                while (true) {
                    int len = resourceInput.read(buffer);
                    // Cancellation is checked after each read, so at most one extra 4096-byte
                    // chunk is read after a cancel request, and that chunk is not written.
                    if (len == -1 || isCancelled()) {
                        break;
                    }
                    output.write(buffer, 0, len);
                }
                if(isCancelled() || !tempFile.exists()){
                    success = false;
                } else {
                    // A false return from renameTo becomes the result; after a successful rename
                    // the later delete finds nothing at the temp path.
                    success = tempFile.renameTo(new File(filePath));
                }
            }
            return success;
        } catch (Throwable e) {
            // Any throwable from opening, reading or writing is logged, and the method falls
            // through to return false.
            ErrorLogger.logError("download temp file failed" + (e == null ? "" : e.getMessage()));
        } finally {
            StreamUtils.close(output);
            StreamUtils.close(resourceInput);
            deleteFile(tempFile);
        }
        return false;
    }

    /**
     * Returns false without inserting when resolver or values is null; after writing, values is
     * cleared and reused to set IS_PENDING to 0 on the inserted item.
     */
    public boolean saveToMediaStore(ContentResolver resolver, ContentValues values, Uri uri){
        if(resolver == null || values == null) return false;

        InputStream resourceInput = null;
        Uri item = resolver.insert(uri, values);
        OutputStream output = null;
        try {
            ParcelFileDescriptor pdf = resolver.openFileDescriptor(item, "w", null);
            URL imgUrl = new URL(url);
            resourceInput = imgUrl.openStream();
            if(resourceInput != null) {
                output = new FileOutputStream(pdf.getFileDescriptor());
                byte[] buffer = new byte[4096];
                while (true) {
                    int len = resourceInput.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    output.write(buffer, 0, len);
                }
            }

            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(item, values, null, null);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(output);
            StreamUtils.close(resourceInput);
        }
        return false;
    }

    @Override
    public String toString(){
        return "WebFileDownloader: resource url=" + url + ", file path=" + filePath;
    }

    /**
     * Swallows and logs any failure from delete so cleanup inside finally cannot throw.
     */
    private void deleteFile(File tempFile) {
        if(tempFile != null) {
            try {
                tempFile.delete();
            }catch (Throwable tt){
                ErrorLogger.logError("delete temp file failed" + (tt == null ? "" : tt.getMessage()));
            }
        }
    }

}
