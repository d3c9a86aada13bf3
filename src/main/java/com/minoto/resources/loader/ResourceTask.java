/*
 * Loader task contract: a Callable yielding a LoadResult, plus a success flag.
 */
package com.minoto.resources.loader;

import com.minoto.resources.LoadResult;

import java.util.concurrent.Callable;

public interface ResourceTask extends Callable<LoadResult> {
    boolean isSuccess();
}
