package com.minoto.network.exception;

/**
 * {@link ErrorMarker} is an empty interface which doesn't have any methods to be implemented. It acts
 * like an attached label, "Errors Here!!!".
 */
public interface ErrorMarker {
}
