/*
 * Serializable pair of an edited title and subtitle, passed as plain public fields.
 */
package com.minoto.productbase.model;

import java.io.Serializable;

public class EditTitleResult implements Serializable {
    private static final long serialVersionUID = -6899602770347170567L;
    public String title;
    public String subtitle;
}
