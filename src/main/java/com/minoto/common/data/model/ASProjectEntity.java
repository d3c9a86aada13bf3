/*
 * Holds one project row as a mutable bean of seventeen fields, filled by the all-arguments
 * constructor or by setters. The column-named accessors at the end read and write these same
 * fields rather than fields of their own, so every value has two names and a change through either
 * is seen through the other. No method validates, converts or copies a value, and any field may be
 * null.
 */
package com.minoto.common.data.model;

import java.util.Date;

public class ASProjectEntity implements ProjectRecord {
    private Long id;

    private Long parentId;

    private Integer type;

    private String name;

    private String path;

    private String thumbPath;

    private String cover;

    private String hash;

    private Integer sortOrder;

    private String title;

    private String author;

    private String tag;

    private String remark;

    private Date createdTime;

    private Date updatedTime;

    /**
     * The array reference is stored and returned as is, with no copy, so getThumbnail and
     * getScreenshot hand out the same array and writes into it change the entity.
     */
    private byte[] thumbnail;

    private String uuid;

    public ASProjectEntity() {
    }

    /**
     * Arguments are assigned in field declaration order. Five String parameters run from name to
     * hash and four more from title to remark, so two swapped arguments there still compile and
     * silently land in the wrong fields.
     */
    public ASProjectEntity(Long id, Long parentId, Integer type, String name, String path, String thumbPath, String cover, String hash, Integer sortOrder, String title, String author, String tag, String remark, Date createdTime, Date updatedTime, byte[] thumbnail, String uuid) {
        this.id = id;
        this.parentId = parentId;
        this.type = type;
        this.name = name;
        this.path = path;
        this.thumbPath = thumbPath;
        this.cover = cover;
        this.hash = hash;
        this.sortOrder = sortOrder;
        this.title = title;
        this.author = author;
        this.tag = tag;
        this.remark = remark;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.thumbnail = thumbnail;
        this.uuid = uuid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long value) {
        this.parentId = value;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer value) {
        this.type = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String value) {
        this.thumbPath = value;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String value) {
        this.cover = value;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer value) {
        this.sortOrder = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        this.author = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String value) {
        this.remark = value;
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

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] value) {
        this.thumbnail = value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    /*
     * Column-named accessors for ASProjectEntityDao and its callers. Each reads or writes the field
     * in the same constructor position, e.g. CUSTOMER_UID is parentId and PROJECT_STATUS is
     * sortOrder.
     */
    public Long getCustomerUid() { return parentId; }
    public void setCustomerUid(Long value) { this.parentId = value; }
    /**
     * getVersion and setVersion work on type, so setVersion(3) makes getType() return 3.
     */
    public Integer getVersion() { return type; }
    public void setVersion(Integer value) { this.type = value; }
    public String getLocalProjectId() { return name; }
    public void setLocalProjectId(String value) { this.name = value; }
    public String getProjectGuid() { return path; }
    public void setProjectGuid(String value) { this.path = value; }
    /**
     * The project name lives in thumbPath, not in name; name is reached through getLocalProjectId.
     * For example setProjectName("Trip") makes getThumbPath() return "Trip" while getName() is
     * unchanged.
     */
    public String getProjectName() { return thumbPath; }
    public void setProjectName(String value) { this.thumbPath = value; }
    public String getProductCategory() { return cover; }
    public void setProductCategory(String value) { this.cover = value; }
    public String getProductType() { return hash; }
    public void setProductType(String value) { this.hash = value; }
    /**
     * sortOrder is read by three getters (getSortOrder, getProjectStatus, getStatus) and written
     * by setSortOrder and setProjectStatus, so each of these getters sees a status written by
     * either setter.
     */
    public Integer getProjectStatus() { return sortOrder; }
    public void setProjectStatus(Integer value) { this.sortOrder = value; }
    public String getProjectXml() { return title; }
    public void setProjectXml(String value) { this.title = value; }
    public String getAlbumName() { return author; }
    public void setAlbumName(String value) { this.author = value; }
    public String getAlbumId() { return tag; }
    public void setAlbumId(String value) { this.tag = value; }
    public String getOrderId() { return remark; }
    public void setOrderId(String value) { this.remark = value; }
    /**
     * getCreateTime and getLastModifyTime return the same Date objects as getCreatedTime and
     * getUpdatedTime.
     */
    public Date getCreateTime() { return createdTime; }
    public void setCreateTime(Date value) { this.createdTime = value; }
    public Date getLastModifyTime() { return updatedTime; }
    public void setLastModifyTime(Date value) { this.updatedTime = value; }
    public byte[] getScreenshot() { return thumbnail; }
    public void setScreenshot(byte[] value) { this.thumbnail = value; }
    /**
     * The extra value is stored in uuid, so setExtra overwrites whatever setUuid stored and the
     * reverse.
     */
    public String getExtra() { return uuid; }
    public void setExtra(String value) { this.uuid = value; }
    public Integer getStatus() { return sortOrder; }
    /**
     * getProjectId reads path, the same field as getProjectGuid, and has no setter of its own;
     * write it through setProjectGuid or setPath.
     */
    public String getProjectId() { return path; }
}
