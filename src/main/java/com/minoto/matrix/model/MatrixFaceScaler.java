/*
 * Works out how far the face image on a matrix page may be enlarged. calculateScale fits the
 * FaceAsset render entry to the screen area. calculateFaceScale then uses that factor to turn the
 * asset's movable area into a multiple of the page's trimmed size.
 */
package com.minoto.matrix.model;

import android.app.Application;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;

import java.util.Map;

public class MatrixFaceScaler {

    public static double calculateFaceScale(MatrixProjectHolder holder,AsSpec spec, MatrixPage page) {
        // 计算渲染资源的缩放比例
        RenderAssetEntry faceAssetEntry = holder.renderAssetEntry(spec, "FaceAsset", page);
        double scaleRate = calculateScale(page, faceAssetEntry);

        // 计算face资源可以放大的极限值（渲染资源可移动空间内）
        double scaleGapW = ((faceAssetEntry.width() - faceAssetEntry.paddingLeft() - faceAssetEntry.paddingRight()) * scaleRate);
        // Example: an asset 1200 wide with 100 padding on each side, at scale 0.9, leaves 900. A
        // page 1000 wide with 50 bleed on each side trims to 900, giving a width ratio of 1.0. The
        // larger of the width and height ratios is returned.
        double scaleGapH = ((faceAssetEntry.height() - faceAssetEntry.paddingTop() - faceAssetEntry.paddingBottom()) * scaleRate);

        // 将实际渲染素材的放大可移动空间，还原到人物素材可放大的极限倍数
        return Math.max(scaleGapW / (page.width - page.bleed.left - page.bleed.right), scaleGapH / (page.height - page.bleed.top - page.bleed.bottom));
    }

    /**
     * 取得渲染资源在当前容器的缩放比例
     * @param page
     * @param faceAssetEntry
     * @return
     */
    public static double calculateScale(MatrixPage page, RenderAssetEntry faceAssetEntry) {
        Application context = AppContext.getApplication();

        double width = availableWidth(page.spec);
        int screenHeight = DeviceUtils.getScreenSize(context)[1];
        double height = screenHeight - DensityUtils.dpToPx(context, 96.0F);

        // Fit by width first: 900 px available over an asset 1000 wide gives 0.9. If the asset's
        // height at that scale exceeds the screen height less 96dp, fit by height instead.
        double sw = (width * 1.0) / faceAssetEntry.width();
        double sh = sw * faceAssetEntry.height();

        // 避免宽度填充导致高度超出容器
        if (sh > height) {
            sw = (height * 1.0) / faceAssetEntry.height();
        }

        return sw;
    }

    private static double availableWidth(Map<String, String> spec) {
        Application context = AppContext.getApplication();

        int width = DeviceUtils.getScreenSize(context)[0];
        double padding = DensityUtils.dpToPx(context, 96.0F);

        return fitWidth(width - padding, spec);
    }

    private static double fitWidth(double width, Map<String, String> spec) {
        double padding = DensityUtils.dpToPx(AppContext.getApplication(), 96.0F);
        double ret = width;
        ret -= padding;
        ret += padding;

        return ret;
    }

}
