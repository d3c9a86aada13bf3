package com.minoto.common.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minoto.common.AppContext;
import com.minoto.common.data.dao.impl.database.sqlite.DaoSession;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASAnalyticsEventEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASProjectEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASTimelineImageEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASTimelineVolumeEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASUploadImageEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASUserEntityDao;

/**
 * Owns the app database and its DaoSession. The database is opened on the first getInstance call,
 * so AppContext must hold the application by then.
 */
public class DataManager {
    private static final String DATABASE_NAME = "minoto.db";
    private static final int SCHEMA_VERSION = 1;

    private static DataManager instance;

    private final DaoSession daoSession;

    private DataManager(Context context) {
        SQLiteDatabase db = new OpenHelper(context).getWritableDatabase();
        daoSession = new DaoSession(db);
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager(AppContext.getApplication());
        }
        return instance;
    }

    public ASProjectEntityDao getProjectEntityDao() {
        return daoSession.getProjectEntityDao();
    }

    public ASTimelineImageEntityDao getTimelineImageEntityDao() {
        return daoSession.getTimelineImageEntityDao();
    }

    public ASTimelineVolumeEntityDao getTimelineVolumeEntityDao() {
        return daoSession.getTimelineVolumeEntityDao();
    }

    public ASAnalyticsEventEntityDao getAnalyticsEventEntityDao() {
        return daoSession.getAnalyticsEventEntityDao();
    }

    /**
     * The upload image tasks (MediaItem rows).
     */
    public ASUploadImageEntityDao getImageDao() {
        return daoSession.getUploadImageEntityDao();
    }

    /**
     * The session records (Layout2 rows).
     */
    public ASUserEntityDao getLayoutDao() {
        return daoSession.getUserEntityDao();
    }

    /**
     * Creates every table on a new database. Version 1 is the only schema so far, so there is
     * nothing to upgrade.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DaoSession.createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
