/*
 * A single operation that cancels some work and returns a boolean.
 */
package com.minoto.resources;

public interface Cancelable {
    boolean cancel();
}
