/*
 * Treats an element as text when it is an AsTextElement instance or when its type string equals
 * AsElementType.TEXTELEMENT's string form; either one suffices.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.elements.AsTextElement;
import com.minoto.common.spec.types.AsElementType;

public final class TextElementChecker
{
    public static boolean isTextElement(AsBaseElement element)
    {
        boolean isInstance = element instanceof AsTextElement;
        boolean isType = AsElementType.TEXTELEMENT.toString().equals(element.getType());
        return isInstance || isType;
    }
}
