package com.minoto.common.data.dao.api;

/**
 * Reads the status of a stored project.
 */
public interface StatusDao {

    /**
     * The PROJECT_STATUS of the project with this id (the kind that KindChecks tests), or -1 when
     * there is no such project.
     */
    int getStatus(long id);
}
