/*
 * Mutable bean describing a spec with fifteen fields covering names, size, page count, resolution,
 * codes and status. It has no behavior beyond the all-arguments constructor and one getter and
 * setter per field, each returning or storing the value unchanged, so any field can be null and no
 * combination of values is rejected.
 */
package com.minoto.common.data.model;

import java.util.Date;

public class Spec {
    private Long id;

    private String name;

    private String description;

    /**
     * A boxed Boolean has three states, null when never set besides true and false, so a caller
     * testing it with if (getSelected()) throws NullPointerException on null.
     */
    private Boolean selected;

    private String color;

    /**
     * The Date object is kept by reference, so changes the caller later makes to it show here.
     */
    private Date date;

    private String note;

    /**
     * No check ties width and height together or requires them positive; zero or negative values
     * are stored as given.
     */
    private Integer width;

    private Integer height;

    private String kind;

    private Integer pageCount;

    private Integer dpi;

    private String label;

    private String code;

    private Integer status;

    public Spec() {
    }

    /**
     * Arguments are assigned in declaration order. width and height are adjacent Integers, as are
     * pageCount and dpi, and label and code are adjacent Strings, so reversing either pair
     * compiles and stores the wrong values.
     */
    public Spec(Long id, String name, String description, Boolean selected, String color, Date date, String note, Integer width, Integer height, String kind, Integer pageCount, Integer dpi, String label, String code, Integer status) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.selected = selected;
        this.color = color;
        this.date = date;
        this.note = note;
        this.width = width;
        this.height = height;
        this.kind = kind;
        this.pageCount = pageCount;
        this.dpi = dpi;
        this.label = label;
        this.code = code;
        this.status = status;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean value) {
        this.selected = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String value) {
        this.color = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer value) {
        this.width = value;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer value) {
        this.height = value;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String value) {
        this.kind = value;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer value) {
        this.pageCount = value;
    }

    public Integer getDpi() {
        return dpi;
    }

    public void setDpi(Integer value) {
        this.dpi = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer value) {
        this.status = value;
    }
}
