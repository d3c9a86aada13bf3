/*
 * Options editor for a gift project. It shows a preview sized to fit, a row of root option groups,
 * the items of the selected group, and a rotate control. Actions go to GiftOptionsPresenter.
 * Cancel finishes without saving, and Done has the presenter persist the holder before finishing.
 * In onCreate the project is loaded first; if that leaves the activity finishing, info and option
 * groups are never built. Each resume reapplies the size state, which sets rotate visibility and
 * redraws the preview.
 */
package com.minoto.appbase.gift.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.minoto.appbase.R;
import com.minoto.appbase.gift.GiftPageScale;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.preview.ActivityGiftPageHost;
import com.minoto.appbase.gift.preview.GiftEditorPage;
import com.minoto.appbase.gift.preview.GiftPageHost;
import com.minoto.appbase.gift.preview.GiftPageModel;
import com.minoto.appbase.gift.preview.mirror.GiftIcePage;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.options.OptionItem;
import com.minoto.productbase.ui.options.OptionMenuView;
import com.minoto.productbase.ui.options.RootMenuSection;
import com.minoto.productbase.ui.options.RootMenuView;
import com.minoto.uilib.activity.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public class GiftOptionsActivity extends ToolbarActivity implements GiftOptionsPresenter.GiftOptionsView {
    private GiftOptionsPresenter presenter;
    /**
     * Holds one RootMenuView per option group, each tagged with its section so selection can be
     * matched.
     */
    private LinearLayout rootMenuLayout;
    /**
     * Holds the OptionMenuView rows of the selected group; showOptionItems reuses them by
     * position.
     */
    private LinearLayout optionMenuLayout;
    private View rotateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_options);
        rootMenuLayout = (LinearLayout) findViewById(R.id.layoutRootMenu);
        optionMenuLayout = (LinearLayout) findViewById(R.id.layoutMenuOptions);
        rotateButton = findViewById(R.id.btnRotate);
        // Up navigation is turned off; the start-side Cancel button is the way to leave without
        // saving.
        getToolbar().setHomeAsUpEnabled(false);
        getToolbar().addButton(Gravity.START)
                .setTextResource(R.string.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        getToolbar().addButton(Gravity.END)
                .setTextResource(R.string.done)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The update runs before finish, so the main screen reloads the changed
                        // options when it resumes.
                        presenter.updateProject();
                        finish();
                    }
                });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.rotatePage();
            }
        });
        ProjectRef<GiftProjectHolder> projectSource = new ProjectRef<GiftProjectHolder>(getIntent());
        presenter = new GiftOptionsPresenter(this, projectSource);
        presenter.loadProject();
        // If loading ended in exitWithoutProject and the activity is finishing, the remaining
        // setup is skipped, because it reads the holder.
        if (isFinishing()) {
            return;
        }
        presenter.updateProjectInfo();
        presenter.loadOptionGroups();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch, loadProject has already applied the size state, so the preview is built
        // twice: once in onCreate and again here.
        presenter.applySizeState();
    }

    @Override
    public void showGift(GiftProjectHolder holder, AsSpec spec) {
        // The container is cleared so each size change or rotation replaces the preview instead of
        // adding another.
        LinearLayout layoutGift = (LinearLayout) findViewById(R.id.layoutGift);
        layoutGift.removeAllViews();
        GiftPageHost pageHost = new ActivityGiftPageHost(this);
        // A view model, so the preview only shows the page; scaling is the only behavior
        // overridden.
        GiftPageModel gift = new GiftPageModel.GiftPageViewModel(holder, spec, holder.page()) {
            @Override
            public double getScale() {
                // Computed on each getScale call, not once; 520dp of height leaves room for the
                // menus and the rotate button.
                return GiftPageScale.calculateFitScale(holder, spec, page, 520, true);
            }
        };
        ProductType productType = gift.getHolder().productType;
        // Only the two ice product types use GiftIcePage; every other type uses GiftEditorPage.
        boolean isIce = productType == ProductType.GIFT_ICE || productType == ProductType.TT_ICE;
        if (isIce) {
            new GiftIcePage(pageHost, gift).show();
        } else {
            new GiftEditorPage(pageHost, gift).show();
        }
        layoutGift.addView(pageHost.getView());
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource projectInfo) {
        ((ProjectInfoRender)findViewById(R.id.projectInfoRender)).setInfo(projectInfo);
    }

    @Override
    public void addOptionGroup(final RootMenuSection section) {
        RootMenuView rootMenuView = new RootMenuView(this);
        rootMenuView.setWeight(section.weight);
        rootMenuView.setTitle(section.title);
        // The tag holds the section object itself; selectOptionGroup compares it by identity.
        rootMenuView.setTag(section);
        rootMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onOptionGroupClicked(section);
            }
        });
        rootMenuLayout.addView(rootMenuView);
    }

    @Override
    public void selectOptionGroup(RootMenuSection section) {
        // Exactly the child whose tag is the same section object becomes selected; every other
        // child is cleared.
        for (int i = 0; i < rootMenuLayout.getChildCount(); i++) {
            View view = rootMenuLayout.getChildAt(i);
            if (view.getTag() == section) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    @Override
    public void showOptionItems(RootMenuSection section) {
        // Rows are reused by index and new ones are made only for extra sections. Example: 3
        // existing rows and 2 sections reuse the first two and drop the third; 3 rows and 5
        // sections reuse 3 and create 2.
        List<OptionMenuView> views = new ArrayList<OptionMenuView>();
        for (int i = 0; i < section.sections.size(); i++) {
            OptionMenuView optionMenuView;
            if (i < optionMenuLayout.getChildCount()) {
                optionMenuView = (OptionMenuView) optionMenuLayout.getChildAt(i);
            } else {
                optionMenuView = new OptionMenuView(this);
            }
            // The listener is set again on every row, including reused ones, so all clicks go to
            // applyOptionMenu.
            optionMenuView.setListener(new OptionMenuView.OptionItemListener() {
                @Override
                public void onItemClick(OptionItem item) {
                    presenter.applyOptionMenu(item);
                }
            });
            optionMenuView.bindSection(section.sections.get(i));
            views.add(optionMenuView);
        }
        // Views are collected first, then the layout is cleared before re-adding. A reused row
        // still attached to its parent could not be added again.
        optionMenuLayout.removeAllViews();
        for (View view : views) {
            optionMenuLayout.addView(view);
        }
    }

    @Override
    public void setRotateHidden(boolean hidden) {
        // INVISIBLE keeps the button's space, so the layout does not shift between square and
        // non-square sizes.
        rotateButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }
}
