/*
 * Holds the options logic for a panoramic project and drives a PicOptionsView. init must run
 * first, since it fetches the project holder; buildOptions then loads the options XML asset and
 * builds tabs from it, the product spec and the first page's spec, and selects the first tab. As
 * the ValueProvider it answers option lookups from that same page spec. Applying an item writes
 * its option ids into the first page's spec, recomputes the page size and refreshes the current
 * tab, page and project info. saveProject calls the holder's update.
 */
package com.minoto.appbase.panoramic.activity;

import com.minoto.appbase.panoramic.PicInfoRender;
import com.minoto.appbase.panoramic.project.PicProjectCreator;
import com.minoto.appbase.panoramic.project.PicProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.spec.SpecXmlReader;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.options.OptionConfig;
import com.minoto.productbase.ui.options.OptionConfigLoader;
import com.minoto.productbase.ui.options.OptionItem;
import com.minoto.productbase.ui.options.OptionItemMatcher;
import com.minoto.productbase.ui.options.OptionMenuItemOption;
import com.minoto.productbase.ui.options.OptionTabBuilder;
import com.minoto.productbase.ui.options.RootMenuSection;

import java.util.List;
import java.util.Map;

class PicOptionsPresenter implements OptionItemMatcher.ValueProvider {

    private PicProjectHolder projectHolder;
    private PicOptionsView view;
    private ProjectRef<PicProjectHolder> intentParams;
    /**
     * Null until buildOptions selects a tab; applyMenuItem reads it, so items can only be applied
     * after a tab has been shown.
     */
    private RootMenuSection currentGroup;

    public interface PicOptionsView {

        void showPage(Page page, PhotoElement element);
        void showProjectInfo(ProjectInfoRender.ProjectInfoSource info);
        void addOptionItem(RootMenuSection group);
        void selectOptionItem(RootMenuSection group);
        void showOptions(RootMenuSection group);
        void goBack();
    }

    PicOptionsPresenter(PicOptionsView view, ProjectRef<PicProjectHolder> intentParams) {
        this.view = view;
        this.intentParams = intentParams;
    }

    void init() {
        projectHolder = intentParams.getProject();
        // With no project the view is told to go back and nothing is shown.
        if (projectHolder == null) {
            view.goBack();
            return;
        }
        showFirstPage();
    }

    void showFirstPage() {
        view.showPage(
                ((Project) projectHolder.project()).pages.get(0),
                (PhotoElement) ((Project) projectHolder.project()).pages.get(0).elements.get(0));
    }

    void buildOptions() {

        OptionConfigLoader configLoader = new OptionConfigLoader(AppContext.getActivity(), new SpecXmlReader());
        // The tab layout comes from this bundled asset, read through SpecXmlReader.
        OptionConfig config = configLoader.load("products/panoramic/options.xml");

        OptionTabBuilder menuBuilder = new OptionTabBuilder();
        // Tabs are built from the config, the product spec and the first page's spec, with this
        // presenter supplying current values.
        menuBuilder.build(config, intentParams.getSpec(), getPageSpec(), this);

        List<RootMenuSection> groups = menuBuilder.tabs;
        // With no tabs nothing is added and currentGroup stays null.
        if (groups == null || groups.isEmpty()) {
            return;
        }

        for (RootMenuSection group : groups) {
            view.addOptionItem(group);
        }

        // The first tab is selected by default.
        selectGroup(groups.get(0));

    }

    private void selectGroup(RootMenuSection group) {
        view.selectOptionItem(group);
        view.showOptions(group);
        currentGroup = group;
    }

    private Map<String, String> getPageSpec() {
        // Returns the page's own map, so the puts in applyMenuItem change the page directly.
        return ((Project) projectHolder.project()).pages.get(0).spec;
    }

    void updateProjectInfo() {
        view.showProjectInfo(new PicInfoRender(intentParams.getSpec(), projectHolder));
    }

    @Override
    public String getOptionValue(String configKey) {
        return getPageSpec().get(configKey);
    }

    @Override
    public String getPropertyValue(String configKey) {
        // Property lookups always answer with an empty string.
        return "";
    }

    void selectOption(RootMenuSection group) {
        // The group is refreshed before it is shown so its items reflect the current spec.
        group.refresh();
        selectGroup(group);
    }

    void applyMenuItem(OptionItem item) {
        for (OptionMenuItemOption option : item.options) {
            // Each option's group is the key and its id the value; a later option with the same
            // group overwrites an earlier one. Example: options size=A then size=B leave size=B.
            getPageSpec().put(option.group, option.id);
        }

        // The page size is recomputed from the updated spec before anything is redrawn.
        new PicProjectCreator(projectHolder.productType).updatePageSize(projectHolder);

        currentGroup.refresh();
        view.showOptions(currentGroup);
        showFirstPage();
        updateProjectInfo();
    }

    void saveProject() {
        // The only place the presenter calls update on the holder; the Done button reaches it.
        projectHolder.update();
    }

}
