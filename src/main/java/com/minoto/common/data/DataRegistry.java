package com.minoto.common.data;

import com.minoto.common.data.dao.api.MediaDao;
import com.minoto.common.data.dao.api.StatusDao;
import com.minoto.common.data.dao.project.ProjectDao;

/**
 * Hands out the DAOs that work on single columns with plain SQL. Each call wraps the DAO of the
 * shared DataManager session, so nothing is held here.
 */
public class DataRegistry {

    public static ProjectDao getProjectDao() {
        return new ProjectDao(DataManager.getInstance().getProjectEntityDao());
    }

    public static MediaDao getMediaDao() {
        return new MediaDao(DataManager.getInstance().getImageDao());
    }

    /**
     * The status of a project is its kind, so the project DAO answers it.
     */
    public static StatusDao getStatusDao() {
        return getProjectDao();
    }
}
