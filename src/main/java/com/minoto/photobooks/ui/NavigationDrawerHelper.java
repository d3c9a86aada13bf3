/*
 * Holds a drawer layout and its action bar toggle, so callers can close the drawer or switch the
 * toggle's indicator; setDrawer must be called before either method.
 */
package com.minoto.photobooks.ui;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

public class NavigationDrawerHelper {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Starts as the empty DEFAULT instance instead of null.
     */
    private DrawerCallback callback = DrawerCallback.DEFAULT;

    public interface DrawerCallback {
        @NonNull
        DrawerCallback DEFAULT = new DrawerCallback() {
        };
    }

    public void setDrawer(DrawerLayout drawerLayout, ActionBarDrawerToggle drawerToggle) {
        this.drawerLayout = drawerLayout;
        this.drawerToggle = drawerToggle;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    public void setIndicatorEnabled(boolean enabled) {
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }
}
