/*
 * Click callback that receives the ElementView and the element's string id.
 */
package com.minoto.uilib.widget.element;

public interface OnElementClickListener {

    void onClickElement(ElementView view, String id);

    /**
     * Empty implementation that can serve as a default listener or be subclassed.
     */
    class OnElementClickAdapter implements OnElementClickListener {

        @Override
        public void onClickElement(ElementView view, String id) {

        }
    }
}
