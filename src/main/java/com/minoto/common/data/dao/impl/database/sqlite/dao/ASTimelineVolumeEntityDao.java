package com.minoto.common.data.dao.impl.database.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.minoto.common.data.dao.impl.database.sqlite.DaoSession;
import com.minoto.common.data.model.ASTimelineVolumeEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * Maps ASTimelineVolumeEntity to table zno_timeline_volume, one row per split volume of a timeline
 * project. The columns reuse the Archive fields: name holds the timeline project id, count the
 * volume id, the two dates the volume's start and end, path the image uid list, state the image
 * count and parentId the book project built from the volume.
 */
public class ASTimelineVolumeEntityDao extends AbstractDao<ASTimelineVolumeEntity, Long> {

    public static final String TABLENAME = "zno_timeline_volume";

    /**
     * Properties of entity TimelineVolume.<br/>
     * Can be used for QueryBuilder and for referencing column names. The first argument is the
     * column's ordinal: its cursor offset in readEntity and one less than its bind index.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "UIDPK");
        /**
         * The timeline project id, as in ASTimelineImageEntityDao.
         */
        public final static Property userId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property volumeId = new Property(2, Integer.class, "volumeId", false, "VOLUME_ID");
        /**
         * Stored as epoch milliseconds in an INTEGER column.
         */
        public final static Property startDate = new Property(3, Date.class, "startDate", false, "START_DATE");
        public final static Property endDate = new Property(4, Date.class, "endDate", false, "END_DATE");
        public final static Property imageUidpks = new Property(5, String.class, "imageUidpks", false, "IMAGE_UIDPKS");
        public final static Property imageCount = new Property(6, Integer.class, "imageCount", false, "IMAGE_COUNT");
        /**
         * -1 while no book project is linked.
         */
        public final static Property projectUid = new Property(7, Long.class, "projectUid", false, "PROJECT_UID");
        /**
         * 1 once the volume was built into its project, 0 after a change.
         */
        public final static Property flags = new Property(8, Integer.class, "flags", false, "FLAGS");
    }

    public ASTimelineVolumeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"zno_timeline_volume\" (" + //
                "\"UIDPK\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"VOLUME_ID\" INTEGER," + // 2: volumeId
                "\"START_DATE\" INTEGER," + // 3: startDate
                "\"END_DATE\" INTEGER," + // 4: endDate
                "\"IMAGE_UIDPKS\" TEXT," + // 5: imageUidpks
                "\"IMAGE_COUNT\" INTEGER," + // 6: imageCount
                "\"PROJECT_UID\" INTEGER," + // 7: projectUid
                "\"FLAGS\" INTEGER);"); // 8: flags
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ASTimelineVolumeEntity entity) {
        // Clearing first makes every null value skipped below bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getName();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        Integer volumeId = entity.getCount();
        if (volumeId != null) {
            stmt.bindLong(3, volumeId);
        }
 
        Date startDate = entity.getCreatedTime();
        if (startDate != null) {
            stmt.bindLong(4, startDate.getTime());
        }
 
        Date endDate = entity.getUpdatedTime();
        if (endDate != null) {
            stmt.bindLong(5, endDate.getTime());
        }
 
        String imageUidpks = entity.getPath();
        if (imageUidpks != null) {
            stmt.bindString(6, imageUidpks);
        }
 
        Integer imageCount = entity.getState();
        if (imageCount != null) {
            stmt.bindLong(7, imageCount);
        }
 
        Long projectUid = entity.getParentId();
        if (projectUid != null) {
            stmt.bindLong(8, projectUid);
        }
 
        Integer flags = entity.getFlags();
        if (flags != null) {
            stmt.bindLong(9, flags);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ASTimelineVolumeEntity readEntity(Cursor cursor, int offset) {
        // isNull is checked first so that NULL stays null instead of reading as 0 or false.
        ASTimelineVolumeEntity entity = new ASTimelineVolumeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // volumeId
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // startDate
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // endDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageUidpks
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // imageCount
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // projectUid
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // flags
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ASTimelineVolumeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCreatedTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setUpdatedTime(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setParentId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFlags(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ASTimelineVolumeEntity entity, long rowId) {
        // UIDPK is an INTEGER PRIMARY KEY, so the rowid of the insert is the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ASTimelineVolumeEntity entity) {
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
