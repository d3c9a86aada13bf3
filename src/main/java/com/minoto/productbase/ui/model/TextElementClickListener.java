/*
 * Declares one callback that receives the TextElement that was clicked.
 */
package com.minoto.productbase.ui.model;

import com.minoto.common.project.element.TextElement;

public interface TextElementClickListener {

    void onClick(TextElement textElement);

}
