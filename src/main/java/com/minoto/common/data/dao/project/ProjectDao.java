package com.minoto.common.data.dao.project;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minoto.common.data.dao.api.StatusDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASProjectEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASProjectEntityDao.Properties;
import com.minoto.common.data.model.ASProjectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The project records of table zno_project, read and written one column at a time for
 * ImageRepository. Whole records go through ASProjectEntityDao.
 * <p>
 * The user id is CUSTOMER_UID (the user's row id, -1 without a user), the status is
 * PROJECT_STATUS and the image bytes are the SCREENSHOT.
 * <p>
 * Id lists come back in ascending id order. Values are passed as selection arguments or content
 * values, never put into the SQL text. The updates return false when no record has the id.
 */
public class ProjectDao implements StatusDao {
    private final ASProjectEntityDao dao;

    public ProjectDao(ASProjectEntityDao dao) {
        this.dao = dao;
    }

    public List<Long> queryIdsByStatus(long userId, int status) {
        return queryIds(Properties.customerUid.columnName + " = ? AND " + Properties.projectStatus.columnName + " = ?",
                String.valueOf(userId), String.valueOf(status));
    }

    /**
     * The records of one user that belong to the order with this id.
     */
    public List<Long> queryIdsByOrderId(long userId, String orderId) {
        return queryIds(Properties.customerUid.columnName + " = ? AND " + Properties.orderId.columnName + " = ?",
                String.valueOf(userId), orderId);
    }

    /**
     * The records of one user for the product type with this id.
     */
    public List<Long> queryIdsByProductType(long userId, String productType) {
        return queryIds(Properties.customerUid.columnName + " = ? AND " + Properties.productType.columnName + " = ?",
                String.valueOf(userId), productType);
    }

    public List<Long> queryIdsOfUser(long userId) {
        return queryIds(Properties.customerUid.columnName + " = ?", String.valueOf(userId));
    }

    /**
     * Returns the new row id, which is also written back into the record.
     */
    public long insert(ASProjectEntity record) {
        return dao.insert(record);
    }

    /**
     * Null when no record has this id.
     */
    public ASProjectEntity queryById(long id) {
        return dao.load(id);
    }

    /**
     * The first record whose PROJECT_GUID is this guid, or null.
     */
    public ASProjectEntity queryByProjectGuid(String guid) {
        List<ASProjectEntity> records = dao.queryBuilder().where(Properties.projectGuid.eq(guid))
                .orderAsc(Properties.id).limit(1).list();
        return records.isEmpty() ? null : records.get(0);
    }

    public boolean delete(long id) {
        return db().delete(ASProjectEntityDao.TABLENAME, Properties.id.columnName + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * -1 when no record has this id or its status is NULL.
     */
    public int queryStatus(long id) {
        Cursor cursor = queryColumn(id, Properties.projectStatus.columnName);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int getStatus(long id) {
        return queryStatus(id);
    }

    public boolean updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put(Properties.projectStatus.columnName, status);
        return update(id, values);
    }

    /**
     * Stores the data version of the serialized project.
     */
    public boolean updateVersion(long id, int version) {
        ContentValues values = new ContentValues();
        values.put(Properties.version.columnName, version);
        return update(id, values);
    }

    /**
     * The order id of the record (ORDER_ID), or null.
     */
    public String queryOrderId(long id) {
        return queryString(id, Properties.orderId.columnName);
    }

    /**
     * Stores the serialized project (PROJECT_XML).
     */
    public boolean updateProjectXml(long id, String projectXml) {
        ContentValues values = new ContentValues();
        values.put(Properties.projectXml.columnName, projectXml);
        return update(id, values);
    }

    /**
     * Stores the server guid of the project (PROJECT_GUID); "" clears it.
     */
    public boolean updateProjectGuid(long id, String guid) {
        ContentValues values = new ContentValues();
        values.put(Properties.projectGuid.columnName, guid);
        return update(id, values);
    }

    /**
     * The server guid of the record (PROJECT_GUID), or null.
     */
    public String queryProjectGuid(long id) {
        return queryString(id, Properties.projectGuid.columnName);
    }

    /**
     * Links the record to the order with this id (ORDER_ID). PaymentResultHandler calls it for
     * each project of a paid order.
     */
    public boolean updateOrderId(long id, String orderId) {
        ContentValues values = new ContentValues();
        values.put(Properties.orderId.columnName, orderId);
        return update(id, values);
    }

    /**
     * True when the record with this id has this order id (ORDER_ID, as queryOrderId reads it).
     */
    public boolean hasOrderId(long id, String orderId) {
        return queryIds(Properties.id.columnName + " = ? AND " + Properties.orderId.columnName + " = ?",
                String.valueOf(id), orderId).size() > 0;
    }

    /**
     * Stores the project title as the album name (ALBUM_NAME), which insert fills from the same
     * title. ProjectCartOrder calls it after retitling a project.
     */
    public boolean updateAlbumName(long id, String title) {
        ContentValues values = new ContentValues();
        values.put(Properties.albumName.columnName, title);
        return update(id, values);
    }

    /**
     * Stores the project title as the project name (PROJECT_NAME), which insert fills from the
     * same title. ProjectCartOrder calls it after retitling a project.
     */
    public boolean updateProjectName(long id, String title) {
        ContentValues values = new ContentValues();
        values.put(Properties.projectName.columnName, title);
        return update(id, values);
    }

    /**
     * The local project id (LOCAL_PROJECT_ID), or null.
     */
    public String queryLocalProjectId(long id) {
        return queryString(id, Properties.localProjectId.columnName);
    }

    public boolean updateLocalProjectId(long id, String localProjectId) {
        ContentValues values = new ContentValues();
        values.put(Properties.localProjectId.columnName, localProjectId);
        return update(id, values);
    }

    /**
     * The screenshot (SCREENSHOT), or null.
     */
    public byte[] queryImageBytes(long id) {
        Cursor cursor = queryColumn(id, Properties.screenshot.columnName);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean updateImageBytes(long id, byte[] bytes) {
        ContentValues values = new ContentValues();
        values.put(Properties.screenshot.columnName, bytes);
        return update(id, values);
    }

    /**
     * Moves the record to another user (CUSTOMER_UID), e.g. from -1 to the user who signed in.
     */
    public boolean updateUserId(long id, long userId) {
        ContentValues values = new ContentValues();
        values.put(Properties.customerUid.columnName, userId);
        return update(id, values);
    }

    private SQLiteDatabase db() {
        return dao.getDatabase();
    }

    private boolean update(long id, ContentValues values) {
        return db().update(ASProjectEntityDao.TABLENAME, values, Properties.id.columnName + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    private Cursor queryColumn(long id, String column) {
        return db().query(ASProjectEntityDao.TABLENAME, new String[]{column}, Properties.id.columnName + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
    }

    private String queryString(long id, String column) {
        Cursor cursor = queryColumn(id, column);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private List<Long> queryIds(String selection, String... selectionArgs) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = db().query(ASProjectEntityDao.TABLENAME, new String[]{Properties.id.columnName},
                selection, selectionArgs, null, null, Properties.id.columnName);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
