package com.minoto.common.data.dao.impl.database.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.minoto.common.data.dao.impl.database.sqlite.DaoSession;
import com.minoto.common.data.model.MediaItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MediaItem to table zno_upload_image, one upload task per local image of an ordered
 * project. The column names say what ImageUploadTask and UploadLauncher keep in each field: rotation
 * holds the upload status and sortIndex the last result code.
 */
public class ASUploadImageEntityDao extends AbstractDao<MediaItem, Long> {

    public static final String TABLENAME = "zno_upload_image";

    /**
     * Properties of entity UploadImage.<br/>
     * Can be used for QueryBuilder and for referencing column names. The first argument is the
     * column's ordinal: its cursor offset in readEntity and one less than its bind index.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "UIDPK");
        /**
         * The UIDPK of the project in zno_project.
         */
        public final static Property projectUid = new Property(1, Long.class, "projectUid", false, "PROJECT_UID");
        /**
         * The CUSTOMER_UID of that project.
         */
        public final static Property customerUid = new Property(2, Long.class, "customerUid", false, "CUSTOMER_UID");
        public final static Property imageId = new Property(3, String.class, "imageId", false, "IMAGE_ID");
        /**
         * The local file to upload.
         */
        public final static Property imagePath = new Property(4, String.class, "imagePath", false, "IMAGE_PATH");
        /**
         * The upload status; 2 is uploaded (SqliteVersionCheck.isUploaded).
         */
        public final static Property status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property resultCode = new Property(6, Integer.class, "resultCode", false, "RESULT_CODE");
        public final static Property imageName = new Property(7, String.class, "imageName", false, "IMAGE_NAME");
        /**
         * The image url as the project holds it.
         */
        public final static Property imageUrl = new Property(8, String.class, "imageUrl", false, "IMAGE_URL");
    }

    public ASUploadImageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"zno_upload_image\" (" + //
                "\"UIDPK\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"PROJECT_UID\" INTEGER," + // 1: projectUid
                "\"CUSTOMER_UID\" INTEGER," + // 2: customerUid
                "\"IMAGE_ID\" TEXT," + // 3: imageId
                "\"IMAGE_PATH\" TEXT," + // 4: imagePath
                "\"STATUS\" INTEGER," + // 5: status
                "\"RESULT_CODE\" INTEGER," + // 6: resultCode
                "\"IMAGE_NAME\" TEXT," + // 7: imageName
                "\"IMAGE_URL\" TEXT);"); // 8: imageUrl
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaItem entity) {
        // Clearing first makes every null value skipped below bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long projectUid = entity.getProjectId();
        if (projectUid != null) {
            stmt.bindLong(2, projectUid);
        }
 
        Long customerUid = entity.getTemplateId();
        if (customerUid != null) {
            stmt.bindLong(3, customerUid);
        }
 
        String imageId = entity.getFilePath();
        if (imageId != null) {
            stmt.bindString(4, imageId);
        }
 
        String imagePath = entity.getSourcePath();
        if (imagePath != null) {
            stmt.bindString(5, imagePath);
        }
 
        Integer status = entity.getRotation();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Integer resultCode = entity.getSortIndex();
        if (resultCode != null) {
            stmt.bindLong(7, resultCode);
        }
 
        String imageName = entity.getThumbPath();
        if (imageName != null) {
            stmt.bindString(8, imageName);
        }
 
        String imageUrl = entity.getMd5();
        if (imageUrl != null) {
            stmt.bindString(9, imageUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MediaItem readEntity(Cursor cursor, int offset) {
        // isNull is checked first so that NULL stays null instead of reading as 0 or false.
        MediaItem entity = new MediaItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // projectUid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // customerUid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imagePath
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // resultCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // imageUrl
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTemplateId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSourcePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRotation(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSortIndex(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setThumbPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMd5(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaItem entity, long rowId) {
        // UIDPK is an INTEGER PRIMARY KEY, so the rowid of the insert is the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MediaItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
