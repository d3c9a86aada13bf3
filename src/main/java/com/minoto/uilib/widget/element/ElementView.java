/*
 * Links an Android View with its PhotoElement; the click and delete callbacks receive it.
 */
package com.minoto.uilib.widget.element;

import android.view.View;

import com.minoto.common.project.element.PhotoElement;

public interface ElementView {

    View getView();

    PhotoElement getPhotoElement();
}
