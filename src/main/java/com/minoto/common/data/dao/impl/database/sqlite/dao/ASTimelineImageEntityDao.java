/*
 * Converts ASTimelineImageEntity objects to and from rows of the zno_timeline_image SQLite table
 * for greenDAO's AbstractDao, using the same positional scheme as the project DAO. createTable
 * defines fifteen columns, bindValues fills 1-based statement parameters, and the readEntity
 * methods read 0-based cursor offsets. The entity accessors are not named after the columns they
 * feed, so position alone decides the pairing: getName and setName both map to USER_ID, and
 * getStatus and setStatus map to LIKES. Booleans are stored as 0 or 1 and dates as millisecond
 * longs, and id maps to UIDPK, which is filled on insert through updateKeyAfterInsert.
 */
package com.minoto.common.data.dao.impl.database.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.minoto.common.data.dao.impl.database.sqlite.DaoSession;
import com.minoto.common.data.model.ASTimelineImageEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "zno_timeline_image".
*/
public class ASTimelineImageEntityDao extends AbstractDao<ASTimelineImageEntity, Long> {

    /**
     * createTable and dropTable repeat this name as a literal, so all three must change together.
     */
    public static final String TABLENAME = "zno_timeline_image";

    /**
     * Properties of entity TimelineImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor offset used in readEntity and one less than the bind index in
         * bindValues. id is the only property flagged as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "UIDPK");
        public final static Property userId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property imageId = new Property(2, String.class, "imageId", false, "IMAGE_ID");
        /**
         * A Boolean property held in an INTEGER column as 1 or 0.
         */
        public final static Property isExclude = new Property(3, Boolean.class, "isExclude", false, "IS_EXCLUDE");
        public final static Property location = new Property(4, String.class, "location", false, "LOCATION");
        public final static Property date = new Property(5, Date.class, "date", false, "DATE");
        public final static Property caption = new Property(6, String.class, "caption", false, "CAPTION");
        public final static Property thumbnailWidth = new Property(7, Integer.class, "thumbnailWidth", false, "THUMBNAIL_WIDTH");
        public final static Property thumbnailHeight = new Property(8, Integer.class, "thumbnailHeight", false, "THUMBNAIL_HEIGHT");
        public final static Property thumbnailUrl = new Property(9, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property imageWidth = new Property(10, Integer.class, "imageWidth", false, "IMAGE_WIDTH");
        public final static Property imageHeight = new Property(11, Integer.class, "imageHeight", false, "IMAGE_HEIGHT");
        public final static Property imageUrl = new Property(12, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property avatar = new Property(13, String.class, "avatar", false, "AVATAR");
        public final static Property likes = new Property(14, Integer.class, "likes", false, "LIKES");
    }


    public ASTimelineImageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UIDPK is INTEGER PRIMARY KEY and therefore aliases the rowid. IS_EXCLUDE and DATE are
        // INTEGER because of how bindValues encodes booleans and dates.
        db.execSQL("CREATE TABLE " + constraint + "\"zno_timeline_image\" (" + //
                "\"UIDPK\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"IMAGE_ID\" TEXT," + // 2: imageId
                "\"IS_EXCLUDE\" INTEGER," + // 3: isExclude
                "\"LOCATION\" TEXT," + // 4: location
                "\"DATE\" INTEGER," + // 5: date
                "\"CAPTION\" TEXT," + // 6: caption
                "\"THUMBNAIL_WIDTH\" INTEGER," + // 7: thumbnailWidth
                "\"THUMBNAIL_HEIGHT\" INTEGER," + // 8: thumbnailHeight
                "\"THUMBNAIL_URL\" TEXT," + // 9: thumbnailUrl
                "\"IMAGE_WIDTH\" INTEGER," + // 10: imageWidth
                "\"IMAGE_HEIGHT\" INTEGER," + // 11: imageHeight
                "\"IMAGE_URL\" TEXT," + // 12: imageUrl
                "\"AVATAR\" TEXT," + // 13: avatar
                "\"LIKES\" INTEGER);"); // 14: likes
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"zno_timeline_image\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ASTimelineImageEntity entity) {
        // Resets all fifteen parameters to NULL, so each null field that is skipped below is
        // stored as SQL NULL and not as a value left from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The local variable is named after the column, but its value comes from getName.
        // readEntity restores offset 1 through setName, so a change on either side must be made on
        // both.
        String userId = entity.getName();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String imageId = entity.getDescription();
        if (imageId != null) {
            stmt.bindString(3, imageId);
        }
 
        // Stored as 1 for true and 0 for false. readEntity decodes it with getShort(...) != 0, so
        // any nonzero stored value, such as 2, reads back as true.
        Boolean isExclude = entity.getSelected();
        if (isExclude != null) {
            stmt.bindLong(4, isExclude ? 1L: 0L);
        }
 
        String location = entity.getColor();
        if (location != null) {
            stmt.bindString(5, location);
        }
 
        // Stored as getTime milliseconds and rebuilt with new Date(long) on read.
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(6, date.getTime());
        }
 
        String caption = entity.getNote();
        if (caption != null) {
            stmt.bindString(7, caption);
        }
 
        Integer thumbnailWidth = entity.getWidth();
        if (thumbnailWidth != null) {
            stmt.bindLong(8, thumbnailWidth);
        }
 
        Integer thumbnailHeight = entity.getHeight();
        if (thumbnailHeight != null) {
            stmt.bindLong(9, thumbnailHeight);
        }
 
        String thumbnailUrl = entity.getKind();
        if (thumbnailUrl != null) {
            stmt.bindString(10, thumbnailUrl);
        }
 
        // getPageCount feeds IMAGE_WIDTH at index 11 and getDpi feeds IMAGE_HEIGHT at index 12.
        // readEntity restores them through setPageCount and setDpi from offsets 10 and 11.
        Integer imageWidth = entity.getPageCount();
        if (imageWidth != null) {
            stmt.bindLong(11, imageWidth);
        }
 
        Integer imageHeight = entity.getDpi();
        if (imageHeight != null) {
            stmt.bindLong(12, imageHeight);
        }
 
        String imageUrl = entity.getLabel();
        if (imageUrl != null) {
            stmt.bindString(13, imageUrl);
        }
 
        String avatar = entity.getCode();
        if (avatar != null) {
            stmt.bindString(14, avatar);
        }
 
        // Index 15 is the last parameter and matches LIKES at ordinal 14.
        Integer likes = entity.getStatus();
        if (likes != null) {
            stmt.bindLong(15, likes);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the slice that starts at offset, keeping a NULL
        // as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ASTimelineImageEntity readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before its typed getter so that SQL NULL becomes Java
        // null. The arguments must follow the column order, which is also the order of the entity
        // constructor's parameters.
        ASTimelineImageEntity entity = new ASTimelineImageEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isExclude
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // location
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // date
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // caption
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // thumbnailWidth
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // thumbnailHeight
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumbnailUrl
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // imageWidth
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // imageHeight
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // imageUrl
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // avatar
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // likes
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ASTimelineImageEntity entity, int offset) {
        // Refreshes an existing instance with the same offsets as the constructor form, through
        // the differently named setters that mirror the getters in bindValues.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSelected(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWidth(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setKind(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPageCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDpi(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLabel(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ASTimelineImageEntity entity, long rowId) {
        // rowId equals UIDPK because that column aliases the rowid. Storing it gives an entity
        // inserted with a null id the key the database assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ASTimelineImageEntity entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class that instances can be modified, so setters such as setId in
        // updateKeyAfterInsert may be applied to them.
        return true;
    }
    
}
