/*
 * Poster calendar screen that renders the project's first sheet, lets the user replace or crop its
 * photo, and leads to checkout. A PosterPresenter drives the screen through the PosterView
 * callbacks. A CheckoutFlow paired with a CheckoutNavigator handles the toolbar cart button, and
 * both the presenter and the flow share one ProjectRef built from the launching intent. onResume
 * must load the project before the lost-image cleanup and the cart-state update, because both
 * return early until the presenter holds a project. Each pause saves a thumbnail of the screenshot
 * container, and back presses from the key or the toolbar both go to the presenter.
 */
package com.minoto.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.model.CalendarScaleUtils;
import com.minoto.calendar.widget.ClickablePageView;
import com.minoto.calendar.widget.PageContainer;
import com.minoto.calendar.widget.PageElementPresenter;
import com.minoto.calendar.widget.PageRenderContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class PosterCalendarMainActivity extends ToolbarActivity implements PosterPresenter.PosterView, CheckoutNavigator.CheckoutListener {
    private PosterPresenter presenter;
    private CheckoutFlow checkoutFlow;


    /**
     * Shared with the presenter and the checkout flow; renderSheet reads the project and its cart
     * state from it.
     */
    private ProjectRef<BaseCalendarProjectHolder> session;
    private View bottomContainer;
    private ToolbarButton cartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_calendar_main);

        this.session = new ProjectRef<>(getIntent());

        presenter = new PosterPresenter(this, session);
        CheckoutNavigator checkoutNavigator = new CheckoutNavigator(this, this);
        checkoutFlow = new CheckoutFlow(checkoutNavigator, session);

        ZnoToolbar toolbar = getToolbar();
        toolbar.setNavigationOnClickListener(new BackClickListener());

        // The presenter sets the button text later through setCartText, and its enabled state
        // through enableCart and disableCart.
        cartButton = toolbar.addButton(Gravity.RIGHT);
        cartButton.setOnClickListener(new ActionClickListener());

        bottomContainer = findViewById(R.id.flBottomContainer);

        // The first render reads straight from the session, before onResume has loaded the project
        // into the presenter.
        renderSheet();

        // btnHandleImage goes to editPhoto, which hands the first photo element to the replacer's
        // replacePhoto.
        findViewById(R.id.btnHandleImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.editPhoto();
            }
        });
        // btnEditImage goes to replacePhoto, which crops the first photo element only when it
        // already holds an image.
        findViewById(R.id.btnEditImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.replacePhoto();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadProject();
        presenter.removeLostImages();
        // Shows the cart tip for projects in the cart and project info for the others.
        presenter.updateCartState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the presenter, which passes it to the photo replacer and then
        // refreshes the screen.
        presenter.onPhotoResult(requestCode, resultCode, data);
    }

    /**
     * Back on a project not in the cart reports it as saved, which ends up here and closes the screen.
     */
    @Override
    public void onProjectSaved(long id) {
        closeView();
    }

    @Override
    public void onProjectLoaded(BaseCalendarProjectHolder holder, AsSpec spec) {
        // Rebuilds the main sheet view from the session; the holder and spec passed in are not
        // used here.
        renderSheet();
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource source) {
        findViewById(R.id.tvCartStatusTip).setVisibility(View.GONE);
        findViewById(R.id.projectInfoRender).setVisibility(View.VISIBLE);
        ((ProjectInfoRender) findViewById(R.id.projectInfoRender)).setInfo(source);
    }


    @Override
    public void showRemovedCount(int size) {
        new AlertDialogs.AlertDialogBuilder(this)
                .setTitle(R.string.photos_not_found_title)
                .setFormattedMessage(R.string.photos_not_found_message, size)
                .setPositiveButton(R.string.ok, null).create();
    }


    @Override
    public void showProduct(BaseCalendarProjectHolder holder, AsSpec spec, CalendarSheet sheet) {
        // Renders the given sheet with the overlay context at factor 2 into flScreenshotContainer,
        // the view that updateScreenshot later saves as the thumbnail. The container is cleared
        // first, so only one rendering stays in it.
        PageContainer view = new ClickablePageView(this);
        PageRenderContext sheetFrameRenderContext = new PageRenderContext.OverlayRenderContext(holder, spec, sheet, 2);
        PageElementPresenter renderer = new PageElementPresenter(view, sheetFrameRenderContext);
        renderer.render(null);

        FrameLayout layoutProduct = (FrameLayout) findViewById(R.id.flScreenshotContainer);
        layoutProduct.removeAllViews();

        View productView = view.getView();

        ImageSize containerSize = CalendarScaleUtils.computeSize(sheetFrameRenderContext.getHolder(), sheetFrameRenderContext.getSpec(), sheetFrameRenderContext.getPage(), 2, true);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams
                (containerSize.getWidth(), containerSize.getHeight());
        flParams.gravity = Gravity.CENTER;
        productView.setLayoutParams(flParams);

        layoutProduct.addView(productView);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A thumbnail is written on every pause, not only at checkout.
        updateScreenshot();
    }

    @Override
    public void showCartStatusTip() {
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
    public void setBottomContainerVisible(boolean visible) {
        if (visible) {
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            bottomContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void startCheckout() {
        checkoutFlow.checkAndProceed();
    }

    @Override
    public void setCartText(int add_to_cart) {
        // The argument is a string resource id; the presenter passes either the next string or the
        // add-to-cart string.
        cartButton.setTextResource(add_to_cart);
    }

    @Override
    public void closeActivity() {
        // When the add-to-cart upload reports back, this screen stays open and only re-renders its
        // sheet. If the project is now in the cart, the sheet takes the overlay context.
        renderSheet();
    }

    private void renderSheet() {
        BaseCalendarProjectHolder holder = session.getProject();
        // Returns without rendering when the session has no project; in that case the presenter's
        // loadProject closes the view.
        if (holder == null) {
            return;
        }
        PageContainer main = new ClickablePageView(this);

        // Only the sheet at index 0 is rendered here.
        CalendarSheet sheet = holder.project().sheets().get(0);
        PageRenderContext frameCtx;
        // Projects in the cart render with the overlay context, and the others with the default one.
        if (session.isInCart()) {
            frameCtx = new PageRenderContext.OverlayRenderContext(holder, session.getSpec(), sheet, 1);
        } else {
            frameCtx = new PageRenderContext.DefaultRenderContext(holder, session.getSpec(), sheet, 1);

        }
        PageElementPresenter renderer = new PageElementPresenter(main, frameCtx);
        renderer.render(null);

        View productView = main.getView();
        // Unlike showProduct, the size is computed at factor 1 with the final flag false. The view
        // is centred inside renderContainer after its old children are removed.
        ImageSize containerSize = CalendarScaleUtils.computeSize(frameCtx.getHolder(), frameCtx.getSpec(), frameCtx.getPage(), 1, false);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams
                (containerSize.getWidth(), containerSize.getHeight());
        flParams.gravity = Gravity.CENTER;
        productView.setLayoutParams(flParams);
        ViewGroup parent = (ViewGroup) findViewById(R.id.renderContainer);
        parent.removeAllViews();
        parent.addView(productView);
    }

    @Override
    public void updateScreenshot() {
        ProjectThumbnailUtils.saveThumbnail(checkoutFlow.getProjectId(), findViewById(R.id.flScreenshotContainer));
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish directly. In-cart projects finish, and the others go
        // through onProjectSaved, which closes the view.
        presenter.onBackAction();
    }

    @Override
    public void setCheckoutVisible(boolean visible) {
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            presenter.onBackAction();
        }
    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This is the same checkout entry as the presenter's startCheckout callback.
            startCheckout();
        }
    }
}
