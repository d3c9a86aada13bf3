/*
 * Version patch for gift products that returns the actions produced by the inherited
 * removeProjectsByProductType for the projects its filter accepts.
 */
package com.minoto.appbase.gift;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.KindChecks;
import com.minoto.productbase.model.project.AbstractBaseVersionUpgradePatch;
import com.minoto.uilib.model.common.VersionUpgradePatch;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class GiftVersionUpgradePatch extends AbstractBaseVersionUpgradePatch {
    private static final long serialVersionUID = -8802748140235021469L;

    @Override
    protected List<Observable<VersionUpgradePatch.PatchAction>> doPatchProduct(ProductType productType) {
        List<Observable<VersionUpgradePatch.PatchAction>> actionList = new ArrayList<>();
        actionList.addAll(removeProjectsByProductType(productType, new PatchFilter() {
            @Override
            public boolean accept(ASProjectEntity project) {
                // Accepts projects whose type is null or at most 2 and whose sort order KindChecks
                // reports as zero or one. The null test comes first because comparing a null
                // Integer with <= would throw.
                return (project.getType() == null || project.getType() <= 2)
                        && (KindChecks.isZero(project.getSortOrder()) || KindChecks.isOne(project.getSortOrder()));
            }
        }));
        return actionList;
    }
}
