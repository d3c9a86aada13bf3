/*
 * Runs a list of tasks in order and stops at the first whose result reports success, so later
 * tasks act as fallbacks; isSuccess and toString likewise combine over all the tasks.
 */
package com.minoto.resources.loader;

import com.minoto.resources.LoadResult;

public class FallbackTask implements ResourceTask{
    private final ResourceTask[] tasks;
    @Override
    public LoadResult call() throws Exception {
        return runUntilSuccess();
    }

    public FallbackTask(ResourceTask... tasks){
        this.tasks = tasks;
    }
    /**
     * Returns the last result tried when none succeeds, or null when the list is empty; an
     * exception from any task ends the loop and propagates.
     */
    public LoadResult runUntilSuccess() throws Exception {
        LoadResult result = null;
        for(ResourceTask task: tasks) {
            result = task.call();
            if(result.isSuccess()) break;
        }
        return result;
    }

    /**
     * Task strings are joined with no separator.
     */
    public String toString() {
        StringBuilder ret = new StringBuilder();
        for(ResourceTask task: tasks) {
            ret.append(task);
        }
        return ret.toString();
    }

    @Override
    public boolean isSuccess() {
        for(ResourceTask task: tasks) {
            if(task.isSuccess()) return true;
        }
        return false;
    }
}
