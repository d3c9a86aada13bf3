/*
 * Contract for an object that supplies drag data of type T, a string tag and a Type kind.
 */
package com.minoto.uilib.widget.element;

public interface DragHolder<T> {
    enum Type {IMAGE, ELEMENT, CAPTURE}

    Type getDragType();

    String getDragTag();

    T getDragData();
}
