package com.minoto.uilib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.minoto.uilib.R;
import com.minoto.uilib.widget.ZnoToolbar;

/**
 * A screen under the app's toolbar. onCreate puts up the toolbar (a ZnoToolbar, which becomes the
 * support action bar, with a back button and a centred title) over the fragment container;
 * setContentView places the screen's own layout in that container.
 */
public class ToolbarActivity extends BaseActivity {

    private ZnoToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_toolbar);
        toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup container = (ViewGroup) findViewById(R.id.fragment_container);
        container.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, container, true);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup container = (ViewGroup) findViewById(R.id.fragment_container);
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ZnoToolbar getToolbar() {
        return toolbar;
    }

    /**
     * The action bar the toolbar stands for (to hide or show it).
     */
    public ActionBar getToolbarHelper() {
        return getSupportActionBar();
    }

    /**
     * The title goes to the toolbar's title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }
}
