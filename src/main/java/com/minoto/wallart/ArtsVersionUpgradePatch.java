/*
 * Upgrades stored wall-art projects and returns the work as a list of observable patch actions.
 * Old projects with a null type or a type of at most 2 are removed when their sort order passes
 * KindChecks.isZero or isOne. Canvas and standard-frame products also drop one fixed-type record.
 * The last two patches fill missing shape, photoQuantity and woodBaseType spec values. Both fill
 * patches are deferred, so their database reads run only when the returned observables are
 * subscribed.
 */
package com.minoto.wallart;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.KindChecks;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.AbstractBaseVersionUpgradePatch;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.VersionUpgradePatch.PatchAction;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.spec.PhotoQuantityType;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ArtsVersionUpgradePatch extends AbstractBaseVersionUpgradePatch {

    private static final long serialVersionUID = 5437622715611382663L;

    @Override
    protected List<Observable<PatchAction>> doPatchProduct(ProductType productType) {
        // Order: bulk removal, then the one record for this product type, then the shape patch
        // and the wood-base patch.
        List<Observable<PatchAction>> actions = new ArrayList<>();

        // 删除旧版本的项目
        actions.addAll(removeProjectsByProductType(productType, new PatchFilter() {
            @Override
            public boolean accept(ASProjectEntity info) {
                // A type of 3 or more keeps the project, while a null type falls through to the
                // sort-order test.
                if (info.getType() != null && info.getType() > 2) {
                    return false;
                }

                // Projects are removed only when KindChecks.isZero or KindChecks.isOne accepts the
                // sort order. Any other sort order keeps the project whatever its type.
                return KindChecks.isZero(info.getSortOrder()) || KindChecks.isOne(info.getSortOrder());
            }
        }));

        // Only canvas and standard-frame products have an extra record to drop, looked up by its
        // fixed product type. A missing record adds no action.
        if (ProductType.WALL_ART_CANVAS == productType) {
            ASProjectEntity project =
                ImageRepository.findRecordByProductType("CV");
            if (project != null) {
                actions.add(removeProjectByUidpk(project.getId()));
            }
        } else if (ProductType.WALL_ART_STANDARD_FRAME == productType) {
            ASProjectEntity project =
                ImageRepository.findRecordByProductType("FM");
            if (project != null) {
                actions.add(removeProjectByUidpk(project.getId()));
            }
        }

        actions.add(patchShapeValue(productType));
        actions.add(patchWoodBaseType(productType));

        return actions;
    }

    /**
     * Fills shape and photoQuantity in the default project of this product type, in both its
     * default spec and its page spec. Values that are already set are left alone.
     */
    private Observable<PatchAction> patchShapeValue(final ProductType productType) {
        return Observable.defer(new Callable<Observable<PatchAction>>() {
            @Override
            public Observable<PatchAction> call() throws Exception {
                // 初始化项目属性
                ASProjectEntity project =
                    ImageRepository.findRecordByProductType(productType.getId());
                // No record, a null type or a type above 3 yields an empty observable, so no
                // action is reported.
                if (project == null || project.getType() == null || project.getType() > 3) {
                    return Observable.empty();
                }

                ArtsProjectHolder holder =
                    (ArtsProjectHolder) ProjectHolderFactory.getDefaultProject(productType);
                AsSpec spec = SpecCache.getSpec(productType);
                // The shape default is computed once from the default spec before any key is
                // filled. The same value is then used for both maps.
                String shapeValue =
                    spec.getDefaultConfigurableOptionValue("shape", holder.defaultSpec());
                if (TextUtils.isEmpty(holder.defaultSpec().get("shape"))) {
                    holder.defaultSpec().put("shape", shapeValue);
                }
                // A missing photoQuantity becomes PhotoQuantityType.ONE.
                if (TextUtils.isEmpty(holder.defaultSpec().get("photoQuantity"))) {
                    holder.defaultSpec().put("photoQuantity",
                        PhotoQuantityType.ONE.toString());
                }

                if (TextUtils.isEmpty(holder.page().spec.get("shape"))) {
                    holder.page().spec.put("shape", shapeValue);
                }
                if (TextUtils.isEmpty(holder.page().spec.get("photoQuantity"))) {
                    holder.page().spec.put("photoQuantity", PhotoQuantityType.ONE.toString());
                }

                // Once this point is reached, UPGRADE is emitted whatever update() returns, even
                // when no key was missing.
                holder.update();
                return Observable.just(PatchAction.UPGRADE);
            }
        });
    }

    /**
     * Sets a default woodBaseType on each qualifying project of this product type. It emits a
     * single UPGRADE if at least one project changed, and nothing otherwise.
     */
    private Observable<PatchAction> patchWoodBaseType(final ProductType productType) {
        return Observable.defer(new Callable<Observable<PatchAction>>() {
            @Override
            public Observable<PatchAction> call() throws Exception {
                return runWoodBaseUpgrade();
            }

            public Observable<PatchAction> runWoodBaseUpgrade() throws Exception {
                List<Long> projects = ImageRepository.listIdsByProductType(productType.getId());
                boolean change = false;
                // A null or empty id list skips the loop and returns an empty observable.
                if (projects != null && projects.size() > 0) {
                    for (Long pid : projects) {
                        // A project is patched only when isDraft holds, its type is non-null
                        // and at most 13, and no woodBaseType is set yet.
                        if (!ImageRepository.isDraft(pid)) {
                            continue;
                        }

                        ASProjectEntity project = ImageRepository.findRecord(pid);
                        if (project == null || project.getType() == null || project.getType() > 13) {
                            continue;
                        }

                        // This check sits inside the loop. For any product type other than wood
                        // print, every project is skipped after its record is read.
                        if (productType != ProductType.WALL_ART_WOOD_PRINT) {
                            continue;
                        }

                        ArtsProjectHolder holder =
                            (ArtsProjectHolder) ProjectHolderFactory.getProjectHolder(pid, productType);
                        // Projects that already have a woodBaseType are left as they are, so a
                        // second run changes nothing.
                        if (!TextUtils.isEmpty(holder.page().spec.get("woodBaseType"))) {
                            continue;
                        }
                        AsSpec spec = SpecCache.getSpec(productType);
                        // The default is resolved against the page's own spec. An empty result
                        // leaves the project unchanged and does not count as a change.
                        String woodBaseType = spec.getDefaultConfigurableOptionValue(
                            "woodBaseType", holder.page().spec);
                        if (!TextUtils.isEmpty(woodBaseType)) {
                            holder.page().spec.put("woodBaseType", woodBaseType);
                            holder.update();
                            change = true;
                        }
                    }
                }

                return change ? Observable.just(PatchAction.UPGRADE) : Observable.<PatchAction>empty();
            }
        });
    }

}
