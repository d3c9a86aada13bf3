package com.minoto.common.data.dao.impl.database.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.minoto.common.data.dao.impl.database.sqlite.DaoSession;
import com.minoto.common.data.model.Layout2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps the session record Layout2 to table zno_user. The columns follow what
 * AbstractSignIn.toUserModel puts in each Layout2 field. The newest row is the signed-in user, and
 * older rows stay until sign-out so that uploads can still find their user by id.
 */
public class ASUserEntityDao extends AbstractDao<Layout2, Long> {

    public static final String TABLENAME = "zno_user";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names. The first argument is the
     * column's ordinal: its cursor offset in readEntity and one less than its bind index.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "UIDPK");
        /**
         * The server user id (uid, customerId).
         */
        public final static Property userId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property timestamp = new Property(4, String.class, "timestamp", false, "TIMESTAMP");
        /**
         * The upload token.
         */
        public final static Property token = new Property(5, String.class, "token", false, "TOKEN");
        public final static Property securityToken = new Property(6, String.class, "securityToken", false, "SECURITY_TOKEN");
        public final static Property authToken = new Property(7, String.class, "authToken", false, "AUTH_TOKEN");
        /**
         * Stored as INTEGER 1 or 0.
         */
        public final static Property isPro = new Property(8, Boolean.class, "isPro", false, "IS_PRO");
        public final static Property isTrial = new Property(9, Boolean.class, "isTrial", false, "IS_TRIAL");
        public final static Property sortOrder = new Property(10, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property code = new Property(11, String.class, "code", false, "CODE");
        public final static Property version = new Property(12, Integer.class, "version", false, "VERSION");
    }

    public ASUserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"zno_user\" (" + //
                "\"UIDPK\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"EMAIL\" TEXT," + // 2: email
                "\"PHONE\" TEXT," + // 3: phone
                "\"TIMESTAMP\" TEXT," + // 4: timestamp
                "\"TOKEN\" TEXT," + // 5: token
                "\"SECURITY_TOKEN\" TEXT," + // 6: securityToken
                "\"AUTH_TOKEN\" TEXT," + // 7: authToken
                "\"IS_PRO\" INTEGER," + // 8: isPro
                "\"IS_TRIAL\" INTEGER," + // 9: isTrial
                "\"SORT_ORDER\" INTEGER," + // 10: sortOrder
                "\"CODE\" TEXT," + // 11: code
                "\"VERSION\" INTEGER);"); // 12: version
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Layout2 entity) {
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
 
        String email = entity.getTitle();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String phone = entity.getDescription();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String timestamp = entity.getNote();
        if (timestamp != null) {
            stmt.bindString(5, timestamp);
        }
 
        String token = entity.getPaper();
        if (token != null) {
            stmt.bindString(6, token);
        }
 
        String securityToken = entity.getSize();
        if (securityToken != null) {
            stmt.bindString(7, securityToken);
        }
 
        String authToken = entity.getTag();
        if (authToken != null) {
            stmt.bindString(8, authToken);
        }
 
        Boolean isPro = entity.getEnabled();
        if (isPro != null) {
            stmt.bindLong(9, isPro ? 1L: 0L);
        }
 
        Boolean isTrial = entity.getLocked();
        if (isTrial != null) {
            stmt.bindLong(10, isTrial ? 1L: 0L);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(11, sortOrder);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(12, code);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(13, version);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Layout2 readEntity(Cursor cursor, int offset) {
        // isNull is checked first so that NULL stays null instead of reading as 0 or false.
        Layout2 entity = new Layout2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // timestamp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // securityToken
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // authToken
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isPro
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isTrial
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // sortOrder
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // code
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // version
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Layout2 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPaper(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEnabled(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setLocked(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setSortOrder(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVersion(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Layout2 entity, long rowId) {
        // UIDPK is an INTEGER PRIMARY KEY, so the rowid of the insert is the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Layout2 entity) {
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
