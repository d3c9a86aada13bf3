/*
 * Detail screen for one page of the project, with the image button relabelled to replace. It acts
 * as the ReplaceImageSource for ReplaceImageHelper, passing it the presenter's holder and current
 * page index. Pages are sized with the screen-based scale from LppRenderScale.
 */
package com.minoto.appbase.print.lpp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPagerAdapter;
import com.minoto.appbase.print.AssetPrintPagerAdapter;
import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.lpp.LppRenderScale;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;

public class LppDetailsActivity extends PrintDetailsActivity implements ReplaceImageHelper.ReplaceImageSource {

    private ReplaceImageHelper replaceHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate. The replace button's click listener calls through this
        // field, so it must be set before the button can be tapped.
        replaceHelper = new ReplaceImageHelper(this);
    }

    @Override protected void bindHandleImageButton(TextView handleImageButton) {
        handleImageButton.setText(R.string.replace);
        handleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder and page index back from this activity through the
                // ReplaceImageSource methods below.
                replaceHelper.openReplaceImage();
            }
        });
    }

    @Override protected PrintPagerAdapter createAdapter() {
        ProductType productType = getProductType();
        return new AssetPrintPagerAdapter(this, this, productType);
    }

    @Override protected double calcPageRatio(BasePage page) {
        // The page is cast to Page to look up its render asset, which is then fitted into the
        // fixed screen box.
        return LppRenderScale.getPageScaleForScreen(page, RenderAssetCache.getAsset(getProductType(), (Page) page));
    }

    @Override public BasePrintProjectHolder getProjectHolder() {
        return presenter.getHolder();
    }

    @Override public int getSelectedPageIndex() {
        return presenter.getPageIndex();
    }
}
