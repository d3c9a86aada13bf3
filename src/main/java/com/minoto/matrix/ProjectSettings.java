/*
 * Wraps a spec and an options map; the image limit it reports is fixed at 300 and ignores both.
 */
package com.minoto.matrix;

import com.minoto.common.spec.AsSpec;

import java.util.Map;

public class ProjectSettings {
    private AsSpec spec;
    private Map<String, String> options;

    public ProjectSettings(AsSpec spec, Map<String, String> options) {
        this.spec = spec;
        this.options = options;
    }

    public int getMaxImages() {
        return 300;
    }
}
