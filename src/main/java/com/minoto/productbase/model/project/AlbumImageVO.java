/*
 * Describes one album image by its source, local path, optional content uri, date and optional
 * remote url. An image that still has to be downloaded gets a local path built from the download
 * directory and a file name ending in ".jpg". That name comes from the image name, else from a
 * SHA-256 hex of the url, else from a random UUID. Identity for equals and hashCode is the path
 * alone, and localAvailable decides whether the image can be used without downloading.
 */
package com.minoto.productbase.model.project;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.PathUtils;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class AlbumImageVO implements Serializable {

    private static final long serialVersionUID = -3143558934173742556L;

    public AlbumImageVO(String source, String path, Date date) {
        this.source = source;
        this.path = path;
        this.date = date;
    }

    public AlbumImageVO(String source, String path, String uri, Date date)
    {
        this.source = source;
        this.path = path;
        this.uri = uri;
        this.date = date;
    }

    public AlbumImageVO(String source, File file) {
        // The file's last-modified time becomes the image date.
        this(source, file.getAbsolutePath(), new Date(file.lastModified()));
    }

    /**
     * @param imageName 图片名称。
     * @param url 网络图片
     * @param downloadDir 下载目录
     */
    public AlbumImageVO(String source, String imageName, String url, Date date, String downloadDir) {
        final String extendName = "jpg";

        this.source = source;
        this.url = url;
        this.date = date;

        // A missing date falls back to the moment of construction.
        if (this.date == null) {
            this.date = new Date();
        }

        // Example: a null imageName makes the name the 64-character SHA-256 hex of the url, so the
        // path is downloadDir joined with that hex plus ".jpg".
        this.path = PathUtils.join(downloadDir, generateImageFileName(url, imageName) + '.' + extendName);
    }

    private String generateImageFileName(String url, String data) {
        if (data != null) {
            data = data.replaceAll("", "");
        }
        // A name is kept only when it is non-empty and shorter than 255 characters; otherwise url
        // must be non-null, because its bytes are hashed.
        if (!isFileNameValid(data)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(url.getBytes());
                data = Util.sha256BytesToHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Reached only if hashing failed, so a random UUID still yields a usable name.
        if (!isFileNameValid(data)) {
            data = DeviceUtils.randomUuid();
        }
        return data;
    }

    private boolean isFileNameValid(String data) {
        return !TextUtils.isEmpty(data) && data.length() < 255;
    }

    public String source;
    public String path;  // 表示是该图片在本地的路径
    public String uri;
    public Date date;

    public String url;

    public boolean localAvailable()
    {
        // A content uri counts as available without checking the path.
        if (uri != null) {
            return true;
        }
        // 路径为空或者为网络路径，为false。
        if (TextUtils.isEmpty(path) || URLUtil.isNetworkUrl(path)) {
            return false;
        }
        // 本地是否存在
        return new File(path).exists();
    }

    /**
     * 用path来作为该图片的唯一性。
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlbumImageVO)) {
            return false;
        }
        final AlbumImageVO vo = (AlbumImageVO) o;
        return TextUtils.equals(path, vo.path);
    }

    @Override
    public int hashCode()
    {
        // Throws NullPointerException when path is null, so instances put in hash-based
        // collections need a path.
        return path.hashCode();
    }

    public boolean isFromCamera;

    public String getUrl()
    {
        return url;
    }
}
