/*
 * Gives the canvasBorderThickness parameter its own type and reuses UDLREntry's parsing unchanged;
 * CalendarSpecFactory creates it for that name.
 */
package com.minoto.calendar.model.spec;

import com.minoto.common.spec.parameters.UDLREntry;

/**
 * canvasBorderThickness
 */
public class CalendarBorderSizeEntry extends UDLREntry {

    private static final long serialVersionUID = -7156346821683801963L;

    public CalendarBorderSizeEntry(String name, String value) {
        super(name, value);
    }

}
