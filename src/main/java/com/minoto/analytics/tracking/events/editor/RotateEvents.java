/*
 * Logs a finished rotation in the editor with the time, the entrance type, and the orientation
 * before and after. The orientations are sent as decimal text, so 1 and 2 give "1" and "2".
 */
package com.minoto.analytics.tracking.events.editor;

import com.minoto.analytics.tracking.Analytics;

public class RotateEvents {
    /**
     * Editor中旋转完成
     *
     * @param entranceType
     *            1：剪裁页面，2：单页页面
     * @param imageOrientationBefore
     *            原始图的朝向
     * @param imageOrientationAfter
     *            变换之后的图的朝向
     */
    public static void rotateCompleteInEditor(String entranceType, int imageOrientationBefore,
                                              int imageOrientationAfter) {
        Analytics.logEvent("RotateCompleteInEditor",
                System.currentTimeMillis() + "", entranceType,
                imageOrientationBefore + "", imageOrientationAfter + "");
    }
}
