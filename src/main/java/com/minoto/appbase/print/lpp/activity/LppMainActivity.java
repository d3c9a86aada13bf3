/*
 * Main editing screen for the product. It shows the project's pages in a two-column grid through
 * LppPagesAdapter, opens LppDetailsActivity when a page is tapped, and renders a preview of the
 * first page. Grid page sizes come from LppRenderScale for two columns, matching the grid's span.
 * The project info shows a page count instead of prices.
 */
package com.minoto.appbase.print.lpp.activity;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.activity.PrintMainActivity;
import com.minoto.appbase.print.lpp.LppPagesAdapter;
import com.minoto.appbase.print.lpp.LppRenderScale;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.appbase.print.widget.AssetPageRenderer;
import com.minoto.appbase.print.widget.ShadowPageLayout;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.element.PhotoElementListener;

public class LppMainActivity extends PrintMainActivity {

    @Override protected void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvPrint);
        // A span count of 2 is kept equal to the column count passed to getPageScaleForColumns, so
        // the page scale matches the cell width.
        SimpleGridLayoutManager layoutManager =
                new SimpleGridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        final int spacing = DimensionUtils.toPxHeight(this, 40f);
        recyclerView.addItemDecoration(
            new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    int itemCount = state.getItemCount();
                    outRect.bottom = 0;
                    // extra bottom space below the last row of the two-column grid
                    if (itemCount > 0) {
                        // The last two adapter positions get the spacing; for example, with 6
                        // items, positions 4 and 5.
                        if (itemPosition == itemCount - 1 ||
                            itemPosition == itemCount - 2) {
                            outRect.bottom = spacing;
                        }
                    }
                }
            }
        );

        adapter = createAdapter();
        // The activity is registered as the adapter's page listener, so taps in LppPagesAdapter
        // are delivered to it.
        adapter.setPageListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override protected PrintPagesAdapter createAdapter() {
        return new LppPagesAdapter(this, this, getProductType());
    }

    @Override public PhotoElementListener getPageElementListener() {
        // Uses the adapter's element listener only when an adapter exists and the project passes
        // isDraft. Otherwise it uses the base listener.
        if (adapter == null || !ImageRepository.isDraft(getProjectId())) {
            return super.getPageElementListener();
        }

        return adapter.createElementCallback(presenter.getProjectHolder());
    }

    @Override public void trackPageClick(int position, Page page) {
        super.trackPageClick(position, page);

        // Opens the detail screen at the tapped position for the same product and project id,
        // after the base tracking runs.
        PrintDetailsActivity.launch(this, LppDetailsActivity.class, PrintLaunchParams.of(getProductType(), getProjectId()), position);
    }

    @Override protected View createPreviewView(BasePrintProjectHolder holder) {
        Project project = holder.project();
        // Only the first page is previewed, so the project is expected to have at least one page.
        BasePage page = project.pages.get(0);

        ShadowPageLayout layout = new ShadowPageLayout(this);
        // Uses the same renderer and asset lookup as grid cells, with the page context from the
        // base activity.
        AssetPageRenderer renderer = new AssetPageRenderer(createPageContext(page), getAsset(page), layout);
        renderer.render();

        return layout.build();
    }

    /**
     * Casts to Page because RenderAssetCache looks up assets by Page.
     */
    private RenderAssetEntry getAsset(BasePage page) {
        return RenderAssetCache.getAsset(getProductType(), (Page) page);
    }

    @Override protected double getPageScale(BasePage page) {
        // Scale of the page inside its asset when the asset fits one column of the grid.
        return LppRenderScale.getPageScaleForColumns(page, getAsset(page), 2);
    }

    @Override
    public ProjectInfoRender.ProjectInfoSource createProjectInfo(final BasePrintProjectHolder holder) {
        // No price rows and an empty subtitle. The title only states the page count.
        return new ProjectInfoRender.JsonProjectInfoSource() {
            @Override public boolean hasPriceEntries() {
                return false;
            }

            @Override public String getSubtitle() {
                return "";
            }

            @Override public String getTitle() {
                // Reads the current page count each time the title is requested and formats it
                // into lpp_project_info.
                int pageCount = holder.project().pages.size();
                return StringResources.getFormattedString(R.string.lpp_project_info, pageCount);
            }

            @Override public String getJson() {
                return holder.skuJson();
            }
        };
    }


}
