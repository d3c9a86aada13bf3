/*
 * Outcome of a load, built only through the two factories: success holds a StreamSource with code
 * 0, and failure holds a code and a message.
 */
package com.minoto.resources;

public class LoadResult {
    private int code;
    private String message;
    private StreamSource source;

    private LoadResult() {
    }

    public static LoadResult success(StreamSource source) {
        LoadResult result = new LoadResult();
        result.code = 0;
        result.source = source;
        return result;
    }

    public static LoadResult failure(int code, String message) {
        LoadResult result = new LoadResult();
        result.code = code;
        result.message = message;
        return result;
    }

    public StreamSource getSource() {
        return source;
    }

    public boolean isSuccess() {
        // Decided by the code alone, so a failure built with code 0 reads as success with a null
        // source.
        return code == 0;
    }
}
