/*
 * Main screen for the multi-page product. It lists pages in a three-column grid through
 * LscMultiplePagesAdapter, shows the first page as a preview, and opens LscDetailsActivity at the
 * tapped page. Every page's render asset comes from RenderAssetCache by product type and page. The
 * project info header takes its title from a price option built from the page count, and shows no
 * price entries and an empty subtitle.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.view.View;

import com.minoto.appbase.lsc.model.LscPriceOption;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.activity.PrintMainActivity;
import com.minoto.appbase.print.lpp.LppRenderScale;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.appbase.print.widget.AssetPageRenderer;
import com.minoto.appbase.print.widget.ShadowPageLayout;
import com.minoto.common.project.BasePage;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.productbase.ui.ProjectInfoRender;

public class LscMultiplePagesMainActivity extends PrintMainActivity {


    @Override
    protected PrintPagesAdapter createAdapter() {
        return new LscMultiplePagesAdapter(this, this, getProductType());
    }



    @Override
    public void trackPageClick(int position, Page page) {
        // Tracking runs first. The details screen then opens with the same product type and
        // project id, positioned at the tapped index.
        super.trackPageClick(position, page);
        final PrintLaunchParams params = PrintLaunchParams.of(getProductType(), getProjectId());
        PrintDetailsActivity.launch(this, LscDetailsActivity.class, params, position);
    }
    private RenderAssetEntry createRenderAsset(BasePage page) {
        return RenderAssetCache.getAsset(getProductType(), (Page) page);
    }

    @Override
    protected View createPreviewView(final BasePrintProjectHolder holder) {
        final Project project = (Project) holder.project();
        // Reads index 0 directly, so the project needs at least one page or get throws.
        BasePage page = project.pages.get(0);
        final ShadowPageLayout shadowPageLayout = new ShadowPageLayout(this);
        AssetPageRenderer pageRenderer = new AssetPageRenderer(createPageContext(page), createRenderAsset(page), shadowPageLayout);

        pageRenderer.render();
        return shadowPageLayout.build();
    }

    @Override
    protected double getPageScale(BasePage page) {
        // The last argument is the column count, so each page is scaled to fit three per row.
        return LppRenderScale.getPageScaleForColumns(page, createRenderAsset(page), 3);
    }

    @Override
    public ProjectInfoRender.ProjectInfoSource createProjectInfo(final BasePrintProjectHolder holder) {
        return new ProjectInfoRender.JsonProjectInfoSource() {
            @Override
            public String getTitle() {
                final Project project = (Project) holder.project();
                // Only the page count feeds the title here; the other two arguments are empty
                // strings.
                final LscPriceOption option = LscPriceOption.create(project.pages.size(), "", "");
                return option.getTitle();
            }

            @Override
            public boolean hasPriceEntries() {
                return false;
            }

            @Override
            public String getSubtitle() {
                return "";
            }

            @Override
            public String getJson() {
                return holder.skuJson();
            }
        };
    }

}
