/*
 * Declares one callback that receives the View that was clicked.
 */
package com.minoto.productbase.ui.model;

import android.view.View;

public interface ViewClickListener {

    void onViewClick(View view);

}
