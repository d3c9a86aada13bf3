/*
 * Mutable bean of thirteen fields that also serves as a session object through the UserModel and
 * UserAccount interfaces. The constructor and plain setters fill the fields; the short block of
 * session-named accessors at the end reuses note, size, enabled and locked rather than adding
 * storage, so setting those plain fields also changes the session values.
 */
package com.minoto.common.data.model;

public class Layout2 implements UserModel, UserAccount {
    private Long id;

    private String name;

    private String title;

    private String description;

    private String note;

    private String paper;

    private String size;

    private String tag;

    private Boolean enabled;

    private Boolean locked;

    private Integer sortOrder;

    private String code;

    private Integer version;

    public Layout2() {
    }

    /**
     * Arguments are assigned in declaration order; note is the fifth and size the seventh, so
     * those positions carry the timestamp and security token read by the session accessors.
     * enabled and locked are adjacent Booleans and swap silently if reversed.
     */
    public Layout2(Long id, String name, String title, String description, String note, String paper, String size, String tag, Boolean enabled, Boolean locked, Integer sortOrder, String code, Integer version) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.description = description;
        this.note = note;
        this.paper = paper;
        this.size = size;
        this.tag = tag;
        this.enabled = enabled;
        this.locked = locked;
        this.sortOrder = sortOrder;
        this.code = code;
        this.version = version;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public String getPaper() {
        return paper;
    }

    public void setPaper(String value) {
        this.paper = value;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String value) {
        this.size = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean value) {
        this.locked = value;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer value) {
        this.sortOrder = value;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer value) {
        this.version = value;
    }

    /*
     * Session-named accessors. locked holds isTrial, enabled isPro, note the timestamp and size
     * the security token.
     */
    public void locked(Boolean value) { this.locked = value; }
    /**
     * Returns the boxed enabled value; it is null when enabled was never set, and unboxing it to
     * boolean then throws NullPointerException.
     */
    public Boolean isPremium() { return enabled; }
    /**
     * Returns note as stored, with no parsing or formatting, so setNote("x") makes getTimestamp()
     * return "x".
     */
    public String getTimestamp() { return note; }
    /**
     * Reads size, so setSize or the constructor's seventh argument decides the token this returns.
     */
    public String getSecurityToken() { return size; }
}
