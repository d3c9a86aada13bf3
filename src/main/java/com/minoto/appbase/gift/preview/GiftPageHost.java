/*
 * Contract for a container that exposes its root view and accepts child views added into it.
 */
package com.minoto.appbase.gift.preview;

import android.view.View;

public interface GiftPageHost {

    View getView();

    void addView(View view);
}
