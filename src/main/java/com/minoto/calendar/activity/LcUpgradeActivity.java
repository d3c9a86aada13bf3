/*
 * Upgrade screen for calendar projects. One ProjectRef built from the launching intent is shared
 * by a CalendarMainPresenter and a CheckoutFlow. The presenter drives the view through the
 * CalendarMainView callbacks, and CheckoutNavigator turns the flow's outcome into actions. The
 * size, base and gift option switches forward changes to the presenter, and the toolbar cart
 * button saves the project and then runs the checkout check. The activity is also the
 * CheckoutListener, so the navigator saves the thumbnail from the rendered product view and
 * finishes this screen once the add-to-cart upload reports back.
 */
package com.minoto.calendar.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
import com.minoto.uilib.widget.OptionSwitchView;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class LcUpgradeActivity extends ToolbarActivity implements CheckoutNavigator.CheckoutListener, CalendarMainPresenter.CalendarMainView {

    private OptionSwitchView sizeOption;
    private OptionSwitchView baseOption;
    private OptionSwitchView giftOption;
    private View productView;
    private CalendarMainPresenter upgradePresenter;
    /**
     * Created in onCreate; the cart button and updateScreenshot rely on it to run checkout and to
     * reach the project id.
     */
    private CheckoutFlow checkoutFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_lc);

        ProjectRef<BaseCalendarProjectHolder> session = new ProjectRef<>(getIntent());

        setupCartButton();

        upgradePresenter = new CalendarMainPresenter(this, session);
        // This activity serves as both the navigator's context and its CheckoutListener.
        CheckoutNavigator checkoutListener = new CheckoutNavigator(this,this);
        checkoutFlow = new CheckoutFlow(checkoutListener, session);

        sizeOption = (OptionSwitchView) findViewById(R.id.upgradeSizeOption);
        sizeOption.setOnOptionChangedListener(upgradePresenter::applySize);
        baseOption = (OptionSwitchView) findViewById(R.id.upgradeBaseOption);
        baseOption.setOnOptionChangedListener(upgradePresenter::applyBaseMaterial);
        giftOption = (OptionSwitchView) findViewById(R.id.upgradeGiftOption);
        giftOption.setOnOptionChangedListener(upgradePresenter::applyGiftPackMaterial);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both presenter steps run on every return to the screen, with the lost-image cleanup
        // ahead of binding.
        upgradePresenter.removeLostImages();
        upgradePresenter.bindView();
    }

    private void setupCartButton() {
        getToolbar().addButton(Gravity.END).setTextResource(R.string.add_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving comes first. CheckoutFlow then picks exactly one of three paths: cancel,
                // the missing-images warning, or proceed.
                upgradePresenter.save();
                checkoutFlow.checkAndProceed();
            }
        });
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource source) {
        ProjectInfoRender info = (ProjectInfoRender) findViewById(R.id.projectInfoRender);
        info.setInfo(source);
    }

    @Override
    public void setPreviewScale(float scale) {
        // productView is set only by showScreenshot, so scale requests that arrive before the
        // first screenshot are ignored.
        if (productView == null) {
            return;
        }
        productView.setScaleX(scale);
        productView.setScaleY(scale);
    }

    @Override
    public void showRemovedCount(int size) {
        new AlertDialogs.AlertDialogBuilder(this)
                .setTitle(R.string.photos_not_found_title)
                .setFormattedMessage(R.string.photos_not_found_message, size)
                .setPositiveButton(R.string.ok, null).create();
    }

    @Override
    public void showScreenshot(BaseCalendarProjectHolder holder, AsSpec spec, CalendarSheet sheet) {
        // The sheet is rendered at factor 1 into a fresh page view, which replaces any earlier
        // product view in layoutProduct.
        PageContainer view = new ClickablePageView(this);
        PageRenderContext sheetFrameRenderContext = new PageRenderContext.OverlayRenderContext(holder, spec, sheet, 1) {
        };
        PageElementPresenter renderer = new PageElementPresenter(view, sheetFrameRenderContext);
        renderer.render(null);
        LinearLayout layoutProduct = (LinearLayout) findViewById(R.id.layoutProduct);
        layoutProduct.removeAllViews();

        productView = view.getView();

        // The layout size comes from CalendarScaleUtils for the same holder, spec and page at
        // factor 1, with the final flag true, and the view is centred in it.
        ImageSize containerSize = CalendarScaleUtils.computeSize(sheetFrameRenderContext.getHolder(), sheetFrameRenderContext.getSpec(), sheetFrameRenderContext.getPage(), 1, true);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams
                (containerSize.getWidth(), containerSize.getHeight());
        flParams.gravity = Gravity.CENTER;
        productView.setLayoutParams(flParams);

        layoutProduct.addView(productView);
    }

    @Override
    public void showLittleMomentsOptions(boolean show) {
        // The flag becomes the checked state of the size switch.
        sizeOption.setChecked(show);
    }

    @Override
    public void showCrystalOptions(boolean show) {
        // The flag becomes the checked state of the base switch.
        baseOption.setChecked(show);
    }

    @Override
    public void hideLittleMomentsOptions(boolean show) {
        // The flag becomes the checked state of the gift switch, as it does for the other two
        // switches.
        giftOption.setChecked(show);
    }

    @Override
    public void setGiftPackMode(boolean giftPackOption) {
        // Gift pack mode shows only the gift switch and hides the option layout; otherwise the
        // gift switch is hidden and the option layout is shown.
        if (giftPackOption) {
            findViewById(R.id.upgradeGiftOption).setVisibility(View.VISIBLE);
            findViewById(R.id.optionLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.upgradeGiftOption).setVisibility(View.GONE);
            findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void closeActivity() {
        // CheckoutNavigator calls this once the add-to-cart upload reports back, which ends this
        // screen.
        finish();
    }

    @Override
    public void updateScreenshot() {
        // Saves the thumbnail under the project's id, taken from the view that showScreenshot
        // placed last.
        ProjectThumbnailUtils.saveThumbnail(checkoutFlow.getProjectId(), productView);
    }


}
