package com.minoto.productbase.model.storage;

import com.minoto.common.data.model.MediaManager;
import com.minoto.common.project.ImageRepository;

import java.util.List;

/**
 * The locally stored projects as the product screens list and remove them.
 */
public final class ProjectRepository {

    private ProjectRepository() {
    }

    /**
     * The ids of the current user's projects of the product type with this id.
     */
    public static List<Long> listIdsByProductType(String productTypeId) {
        return ImageRepository.listIdsByProductType(productTypeId);
    }

    /**
     * Removes a project: the local copies of its upload images, then its record.
     */
    public static boolean delete(long projectId) {
        new MediaManager().deleteCascade(projectId);
        return ImageRepository.deleteRecord(projectId);
    }
}
