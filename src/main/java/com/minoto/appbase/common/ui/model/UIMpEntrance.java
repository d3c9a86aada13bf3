/*
 * Home item holding a title and entrance text in public mutable fields set by the constructor.
 */
package com.minoto.appbase.common.ui.model;

public class UIMpEntrance implements UIHomeItem {

    public CharSequence title;
    public CharSequence entranceText;

    public UIMpEntrance(CharSequence title, CharSequence entranceText) {
        this.title = title;
        this.entranceText = entranceText;
    }

}
