/*
 * Converts ASProjectEntity objects to and from rows of the zno_project SQLite table for greenDAO's
 * AbstractDao base class, which calls these methods to insert, load and refresh entities.
 * createTable and dropTable manage the schema. bindValues writes the entity's seventeen fields
 * into a prepared statement by 1-based parameter index, and the two readEntity methods read them
 * back from a cursor by 0-based column offset. Each method finds a column only by its position, so
 * the column order in createTable, the Properties ordinals, the bind indices and the cursor
 * offsets must stay aligned. The key is the nullable Long id mapped to UIDPK, which an insert
 * fills in through updateKeyAfterInsert.
 */
package com.minoto.common.data.dao.impl.database.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.minoto.common.data.dao.impl.database.sqlite.DaoSession;
import com.minoto.common.data.model.ASProjectEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * Maps ASProjectEntity to table zno_project, keyed by the Long id stored in UIDPK. The column order here,
 * the bind indices and the cursor offsets below must all agree.
 */
public class ASProjectEntityDao extends AbstractDao<ASProjectEntity, Long> {

    /**
     * createTable and dropTable write this name out as a literal instead of using the constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "zno_project";

    /**
     * Properties of entity Project.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal, which equals the cursor offset in readEntity and is
         * one less than the bind index in bindValues. The fourth argument marks id as the primary
         * key, and the last one is the column name.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "UIDPK");
        public final static Property customerUid = new Property(1, Long.class, "customerUid", false, "CUSTOMER_UID");
        public final static Property version = new Property(2, Integer.class, "version", false, "VERSION");
        public final static Property localProjectId = new Property(3, String.class, "localProjectId", false, "LOCAL_PROJECT_ID");
        public final static Property projectGuid = new Property(4, String.class, "projectGuid", false, "PROJECT_GUID");
        public final static Property projectName = new Property(5, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property productCategory = new Property(6, String.class, "productCategory", false, "PRODUCT_CATEGORY");
        public final static Property productType = new Property(7, String.class, "productType", false, "PRODUCT_TYPE");
        public final static Property projectStatus = new Property(8, Integer.class, "projectStatus", false, "PROJECT_STATUS");
        public final static Property projectXml = new Property(9, String.class, "projectXml", false, "PROJECT_XML");
        public final static Property albumName = new Property(10, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property albumId = new Property(11, String.class, "albumId", false, "ALBUM_ID");
        public final static Property orderId = new Property(12, String.class, "orderId", false, "ORDER_ID");
        /**
         * Declared as Date but stored in an INTEGER column as milliseconds; see bindValues.
         */
        public final static Property createTime = new Property(13, Date.class, "createTime", false, "CREATE_TIME");
        public final static Property lastModifyTime = new Property(14, Date.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
        public final static Property screenshot = new Property(15, byte[].class, "screenshot", false, "SCREENSHOT");
        public final static Property extra = new Property(16, String.class, "extra", false, "EXTRA");
    }


