/*
 * A readable source: open returns an input stream, and exists reports whether the source is
 * present.
 */
package com.minoto.resources;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {
    InputStream open() throws IOException;
    boolean exists();
}
