/*
 * Shows the project's pages in a two-column grid and adds extra bottom space under the last row.
 * Tapping a page opens FmpDetailsActivity at that position. An options button opens
 * FmpOptionActivity. An add-photos tile hands off to PhotoAdder, and that tile is hidden once the
 * project is in the cart or has 300 pages. Draft projects get different handling in two places:
 * getHolder trims the trailing empty page on every call, and the adapter supplies the element
 * callback. getProjectHolder returns the presenter's holder without that trimming, and PhotoAdder
 * uses it.
 */
package com.minoto.appbase.print.fmp.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.PrintPagesAddPhotosAdapter;
import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.activity.PrintMainActivity;
import com.minoto.appbase.print.fmp.FmpPageScale;
import com.minoto.appbase.print.fmp.FmpPagesAdapter;
import com.minoto.appbase.print.fmp.FmpProjectInfoRender;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.appbase.print.widget.AssetPageRenderer;
import com.minoto.appbase.print.widget.ShadowPageLayout;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.element.PhotoElementListener;

public class FmpMainActivity extends PrintMainActivity implements PhotoAdder.HolderProvider {

    private PhotoAdder photoAdder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoAdder = new PhotoAdder(this);
        // The option screen is launched with the same product type and project id, so it edits the
        // same project.
        addOptionsButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintLaunchParams.of(getProductType(), getProjectId()).start(FmpMainActivity.this,
                        FmpOptionActivity.class);
            }
        });
    }

    /**
     * setup recycler view
     */
    @Override
    protected void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvPrint);
        SimpleGridLayoutManager gridLayoutManager = new SimpleGridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Converted to pixels once here and captured by the decoration below, so it is not
        // recomputed for every item.
        final int panelThick = DimensionUtils.dpToPx(this, 40.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the items in the last grid row get the 40dp bottom offset. With 5 items the
                // last row holds only position 4, so it alone is padded. With 6 items positions 4
                // and 5 are both padded. A count of 0, or a position of -1 for a view no longer
                // bound, matches nothing and leaves the offset at 0.
                int pos = parent.getChildAdapterPosition(view);
                int count = state.getItemCount();
                // Every item gets an explicit bottom value, so items outside the last row have no
                // bottom offset.
                outRect.bottom = 0;
                if (count > 0) {
                    if (pos == count - 1) {
                        outRect.bottom = panelThick;
                    }
                    if (count % 2 == 0) {
                        if (pos == count - 2) {
                            outRect.bottom = panelThick;
                        }
                    }
                }
            }
        });

        // The adapter is attached only after the layout manager and decoration are in place. This
        // activity is registered as its page listener.
        adapter = createAdapter();
        adapter.setPageListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected PrintPagesAdapter createAdapter() {
        FmpPagesAdapter adapter = new FmpPagesAdapter(this, this, getProductType());
        adapter.setAddPhotosListener(new PrintPagesAddPhotosAdapter.OnAddPhotosListener() {
            @Override
            public void onAddPhotosClicked() {
                // Opens the photo picker for the holder returned by getProjectHolder.
                photoAdder.addPhotos(FmpMainActivity.this);
            }
        });
        // The add-photos button is hidden once the project is in the cart or already has 300 pages.
        adapter.setAddPhotosGate(new PrintPagesAddPhotosAdapter.AddButtonGate() {
            @Override
            public boolean isAddButtonHidden() {
                //不显示加号BUTTON
                if (isProjectInCart() || photoAdder.isPageLimitReached()) {
                    return true;
                }
                return false;
            }
        });
        return adapter;
    }

    @Override
    public void trackPageClick(int pos, Page item) {
        // The superclass tracking runs first. Then the details pager opens at the tapped position
        // for the same project.
        super.trackPageClick(pos, item);
        //go to details pager
        PrintDetailsActivity.launch(FmpMainActivity.this, FmpDetailsActivity.class,
                PrintLaunchParams.of(ProductType.FMP, getProjectId()), pos);
    }


    @Override
    public PhotoElementListener getPageElementListener() {
        // Kind-zero projects get the adapter's element callback bound to the current holder. Other
        // projects use the inherited listener.
        if (adapter != null && ImageRepository.isDraft(getProjectId())) {
            return adapter.createElementCallback(getProjectHolder());
        }
        return super.getPageElementListener();
    }

    @Override
    protected View createPreviewView(BasePrintProjectHolder holder) {
        // This needs at least one page: an empty pages list makes get(0) throw
        // IndexOutOfBoundsException.
        Project project = holder.project();
        BasePage pageData = project.pages.get(0);

        ShadowPageLayout shadowLayout = new ShadowPageLayout(this);
        // The renderer draws the first page into shadowLayout. build() must come after render() so
        // the returned view holds the drawn page.
        AssetPageRenderer renderer = new AssetPageRenderer(
                createPageContext(pageData),
                RenderAssetCache.getAsset(getProductType(), (Page) pageData),
                shadowLayout);
        renderer.render();
        return shadowLayout.build();
    }

    @Override
    protected double getPageScale(BasePage item) {
        return FmpPageScale.screenFitScale(item);
    }

    @Override
    public ProjectInfoRender.ProjectInfoSource createProjectInfo(BasePrintProjectHolder holder) {
        // On this screen the project info hides its price entries. FmpOptionActivity keeps the
        // default behaviour.
        return new FmpProjectInfoRender(holder) {
            @Override
            public boolean hasPriceEntries() {
                return false;
            }
        };
    }

    @Override
    public BasePrintProjectHolder getProjectHolder() {
        return presenter.getProjectHolder();
    }

    @Override
    public BasePrintProjectHolder getHolder() {
        BasePrintProjectHolder holder = super.getHolder();
        // For draft projects, every call drops the trailing empty page and refreshes the
        // holder before returning it.
        if (holder != null && ImageRepository.isDraft(getProjectId())) {
            // The empty page is removed before update(), so the refreshed holder reflects the
            // trimmed page list.
            holder.removeEndEmptyPage();
            holder.update();
        }
        return holder;
    }
}
