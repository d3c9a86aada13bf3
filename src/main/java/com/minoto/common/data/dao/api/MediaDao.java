package com.minoto.common.data.dao.api;

import android.database.Cursor;

import com.minoto.common.data.dao.impl.database.sqlite.dao.ASProjectEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASUploadImageEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASUploadImageEntityDao.Properties;
import com.minoto.common.data.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload image tasks (MediaItem rows of zno_upload_image) as MediaManager uses them. Id lists
 * come back in ascending id order. Values are passed as selection arguments, never put into the
 * SQL text.
 */
public class MediaDao {
    private final ASUploadImageEntityDao dao;

    public MediaDao(ASUploadImageEntityDao dao) {
        this.dao = dao;
    }

    /**
     * Null when no task has this id.
     */
    public MediaItem findById(long id) {
        return dao.load(id);
    }

    /**
     * The tasks of one project. A state of -1 takes every status; any other value only tasks with
     * that status.
     */
    public List<Long> listIdsByProject(long projectId, int state) {
        if (state == -1) {
            return queryIds(Properties.projectUid.columnName + " = ?", String.valueOf(projectId));
        }
        return queryIds(Properties.projectUid.columnName + " = ? AND " + Properties.status.columnName + " = ?",
                String.valueOf(projectId), String.valueOf(state));
    }

    /**
     * The tasks with this status; -1 takes every task (UploadSession loads its queue so).
     */
    public List<Long> listIdsByState(int state) {
        if (state == -1) {
            return queryIds(null);
        }
        return queryIds(Properties.status.columnName + " = ?", String.valueOf(state));
    }

    /**
     * The tasks with this status among those of one user (the CUSTOMER_UID of their project).
     */
    public List<Long> listIdsByParent(long id, int state) {
        return queryIds(Properties.customerUid.columnName + " = ? AND " + Properties.status.columnName + " = ?",
                String.valueOf(id), String.valueOf(state));
    }

    /**
     * The status of every task whose project carries this key as its ORDER_ID, one entry per
     * task.
     */
    public List<Integer> listTypes(String key) {
        String sql = "SELECT " + Properties.status.columnName + " FROM " + ASUploadImageEntityDao.TABLENAME
                + " WHERE " + Properties.projectUid.columnName + " IN (SELECT "
                + ASProjectEntityDao.Properties.id.columnName + " FROM " + ASProjectEntityDao.TABLENAME
                + " WHERE " + ASProjectEntityDao.Properties.orderId.columnName + " = ?)"
                + " ORDER BY " + Properties.id.columnName;
        List<Integer> types = new ArrayList<>();
        Cursor cursor = dao.getDatabase().rawQuery(sql, new String[]{key});
        try {
            while (cursor.moveToNext()) {
                types.add(cursor.isNull(0) ? null : cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return types;
    }

    /**
     * Inserts each task, or replaces the row that already has its id.
     */
    public void saveAll(Iterable<MediaItem> items) {
        dao.insertOrReplaceInTx(items);
    }

    public boolean exists(long id) {
        return dao.queryBuilder().where(Properties.id.eq(id)).count() > 0;
    }

    /**
     * False when no task had this id.
     */
    public boolean removeById(long id) {
        return dao.getDatabase().delete(ASUploadImageEntityDao.TABLENAME,
                Properties.id.columnName + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Writes every column of the item's row. A failed write throws, so the result is always true.
     */
    public boolean update(MediaItem item) {
        dao.update(item);
        return true;
    }

    private List<Long> queryIds(String selection, String... selectionArgs) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = dao.getDatabase().query(ASUploadImageEntityDao.TABLENAME, new String[]{Properties.id.columnName},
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
