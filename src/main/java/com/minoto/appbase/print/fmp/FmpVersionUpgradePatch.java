/*
 * Builds one deferred upgrade step for stored projects of a product type. When it runs, it goes
 * through the draft records of that type. For FMP drafts with a stored type of 11 or below, it
 * gives every page without a print id a random UUID and saves the project. It emits UPGRADE once
 * if any record was saved, otherwise it completes empty.
 */
package com.minoto.appbase.print.fmp;

import android.text.TextUtils;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.AbstractBaseVersionUpgradePatch;
import com.minoto.uilib.model.common.VersionUpgradePatch;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FmpVersionUpgradePatch extends AbstractBaseVersionUpgradePatch {

    private static final long serialVersionUID = -4466319482772673308L;

    @Override
    protected List<Observable<VersionUpgradePatch.PatchAction>> doPatchProduct(final ProductType productType) {
        List<Observable<VersionUpgradePatch.PatchAction>> patchActions = new ArrayList<>();
        // give pages of older FMP projects a print id where they have none
        patchActions.add(Observable.defer(new Callable<ObservableSource<? extends VersionUpgradePatch.PatchAction>>() {
            @Override
            public ObservableSource<? extends VersionUpgradePatch.PatchAction> call() throws Exception {
                // Set when any record is saved, even one whose pages already all had print ids.
                boolean hasUpgraded = false;
                List<Long> uidpks = ImageRepository.listIdsByProductType(productType.getId());

                if (uidpks != null && uidpks.size() > 0) {
                    for (Long uidpk : uidpks) {
                        if (ImageRepository.isDraft(uidpk)) {
                            ASProjectEntity dbProject = ImageRepository.findRecord(uidpk);
                            // Only draft FMP records whose stored type is present and at most
                            // 11 are upgraded. Other product types pass through untouched.
                            if (productType == ProductType.FMP && dbProject != null && dbProject.getType() != null && dbProject.getType() <= 11) {
                                BasePrintProjectHolder projectHolder = (BasePrintProjectHolder) ProjectHolderFactory.getProjectHolder(uidpk, productType);
                                List<Page> pages = projectHolder.project().pages;
                                for (BasePage page : pages) {
                                    Page printPage = (Page) page;
                                    // Existing print ids are kept, so running the patch again
                                    // assigns no new ids to pages it already handled.
                                    if (TextUtils.isEmpty(printPage.printId)) {
                                        printPage.printId = DeviceUtils.randomUuid();
                                    }
                                }

                                // The holder is saved for every matching record, whether or not
                                // any page changed.
                                projectHolder.update();
                                hasUpgraded = true;
                            }
                        }
                    }
                }


                // Emits a single UPGRADE for the whole run, not one per record.
                return hasUpgraded ? Observable.just(VersionUpgradePatch.PatchAction.UPGRADE) : Observable.<VersionUpgradePatch.PatchAction>empty();
            }
        }));

        return patchActions;
    }

}
