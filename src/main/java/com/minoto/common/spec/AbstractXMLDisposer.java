/*
 * Base for objects converted to and from an XML form T. toXml and fromXml first check a
 * per-instance flag, true by default, and only then call the _toXml and _fromXml hooks that
 * subclasses override.
 */
package com.minoto.common.spec;

public abstract class AbstractXMLDisposer<T> implements IXMLSerializable<T> {
    private static final long serialVersionUID = -8279888614799407377L;
    private boolean isSupportToXml = true;

    private boolean isSupportFromXml = true;

    public boolean isSupportToXml() {
        return isSupportToXml;
    }

    public void setSupportToXml(boolean isSupportToXml) {
        this.isSupportToXml = isSupportToXml;
    }

    public boolean isSupportFromXml() {
        return isSupportFromXml;
    }

    public void setSupportFromXml(boolean isSupportFromXml) {
        this.isSupportFromXml = isSupportFromXml;
    }

    @Override
    public T toXml() {
        if (!isSupportToXml())
            return null;
        return _toXml();
    }

    @Override
    public void fromXml(T t) {
        if (!isSupportFromXml())
            return;
        _fromXml(t);
    }

    protected void _fromXml(T t) {

    }

    protected T _toXml() {
        return null;
    }
}
