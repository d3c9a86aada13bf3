/*
 * Wraps one asset lookup as a loader task: call delegates to loadAsset, which asks the factory for
 * a stream source at the path and returns a failure result naming the path when the source does
 * not exist, otherwise a success carrying the source.
 */
package com.minoto.resources.loader;

import android.content.Context;

import com.minoto.resources.AssetSourceFactory;
import com.minoto.resources.AssetStreamSource;
import com.minoto.resources.LoadResult;

public class AssetTask implements ResourceTask {
    private final Context context;
    private final AssetSourceFactory factory;
    private final String path;
    @Override
    public LoadResult call() throws Exception {
        return loadAsset();
    }

    public AssetTask(Context context, AssetSourceFactory factory, String path){
        this.context = context;
        this.factory = factory;
        this.path = path;
    }

    public LoadResult loadAsset() {
        AssetStreamSource source = factory.create(context, path);
        boolean exists = source.exists();
        if(!exists){
            return LoadResult.failure(3,"Asset not exists:" + path);
        }
        return LoadResult.success(source);
    }

    /**
     * Reports success unconditionally, without running the lookup.
     */
    @Override
    public boolean isSuccess(){
        return true;
    }

}
