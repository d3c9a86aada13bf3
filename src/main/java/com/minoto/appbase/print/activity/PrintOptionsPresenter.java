/*
 * Drives a print options screen through the OptionsView interface, which both supplies data
 * (holder, spec, product type) and displays results. loadProject takes the project holder from the
 * view and either shows the no-project state or the project. The refresh, size, paper and save
 * methods then read and change that shared holder. Size and paper lists are built from the view's
 * spec and the holder's default spec, turned into SizeOption value/title pairs, and handed to the
 * view with the index of the currently stored value. Only refreshProjectInfo checks for a missing
 * holder, so the other methods need loadProject to have found one first.
 */
package com.minoto.appbase.print.activity;

import android.text.TextUtils;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PaperOptionGroups;
import com.minoto.appbase.print.PrintOptionsAdapter;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.SizeListBuilder;
import com.minoto.productbase.ui.ProjectInfoRender;

import java.util.ArrayList;
import java.util.List;

class PrintOptionsPresenter {
    /**
     * Set only by loadProject; null before that call, or when the view had no holder.
     */
    protected BasePrintProjectHolder projectHolder;

    private OptionsView view;

    PrintOptionsPresenter(OptionsView view) {
        this.view = view;
    }

    void refreshProjectInfo() {
        // With no loaded project this returns silently instead of showing empty info.
        if (projectHolder == null) return;

        view.showProjectInfo(view.createProjectInfo(projectHolder));
    }

    void loadProject() {
        projectHolder = view.getHolder();

        if (projectHolder == null) {
            view.showNoProject();
            return;
        }

        view.showProject(projectHolder);
    }

    void refresh() {
        removeLostImages();
    }

    /**
     * Asks the project which images are lost, removes each one, then saves and redisplays. A null
     * or empty list returns early, so nothing is saved or shown.
     */
    private void removeLostImages() {
        List<Image> lostImages = projectHolder.project().findLoseImages();
        if (lostImages == null || lostImages.size() <= 0) return;

        for (Image image : lostImages) {
            projectHolder.project().removeImage(image);
        }

        // The holder is saved only after all removals, so the stored project matches what the view
        // is about to show.
        projectHolder.update();
        view.showRemovedCount(lostImages.size());
        view.showProject(projectHolder);
    }


    public void saveAndFinish() {
        projectHolder.update();
        view.finish();
    }

    void updateSizeOptions() {
        view.showSizeLabel(StringResources.getString2(R.string.size));
        // The paper label is shown only when there is more than one paper entry and the product is
        // neither FMP nor PP_FLUSH_MOUNT. This method never hides the label; it only shows it.
        if (PaperOptionGroups.getPaperEntries(view.getSpec(), projectHolder.defaultSpec()).size() > 1 && view.getProductType() != ProductType.FMP
                && view.getProductType() != ProductType.PP_FLUSH_MOUNT) {
            view.showPaperLabel(StringResources.getString2(R.string.paper));
        }
    }

    void loadSizeOptions() {
        AsSpec spec = view.getSpec();
        ArrayList<ASProductSizeVo> productSizes = new SizeListBuilder().getSizes(spec, projectHolder.defaultSpec());

        // The stored size id is used to preselect the matching option.
        String size = projectHolder.defaultSpec().get("size");

        List<PrintOptionsAdapter.SizeOption> sizeOptions = new ArrayList<>();
        for (ASProductSizeVo sizeVo : productSizes) {
            String title = sizeVo.getName();
            // The name is preferred, falling back to the title when the name is null or empty; the
            // result is trimmed.
            if (TextUtils.isEmpty(title)) title = sizeVo.getTitle();
            sizeOptions.add(new PrintOptionsAdapter.SizeOption(sizeVo.getId(), title .trim()));
        }

        view.showSizeOptions(sizeOptions, findSelectedIndex(sizeOptions, size));
    }

    /**
     * Counts the options before the first whose value equals size (TextUtils.equals, so two nulls
     * match). For values [a, b, c], "b" gives 1, while an unmatched "z" gives 3, one past the last
     * index.
     */
    private int findSelectedIndex(List<PrintOptionsAdapter.SizeOption> sizeOptions, String size) {
        int selectedIndex = 0;
        for (PrintOptionsAdapter.SizeOption sizeOption : sizeOptions) {
            if (TextUtils.equals(sizeOption.value, size)) break;
            selectedIndex += 1;
        }
        return selectedIndex;
    }

    public void selectSize(PrintOptionsAdapter.SizeOption size) {
        // The size is changed on the holder first, then the whole project is shown again so it
        // reflects the new size.
        projectHolder.changeSize(view.getSpec(), size.value);

        view.showProject(projectHolder);
    }

    void loadPaperOptions() {
        // This uses the same entry source as the label check in updateSizeOptions, so the label
        // and the list agree.
        ArrayList<AsOptionGroupEntry> paperEntries = PaperOptionGroups.getPaperEntries(view.getSpec(), projectHolder.defaultSpec());
        String paper = projectHolder.defaultSpec().get("paper");

        List<PrintOptionsAdapter.SizeOption> paperOptions = new ArrayList<>();
        for (AsOptionGroupEntry entry : paperEntries) {
            // Paper entries reuse SizeOption, with the entry id as the value matched against the
            // stored paper.
            paperOptions.add(new PrintOptionsAdapter.SizeOption(entry.getId(), entry.getTitle()));
        }

        view.showPaperOptions(paperOptions, findSelectedIndex(paperOptions, paper));
    }
    void selectPaper(PrintOptionsAdapter.SizeOption size) {
        // Unlike selectSize, this only changes the holder and does not ask the view to redisplay.
        projectHolder.changePaper(size.value);
    }

    /**
     * Implemented by the screen: the get and create methods feed the presenter, and the show
     * methods render what it decides.
     */
    public interface OptionsView {
        ProductType getProductType();
        AsSpec getSpec();

        BasePrintProjectHolder getHolder();
        void showNoProject();
        void showProject(BasePrintProjectHolder projectHolder);

        ProjectInfoRender.ProjectInfoSource createProjectInfo(BasePrintProjectHolder projectHolder);
        void showProjectInfo(ProjectInfoRender.ProjectInfoSource projectInfo);

        void showRemovedCount(int lostCount);

        void finish();

        /** size options */
        void showSizeLabel(String sizeLabel);
        void showSizeOptions(List<PrintOptionsAdapter.SizeOption> sizes, int selectedIndex);

        /** paper options */
        void showPaperLabel(String sizeLabel);
        void showPaperOptions(List<PrintOptionsAdapter.SizeOption> sizes, int selectedIndex);
    }

}
