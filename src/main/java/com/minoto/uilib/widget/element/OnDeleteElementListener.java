/*
 * Delete callback that receives the ElementView and the element's string id.
 */
package com.minoto.uilib.widget.element;

public interface OnDeleteElementListener {
    void onDeleteElement(ElementView view, String id);
}
