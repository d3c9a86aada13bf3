/*
 * Static helpers that pick, from a set of resource tasks, those whose isSuccess is true, run them
 * through a FallbackTask, and read a resulting stream as text. Failures are logged, so callers
 * receive null or an empty string instead of an exception.
 */
package com.minoto.productbase.resource;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.StreamUtils;
import com.minoto.resources.LoadResult;
import com.minoto.resources.StreamSource;
import com.minoto.resources.loader.FallbackTask;
import com.minoto.resources.loader.ResourceTask;

import java.util.ArrayList;
import java.util.List;

public class ResourceLoader {
    /**
     * Any exception from building or running the loader is logged and yields null, and so does an
     * unsuccessful result.
     */
    public static StreamSource loadFirst(ResourceTask... resources) {
        StreamSource source = null;
        try {
            LoadResult loader = createLoader(resources);
            if (loader != null && loader.isSuccess()) {
                source = loader.getSource();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return source;
    }

    /**
     * Only tasks already reporting success are handed to the FallbackTask, in their original
     * order. With none available this returns null without running anything.
     */
    public static LoadResult createLoader(ResourceTask... resources) throws Exception {
        List<ResourceTask> availableResources = new ArrayList<>();
        for (ResourceTask resource : resources) {
            if (resource.isSuccess()) {
                availableResources.add(resource);
            }
        }
        if (availableResources.isEmpty()){
            return null;
        }

        ResourceTask[] arr = new ResourceTask[availableResources.size()];
        FallbackTask fallbackTask = new FallbackTask(availableResources.toArray(arr));
        return fallbackTask.runUntilSuccess();
    }

    /**
     * Returns "" if opening or reading fails, so an empty result does not separate a failure from
     * an empty resource.
     */
    public static String readText(StreamSource source) {
        String result = "";
        try {
            result = StreamUtils.readString(source.open());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return result;
    }
}