    public ASProjectEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table changes nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring UIDPK as INTEGER PRIMARY KEY makes it an alias for SQLite's rowid, so an
        // insert that binds NULL for it gets a key assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"zno_project\" (" + //
                "\"UIDPK\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"CUSTOMER_UID\" INTEGER," + // 1: customerUid
                "\"VERSION\" INTEGER," + // 2: version
                "\"LOCAL_PROJECT_ID\" TEXT," + // 3: localProjectId
                "\"PROJECT_GUID\" TEXT," + // 4: projectGuid
                "\"PROJECT_NAME\" TEXT," + // 5: projectName
                "\"PRODUCT_CATEGORY\" TEXT," + // 6: productCategory
                "\"PRODUCT_TYPE\" TEXT," + // 7: productType
                "\"PROJECT_STATUS\" INTEGER," + // 8: projectStatus
                "\"PROJECT_XML\" TEXT," + // 9: projectXml
                "\"ALBUM_NAME\" TEXT," + // 10: albumName
                "\"ALBUM_ID\" TEXT," + // 11: albumId
                "\"ORDER_ID\" TEXT," + // 12: orderId
                "\"CREATE_TIME\" INTEGER," + // 13: createTime
                "\"LAST_MODIFY_TIME\" INTEGER," + // 14: lastModifyTime
                "\"SCREENSHOT\" BLOB," + // 15: screenshot
                "\"EXTRA\" TEXT);"); // 16: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does not raise an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"zno_project\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ASProjectEntity entity) {
        // clearBindings resets every parameter to NULL, so each null field that is skipped below
        // is written as SQL NULL instead of keeping a value bound by an earlier call on this
        // statement.
        stmt.clearBindings();
 
        // Each bind index is the Property ordinal plus one. A null id leaves UIDPK NULL, so SQLite
        // chooses the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long customerUid = entity.getCustomerUid();
        if (customerUid != null) {
            stmt.bindLong(2, customerUid);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            // Integer values are widened to long because SQLiteStatement binds integers only as
            // 64-bit longs.
            stmt.bindLong(3, version);
        }
 
        String localProjectId = entity.getLocalProjectId();
        if (localProjectId != null) {
            stmt.bindString(4, localProjectId);
        }
 
        String projectGuid = entity.getProjectGuid();
        if (projectGuid != null) {
            stmt.bindString(5, projectGuid);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(6, projectName);
        }
 
        String productCategory = entity.getProductCategory();
        if (productCategory != null) {
            stmt.bindString(7, productCategory);
        }
 
        String productType = entity.getProductType();
        if (productType != null) {
            stmt.bindString(8, productType);
        }
 
        Integer projectStatus = entity.getProjectStatus();
        if (projectStatus != null) {
            stmt.bindLong(9, projectStatus);
        }
 
        String projectXml = entity.getProjectXml();
        if (projectXml != null) {
            stmt.bindString(10, projectXml);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(11, albumName);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(12, albumId);
        }
 
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(13, orderId);
        }
 
        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Dates are stored as their getTime milliseconds. For example, a Date whose getTime is
            // 1500 is written as 1500, and readEntity rebuilds it as new Date(1500).
            stmt.bindLong(14, createTime.getTime());
        }
 
        Date lastModifyTime = entity.getLastModifyTime();
        if (lastModifyTime != null) {
            stmt.bindLong(15, lastModifyTime.getTime());
        }
 
        byte[] screenshot = entity.getScreenshot();
        if (screenshot != null) {
            // Screenshot bytes go into the BLOB column unchanged, and getBlob returns them on
            // read.
            stmt.bindBlob(16, screenshot);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(17, extra);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the slice that starts at offset. The offset lets the base
        // class read this entity from a row whose columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ASProjectEntity readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first because the typed cursor getters cannot return
        // null, so the ternaries keep a SQL NULL as a Java null. The arguments follow the column
        // order, which must match the order of the entity constructor's parameters.
        ASProjectEntity entity = new ASProjectEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // customerUid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localProjectId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // projectGuid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // projectName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // productCategory
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // productType
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // projectStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // projectXml
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // albumName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // albumId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // orderId
            cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)), // createTime
            cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)), // lastModifyTime
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15), // screenshot
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // extra
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ASProjectEntity entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets and null handling as the
        // constructor form above. A column change must be applied to both readEntity methods.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomerUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLocalProjectId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProjectGuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProjectName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProductCategory(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProductType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProjectStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setProjectXml(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAlbumName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAlbumId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOrderId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)));
        entity.setLastModifyTime(cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)));
        entity.setScreenshot(cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15));
        entity.setExtra(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ASProjectEntity entity, long rowId) {
        // rowId is the SQLite rowid of the new row, and it equals UIDPK because that column is
        // INTEGER PRIMARY KEY. For example, inserting with a null id into an empty table gives
        // rowId 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ASProjectEntity entity) {
        // A null entity gives a null key instead of throwing.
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
