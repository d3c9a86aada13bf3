package com.minoto.creditcardwidget;

import android.app.Activity;

/**
 * Something that works for an activity and can hand it back, or null once it is gone.
 */
public interface ActivityAware {
    Activity getActivity();
}
