/*
 * Builds six greenDAO DAOs over one SQLiteDatabase and hands them out; DataManager creates a
 * single session from the database its OpenHelper opens. Each DAO gets its own DaoConfig from
 * newConfig, but they all share the same database, so a write through one DAO is visible to the
 * others and to plain SQL on that database. createAllTables is static and runs apart from any
 * session: OpenHelper.onCreate calls it once on a new database, before the DAOs are used.
 */
package com.minoto.common.data.dao.impl.database.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.minoto.common.data.dao.impl.database.sqlite.dao.ASAnalyticsEventEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASProjectEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASTimelineImageEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASTimelineVolumeEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASUploadImageEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASUserEntityDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per table, all on the same database.
 * <p>
 * No identity scope is kept: every load reads the row again. ProjectDao and MediaDao change
 * columns with plain SQL, which a cached entity would not see.
 */
public class DaoSession extends AbstractDaoSession {

    private final ASProjectEntityDao projectEntityDao;
    private final ASTimelineImageEntityDao timelineImageEntityDao;
    private final ASTimelineVolumeEntityDao timelineVolumeEntityDao;
    private final ASAnalyticsEventEntityDao analyticsEventEntityDao;
    private final ASUserEntityDao userEntityDao;
    private final ASUploadImageEntityDao uploadImageEntityDao;

    /**
     * super(db) must run before the DAOs are built, since each DAO is given this session as its
     * owner.
     */
    public DaoSession(SQLiteDatabase db) {
        super(db);
        projectEntityDao = new ASProjectEntityDao(newConfig(db, ASProjectEntityDao.class), this);
        timelineImageEntityDao = new ASTimelineImageEntityDao(newConfig(db, ASTimelineImageEntityDao.class), this);
        timelineVolumeEntityDao = new ASTimelineVolumeEntityDao(newConfig(db, ASTimelineVolumeEntityDao.class), this);
        analyticsEventEntityDao = new ASAnalyticsEventEntityDao(newConfig(db, ASAnalyticsEventEntityDao.class), this);
        userEntityDao = new ASUserEntityDao(newConfig(db, ASUserEntityDao.class), this);
        uploadImageEntityDao = new ASUploadImageEntityDao(newConfig(db, ASUploadImageEntityDao.class), this);
    }

    /**
     * DaoConfig reads the table name and columns from the DAO class's Properties and TABLENAME, so
     * one helper serves every table; changing the scope type here changes it for all six DAOs at
     * once.
     */
    private static DaoConfig newConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    /** Creates the tables of every DAO above. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE throws if the table is already there, so that value
        // only suits a brand-new database, as in onCreate.
        ASProjectEntityDao.createTable(db, ifNotExists);
        ASTimelineImageEntityDao.createTable(db, ifNotExists);
        ASTimelineVolumeEntityDao.createTable(db, ifNotExists);
        ASAnalyticsEventEntityDao.createTable(db, ifNotExists);
        ASUserEntityDao.createTable(db, ifNotExists);
        ASUploadImageEntityDao.createTable(db, ifNotExists);
    }

    /**
     * Each getter returns the instance built in the constructor, the same object on every call.
     */
    public ASProjectEntityDao getProjectEntityDao() {
        return projectEntityDao;
    }

    public ASTimelineImageEntityDao getTimelineImageEntityDao() {
        return timelineImageEntityDao;
    }

    public ASTimelineVolumeEntityDao getTimelineVolumeEntityDao() {
        return timelineVolumeEntityDao;
    }

    public ASAnalyticsEventEntityDao getAnalyticsEventEntityDao() {
        return analyticsEventEntityDao;
    }

    public ASUserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

    public ASUploadImageEntityDao getUploadImageEntityDao() {
        return uploadImageEntityDao;
    }
}
