/*
 * Resolves the app's working directories: a ".MinoTo" root with "cache" and "config" beneath it.
 * Each getter rebuilds its path and runs it through ensureDirectory, so a missing directory is
 * created on demand. copyToExternalStorage moves an entry from the matching path under the public
 * external storage root into the app's external files directory, deleting the source only after a
 * successful copy.
 */
package com.minoto.common.utils;

import android.os.Environment;

import com.minoto.common.AppContext;
import com.minoto.common.logging.ErrorLogger;

import java.io.File;

public class AppDirectories {

  /**
   * The root is ".MinoTo" under the external app files directory while external storage is
   * mounted, and under internal files otherwise. If the mount state changes between calls, the
   * root moves.
   */
  private static String getRootDirectory() {
    File dir = isExternalStorageMounted()? getExternalFilesDirectory() : getInternalFilesDirectory();

    File appDir = new File(dir, ".MinoTo");

    return ensureDirectory(appDir.getAbsolutePath());
  }

  public static String getCacheDirectory()
  {
    File cacheDir = new File(getRootDirectory(), "cache");

    return ensureDirectory(cacheDir.getAbsolutePath());
  }

  public static String getConfigDirectory()
  {
    File configDir = new File(getRootDirectory(), "config");

    return ensureDirectory(configDir.getAbsolutePath());
  }

  /**
   * An existing path, whether a directory or a plain file, is returned unchanged. A missing path
   * is created with its parents, and the log line is written only when mkdirs succeeds. A failed
   * mkdirs is silent and the path is still returned.
   */
  public static String ensureDirectory(String dir)
  {
    File file = new File(dir);
    if (!file.exists())
    {
      if (file.mkdirs())
      {
        ErrorLogger.logMessage("AppFile", "crate file: " + file.getAbsolutePath());
      }
    }

    return file.getAbsolutePath();
  }

	private static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private static File getExternalFilesDirectory() {
		return AppContext.getApplication().getExternalFilesDir(null);
	}

    private static File getInternalFilesDirectory()
    {
      return AppContext.getApplication().getFilesDir();
    }


	public static void copyToExternalStorage(String path) {
		if (CharSequenceUtils.isEmpty(path))
			return;

		if (isExternalStorageMounted()) {
			File root = Environment.getExternalStorageDirectory();

			if (root == null || !root.exists())
				return;

			String dest = root.getAbsolutePath();

			String old = getExternalFilesDirectory().getAbsolutePath();

			// Strips the app files prefix to get a relative part: a path "<old>/cache/a.txt" gives
			// "/cache/a.txt". The source then becomes "<root>/cache/a.txt" and the destination
			// "<old>/cache/a.txt".
			String relPath = path.replace(old, "");

			File srcFile = new File(dest + relPath);
			File dstFile = new File(old + relPath);

			if (!srcFile.exists())
				return;

			boolean ok;

			if (srcFile.isDirectory()) {
				ok = FileIo.copyDirectory(srcFile, dstFile, false);
			} else {
				ok = FileIo.copyFile(srcFile, dstFile);
			}

			// The source is deleted only when FileIo reports a successful copy, so a failed copy
			// leaves the original in place.
			if (ok) {
				FileIo.delete(srcFile);
			}
		}
	}
}
