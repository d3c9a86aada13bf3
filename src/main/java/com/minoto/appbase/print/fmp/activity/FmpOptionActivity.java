/*
 * Builds the preview and project info for the print option screen. The preview is the project's
 * first page, or a freshly created image page when the project has none, drawn inside a shadow
 * layout and centred in its parent.
 */
package com.minoto.appbase.print.fmp.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.activity.PrintOptionActivity;
import com.minoto.appbase.print.fmp.FmpProjectInfoRender;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.appbase.print.widget.AssetPageRenderer;
import com.minoto.appbase.print.widget.ShadowPageLayout;
import com.minoto.common.project.BasePage;
import com.minoto.productbase.ui.ProjectInfoRender;

public class FmpOptionActivity extends PrintOptionActivity {
    @Override
    protected View createPreview(BasePrintProjectHolder holder) {
        Project project = holder.project();
        BasePage pageData;
        // An empty project still gets a preview: a page is built from the current spec with a null
        // second argument.
        if (project.pages.isEmpty()) {
            pageData = holder.createImagePage(getSpec(),
                    null);
        } else {
            pageData = project.pages.get(0);
        }

        ShadowPageLayout shadowLayout = new ShadowPageLayout(this);
        AssetPageRenderer renderer = new AssetPageRenderer(
                new OptionPageItem(pageData, holder),
                RenderAssetCache.getAsset(getProductType(), (Page) pageData),
                shadowLayout);
        renderer.render();
        View preview = shadowLayout.build();
        // The layout params size the preview to its content and centre it; they take effect when
        // it is placed in a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        preview.setLayoutParams(params);
        return preview;
    }

    @Override
    public ProjectInfoRender.ProjectInfoSource createProjectInfo(BasePrintProjectHolder holder) {
        // hasPriceEntries is not overridden here, unlike on the grid screen, so the default price
        // display applies.
        return new FmpProjectInfoRender(holder);
    }
}
