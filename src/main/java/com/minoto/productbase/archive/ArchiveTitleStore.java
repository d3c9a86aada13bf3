package com.minoto.productbase.archive;

import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.model.Prefs;

public class ArchiveTitleStore {

    /**
     * Saved per user id and product id; the shared -1 slot is never written here.
     */
    public static void saveArchiveTitle(ProductType productType, String title) {
        Prefs.ArchivePrefs.setVolumeName(AppContext.getApplication(), UserSession.getUserId(), productType.getId(), title);
    }

    public static String getArchiveTitle(ProductType productType) {
        String title = Prefs.ArchivePrefs.getVolumeName(AppContext.getApplication(), UserSession.getUserId(), productType.getId());
        // An empty or null title falls back to the entry stored under user id -1.
        if (TextUtils.isEmpty(title)) {
            title = Prefs.ArchivePrefs.getVolumeName(AppContext.getApplication(), -1L, productType.getId());
        }

        return title;
    }
}
