/*
 * Shows the book options screen, where the user picks a color scheme and turns the cover-design
 * and square-size upgrades on or off. CoverPresenter does the work and calls back through the
 * CoverView methods to draw the cover, the color grid, the switch states and the product info.
 * OptionParams works both ways: callers fill it in and call createIntent, and onCreate reads the
 * same extras back through the private Intent constructor. The presenter is started in onResume
 * and disposed in onDestroy. Done saves and returns to previousClass, and Cancel returns there
 * without saving.
 */
package com.minoto.lbb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.R;
import com.minoto.lbb.ui.adapter.LbbColorSchemeAdapter;
import com.minoto.lbb.ui.cover.CoverPresenter;
import com.minoto.lbb.ui.widget.CoverFrameBuilder;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.OptionSwitchView;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.List;

public class LbbOptionActivity extends BaseActivity implements CoverPresenter.CoverView, LbbColorSchemeAdapter.OnColorSelectedListener {

    private RecyclerView colorRecyclerView;
    private OptionSwitchView upgradeCoverSwitch;
    private OptionSwitchView upgradeSizeSwitch;

    private CoverPresenter presenter;
    private LbbColorSchemeAdapter colorSchemeAdapter;
    private OptionParams params;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        params = new OptionParams(getIntent());
        // initialized is true only when the intent carries INTENT_EXTRA_INIT set to true.
        // createIntent always sets it, so an intent built any other way stops here.
        if (!params.initialized){
            throw new IllegalStateException("LBB Option activity start error, you can start it with IntentWrapper");
        }

        setContentView(R.layout.activity_lbb_option);

        // The presenter reads its project from the same launch intent that OptionParams was parsed
        // from.
        presenter = new CoverPresenter(this, new ProjectRef<>(getIntent()));

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        setTitle(R.string.options);
        toolbar.addButton(5).setTextResource(R.string.done).setOnClickListener(this::onDoneClick);
        toolbar.setHomeAsUpEnabled(false);
        toolbar.addButton(3).setTextResource(R.string.cancel).setOnClickListener(this::onCancelClick);

        initColorScheme();
        initUpgradeCover();
        initUpgradeSize();

