/*
 * Static access to the stored project records. Most methods fetch the ProjectDao from
 * DataRegistry, forward one query or update by record id, and return the DAO's result. Lookups by
 * product type use the current UserSession user, with user id -1 when nobody is signed in. Status
 * codes are compared through KindChecks, where 0 marks a draft. Media presence goes through a new
 * MediaManager rather than the DAO. saveBitmap turns a bitmap into JPEG bytes before storing it.
 */
package com.minoto.common.project;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.minoto.common.data.DataRegistry;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.dao.project.ProjectDao;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageRepository {


    /**
     * Unlike the product-type lookups, these take the user id from the caller, not from the
     * session.
     */
    public static List<Long> listIdsByStatus(long userId, int status) {
        return DataRegistry.getProjectDao().queryIdsByStatus(userId, status);
    }

    public static List<Long> listIdsByOrderId(long userId, String orderId) {
        return DataRegistry.getProjectDao().queryIdsByOrderId(userId, orderId);
    }


    /**
     * Returns -1 when no record matches the product type.
     */
    public static long findIdByProductType(String productType) {
        ASProjectEntity record = findRecordByProductType(productType);
        return record != null ? record.getId() : -1;

    }

    public static long insertRecord(ASProjectEntity record) {
        return DataRegistry.getProjectDao().insert(record);
    }

    public static ASProjectEntity findRecord(long id) {
        return DataRegistry.getProjectDao().queryById(id);
    }

    /**
     * Scoped to the current user, so the same product type under another user is not found.
     */
    public static ASProjectEntity findRecordByProductType(String productType) {

        Layout2 user = UserSession.getCurrentUser();
        long userId = user == null ? -1 : user.getId();

        ProjectDao projectDao = DataRegistry.getProjectDao();

        List<Long> ids = projectDao.queryIdsByProductType(userId, productType);

        // When several records share the product type, only the first id returned is loaded.
        if (ids != null && !ids.isEmpty()) {
            return projectDao.queryById(ids.get(0));

        }

        return null;
    }

    /**
     * Same user scoping as findRecordByProductType, but every matching id is returned regardless
     * of status; the list is passed on as the DAO gives it, which is why listDraftIdsByProductType
     * checks it for null.
     */
    public static List<Long> listIdsByProductType(String productType) {

        Layout2 user = UserSession.getCurrentUser();

        long userId = user == null ? -1 : user.getId();

        ProjectDao projectDao = DataRegistry.getProjectDao();

        return projectDao.queryIdsByProductType(userId, productType);
    }

    /**
     * Never returns null. It keeps only ids whose status is 0 (drafts), which costs one status
     * query per id.
     */
    public static ArrayList<Long> listDraftIdsByProductType(String productType) {

        List<Long> ids = ImageRepository.listIdsByProductType(productType);

        ArrayList<Long> validIds = new ArrayList<Long>();

        if (ids != null) {
            for (Long id : ids) {
                if (isDraft(id)) {
                    validIds.add(id);
                }
            }
        }

        return validIds;
    }

    /**
     * Compresses through AsBitmapUtils to JPEG and stores the bytes on the record; getImageBytes
     * reads them back.
     */
    public static boolean saveBitmap(long id, Bitmap bitmap) {
        return DataRegistry.getProjectDao().updateImageBytes(id, AsBitmapUtils.compressToBytes(bitmap, Bitmap.CompressFormat.JPEG));
    }

    public static boolean deleteRecord(long id) {
        return DataRegistry.getProjectDao().delete(id);
    }

    /**
     * True only when the record's status equals 1.
     */
    public static boolean isInCart(long id) {
        return KindChecks.isOne(DataRegistry.getProjectDao().queryStatus(id));
    }

    /**
     * Loads the whole record just to test whether the id exists.
     */
    public static boolean recordExists(long id) {
        return findRecord(id) != null;
    }

    /**
     * One status query per call, and listDraftIdsByProductType makes one call for each id.
     */
    public static boolean isDraft(long id) {
        boolean isZero = KindChecks.isZero(DataRegistry.getProjectDao().queryStatus(id));
        return isZero;
    }

    public static boolean hasPhotoElementsForOrder(String orderId) {
        // Only the current user's records are checked. The loop stops at the first id that has
        // media.
        List<Long> ids = ImageRepository.listIdsByOrderId(UserSession.getCurrentUserId(), orderId);
        boolean findCached = false;
        for (Long id : ids) {
            if (ImageRepository.hasPhotoElements(id)) {
                findCached = true;
                break;
            }
        }
        return findCached;
    }
    /**
     * Creates a new MediaManager on each call and queries media for this id with the argument 1.
     * Any non-empty result counts, and hasPhotoElementsForOrder calls this for each id until one
     * matches.
     */
    public static boolean hasPhotoElements(long id) {
        MediaManager mediaManager = new MediaManager();
        return mediaManager.queryMedia(id, 1).size() > 0;
    }

    public static boolean updateVersion(long id, int version) {
        return DataRegistry.getProjectDao().updateVersion(id,version);
    }

    public static String getOrderId(long id) {
        return DataRegistry.getProjectDao().queryOrderId(id);
    }

    public static boolean setProjectXml(long id, String projectXml) {
        return DataRegistry.getProjectDao().updateProjectXml(id, projectXml);
    }

    public static boolean setAlbumName(long id, String title) {
        return DataRegistry.getProjectDao().updateAlbumName(id, title);
    }

    public static boolean setProjectName(long id, String title) {
        return DataRegistry.getProjectDao().updateProjectName(id, title);
    }


    public static boolean setLocalProjectId(long id, String localProjectId) {
        return DataRegistry.getProjectDao().updateLocalProjectId(id, localProjectId);
    }




    public static byte[] getImageBytes(long id) {
        return DataRegistry.getProjectDao().queryImageBytes(id);
    }


    /**
     * TextUtils.isEmpty covers both null and "", so either one makes a new UUID that is written
     * back as the local project id.
     */
    public static String getOrCreateLocalProjectId(long id) {
        // Reads first, so an id that is already stored is never replaced.
        String localProjectId = DataRegistry.getProjectDao().queryLocalProjectId(id);

        if (TextUtils.isEmpty(localProjectId)) {
            localProjectId = DeviceUtils.randomUuid();
            setLocalProjectId(id, localProjectId);
        }

        return localProjectId;
    }

    public static boolean setStatus(long id, int status) {
        return DataRegistry.getProjectDao().updateStatus(id, status);
    }

    public static boolean setProjectGuid(long id, String guid) {
        return DataRegistry.getProjectDao().updateProjectGuid(id, guid);
    }

    public static String getProjectGuid(long id) {
        return DataRegistry.getProjectDao().queryProjectGuid(id);
    }

    public static boolean hasOrderId(long id, String orderId) {
        return DataRegistry.getProjectDao().hasOrderId(id, orderId);
    }

    public static ASProjectEntity findRecordByProjectGuid(String guid) {
        return DataRegistry.getProjectDao().queryByProjectGuid(guid);
    }

    public static boolean setOrderId(long id, String orderId) {
        return DataRegistry.getProjectDao().updateOrderId(id, orderId);
    }

    public static boolean setUserId(long id, long userId) {
        return DataRegistry.getProjectDao().updateUserId(id, userId);
    }

    /**
     * Returns the loaded record's getHash value, which this class treats as the product type.
     */
    public static String getProductType(long id) {
        ASProjectEntity record = ImageRepository.findRecord(id);
        return record.getHash();
    }

    public static List<Long> listIdsOfUser(long userId) {
        return DataRegistry.getProjectDao().queryIdsOfUser(userId);
    }
}
