package com.minoto.timeline.model;

import com.minoto.common.data.model.ASTimelineImageEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * One imported social photo (a Facebook post image or an Instagram media) as the timeline books use
 * it, and its row in the timeline image table. favorite is the row's exclude flag: a favorite entry
 * is left out of the volumes.
 */
public class ImageEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The row id, null until the entry is stored.
     */
    public Long id;
    /**
     * The source's id of the photo (the Instagram media id, the Facebook image url).
     */
    public String filename;
    public String caption;
    public int likeCount;
    /**
     * The author's picture url.
     */
    public String description;
    public Date shotDate;
    public String location;
    public boolean favorite;
    public ImageInfo image;
    public ImageInfo thumbnail;

    public ASTimelineImageEntity toDataModel(String userId) {
        ASTimelineImageEntity entity = new ASTimelineImageEntity();
        entity.setId(id);
        entity.setName(userId);
        entity.setDescription(filename);
        entity.setSelected(favorite);
        entity.setColor(location);
        entity.setDate(shotDate);
        entity.setNote(caption);
        if (thumbnail != null) {
            entity.setWidth(thumbnail.width);
            entity.setHeight(thumbnail.height);
            entity.setKind(thumbnail.url);
        }
        if (image != null) {
            entity.setPageCount(image.width);
            entity.setDpi(image.height);
            entity.setLabel(image.url);
        }
        entity.setCode(description);
        entity.setStatus(likeCount);
        return entity;
    }

    /**
     * Null columns read as empty values: no text, size 0, not excluded.
     */
    public void fromDataModel(ASTimelineImageEntity entity) {
        id = entity.getId();
        filename = entity.getDescription();
        favorite = entity.getSelected() != null && entity.getSelected();
        location = entity.getColor();
        shotDate = entity.getDate();
        caption = entity.getNote();
        thumbnail = new ImageInfo();
        thumbnail.width = valueOf(entity.getWidth());
        thumbnail.height = valueOf(entity.getHeight());
        thumbnail.url = entity.getKind();
        image = new ImageInfo();
        image.width = valueOf(entity.getPageCount());
        image.height = valueOf(entity.getDpi());
        image.url = entity.getLabel();
        description = entity.getCode();
        likeCount = valueOf(entity.getStatus());
    }

    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }
}
