package com.minoto.calendar.widget;

import android.view.View;

/**
 * A page's host view: it takes child views in the order they are added, plus one click listener.
 */
public interface PageContainer {
    View getView();

    void setOnClickListener(View.OnClickListener onClick);

    void addView(View view);
}
