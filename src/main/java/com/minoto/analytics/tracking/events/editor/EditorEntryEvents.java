/*
 * Logs two steps of opening the image editor: the tap and the actual entry. Both send the time
 * first, then the entrance code string unchanged, so both events carry the same code set.
 */
package com.minoto.analytics.tracking.events.editor;

import com.minoto.analytics.tracking.Analytics;

public class EditorEntryEvents {
    /**
     * 点击编辑图片
     *
     * @param entranceType 0：ImageGrid，1：PP，2：TemplateGrid，3：PageThumbnailPopUpMenu
     */
    public static void tapEditImage(String entranceType) {
        Analytics.logEvent("TapEditImage",
                System.currentTimeMillis() + "",
                entranceType);
    }

    /**
     * 进入编辑
     *
     * @param entranceType 0:ImageGrid，1:PP，2:TemplateGrid，3:PageThumbnailPopUpMenu
     */
    public static void editImage(String entranceType) {
        Analytics.logEvent("EditImage",
                System.currentTimeMillis() + "",
                entranceType);
    }
}
