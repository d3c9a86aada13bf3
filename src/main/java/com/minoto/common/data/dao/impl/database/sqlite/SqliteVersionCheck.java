package com.minoto.common.data.dao.impl.database.sqlite;

/**
 * Compares raw upload status values read from the upload image table.
 */
public class SqliteVersionCheck {

    /**
     * True for status 2, which marks an uploaded image. A null Integer argument throws on
     * unboxing.
     */
    public static boolean isUploaded(int type) {
        return 2 == type;
    }
}
