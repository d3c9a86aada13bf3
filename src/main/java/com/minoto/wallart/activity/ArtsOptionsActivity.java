/*
 * Lets the user change the options of a wall-art project. The screen has a preview, project info,
 * a row of root option sections with the detail menu of the selected one, and a rotate button.
 * ArtsOptionsPresenter loads the project, info and option list in onCreate and drives this view
 * through the OptionsView methods. Done saves through the presenter and closes, while cancel
 * closes without saving.
 */
package com.minoto.wallart.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.options.OptionItem;
import com.minoto.productbase.ui.options.OptionMenuView;
import com.minoto.productbase.ui.options.RootMenuSection;
import com.minoto.productbase.ui.options.RootMenuView;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.wallart.R;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.widget.ContainerView;
import com.minoto.wallart.widget.ViewContainer;
import com.minoto.wallart.widget.WidgetContext;
import com.minoto.wallart.widget.WidgetSelector;

import java.util.ArrayList;
import java.util.List;

public class ArtsOptionsActivity extends ToolbarActivity implements ArtsOptionsPresenter.OptionsView {
    private ArtsOptionsPresenter presenter;
    private LinearLayout rootMenu;
    private LinearLayout menuOptions;

    private View rotateButton;

    /**
     * Used only to clear rotateLocked after the delay.
     */
    private final Handler handler = new Handler();
    /**
     * True for 200 ms after a rotate, during which further rotate clicks are ignored.
     */
    boolean rotateLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wall_arts_options);

        this.rootMenu = (LinearLayout) this.findViewById(R.id.layoutRootMenu);
        this.menuOptions = (LinearLayout) this.findViewById(R.id.layoutMenuOptions);
        this.rotateButton = findViewById(R.id.btnRotate);
        ZnoToolbar toolbar = this.getToolbar();
        toolbar.setHomeAsUpEnabled(false);
        toolbar.addButton(Gravity.START).setTextResource(R.string.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.addButton(Gravity.END).setTextResource(R.string.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The project is saved before the activity finishes.
                presenter.saveProject();
                finish();
            }
        });
        this.rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRotateClicked();
            }
        });

        // The presenter is created only after the views and buttons are set up. This way,
        // callbacks from load, showInfo and loadOptions find the views in place.
        presenter = new ArtsOptionsPresenter(this, new ProjectRef<>(this.getIntent()));
        presenter.load();
        presenter.showInfo();
        presenter.loadOptions();
    }

    // 防止连续点击旋转
    private void onRotateClicked() {
        if (rotateLocked) {
            return;
        }
        rotateLocked = true;
        presenter.rotatePage();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateLocked = false;
            }
        }, 200);
    }

    @Override
    public void bindProject(ArtsProjectHolder holder, AsSpec asset) {
        // Binding is skipped once the activity is destroyed.
        if (this.isDestroyed()) {
            return;
        }

        LinearLayout previewLayout = (LinearLayout) this.findViewById(R.id.layoutGift);
        ViewGroup.LayoutParams layoutParams = previewLayout.getLayoutParams();
        // The preview spans the screen width and a fixed 520dp height.
        layoutParams.width = DeviceUtils.getScreenSize(this)[0];
        layoutParams.height = DimensionUtils.dpToPx(this, 520.0f);
        previewLayout.setLayoutParams(layoutParams);
        previewLayout.removeAllViews();

        // The drawing area is 24dp narrower and 8dp shorter. For example, on a 1080px screen at 3x
        // density, width = 1080 - 72 = 1008px and height = 1560 - 24 = 1536px.
        double width = layoutParams.width - DensityUtils.dpToPx(this, 24.0f);
        double height = layoutParams.height - DensityUtils.dpToPx(AppContext.getApplication(), 8.0f);
        WidgetContext.AltWidgetContext context = new WidgetContext.AltWidgetContext(holder, asset, holder.page(), width, height);

        ViewContainer container = new ContainerView(this);
        new WidgetSelector(container, context).render();
        previewLayout.addView(container.getView());
    }

    @Override
    public void setInfo(ProjectInfoRender.ProjectInfoSource info) {
        ProjectInfoRender infoRender = (ProjectInfoRender) this.findViewById(R.id.projectInfoRender);
        infoRender.setInfo(info);
    }

    @Override
    public void addOption(final RootMenuSection s) {
        RootMenuView rootMenuItem = new RootMenuView(this);
        rootMenuItem.setWeight(s.weight);
        rootMenuItem.setTitle(s.title);
        // The section is stored as the tag so that setSelectedOption can find this view by
        // identity.
        rootMenuItem.setTag(s);
        rootMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onOptionSelected(s);
            }
        });
        this.rootMenu.addView(rootMenuItem);
    }

    @Override
    public void setSelectedOption(RootMenuSection s) {
        for (int i = 0; i < this.rootMenu.getChildCount(); i++) {
            View child = this.rootMenu.getChildAt(i);
            // Tags are compared by reference, so only the same section object passed to addOption
            // matches.
            if (child.getTag() == s) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

    /**
     * Rebinds the detail menu to the section's items. Existing option views are reused by index,
     * and new ones are created only when the section has more items than views.
     */
    @Override
    public void setOptionDetails(final RootMenuSection s) {
        List<OptionMenuView> optionViews = new ArrayList();
        OptionMenuView optionMenuView;

        // 复用已有的选项视图
        for (int i = 0; i < s.sections.size(); i++) {
            if (i < this.menuOptions.getChildCount()) {
                optionMenuView = (OptionMenuView) this.menuOptions.getChildAt(i);
            } else {
                optionMenuView = new OptionMenuView(this);
            }

            // The listener and section are set again on every reused view, so nothing from the
            // previous section's binding remains.
            optionMenuView.setListener(new OptionMenuView.OptionItemListener() {
                @Override
                public void onItemClick(OptionItem item) {
                    presenter.onMenuUpdated(item);
                }
            });
            optionMenuView.bindSection(s.sections.get(i));
            optionViews.add(optionMenuView);
        }

        // Clearing and then re-adding in order drops surplus views when the new section has fewer
        // items. For example, 4 views and 2 items leave 2.
        this.menuOptions.removeAllViews();
        for (OptionMenuView v : optionViews) {
            this.menuOptions.addView(v);
        }
    }

    @Override
    public void setSquareVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout, so hiding it does not shift
        // neighbouring views.
        rotateButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


}
