/*
 * Copies text and font colour from source elements onto the target list's text elements, pairing
 * them by position.
 */
package com.minoto.book.model;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.TextElement;

import java.util.ArrayList;
import java.util.List;

 class TextElementCopier {


    static void copyTextElements(List<BaseElement> srcElements, List<BaseElement> targetElements) {
        List<BaseElement> copyedTargetElements = new ArrayList<BaseElement>();
        for (BaseElement element : targetElements) {
            if (element.isTextElement()) {
                copyedTargetElements.add(element);
            }
        }

        // Pairing stops at the shorter list, so 3 sources and 2 target text elements copy only the
        // first 2; every source element in that range is cast to TextElement.
        for (int i = 0; i < srcElements.size() && i < copyedTargetElements.size(); i++) {
            TextElement srcElement = (TextElement) srcElements.get(i);
            TextElement targetElement = (TextElement) copyedTargetElements.get(i);
            targetElement.setText(srcElement.getText());
            targetElement.setFontColor(srcElement.getFontColor());
        }
    }
}
