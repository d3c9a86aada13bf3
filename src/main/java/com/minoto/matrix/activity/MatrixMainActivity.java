/*
 * Shows a matrix project's overview: a vertical list of its blocks with an add-photos action, a
 * preview of the first block, a product info panel or cart tip, and toolbar buttons for back,
 * product info and add to cart. A MainPresenter does the loading and decisions and calls back
 * through the MainView methods, while an OrderValidator wrapping an OrderActionHandler serves the
 * cart button. Each resume reloads the project and refreshes the list, preview and cart state, so
 * edits made in the editor show up on return.
 */
package com.minoto.matrix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.matrix.MatrixNavigator;
import com.minoto.matrix.ProjectSettings;
import com.minoto.matrix.R;
import com.minoto.matrix.model.MatrixPage;
import com.minoto.matrix.model.MatrixProject;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.matrix.widget.MatrixPagesAdapter;
import com.minoto.matrix.widget.PageContext;
import com.minoto.matrix.widget.PageLayoutBuilder;
import com.minoto.matrix.widget.PageView;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;

public class MatrixMainActivity extends ToolbarActivity implements MainPresenter.MainView, OrderActionHandler.BlockChangeListener, OrderActionHandler.OrderViewProvider {
    private long projectId;
    private MatrixPagesAdapter pagesAdapter;
    private ToolbarButton cartButton;

    private MainPresenter presenter;
    private OrderValidator cartHelper;

    /**
     * Builds the intent from the product type and project id, so the ProjectRef in onCreate can
     * read both back.
     */
    public static Intent createIntent(Context context, ProductType productType, Long projectId) {
        return new ProductLaunchParams(productType, projectId).createIntent(context, MatrixMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrix_main);

        final ProjectRef<MatrixProjectHolder> projectRef = new ProjectRef<>(getIntent());
        projectId = projectRef.getId();
        presenter = new MainPresenter(this, projectRef);
        // The activity is passed for all three handler arguments; it implements both the
        // block-change and order-view interfaces.
        cartHelper = new OrderValidator(new OrderActionHandler(this, this, this), projectRef);

        ZnoToolbar toolbar = getToolbar();
        toolbar.setNavigationOnClickListener(new BackClickListener());
        cartButton = toolbar.addButton(5);
        cartButton.setTextResource(R.string.add_to_cart);
        cartButton.setOnClickListener(new CartClickListener());

        toolbar.addButton(3).setIconResource(R.drawable.ic_product_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on MatrixNavigator.setInstance having been called; getInstance returns
                // whatever instance was stored, or null.
                MatrixNavigator navigator = MatrixNavigator.getInstance();
                Intent intent = navigator.getIntentFactory().createProductIntroIntent(MatrixMainActivity.this, projectRef.getProductType(), false);
                startActivity(intent);
            }
        });

        // Loads the project here to read its default spec, before the presenter's loadProject runs
        // in onResume. The max image count passed to the adapter is always 300.
        ProjectSettings settings = new ProjectSettings(projectRef.getSpec(), ((MatrixProject) projectRef.getProject().project()).defaultSpec());

        pagesAdapter = new MatrixPagesAdapter(this, settings.getMaxImages(), new MatrixPagesAdapter.PageActions() {
            @Override
            public void onAddPhotosClicked() {
                presenter.addPhotos();
            }

            @Override
            public void onPageClicked(int pageIndex) {
                // Reuses this activity's launch params, so the editor opens the same project, out
                // of preview mode, at the tapped block.
                ProductLaunchParams launchParams = new ProductLaunchParams(getIntent());
                Intent intent = MatrixEditorActivity.createIntent(MatrixMainActivity.this, launchParams, pageIndex, false);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(pagesAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadProject();
        // Called right after loading, so on each resume either the info panel shows or, for a
        // project in the cart, the cart tip.
        presenter.onEditClicked();
    }

    @Override
    public void onProjectLoaded(long projectId) {
        // The toolbar back button and system back both reach here through handleBack when the
        // project is not in the cart.
        closeView();
    }

    @Override
    public void updatePages(MatrixProjectHolder projectHolder, AsSpec spec) {
        pagesAdapter.bind(projectHolder, spec);
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource source) {
        // The info panel and cart tip are shown one at a time; showCartTip reverses these two
        // settings.
        findViewById(R.id.tvCartStatusTip).setVisibility(View.GONE);
        findViewById(R.id.projectInfoRender).setVisibility(View.VISIBLE);
        ((ProjectInfoRender)findViewById(R.id.projectInfoRender)).setInfo(source);
    }

    @Override
    public void showPreview(MatrixProjectHolder projectHolder, AsSpec spec) {
        MatrixPage page = ((MatrixProject) projectHolder.project()).pages.get(0);
        PageView pageView = new PageView(this, null);
        PageContext pageContext = new PageContext.PreviewPageContext(projectHolder, spec, page);
        PageLayoutBuilder pageLayoutBuilder = new PageLayoutBuilder(pageContext, pageView);
        pageLayoutBuilder.buildLayout();

        FrameLayout previewContainer = (FrameLayout) findViewById(R.id.flPreviewContainer);
        // Replaces any earlier preview, so only the current first block is shown.
        previewContainer.removeAllViews();
        previewContainer.addView(pageView);

        // Waits half a second before saving the thumbnail, giving the new view time to be laid out
        // and drawn.
        previewContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                sharePreview();
            }
        }, 500);
    }

    private void sharePreview(){
        // The thumbnail is taken from the preview container that getView returns.
        ProjectThumbnailUtils.saveThumbnail(projectId, getView());
    }

    @Override
    public void showCartTip() {
        findViewById(R.id.projectInfoRender).setVisibility(View.GONE);
        findViewById(R.id.tvCartStatusTip).setVisibility(View.VISIBLE);
    }

    @Override
    public void enableCart() {
        cartButton.setEnabled(true);
    }

    @Override
    public void disableCart() {
        cartButton.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUpdated() {
        // Block changes from the order handler only redraw the list; they do not reload the
        // project.
        pagesAdapter.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return findViewById(R.id.flPreviewContainer);
    }

    @Override
    public void onBackPressed() {
        // System back is routed through the presenter instead of the default finish.
        presenter.handleBack();
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            presenter.handleBack();
        }
    }

    private class CartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            cartHelper.validateAndOrder();
        }
    }

}
