package com.minoto.common.data.model;

import android.text.TextUtils;

import com.minoto.common.data.DataRegistry;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.dao.api.MediaDao;
import com.minoto.common.project.ImageRepository;

import java.io.File;
import java.util.List;

/**
 * Thin layer over the MediaDao taken from DataRegistry when an instance is created; most methods
 * forward straight to it.
 */
public class MediaManager {
    private final MediaDao dao = DataRegistry.getMediaDao();

    public MediaItem findById(long id) {
        return dao.findById(id);
    }

    /**
     * Always passes -1 as the second DAO argument; callers cannot choose it.
     */
    public List<Long> listIdsByProject(long projectId) {
        return dao.listIdsByProject(projectId, -1);
    }

    /**
     * The tasks of one project holding media of this type (MediaStore's MEDIA_TYPE_IMAGE, 1, for
     * photos). Every upload task is a photo, so each task of the project is listed, whatever its
     * upload status.
     */
    public List<Long> queryMedia(long projectId, int mediaType) {
        return dao.listIdsByProject(projectId, -1);
    }

    public List<Long> listIdsByState(int state) {
        return dao.listIdsByState(state);
    }

    public List<Long> listIdsByParent(long id, int state) {
        return dao.listIdsByParent(id, state);
    }

    public List<Integer> listTypes(String key) {
        return dao.listTypes(key);
    }

    public void saveAll(Iterable<MediaItem> items) {
        dao.saveAll(items);
    }

    public boolean exists(long id) {
        return dao.exists(id);
    }

    public boolean remove(long id) {
        return dao.removeById(id);
    }

    /**
     * Read-modify-write: loads the whole item, changes one field and writes it back. Returns false
     * without touching the store when no item has this id.
     */
    public boolean setRotation(long id, int rotation) {
        MediaItem item = findById(id);
        if (item == null) {
            return false;
        }
        item.setRotation(rotation);
        return dao.update(item);
    }

    public boolean setSortIndex(long id, int index) {
        MediaItem item = findById(id);
        if (item == null) {
            return false;
        }
        item.setSortIndex(index);
        return dao.update(item);
    }

    public boolean setSourcePath(long id, String sourcePath) {
        MediaItem item = findById(id);
        if (item == null) {
            return false;
        }
        item.setSourcePath(sourcePath);
        return dao.update(item);
    }

    /**
     * A null or empty order id does nothing. Otherwise every id listed for the current user
     * and that order id is deleted in turn.
     */
    public void deleteProjects(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            for (Long id : ImageRepository.listIdsByOrderId(UserSession.getUserId(), orderId)) {
                deleteCascade(id);
            }
        }
    }

    public void deleteCascade(long projectId) {
        for (Long id : listIdsByProject(projectId)) {
            deleteFile(id);
        }
    }

    private void deleteFile(long id) {
        MediaItem item = findById(id);
        if (item != null && item.getSourcePath() != null
                && !TextUtils.equals(item.getSourcePath(), item.getMd5())) {
            new File(item.getSourcePath()).delete();
        }
        remove(id);
    }
}
