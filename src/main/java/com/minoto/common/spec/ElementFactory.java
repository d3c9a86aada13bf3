/*
 * Creates a spec element for a type string, using the photo or text subclass when the type matches
 * and the base class otherwise.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.elements.AsPhotoElement;
import com.minoto.common.spec.elements.AsTextElement;
import com.minoto.common.spec.types.AsElementType;
import com.minoto.common.utils.DeviceUtils;

public final class ElementFactory
{
    public static AsBaseElement createElement(String type)
    {
        AsBaseElement element;
        if(AsElementType.PHOTOELEMENT.isEquals(type))
        {
            element = new AsPhotoElement();
        }
        else if(AsElementType.TEXTELEMENT.isEquals(type))
        {
            element = new AsTextElement();
        }
        else
        {
            element = new AsBaseElement();
        }

        // The raw type string is stored even for the fallback, and every call assigns a new id.
        element.setType(type);
        element.setElementId(DeviceUtils.randomUuid());

        return element;
    }
}
