/*
 * Stores analytics events in the local database and hands them out in id order for upload. The
 * tracker inserts one row per event. The upload service reads the oldest batch with query and,
 * once that batch is uploaded, removes the same id range with delete. query and count run under a
 * shared lock, and the DAO is fetched from DataManager on every call.
 */
package com.minoto.analytics;

import com.minoto.common.data.DataManager;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASAnalyticsEventEntityDao;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASAnalyticsEventEntityDao.Properties;
import com.minoto.common.data.model.ASAnalyticsEventEntity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public enum AnalyticsDao {
    INSTANCE;

    private static final String TAG = AnalyticsDao.class.getSimpleName();
    private static final Object lock = new Object();


    public static class QueryResult {
        public List<ASAnalyticsEventEntity> entityList;
        public Long lastId;
        public Long firstId;
    }

    public static AnalyticsDao getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes every row whose id lies between firstId and lastId, both inclusive, so it expects a
     * result from query whose list was not empty.
     */
    public void delete(QueryResult result) {
        QueryBuilder<ASAnalyticsEventEntity> qb = dao().queryBuilder();
        qb.where(Properties.id.ge(result.firstId))
          .where(Properties.id.le(result.lastId))
          .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public long insert(ASAnalyticsEventEntity entity) {
        return dao().insert(entity);
    }

    public QueryResult query(int batchSize) {
        List<ASAnalyticsEventEntity> entities;
        QueryResult result = new QueryResult();
        synchronized (lock) {
            // Ascending id order makes the batch the oldest rows. A batchSize of zero or less
            // leaves the query unlimited; a batchSize of 128 over 300 rows returns the first 128.
            QueryBuilder<ASAnalyticsEventEntity> qb = dao().queryBuilder().orderAsc(Properties.id);
            if (batchSize > 0) {
                qb.limit(batchSize);
            }
            entities = qb.listLazy();
            result.entityList = entities;
            // firstId and lastId stay null when the result is empty.
            if (entities != null && !entities.isEmpty()) {
                result.firstId = entities.get(0).getId();
                result.lastId = entities.get(entities.size() - 1).getId();
            }
            return result;
        }
    }

    public long count() {
        synchronized (lock) {
            QueryBuilder<ASAnalyticsEventEntity> qb = dao().queryBuilder();
            return qb.buildCount().count();
        }
    }

    private ASAnalyticsEventEntityDao dao() {
        return DataManager.getInstance().getAnalyticsEventEntityDao();
    }
}
