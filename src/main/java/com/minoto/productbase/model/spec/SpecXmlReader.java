/*
 * Parses a StreamSource as XML with dom4j and hands the document to the spec's fromXml. It returns
 * false when the source is missing or when any step throws.
 */
package com.minoto.productbase.model.spec;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.IXMLSerializable;
import com.minoto.common.utils.StreamUtils;
import com.minoto.resources.StreamSource;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 从xml文件读取商品属性
 */
public class SpecXmlReader {

    public boolean readSpec(IXMLSerializable spec, StreamSource source) {
        if (!source.exists()) {
            return false;
        }
        boolean result = true;
        SAXReader reader = new SAXReader();
        // 禁止解析外部实体，解析器不支持时忽略
        try {
            // Turning these features off stops the parser from loading external entities. A parser
            // that rejects a feature throws SAXException, which is ignored so that reading still
            // goes ahead.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
        InputStream ins = null;
        try {
            ins = source.open();
            Document doc = reader.read(ins);
            spec.fromXml(doc);
        } catch (Exception e) {
            ErrorLogger.log(e);
            result = false;
        } finally {
            // The stream is closed in finally whether open, read or fromXml failed; ins is still
            // null if open threw.
            StreamUtils.closeQuietly(ins);
        }
        return result;
    }
}
