package com.minoto.productbase.model;

import java.io.Serializable;

/**
 * One product size offered on the size screens: the size option id (e.g. "8X8") and the name and
 * title of its spec option entry. Serializable, as it travels in size binders and actions.
 */
public class ASProductSizeVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String title;

    public ASProductSizeVo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
