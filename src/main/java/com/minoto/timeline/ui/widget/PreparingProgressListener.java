/*
 * Receives progress for a preparation step: setMax gives the total and setProgress the current
 * value.
 */
package com.minoto.timeline.ui.widget;

public interface PreparingProgressListener {
    void setProgress(int progress);
    void setMax(int max);
}
