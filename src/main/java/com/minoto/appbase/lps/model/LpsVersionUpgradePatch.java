/*
 * For LPS, sets "baseMaterial" to "woodBase" on each saved draft project whose type is at most 6
 * and saves it. The work is wrapped in Observable.defer, so the repository scan runs only when the
 * observable is subscribed, not when the list is built. It emits a single UPGRADE if at least one
 * draft changed, and otherwise completes without emitting.
 */
package com.minoto.appbase.lps.model;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.AbstractBaseVersionUpgradePatch;
import com.minoto.uilib.model.common.VersionUpgradePatch;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LpsVersionUpgradePatch extends AbstractBaseVersionUpgradePatch {
    private static final long serialVersionUID = 4872672568800094630L;

    @Override
    protected List<Observable<VersionUpgradePatch.PatchAction>> doPatchProduct(final ProductType productType) {
        List<Observable<VersionUpgradePatch.PatchAction>> list = new ArrayList<>();
        list.add(Observable.defer(new Callable<ObservableSource<? extends VersionUpgradePatch.PatchAction>>() {
            @Override
            public ObservableSource<? extends VersionUpgradePatch.PatchAction> call() throws Exception {
                List<Long> uidpks = ImageRepository.listIdsByProductType(productType.getId());
                boolean upgraded = false;
                // A null or empty id list leaves upgraded false, so the observable completes
                // empty.
                if (uidpks!=null && uidpks.size()>0) {
                    for (Long uidpk : uidpks) {
                        if (ImageRepository.isDraft(uidpk)) {
                            ASProjectEntity project = ImageRepository.findRecord(uidpk);
                            // Non-draft ids and records without a type are skipped; when
                            // productType is not LPS, records are inspected but nothing is
                            // changed.
                            if (project != null && project.getType() != null && project.getType()<=6) {
                                if (productType == ProductType.LPS) {
                                    LpsProjectHolder holder = (LpsProjectHolder)
                                            ProjectHolderFactory.getProjectHolder(uidpk, productType);
                                    holder.projectSpec().put("baseMaterial", "woodBase");
                                    // Any existing "baseMaterial" value is overwritten, and
                                    // update() stores the change.
                                    holder.update();

                                    upgraded = true;
                                }
                            }
                        }
                    }
                }
                return upgraded
                        ? Observable.just(VersionUpgradePatch.PatchAction.UPGRADE)
                        : Observable.<VersionUpgradePatch.PatchAction>empty();
            }
        }));
        return list;
    }
}