        // The section title appears when at least one upgrade switch is offered. For a gift pack,
        // createIntent forces both flags off, so the title is hidden.
        if (params.upgradeCover || params.upgradeSize)
            findViewById(R.id.optionTitleView).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.optionTitleView).setVisibility(View.GONE);

    }

    private void onDoneClick(View view) {
        presenter.saveAndNavigate(params.previousClass);
    }

    private void onCancelClick(View view) {
        presenter.navigateToPageList(params.previousClass);
    }

    private void initColorScheme() {
        // The color section shows only when color changes are allowed and the project does not use
        // the cover design. This is checked once, from onCreate; toggling the cover switch later
        // does not run it again.
        findViewById(R.id.changeColorLayout).setVisibility(params.changeColor && !presenter.isUseCoverDesign() ? View.VISIBLE : View.GONE);
        colorRecyclerView = (RecyclerView) findViewById(R.id.rvColors);
        colorRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        colorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                // Each grid cell gets a 40 dp gap on its right and a 20 dp gap below, with no left
                // or top gap.
                outRect.set(0, 0, DimensionUtils.dpToPx(AppContext.getActivity(), 40.0F), DimensionUtils.dpToPx(AppContext.getActivity(), 20.0F));
            }
        });
        colorSchemeAdapter = new LbbColorSchemeAdapter(this);
        // The activity takes color picks itself and passes them on to presenter.selectColorScheme
        // in onColorSelected.
        colorSchemeAdapter.setOnColorSelectedListener(this);
        colorRecyclerView.setAdapter(colorSchemeAdapter);
    }

    private void initUpgradeCover() {
        upgradeCoverSwitch = (OptionSwitchView) findViewById(R.id.option_switch_upgrade_cover);
        upgradeCoverSwitch.setVisibility(params.upgradeCover ? View.VISIBLE : View.GONE);
        upgradeCoverSwitch.setOnOptionChangedListener(this::onUpgradeCoverChanged);
    }

    /**
     * The cover choice is applied before showProjectInfo is called, so the refreshed info reflects
     * the new option.
     */
    private void onUpgradeCoverChanged(boolean b) {
        presenter.switchCoverDesign(b);
        presenter.showProjectInfo();
    }

    private void initUpgradeSize() {
        upgradeSizeSwitch = (OptionSwitchView) findViewById(R.id.option_switch_upgrade_size);
        upgradeSizeSwitch.setVisibility(params.upgradeSize ? View.VISIBLE : View.GONE);
        upgradeSizeSwitch.setOnOptionChangedListener(this::onUpgradeSizeChanged);
    }

    /**
     * The size switch goes before the info refresh, for the same reason as the cover switch.
     */
    private void onUpgradeSizeChanged(boolean b) {
        presenter.switchSquareSize(b);
        presenter.showProjectInfo();
    }


    /**
     * Starting in onResume runs the presenter each time the screen comes back to the foreground;
     * dispose in onDestroy is its pair.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dispose();
    }

    @Override
    public void showCoverWidget(BaseBookElementContext elementContext) {
        FrameLayout container = (FrameLayout)findViewById(R.id.flScreenshotContainer);
        container.removeAllViews();
        CoverFrameBuilder builder = new CoverFrameBuilder(elementContext, this);
        View cover = builder.buildView();
        FrameLayout.LayoutParams coverLayoutParams = new FrameLayout.LayoutParams(cover.getLayoutParams());
        coverLayoutParams.gravity = Gravity.CENTER;
        container.addView(cover, coverLayoutParams);

        ViewGroup.LayoutParams frameLayoutParams = container.getLayoutParams();
        frameLayoutParams.height = DimensionUtils.toPixels(this, 400.0F);
        if (builder.getCoverSize().getHeight() > frameLayoutParams.height){
            frameLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        container.setLayoutParams(frameLayoutParams);
    }

    @Override
    public void showColorSchemes(List<CoverPresenter.ColorScheme> schemes) {
        colorSchemeAdapter.setSchemes(schemes);
        for (int i = 0; i < schemes.size(); i++){
            if (schemes.get(i).selected){
                int position = i;
                colorRecyclerView.post(() -> scrollToColorIndex(position));
                break;
            }
        }
    }

    private void scrollToColorIndex(final int index) {
        colorRecyclerView.getLayoutManager().scrollToPosition(index);
    }

    @Override
    public void setCoverSelected(boolean selected) {
        upgradeCoverSwitch.setChecked(selected);
    }

    @Override
    public void setSquareSizeSelected(boolean selected) {
        upgradeSizeSwitch.setChecked(selected);
    }

    @Override
    public void showProductInfo(ProjectInfoRender.ProjectInfoSource source, ProductType type) {
        ProjectInfoRender render = (ProjectInfoRender)findViewById(R.id.projectInfoRender);
        render.setInfo(source);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        LbbAppContext.getInstance().getUiHelper()
                .showLoadingDialog(new ASLoadingDialogManager.OnLoadingCancelListener() {
                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void hideProgress() {
        LbbAppContext.getInstance().getUiHelper().hideLoadingDialog();
    }

    @Override
    public void onColorSelected(CoverPresenter.ColorScheme scheme) {
        presenter.selectColorScheme(scheme);
    }

    /**
     * Launch options for this activity. All three option flags default to true and initialized
     * defaults to false. Callers use the public constructor and setters, and only the activity
     * uses the Intent constructor.
     */
    public static class OptionParams{

        private boolean initialized = false;
        private boolean upgradeCover = true;
        private boolean upgradeSize = true;
        private boolean changeColor = true;

        private long productId;
        private ProductType productType;
        private Class<?> previousClass;

        public OptionParams() {
        }

        /**
         * A missing option extra counts as true, and a missing init extra counts as false. The
         * product type and uid come from ProductLaunchParams, matching how createIntent writes
         * them.
         */
        private OptionParams(Intent intent){
            changeColor = intent.getBooleanExtra("INTENT_EXTRA_CHANGE_COLOR", true);
            upgradeSize = intent.getBooleanExtra("INTENT_EXTRA_UPGRADE_SIZE", true);
            upgradeCover = intent.getBooleanExtra("INTENT_EXTRA_UPGRADE_COVER", true);
            previousClass = (Class<?>) intent.getSerializableExtra("INTENT_EXTRA_PREVIOUS_CLASS");
            initialized = intent.getBooleanExtra("INTENT_EXTRA_INIT", false);
            ProductLaunchParams info = new ProductLaunchParams(intent);
            productType = info.productType;
            productId = info.projectUid;
        }

        public void setUpgradeCover(boolean upgradeCover) {
            this.upgradeCover = upgradeCover;
        }

        public void setUpgradeSize(boolean upgradeSize) {
            this.upgradeSize = upgradeSize;
        }

        public void setChangeColor(boolean changeColor) {
            this.changeColor = changeColor;
        }

        /**
         * The product setters return this so calls can be chained; the three boolean setters
         * return nothing.
         */
        public OptionParams setProductType(ProductType productType) {
            this.productType = productType;
            return this;
        }

        public OptionParams setPreviousClass(Class<?> previousClass) {
            this.previousClass = previousClass;
            return this;
        }

        public OptionParams setProductId(long productId) {
            this.productId = productId;
            return this;
        }

        public Intent createIntent(Context context) {
            // The product type and id go through ProductLaunchParams, which also sets
            // LbbOptionActivity as the target.
            ProductLaunchParams info = new ProductLaunchParams(productType, productId);
            Intent intent = info.createIntent(context, LbbOptionActivity.class);
            // Gift packs never offer cover or size upgrades
            if (upgradeCover && productType == ProductType.LBB_GIFT_PACK)
                intent.putExtra("INTENT_EXTRA_UPGRADE_COVER", false);
            else
                intent.putExtra("INTENT_EXTRA_UPGRADE_COVER", upgradeCover);

            if (upgradeSize && productType == ProductType.LBB_GIFT_PACK)
                intent.putExtra("INTENT_EXTRA_UPGRADE_SIZE", false);
            else
                intent.putExtra("INTENT_EXTRA_UPGRADE_SIZE",   upgradeSize);
            // The class travels as a Serializable extra and is cast back in the Intent
            // constructor. Done and Cancel then navigate back to it.
            intent.putExtra("INTENT_EXTRA_PREVIOUS_CLASS", previousClass);
            intent.putExtra("INTENT_EXTRA_CHANGE_COLOR", changeColor);
            // This is the flag that onCreate requires.
            intent.putExtra("INTENT_EXTRA_INIT", true);
            return intent;
        }
    }

}
