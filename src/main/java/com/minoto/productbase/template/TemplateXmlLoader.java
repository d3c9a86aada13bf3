/*
 * Loads the XML list of templates for a product type from assets and turns it into a
 * TemplateIndex. selectFallback wraps the caller's listener. On success the wrapper opens the
 * stream, parses it with dom4j's SAXReader and indexes it with a TemplateRepository bound to the
 * same product type. Load and parse errors are forwarded to the caller's listener.
 */
package com.minoto.productbase.template;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.StreamUtils;
import com.minoto.productbase.resource.AbstractResourceLoader;
import com.minoto.productbase.model.storage.TemplateLoadStrategy;
import com.minoto.resources.LoadListener;
import com.minoto.resources.StreamSource;
import com.minoto.resources.loader.AssetTask;
import com.minoto.resources.loader.ResourceTask;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 用来读取模板列表的Xml文件的Loader
 */
public class TemplateXmlLoader extends AbstractResourceLoader {

    /**
     * Created once per loader with the loader's product type, so every parse indexes templates of
     * that type.
     */
    private TemplateRepository parser;

    private TemplateXmlLoader(ProductType productType, ResourceTask ...tasks) {
        super(tasks);
        parser = new TemplateRepository(productType);
    }

    /**
     * The asset path comes from TemplateUrls for the given list file name.
     */
    public static TemplateXmlLoader create(Context context, ProductType productType, String filename) {
        TemplateUrls urls = new TemplateUrls();
        String filePath = urls.getListFilePath(productType, filename);
        ResourceTask primary = new AssetTask(context, new TemplateLoadStrategy(), filePath);
        return new TemplateXmlLoader(productType, primary);
    }

    @Override
    protected LoadListener selectFallback(final LoadListener listener) {
        return new LoadListener<StreamSource>(){

            @Override
            public void onError(int code, String error) {
                // A null caller listener silently drops the callback, both here and in onSuccess.
                if (listener != null) {
                    listener.onError(code, error);
                }
            }

            @Override
            public void onSuccess(StreamSource source) {
                TemplateIndex index = null;
                InputStream is = null;
                try {
                    is = source.open();
                    SAXReader reader = new SAXReader();
                    Document document = reader.read(is);
                    index = parser.buildIndexFromDocument(document);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    if (listener != null) {
                        listener.onError(3, e.getMessage());
                    }
                    return;
                } finally {
                    // The stream is closed before the listener runs, whether parsing succeeded or
                    // not.
                    StreamUtils.closeAll(is);
                }
                if (listener != null) {
                    listener.onSuccess(index);
                }
            }
        };
    }
}
