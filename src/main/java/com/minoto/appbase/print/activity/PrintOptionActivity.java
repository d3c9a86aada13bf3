/*
 * Lets the user pick print size and paper for a project, with a preview and the project info above
 * a row of option tabs and an option list below them. A PrintOptionsPresenter loads the project
 * and the size options in onCreate, refreshes on each resume, and calls back through OptionsView.
 * showSizeLabel and showPaperLabel add the tabs, and showSizeOptions and showPaperOptions fill the
 * content area with a list whose picks go back to the presenter. Cancel finishes without saving,
 * while Done asks the presenter to save and finish. Subclasses supply the preview view.
 */
package com.minoto.appbase.print.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintOptionsAdapter;
import com.minoto.appbase.print.PrintPageContext;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.productbase.ui.options.RootMenuView;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.List;

public abstract class PrintOptionActivity extends PrintBaseActivity implements PrintOptionsPresenter.OptionsView {

    protected PrintOptionsPresenter presenter;
    private View selectedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_option);
        // The toolbar is set up before the presenter exists, because its click listeners read
        // presenter only when clicked.
        setupToolbar();
        presenter = new PrintOptionsPresenter(this);
        presenter.loadProject();
        presenter.updateSizeOptions();
    }

    private void setupToolbar() {
        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        // The up arrow is disabled, so the Cancel button on the left and the Done button on the
        // right are the toolbar's exits.
        toolbar.setHomeAsUpEnabled(false);
        ToolbarButton button = toolbar.addButton(Gravity.LEFT);
        button.setTextResource(R.string.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without asking the presenter to save.
                finish();
            }
        });

        button = toolbar.addButton(Gravity.RIGHT);
        button.setTextResource(R.string.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存
                presenter.saveAndFinish();
            }
        });
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource info) {
        ProjectInfoRender projectInfoRender = (ProjectInfoRender) this.findViewById(R.id.projectInfoRender);
        projectInfoRender.setInfo(info);
    }

    protected abstract View createPreview(BasePrintProjectHolder holder);

    @Override
    public void showProject(final BasePrintProjectHolder projectHolder) {
        // Each showProject refreshes the project info, then empties the preview container and
        // fills it with one freshly created preview.
        presenter.refreshProjectInfo();
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.flPreviewContainer);
        frameLayout.removeAllViews();
        View previewView = createPreview(projectHolder);
        frameLayout.addView(previewView);
    }

    /**
     * Page context for preview pages, with the same display options as the main screen's grid. Its
     * ratio fits the page's trimmed size into a fixed box, and it supplies no photo listener.
     */
    public class OptionPageItem implements PrintPageContext {

        private BasePage page;
        private BasePrintProjectHolder holder;

        public OptionPageItem(BasePage page, BasePrintProjectHolder holder) {
            this.page = page;
            this.holder = holder;
        }

        @Override
        public BasePrintProjectHolder getHolder() {
            return holder;
        }

        @Override
        public BasePage getPage() {
            return page;
        }

        @Override
        public PageDisplayOptions getPageOptions() {
            PageDisplayOptions options = new PageDisplayOptions();
            options.showOverlay = true;
            options.allowDrag = false;
            options.showLabel = false;
            options.allowCrop = true;
            options.showDivider = false;
            options.enableScroll = false;
            return options;
        }

        @Override
        public double getPageRatio() {
            // The available width is the screen width minus 32 dp and the available height is a
            // fixed 280 dp, both converted to pixels and truncated to int.
            int screenWidth = (int)(DeviceUtils.getScreenSize(PrintOptionActivity.this)[0] - DensityUtils.dpToPx(PrintOptionActivity.this, 32.0F));
            int screenHeight = (int) DensityUtils.dpToPx(PrintOptionActivity.this, 280.0F);
            // The smaller of the two scales keeps the trimmed page (size minus bleed on both
            // sides) inside both limits. For example, 1000 px by 840 px for a 10 by 8 page gives
            // min(100, 105) = 100.
            return Math.min(screenWidth / (page.width - page.bleed.left - page.bleed.right), screenHeight / (page.height - page.bleed.top - page.bleed.bottom));
        }

        @Override
        public PhotoElementListener getPhotoElementListener() {
            return null;
        }
    }

    protected void addTabView(View view) {
        ViewGroup optionTab = (ViewGroup) findViewById(R.id.llOptionTab);
        optionTab.addView(view);
    }

    protected void setOptionContent(View view) {
        ViewGroup container = (ViewGroup) findViewById(R.id.flOptionContent);
        // Whatever list was showing is removed, so only one option list sits in the content area.
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public ProjectInfoRender.ProjectInfoSource createProjectInfo(final BasePrintProjectHolder holder) {
        // The info source reads the holder on every call, so it reflects page changes made after
        // it was created.
        return new ProjectInfoRender.JsonProjectInfoSource(){

            @Override
            public String getTitle() {
                String title = "";
                // The title is the product's title only when the project has no pages; otherwise
                // it is empty.
                if (((Project)holder.project()).pages.size() <= 0) {
                    title = getProductType().getTitle();
                }
                return title;
            }

            @Override
            public String getSubtitle() {
                String subtitle = "";
                int pagesCount = ((Project)holder.project()).pages.size();
                // The subtitle picks the plural or singular string: 3 pages give n_prints with 3,
                // 1 page gives n_print with 1, and 0 pages give an empty string.
                if (pagesCount > 0) {
                    if (pagesCount > 1) {
                        subtitle = StringResources.getFormattedString(R.string.n_prints, pagesCount);
                    } else {
                        subtitle = StringResources.getFormattedString(R.string.n_print, pagesCount);
                    }
                }
                return subtitle;
            }

            @Override
            public String getJson() {
                return holder.skuJson();
            }
        };
    }

    @Override
    public void showRemovedCount(int count) {
        new AlertDialogs.AlertDialogBuilder(this)
                .setTitle(R.string.photos_not_found_title)
                .setFormattedMessage(R.string.photos_not_found_message, count)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refresh();
    }

    @Override
    public void showSizeLabel(String text) {
        // The size tab starts selected and its options are loaded at once, so the size list shows
        // when the screen opens; tapping the tab later reloads the size options.
        final View tab = createTab(text,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadSizeOptions();
            }
        });
        // Stored as selectedTab so that createTab's click handler can deselect it when another tab
        // is picked.
        selectedTab = tab;
        tab.setSelected(true);
        presenter.loadSizeOptions();
        addTabView(tab);
    }

    @Override
    public void showSizeOptions(List<PrintOptionsAdapter.SizeOption> options, final int selected) {
        showOptionRecycler(options, selected, new PrintOptionsAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(PrintOptionsAdapter.SizeOption option) {
                presenter.selectSize(option);
            }
        });
    }

    private void showOptionRecycler(List<PrintOptionsAdapter.SizeOption> options, final int selected, PrintOptionsAdapter.OnOptionSelectedListener listener) {
        final RecyclerView recyclerView = new RecyclerView(this);
        // A new list is made for each call and replaces the previous one in the content area.
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        setOptionContent(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(PrintOptionActivity.this));
        PrintOptionsAdapter adapter = new PrintOptionsAdapter();
        recyclerView.setAdapter(adapter);
        // Scrolling to the selected option is posted so that it runs after the items set below are
        // in place and the list has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(selected);
            }
        });

        adapter.setItems(options, selected);
        adapter.setOptionListener(listener);
    }

    @Override
    public void showPaperLabel(String text) {
        View tab = createTab(text,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadPaperOptions();
            }
        });

        // The paper tab starts unselected, and its options load only when it is tapped.
        addTabView(tab);
    }

    @Override
    public void showPaperOptions(List<PrintOptionsAdapter.SizeOption> options, final int selected) {
        showOptionRecycler(options, selected, new PrintOptionsAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(PrintOptionsAdapter.SizeOption option) {
                presenter.selectPaper(option);
            }
        });
    }

    private View createTab(String title, final View.OnClickListener listener) {
        final RootMenuView tab = new RootMenuView(this);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so its list is not
                // reloaded.
                if (tab == selectedTab)
                    return;
                if (selectedTab != null) {
                    selectedTab.setSelected(false);
                }
                selectedTab = tab;
                selectedTab.setSelected(true);
                // The selection moves to this tab before its listener loads the matching options.
                listener.onClick(v);
            }
        });

        tab.setTitle(title);
        // Every tab built here gets weight 1 and starts unselected, so the caller decides which
        // tab is selected.
        float weight = 1;
        tab.setWeight(weight);
        tab.setSelected(false);
        return tab;
    }

}
