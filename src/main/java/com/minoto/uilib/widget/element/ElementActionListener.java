/*
 * Single callback with no arguments or result, handed out by ElementHost.getActionListener.
 */
package com.minoto.uilib.widget.element;

public interface ElementActionListener {
    void onElementAction();
}
