/*
 * Sends analytics events for one upload task: the file size in megabytes before each upload
 * attempt, and the code and message of a failure serialised as JSON.
 */
package com.minoto.productbase.upload;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.utils.JsonMapper;

import java.io.File;

/**
 * <p>
 * 上传过程中的一些报告，如上传图片的大小、上传出错等等。
 * </p>
 */

public class UploadReporter {

    private AsUploadInfo uploadInfo;

    public UploadReporter(AsUploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    protected void reportUploadBody() {
        AsUploadImage imageInfo = uploadInfo.getImageInfo();
        File file = new File(imageInfo.getImage());
        // File.length returns 0 when no file exists at the path, so a content URI path is reported
        // as "0.00".
        long size = file.length();
        String sizeMb = formatSizeMb(size);
        Analytics.logEvent("UploadImageBody", uploadInfo.getProjectId(), imageInfo.getImageName(), sizeMb);
    }

    protected void reportFailure(int httpStatusCode, String errorInfo) {
        AsUploadError error = new AsUploadError();
        error.setErrorCode(httpStatusCode);
        error.setErrorMessage(errorInfo);
        Analytics.logEvent("UploadImageFailure", uploadInfo.getProjectId(), uploadInfo.getImageInfo().getImageId(), JsonMapper.toJson(error));
    }

    private String formatSizeMb(long bytes) {
        // Dividing twice by 1024 turns bytes into megabytes, for example 1572864 bytes gives 1.5,
        // which is formatted as "1.50".
        double mb = (double) bytes / 1024f / 1024f;
        return String.format("%.2f", mb);
    }
}
