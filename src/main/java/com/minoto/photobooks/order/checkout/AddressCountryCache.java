/*
 * Provides the address country list from a JSON file in the app's private "order" directory,
 * fetching it from the network when the file is missing or unreadable. A network result is written
 * to the file before the callback runs, so later loads are answered from disk without a request.
 * Callers get exactly one callback per load: a success or a failure.
 */
package com.minoto.photobooks.order.checkout;

import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.utils.FileIo;
import com.minoto.common.utils.JsonMapper;
import com.minoto.network.service.GetAllCountry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AddressCountryCache {
    private File cacheFile;


    /**
     * The directory is created once here and its file path is fixed for the instance's lifetime.
     */
    public AddressCountryCache() {
        File appFilesDir = AppContext.getApplication().getFilesDir();
        File cacheDir = new File(appFilesDir, "order");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        cacheFile = new File(cacheDir, "addressCountries.json");
    }


    /**
     * Cache-first by default.
     */
    public void loadCountries(AddressCountryCallback callback) {
        loadCountries(true, callback);
    }

    /**
     * A null callback is replaced with `NO_OP`, so the rest of the method never has to check for
     * null.
     */
    public void loadCountries(boolean tryCache, AddressCountryCallback callback) {
        final AddressCountryCallback target = (callback != null) ? callback : AddressCountryCallback.NO_OP;

        // try cache first
        if (tryCache && cacheFile.exists()) {
            String jsonData =FileIo.readText(cacheFile);
            GetAllCountry.Result result = null;
            if (!TextUtils.isEmpty(jsonData)) {
               result = JsonMapper.fromJson(jsonData, GetAllCountry.Result.class);
            }

            if (result != null) {
                target.onCountriesLoaded(result);
            } else {
                // An empty or unparsable file is deleted. The method then recurses with `tryCache`
                // false, which goes straight to the network branch, so at most one request
                // follows.
                cacheFile.delete();
                loadCountries(false, callback); // try to fetch from network
            }
        } else {
            // The network result is delivered on the main thread.
            DisposableObserver<GetAllCountry.Result> observer = new DisposableObserver<GetAllCountry.Result>() {
                @Override
                public void onNext(GetAllCountry.Result result) {
                    cacheAndNotify(result);
                }

                public void cacheAndNotify(GetAllCountry.Result result) {
                    // Writing before notifying means the next cache-first load finds this result
                    // even if the callback throws.
                    FileIo.writeText(JsonMapper.toJson(result), cacheFile);
                    target.onCountriesLoaded(result);
                }

                @Override
                public void onError(Throwable e) {
                    // A null throwable is reported as "Unknown error.". Otherwise the throwable's
                    // message is passed on, which may itself be null.
                    target.onLoadFailed(e == null ? "Unknown error." : e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            };

            new GetAllCountry()
                    .async()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }




    public interface AddressCountryCallback {
        void onCountriesLoaded(GetAllCountry.Result result);
        void onLoadFailed(String errorMessage);

        AddressCountryCallback NO_OP = new AddressCountryCallback() {
            @Override
            public void onCountriesLoaded(GetAllCountry.Result result) {

            }

            @Override
            public void onLoadFailed(String errorMessage) {

            }
        };
    }
}
