/*
 * Main screen for this print product: it lists the project's pages with an add-photos button,
 * opens the detail screen for a tapped page and the options screen from an extra button, and
 * builds the project preview and info text. The activity serves as the PhotoAdder's holder
 * provider, so photo adding and the page-limit check both read the presenter's current holder.
 */
package com.minoto.appbase.print.spp.activity;

import android.os.Bundle;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPageContext;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.PrintPagesAddPhotosAdapter;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.activity.PrintMainActivity;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.appbase.print.spp.PageScales;
import com.minoto.appbase.print.spp.SppPagesAdapter;
import com.minoto.appbase.print.widget.PageLayout;
import com.minoto.appbase.print.widget.PageRenderer;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.ui.ProjectInfoRender;

public class SppMainActivity extends PrintMainActivity implements PhotoAdder.ProjectHolderProvider {

    private PhotoAdder mPhotoAdder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoAdder = new PhotoAdder(this);

        addOptionsButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the option screen with the same product type and project id as this
                // screen.
                PrintLaunchParams.of(getProductType(), getProjectId()).start(SppMainActivity.this, SppOptionActivity.class);
            }
        });
    }

    @Override
    protected PrintPagesAdapter createAdapter() {
        SppPagesAdapter adapter = new SppPagesAdapter(this, this);
        adapter.setAddPhotosListener(new PrintPagesAddPhotosAdapter.OnAddPhotosListener() {
            @Override
            public void onAddPhotosClicked() {
                // Opens the picker sized to the room left under PhotoAdder's page cap.
                mPhotoAdder.openAddPhotos(SppMainActivity.this);
            }
        });
        // The add-photos button is hidden once the project is in the cart or the page count has reached
        // PhotoAdder's limit. The gate is asked again on every check, so it follows the current
        // page count.
        adapter.setAddPhotosGate(new PrintPagesAddPhotosAdapter.AddButtonGate() {
            @Override
            public boolean isAddButtonHidden() {
                return isProjectInCart() || mPhotoAdder.isPageLimitReached();
            }
        });
        return adapter;
    }

    @Override
    public void trackPageClick(int position, Page data) {
        super.trackPageClick(position, data);

        // The tapped position is passed on so the detail screen opens at that page.
        PrintDetailsActivity.launch(this, SppDetailsActivity.class,
                PrintLaunchParams.of(getProductType(), getProjectId()), position);
    }

    @Override
    protected View createPreviewView(BasePrintProjectHolder holder) {
        PageLayout render = new PageLayout(this);
        Project project = holder.project();
        // Only the first page is previewed, so the project needs at least one page; get(0) on an
        // empty list throws IndexOutOfBoundsException.
        BasePage page = project.pages.get(0);
        PrintPageContext item = createPageContext(page);
        PageRenderer pageRenderer = new PageRenderer(item, render);
        pageRenderer.render();
        // render() has already set the layout's offset and size, which build() needs before it
        // attaches the content layer.
        return render.build();
    }

    @Override
    protected double getPageScale(BasePage page) {
        // Thumbnails use a thumbnail-fit scale, unlike the screen-fit scale of the detail screen.
        return PageScales.fitThumbnailScale(page);
    }

    @Override
    public ProjectInfoRender.ProjectInfoSource createProjectInfo(final BasePrintProjectHolder holder) {
        return new ProjectInfoRender.JsonProjectInfoSource() {
            @Override
            public String getTitle() {
                Project project = holder.project();
                // The product title appears only while the project has no pages; once pages exist,
                // the title is empty and the subtitle shows the count.
                if (project.pages.size() > 0) {
                    return "";
                }
                return SppMainActivity.this.getProductType().getTitle();
            }

            @Override
            public String getSubtitle() {
                Project project = holder.project();
                int totalImages = project.pages.size();
                // Zero pages give an empty subtitle, one page uses the singular n_print string and
                // more pages use n_prints, each formatted with the count; for example, 3 pages
                // give the n_prints text for 3.
                return totalImages > 0 ? totalImages > 1 ? StringResources.getFormattedString(R.string.n_prints, totalImages)
                        : StringResources.getFormattedString(R.string.n_print, totalImages) : "";
            }

            @Override
            public String getJson() {
                return holder.skuJson();
            }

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
}
