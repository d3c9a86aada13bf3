/*
 * Provides the currency country list as cache-then-network: a readable JSON file in the private
 * "currency" directory is delivered at once, and then a network request always runs to refresh it.
 * A success callback can therefore fire twice: once from disk and once from the server. The
 * returned `Disposable` is always the network observer, so the caller can cancel the refresh.
 */
package com.minoto.photobooks.order.checkout;

import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.utils.FileIo;
import com.minoto.common.utils.JsonMapper;
import com.minoto.network.service.GetCountryList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class CurrencyCountryCache {
    private File cacheFile;


    /**
     * The directory is created once here and its file path is fixed for the instance's lifetime.
     */
    public CurrencyCountryCache() {
        File appFilesDir = AppContext.getApplication().getFilesDir();
        File cacheDir = new File(appFilesDir, "currency");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        cacheFile = new File(cacheDir, "currencyCountries.json");
    }


    public Disposable loadCountries(CurrencyCountryCallback callback) {
        return loadCountries(true, callback);
    }

    public Disposable loadCountries(boolean tryCache, CurrencyCountryCallback callback) {
        // A null callback becomes `NO_OP`. The recursive calls pass the original callback and
        // resolve it the same way again.
        final CurrencyCountryCallback target = (callback != null) ? callback : CurrencyCountryCallback.NO_OP;
        DisposableObserver<GetCountryList.Result> observer = null;
        // try cache first
        if (tryCache && cacheFile.exists()) {
            String jsonData =FileIo.readText(cacheFile);
            GetCountryList.Result result = null;
            if (!TextUtils.isEmpty(jsonData)) {
               result = JsonMapper.fromJson(jsonData, GetCountryList.Result.class);
            }

            if (result != null) {
                // The cached list reaches the caller synchronously. The network result then
                // follows on the main thread.
                target.onCountriesLoaded(result);
                return loadCountries(false, callback); // refresh cache from the network
            } else {
                cacheFile.delete();
                // fetch result from the network when the local file is invalid
                return loadCountries(false, callback);
            }
        } else {
            // Built only in the network branch, and it is the value this method returns.
            observer = new DisposableObserver<GetCountryList.Result>() {
                @Override
                public void onNext(GetCountryList.Result result) {
                    cacheAndNotify(result);
                }

                public void cacheAndNotify(GetCountryList.Result result) {
                    // The file is overwritten before the callback, so later loads start from the
                    // latest server list.
                    FileIo.writeText(JsonMapper.toJson(result), cacheFile);

                    target.onCountriesLoaded(result);
                }

                @Override
                public void onError(Throwable e) {
                    // A null throwable becomes "Unknown error.". After a cache hit, the caller has
                    // already had one success before this failure.
                    target.onLoadFailed(e == null ? "Unknown error." : e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            };

            // The list is always requested with the fixed argument "en".
            new GetCountryList("en")
                    .async()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }

        return observer;
    }




    public interface CurrencyCountryCallback {
        void onCountriesLoaded(GetCountryList.Result result);
        void onLoadFailed(String errorMessage);

        CurrencyCountryCallback NO_OP = new CurrencyCountryCallback() {
            @Override
            public void onCountriesLoaded(GetCountryList.Result result) {

            }

            @Override
            public void onLoadFailed(String errorMessage) {

            }
        };
    }
}
