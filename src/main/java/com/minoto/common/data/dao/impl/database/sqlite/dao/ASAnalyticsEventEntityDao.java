package com.minoto.common.data.dao.impl.database.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.minoto.common.data.dao.impl.database.sqlite.DaoSession;
import com.minoto.common.data.model.ASAnalyticsEventEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps ASAnalyticsEventEntity to table zno_analytics_event, the queue of analytics events that
 * AnalyticsDao fills and drains. Ids grow with each insert, so ascending id order is event order.
 */
public class ASAnalyticsEventEntityDao extends AbstractDao<ASAnalyticsEventEntity, Long> {

    public static final String TABLENAME = "zno_analytics_event";

    /**
     * Properties of entity AnalyticsEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names. The first argument is the
     * column's ordinal: its cursor offset in readEntity and one less than its bind index.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "UIDPK");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The event params as a JSON object string.
         */
        public final static Property value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property userId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property clientVersion = new Property(4, String.class, "clientVersion", false, "CLIENT_VERSION");
        /**
         * Milliseconds since the epoch.
         */
        public final static Property timestamp = new Property(5, Long.class, "timestamp", false, "TIMESTAMP");
    }

    public ASAnalyticsEventEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"zno_analytics_event\" (" + //
                "\"UIDPK\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"VALUE\" TEXT," + // 2: value
                "\"USER_ID\" TEXT," + // 3: userId
                "\"CLIENT_VERSION\" TEXT," + // 4: clientVersion
                "\"TIMESTAMP\" INTEGER);"); // 5: timestamp
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ASAnalyticsEventEntity entity) {
        // Clearing first makes every null value skipped below bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String clientVersion = entity.getClientVersion();
        if (clientVersion != null) {
            stmt.bindString(5, clientVersion);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ASAnalyticsEventEntity readEntity(Cursor cursor, int offset) {
        // isNull is checked first so that NULL stays null instead of reading as 0 or false.
        ASAnalyticsEventEntity entity = new ASAnalyticsEventEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // clientVersion
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // timestamp
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ASAnalyticsEventEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClientVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ASAnalyticsEventEntity entity, long rowId) {
        // UIDPK is an INTEGER PRIMARY KEY, so the rowid of the insert is the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ASAnalyticsEventEntity entity) {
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
