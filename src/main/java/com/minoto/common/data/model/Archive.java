/*
 * Plain mutable bean for an archive record with nine fields, set through the all-arguments
 * constructor or individual setters and read back unchanged; no method computes or checks
 * anything.
 */
package com.minoto.common.data.model;

import java.util.Date;

public class Archive {
    private Long id;

    private String name;

    private Integer count;

    /**
     * Both Date fields keep the caller's object, so changing that Date later changes the archive
     * too.
     */
    private Date createdTime;

    private Date updatedTime;

    private String path;

    /**
     * Boxed like every field here, so state is null until set and a caller unboxing it to int gets
     * a NullPointerException.
     */
    private Integer state;

    private Long parentId;

    private Integer flags;

    public Archive() {
    }

    /**
     * Arguments map to fields in declaration order; createdTime and updatedTime are adjacent Date
     * parameters, and count, state and flags are all Integer, so swapped values of the same type
     * compile without complaint.
     */
    public Archive(Long id, String name, Integer count, Date createdTime, Date updatedTime, String path, Integer state, Long parentId, Integer flags) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.path = path;
        this.state = state;
        this.parentId = parentId;
        this.flags = flags;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer value) {
        this.count = value;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date value) {
        this.createdTime = value;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Date value) {
        this.updatedTime = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer value) {
        this.state = value;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long value) {
        this.parentId = value;
    }

    public Integer getFlags() {
        return flags;
    }

    public void setFlags(Integer value) {
        this.flags = value;
    }
}
