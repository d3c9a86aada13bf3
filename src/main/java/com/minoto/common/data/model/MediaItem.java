/*
 * Mutable bean for one media entry that links to a project and a template by id and holds file
 * paths, rotation, sort position, thumbnail path and an md5 string. Fields are set by the
 * all-arguments constructor or setters and returned as given, with no checks.
 */
package com.minoto.common.data.model;

public class MediaItem {
    private Long id;

    private Long projectId;

    private Long templateId;

    private String filePath;

    private String sourcePath;

    /**
     * Stored as given; nothing here normalizes it, so any Integer, including a negative value or
     * null, is kept.
     */
    private Integer rotation;

    private Integer sortIndex;

    private String thumbPath;

    /**
     * Only stored; no code here computes it or compares it against the file.
     */
    private String md5;

    public MediaItem() {
    }

    /**
     * Arguments go to fields in declaration order; id, projectId and templateId are three adjacent
     * Longs and filePath and sourcePath two adjacent Strings, so a swap compiles and misfiles the
     * ids or paths.
     */
    public MediaItem(Long id, Long projectId, Long templateId, String filePath, String sourcePath, Integer rotation, Integer sortIndex, String thumbPath, String md5) {
        this.id = id;
        this.projectId = projectId;
        this.templateId = templateId;
        this.filePath = filePath;
        this.sourcePath = sourcePath;
        this.rotation = rotation;
        this.sortIndex = sortIndex;
        this.thumbPath = thumbPath;
        this.md5 = md5;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long value) {
        this.projectId = value;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long value) {
        this.templateId = value;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    public Integer getRotation() {
        return rotation;
    }

    public void setRotation(Integer value) {
        this.rotation = value;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer value) {
        this.sortIndex = value;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String value) {
        this.thumbPath = value;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String value) {
        this.md5 = value;
    }
}
