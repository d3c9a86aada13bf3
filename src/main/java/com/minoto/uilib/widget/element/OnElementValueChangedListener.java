/*
 * Callback that receives the changed BaseElement, handed out by ElementHost.getValueListener.
 */
package com.minoto.uilib.widget.element;

import com.minoto.common.project.BaseElement;

public interface OnElementValueChangedListener {
    void onElementValueChanged(BaseElement element);
}
