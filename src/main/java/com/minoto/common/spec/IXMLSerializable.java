/*
 * Two-way conversion between an object and a source of type T.
 */
package com.minoto.common.spec;

import java.io.Serializable;

/**
 *
 * XML-serializable class
 */

public interface IXMLSerializable<T> extends Serializable
{
    public void fromXml(T source);

    public T toXml();
}
