package com.minoto.productbase.model.options;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.AppDirectories;
import com.minoto.common.utils.PathUtils;
import com.minoto.network.service.DownloadFile;
import com.minoto.network.service.GetSpecInfo;
import com.minoto.productbase.model.storage.BundledAssetSource;
import com.minoto.resources.FileStreamSource;
import com.minoto.resources.StreamSource;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Picks where a product's spec, templates and option menus come from. The data files ship with
 * the app under "products/&lt;assets dir&gt;/": spec.xml, the option menu files and the template
 * lists under templates/&lt;size&gt;/list.xml. Products with a remote spec
 * (ProductType.isSupportRemoteSpec) take their spec from the server instead: GetSpecInfo names
 * each spec's URL and version, and the file is downloaded into the config directory and kept
 * until the version changes; without the server the last downloaded copy, then the bundled file,
 * is used.
 */
public class OptionsLoader {
    private static final String TAG = "OptionsLoader";

    /** The server's spec list, fetched once per process. */
    private static List<GetSpecInfo.SpecInfoItem> specInfos;

    private final Context context;
    private final ProductType productType;

    public OptionsLoader(Context context, ProductType productType) {
        this.context = context;
        this.productType = productType;
    }

    /**
     * The folder of the product's template lists, e.g. "products/frame/templates".
     */
    public String getBasePath() {
        return PathUtils.join("products", productType.getAssetsDir(), "templates");
    }

    /**
     * The path of one of the product's data files, e.g. "frame.xml" gives "products/frame/frame.xml".
     */
    public String getAssetPath(String fileName) {
        return PathUtils.join("products", productType.getAssetsDir(), fileName);
    }

    /**
     * The spec XML of the product.
     */
    public StreamSource load() {
        if (ProductType.isSupportRemoteSpec(productType.getServiceId())) {
            StreamSource remote = loadRemoteSpec();
            if (remote != null) {
                return remote;
            }
        }
        return new BundledAssetSource(context, getAssetPath("spec.xml"));
    }

    /**
     * The downloaded spec of a remote-spec product, or null when there is none. The request runs on
     * an io thread, as the spec may be asked for on the main thread.
     */
    private StreamSource loadRemoteSpec() {
        final File file = getRemoteSpecFile();
        try {
            File spec = Observable.fromCallable(() -> downloadSpec(file))
                    .subscribeOn(Schedulers.io())
                    .blockingFirst();
            return new FileStreamSource(spec.getAbsolutePath());
        } catch (Throwable t) {
            ErrorLogger.logError(TAG, t);
            return file.exists() ? new FileStreamSource(file.getAbsolutePath()) : null;
        }
    }

    File getRemoteSpecFile() {
        return new File(PathUtils.join(AppDirectories.getConfigDirectory(), "spec", productType.getServiceId() + ".xml"));
    }

    /**
     * Downloads the spec when the server's version differs from the stored one or no copy is kept.
     * Throws when the server lists no spec for the product or a request fails.
     */
    private File downloadSpec(File file) throws Exception {
        String specName = productType.getServiceId();
        GetSpecInfo.SpecInfoItem info = findSpecInfo(specName);
        if (info == null || TextUtils.isEmpty(info.specUrl)) {
            throw new IllegalStateException("No remote spec for " + specName);
        }
        String versionKey = "spec_version_" + specName;
        String storedVersion = Prefs.RemoteSpecPrefs.getValue(context, versionKey);
        if (file.exists() && TextUtils.equals(storedVersion, info.specVersion)) {
            return file;
        }
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        File downloaded = new DownloadFile(info.specUrl, file.getAbsolutePath()).sync().data;
        Prefs.RemoteSpecPrefs.setValue(context, versionKey, info.specVersion);
        return downloaded;
    }

    private static synchronized GetSpecInfo.SpecInfoItem findSpecInfo(String specName) throws Exception {
        if (specInfos == null) {
            GetSpecInfo.Result result = new GetSpecInfo().sync();
            specInfos = result.data;
            Prefs.RemoteSpecPrefs.setVisitSuccess(AppContext.getApplication(), specInfos != null);
        }
        if (specInfos != null) {
            for (GetSpecInfo.SpecInfoItem item : specInfos) {
                if (item != null && TextUtils.equals(specName, item.specName)) {
                    return item;
                }
            }
        }
        return null;
    }
}
