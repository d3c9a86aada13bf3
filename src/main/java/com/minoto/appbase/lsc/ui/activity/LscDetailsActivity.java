/*
 * Details screen that shows pages through an asset-based pager and turns the handle-image button
 * into a replace action. Page ratios come from each page's cached render asset. The current holder
 * and selected page index are read from the presenter, which lets ReplaceImageAction find the page
 * to change.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.lsc.model.ReplaceImageAction;
import com.minoto.appbase.print.PrintPagerAdapter;
import com.minoto.appbase.print.AssetPrintPagerAdapter;
import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.lpp.LppRenderScale;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.project.BasePage;

public class LscDetailsActivity extends PrintDetailsActivity implements ReplaceImageAction.ReplaceImageSource {
    private ReplaceImageAction replaceImageAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The click listener reads this field only when a click arrives, so the field just has to
        // be set by the time the screen can be tapped.
        replaceImageAction = new ReplaceImageAction(this);

    }

    @Override
    protected void bindHandleImageButton(TextView tvHandleImage) {
        tvHandleImage.setText(R.string.replace);
        tvHandleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceImageAction.showReplaceImage();
            }
        });
    }

    @Override
    protected PrintPagerAdapter createAdapter() {
        return new AssetPrintPagerAdapter(this, this, getProductType());
    }

    @Override
    protected double calcPageRatio(BasePage page) {
        // Casts to Page, so every page passed in must be a Page instance. The scale is computed
        // against that page's asset from RenderAssetCache.
        return LppRenderScale.getPageScaleForScreen(page, RenderAssetCache.getAsset(getProductType(), (Page) page));
    }

    @Override
    public BasePrintProjectHolder getCurrentHolder() {
        return presenter.getHolder();
    }

    @Override
    public int getSelectedPageIndex() {
        return presenter.getPageIndex();
    }


}
