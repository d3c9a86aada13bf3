/*
 * Version-upgrade patch for LC calendar projects. One deferred observable scans the stored project
 * ids for the product type and skips records that are not drafts. For an LC draft whose record
 * type is 6 or less, it sets "baseMaterial" to "woodBase" and saves the holder. It emits a single
 * UPGRADE when at least one project changed, and completes empty otherwise. Because of the defer,
 * the scan runs on subscription, not when doPatchProduct is called.
 */
package com.minoto.calendar.model;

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

public class LcVersionUpgradePatch extends AbstractBaseVersionUpgradePatch {

    private static final long serialVersionUID = 7745328598959868314L;


    @Override
    protected List<Observable<VersionUpgradePatch.PatchAction>> doPatchProduct(final ProductType productType) {
        List<Observable<VersionUpgradePatch.PatchAction>> observables = new ArrayList<>();
        observables.add(Observable.defer(new Callable<ObservableSource<? extends VersionUpgradePatch.PatchAction>>() {

            @Override
            public ObservableSource<? extends VersionUpgradePatch.PatchAction> call() throws Exception {
                List<Long> ids = ImageRepository.listIdsByProductType(productType.getId());
                boolean needUpdate = false;
                // A null or empty id list leaves needUpdate false, so the observable completes
                // empty.
                if (ids != null && ids.size() > 0) {
                    for (Long projectId : ids) {
                        boolean isProject = ImageRepository.isDraft(projectId);
                        // Entries that are not isDraft are skipped.
                        if (!isProject) {
                            continue;
                        }
                        ASProjectEntity project = ImageRepository.findRecord(projectId);
                        // Holders are loaded and changed only when the record exists, has a type
                        // of 6 or less, and the patched product type is LC. For any other product
                        // type, every record is skipped.
                        if (project != null && project.getType() != null && project.getType() <= 6 && productType == ProductType.LC) {
                            BaseCalendarProjectHolder calendarHolder = (BaseCalendarProjectHolder) ProjectHolderFactory.getProjectHolder(projectId, productType);
                            calendarHolder.projectSpec().put("baseMaterial","woodBase");
                            // Each matching holder is saved right away, so projects patched
                            // earlier stay patched if a later one fails.
                            calendarHolder.update();
                            needUpdate = true;
                        }
                    }
                }
                // UPGRADE is emitted at most once, however many projects were changed.
                return needUpdate ? Observable.just(VersionUpgradePatch.PatchAction.UPGRADE) : Observable.<VersionUpgradePatch.PatchAction>empty();
            }
        }));
        return observables;
    }

}
