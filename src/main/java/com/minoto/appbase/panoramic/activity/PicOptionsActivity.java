/*
 * Is the passive view for editing a panoramic project's options; PicOptionsPresenter decides what
 * to show and calls back into it. onCreate builds the presenter from the launch intent and runs
 * init, then, if the activity is not finishing, the project info and the option tabs. Each tab is
 * a RootMenuView in the root row, tagged with its section so it can be marked selected later. The
 * options area holds one OptionMenuView per sub-section, reusing existing child views. Done saves
 * through the presenter before closing, while Cancel closes without calling it.
 */
package com.minoto.appbase.panoramic.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.minoto.appbase.R;
import com.minoto.appbase.panoramic.widget.PicDisplayRender;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.options.OptionItem;
import com.minoto.productbase.ui.options.OptionMenuView;
import com.minoto.productbase.ui.options.RootMenuSection;
import com.minoto.productbase.ui.options.RootMenuView;
import com.minoto.uilib.activity.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项设置
 */
public class PicOptionsActivity extends ToolbarActivity
        implements PicOptionsPresenter.PicOptionsView {

    /**
     * Created in onCreate; every button and menu click is forwarded to it.
     */
    private PicOptionsPresenter presenter;
    /**
     * Holds one child per section passed to addOptionItem, in the order added.
     */
    private LinearLayout rootMenu;
    private LinearLayout optionsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_panoramic_options);

        rootMenu = (LinearLayout) findViewById(R.id.layoutRootMenu);
        optionsLayout = (LinearLayout) findViewById(R.id.layoutMenuOptions);

        // The Up arrow is turned off; the Cancel button on the start side takes its place.
        getToolbar().setHomeAsUpEnabled(false);

        getToolbar().addButton(Gravity.START).setTextResource(R.string.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getToolbar().addButton(Gravity.END).setTextResource(R.string.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving must come before finish so the holder's update runs while the screen is
                // still alive.
                presenter.saveProject();
                finish();
            }
        });

        presenter = new PicOptionsPresenter(this, new ProjectRef<>(getIntent()));
        presenter.init();
        // If init found no project it called goBack; when that has put the activity into
        // finishing, the remaining setup is skipped because it reads the project.
        if (isFinishing()) {
            return;
        }
        presenter.updateProjectInfo();
        presenter.buildOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the first page on each resume; on first start this repeats the page init already
        // showed.
        presenter.showFirstPage();
    }

    @Override
    public void goBack() {
        exitWithoutProject();
    }

    @Override
    public void showPage(Page page, PhotoElement photoElement) {
        // The view is looked up on every call, and touch is turned off each time before loading.
        PicDisplayRender panoramicView = (PicDisplayRender) findViewById(R.id.panoramicView);
        panoramicView.setTouchEnabled(false);
        panoramicView.loadPhoto(page, photoElement);

        panoramicView.setLoadingView(findViewById(R.id.loading));
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource info) {
        ProjectInfoRender infoRender = (ProjectInfoRender) findViewById(R.id.projectInfoRender);
        infoRender.setInfo(info);
    }

    @Override
    public void addOptionItem(final RootMenuSection section) {
        RootMenuView menuItem = new RootMenuView(this);
        menuItem.setWeight(section.weight);
        menuItem.setTitle(section.title);
        // The tag is what selectOptionItem compares against to find this tab.
        menuItem.setTag(section);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectOption(section);
            }
        });

        rootMenu.addView(menuItem);
    }

    @Override
    public void selectOptionItem(RootMenuSection group) {
        for (int i = 0; i < rootMenu.getChildCount(); i++) {
            View menuView = rootMenu.getChildAt(i);
            // Matching uses object identity, so only the exact section object given to
            // addOptionItem is marked selected.
            if (menuView.getTag() == group) {
                menuView.setSelected(true);
            } else {
                menuView.setSelected(false);
            }
        }
    }

    @Override
    public void showOptions(final RootMenuSection group) {

        List<OptionMenuView> menuViews = new ArrayList<>();

        // Existing children are reused by index and new views are made only for the extra
        // sections. Example: with 3 children and 2 sections, children 0 and 1 are rebound and the
        // third is dropped by removeAllViews; with 4 sections, all 3 are reused and one new view
        // is added.
        for (int i = 0; i < group.sections.size(); i++) {
            OptionMenuView optionMenuView = null;
            if (i < optionsLayout.getChildCount()) {
                optionMenuView = (OptionMenuView) optionsLayout.getChildAt(i);
            } else {
                optionMenuView = new OptionMenuView(this);
            }

            // The listener is set again on reused views so every item click goes to the presenter.
            optionMenuView.setListener(new OptionMenuView.OptionItemListener() {
                @Override
                public void onItemClick(OptionItem menu) {
                    presenter.applyMenuItem(menu);
                }
            });
            optionMenuView.bindSection(group.sections.get(i));
            menuViews.add(optionMenuView);
        }

        // Removing and re-adding in list order leaves exactly one view per section of this group.
        optionsLayout.removeAllViews();
        for (OptionMenuView itemView : menuViews) {
            optionsLayout.addView(itemView);
        }

    }

}
