package com.minoto.common.data.model;

import java.util.Date;

/**
 * The timeline volume row of table zno_timeline_volume. Archive holds the fields; this type only
 * gives the row its own name for ASTimelineVolumeEntityDao and the timeline code.
 */
public class ASTimelineVolumeEntity extends Archive {

    public ASTimelineVolumeEntity() {
    }

    /**
     * Same argument order as Archive, which is the column order of ASTimelineVolumeEntityDao.
     */
    public ASTimelineVolumeEntity(Long id, String name, Integer count, Date createdTime, Date updatedTime, String path, Integer state, Long parentId, Integer flags) {
        super(id, name, count, createdTime, updatedTime, path, state, parentId, flags);
    }
}
