package com.minoto.common.data.model;

import java.util.Date;

/**
 * The timeline image row of table zno_timeline_image. Spec holds the fields; this type only gives
 * the row its own name for ASTimelineImageEntityDao and the timeline code.
 */
public class ASTimelineImageEntity extends Spec {

    public ASTimelineImageEntity() {
    }

    /**
     * Same argument order as Spec, which is the column order of ASTimelineImageEntityDao.
     */
    public ASTimelineImageEntity(Long id, String name, String description, Boolean selected, String color, Date date, String note, Integer width, Integer height, String kind, Integer pageCount, Integer dpi, String label, String code, Integer status) {
        super(id, name, description, selected, color, date, note, width, height, kind, pageCount, dpi, label, code, status);
    }
}
