package com.minoto.photobooks.ui;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

public class NavigationDrawerHelper {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * DEFAULT is a shared implementation with no overrides, so callback starts out non-null.
     */
    private DrawerCallback callback = DrawerCallback.DEFAULT;

    public interface DrawerCallback {
        @NonNull
        DrawerCallback DEFAULT = new DrawerCallback() {
        };
    }

    /**
     * Closes every open drawer in drawerLayout. Nothing hands this helper a drawer layout or toggle
     * (the main screen has none), so without them there is nothing to close or change.
     */
    public void closeDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawers();
    }

    public void setIndicatorEnabled(boolean enabled) {
        if (drawerToggle != null) drawerToggle.setDrawerIndicatorEnabled(enabled);
    }
}
