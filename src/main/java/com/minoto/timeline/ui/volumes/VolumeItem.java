package com.minoto.timeline.ui.volumes;

/**
 * One row of the volume list: the volume's number, its title, date range and photo count, the
 * picture shown for it, whether it is full (only full volumes can be ordered) and whether it is
 * checked for ordering (hidden).
 */
public class VolumeItem {
    public int volumeNumber;
    public String title;
    public String dateRange;
    public String progressLabel;
    public int iconResId;
    public boolean full;
    public boolean hidden;
}
