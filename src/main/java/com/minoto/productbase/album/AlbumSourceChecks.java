package com.minoto.productbase.album;

import android.text.TextUtils;

import com.minoto.productbase.model.project.AlbumImageVO;

/**
 * TextUtils.equals gives false for a null source, so images with no source match neither check.
 */
public class AlbumSourceChecks {
    public static boolean isInstagram(AlbumImageVO albumImage) {
        return TextUtils.equals("instagram", albumImage.source);
    }

    public static boolean isFacebook(AlbumImageVO albumImage) {
        return TextUtils.equals("facebook", albumImage.source);
    }
}
