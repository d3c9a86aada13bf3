package com.minoto.productbase.model.storage;

import android.text.TextUtils;

import com.minoto.common.data.UserSession;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.upload.UploadImageCache;

import java.util.List;

/**
 * Removes local projects: one project by its id, or every project of an order by the order
 * number they were linked to at payment, together with the order's cached upload images. Used when
 * a draft is deleted and when an order is completed, cancelled or cleared.
 */
public final class ProjectDeleter {

    private ProjectDeleter() {
    }

    public static void delete(long projectId) {
        ProjectRepository.delete(projectId);
    }

    public static void deleteProject(long projectId) {
        delete(projectId);
    }

    /**
     * Removes the current user's projects of the order and the order's cached images. An empty
     * order number removes nothing.
     */
    public static void deleteByOrderNumber(String orderNumber) {
        if (TextUtils.isEmpty(orderNumber)) {
            return;
        }
        List<Long> ids = ImageRepository.listIdsByOrderId(UserSession.getUserId(), orderNumber);
        for (Long id : ids) {
            delete(id);
        }
        UploadImageCache.deleteOrderImages(orderNumber);
    }

    public static void deleteProject(String orderNumber) {
        deleteByOrderNumber(orderNumber);
    }

    public static void deleteCancelledProject(String orderNumber) {
        deleteByOrderNumber(orderNumber);
    }

    public static void deleteCompletedProject(String orderNumber) {
        deleteByOrderNumber(orderNumber);
    }

    public static void clearProject(String orderNumber) {
        deleteByOrderNumber(orderNumber);
    }
}
