/*
 * Holds the state behind the options screen. It loads the gift project and builds option tabs from
 * a config asset chosen by the project's own keys. It applies picked options to the holder, then
 * refreshes the preview, info and menus. It also serves as the value provider the tab builder uses
 * to read current option values. selectedGroup tracks the open tab, and applyOptionMenu reads it;
 * loadOptionGroups sets it when at least one tab exists.
 */
package com.minoto.appbase.gift.activity;

import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.OptionsVariableAssetEntry;
import com.minoto.appbase.gift.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.spec.global.OptionGroupSizeEntry;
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

class GiftOptionsPresenter implements OptionItemMatcher.ValueProvider {
    private GiftOptionsView view;
    private ProjectRef<GiftProjectHolder> holderSource;
    private GiftProjectHolder holder;
    /**
     * Null until a group is selected. It is set by loadOptionGroups when tabs exist and by each
     * group click.
     */
    private RootMenuSection selectedGroup;

    public interface GiftOptionsView {
        void showGift(GiftProjectHolder holder, AsSpec spec);
        void showProjectInfo(ProjectInfoRender.ProjectInfoSource projectInfo);
        void setRotateHidden(boolean hidden);
        void addOptionGroup(RootMenuSection rootSection);
        void selectOptionGroup(RootMenuSection rootSection);
        void showOptionItems(RootMenuSection rootSection);
        void exitWithoutProject();
    }

    GiftOptionsPresenter(GiftOptionsView view, ProjectRef<GiftProjectHolder> holderSource) {
        this.view = view;
        this.holderSource = holderSource;
    }

    void loadProject() {
        holder = holderSource.getProject();
        if (holder == null) {
            view.exitWithoutProject();
        } else {
            applySizeState();
        }
    }

    void applySizeState() {
        String sizeKey = holder.getSizeOption();
        // The entry for the project's size key is cast to OptionGroupSizeEntry so its square flag
        // can be read.
        OptionGroupSizeEntry sizeEntry = (OptionGroupSizeEntry) holderSource.getSpec().getGlobal().getOptionGroup("size").getOptionGroupEntry(sizeKey);
        // square sizes cannot be rotated
        view.setRotateHidden(sizeEntry.isSquare());
        // The preview is rebuilt on every call: after loading, on resume, after option changes and
        // after rotation.
        view.showGift(holder, holderSource.getSpec());
    }

    void loadOptionGroups() {
        AsVariables variables = holderSource.getSpec().getVariables("optionAssets");
        // A key built from the holder with the variables' key pattern picks which options asset
        // entry applies to this project.
        OptionsVariableAssetEntry assetVar = (OptionsVariableAssetEntry) variables.getVariablesEntry(holder.keyByKeyPattern(variables.getKeyPattern()));
        OptionConfigLoader loader = new OptionConfigLoader(AppContext.getActivity(), new SpecXmlReader());
        OptionConfig config = loader.load(assetVar.asset);
        OptionTabBuilder builder = new OptionTabBuilder();
        // The builder reads the global spec, the project's own spec and this provider for current
        // values, and leaves the tabs in builder.tabs.
        builder.build(config, holderSource.getSpec(), holder.projectSpec(), this);
        List<RootMenuSection> rootMenus = builder.tabs;
        // With a null or empty tab list no groups are added and selectedGroup stays null.
        if (rootMenus != null && !rootMenus.isEmpty()) {
            for (RootMenuSection section : rootMenus) {
                view.addOptionGroup(section);
            }
            // The first tab is opened by default.
            selectGroup(rootMenus.get(0));
        }
    }

    private void selectGroup(RootMenuSection section) {
        view.selectOptionGroup(section);
        view.showOptionItems(section);
        selectedGroup = section;
    }

    void updateProjectInfo() {
        view.showProjectInfo(new GiftOptionsInfo());
    }

    @Override
    public String getOptionValue(String group) {
        // Option values are read from the project spec by group name.
        return holder.projectSpec().get(group);
    }

    @Override
    public String getPropertyValue(String property) {
        // Every property lookup gives an empty string.
        return "";
    }

    void onOptionGroupClicked(RootMenuSection rootSection) {
        // The section is refreshed before it is shown, so its items reflect options changed from
        // other tabs.
        rootSection.refresh();
        selectGroup(rootSection);
    }

    void applyOptionMenu(OptionItem item) {
        // Every option carried by the item is written. Example: an item with two options sets two
        // groups on the holder.
        for (OptionMenuItemOption option : item.options) {
            holder.setOption(holderSource.getSpec(), option.group, option.id);
        }
        // After the holder changes, the open tab is refreshed and redrawn. applySizeState then
        // updates rotate visibility and the preview, and the info line is rebuilt.
        selectedGroup.refresh();
        view.showOptionItems(selectedGroup);
        applySizeState();
        updateProjectInfo();
    }

    void updateProject() {
        // The holder is persisted only here, which the Done button triggers; Cancel never reaches
        // this.
        holder.update();
    }

    void rotatePage() {
        holder.rotatePage(holderSource.getSpec(), holder.page());
        // Rotation changes the page, so the preview is redrawn through applySizeState.
        applySizeState();
    }

    private class GiftOptionsInfo extends ProjectInfoRender.JsonProjectInfoSource {

        @Override
        public String getTitle() {
            // Remote-spec types and GIFT_ICE show the product type's title. Every other type uses
            // the frameStyle entry for the style key.
            if (ProductType.isSupportRemoteSpec(holder.productType) || holder.productType == ProductType.GIFT_ICE) {
                return holder.productType.getTitle();
            }
            String frameKey = holder.getOptionStyle();
            return holderSource.getSpec().getGlobal().getOptionGroup("frameStyle").getOptionGroupEntry(frameKey).getTitle();
        }

        @Override
        public String getSubtitle() {
            // With no pages the subtitle is empty. Otherwise it is the size entry's name.
            if (pageCount() == 0) {
                return "";
            }
            String sizeKey = holder.getSizeOption();
            return holderSource.getSpec().getGlobal().getOptionGroup("size").getOptionGroupEntry(sizeKey).getName();
        }

        public int pageCount() {
            return ((Project)holder.project()).pages.size();
        }

        /**
         * hasPriceEntries is not overridden here, so the base source's behavior applies, unlike
         * the main screen's info source.
         */
        @Override
        public String getJson() {
            return holder.skuJson();
        }
    }
}
