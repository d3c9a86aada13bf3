/*
 * Runs a version-upgrade patch for one product as a chain of RxJava observables that a subclass
 * supplies through doPatchProduct. onPatch asks for that list, then either completes the observer
 * at once or concatenates the observables. They run one at a time on the io scheduler and report
 * to the observer on the Android main thread. removeProjectsByProductType builds removal steps: it
 * looks up every project id of a product type, keeps those a PatchFilter accepts, and wraps each
 * in a deferred observable that deletes the project and emits REMOVE only when subscribed.
 */
package com.minoto.productbase.model.project;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.model.storage.ProjectDeleter;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.VersionUpgradePatch;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class AbstractBaseVersionUpgradePatch implements VersionUpgradePatch {
    private static final long serialVersionUID = 174916662211509518L;

    @Override
    public void onPatch(final UIProduct product, final Observer<PatchAction> observer) {
        List<Observable<PatchAction>> observableBuilder = doPatchProduct(product.productType);
        // No steps means nothing to run, so the observer is completed directly on the caller's
        // thread.
        if (observableBuilder == null || observableBuilder.isEmpty()) {
            observer.onComplete();
        } else {
            // concat subscribes to each step only after the previous one completes, so deletions
            // happen in list order, and an error from any step ends the chain and skips the rest.
            Observable.concat(observableBuilder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        }
    }

    protected List<Observable<PatchAction>> removeProjectsByProductType(ProductType productType, PatchFilter filter) {
        List<Observable<PatchAction>> result = new ArrayList<>();
        List<Long> projects = ImageRepository.listIdsByProductType(productType.getId());
        if (projects != null) {
            for (Long uidpk : projects) {
                ASProjectEntity project = ImageRepository.findRecord(uidpk);
                if (filter.accept(project)) {
                    result.add(removeProjectByUidpk(uidpk));
                }
            }
        }
        return result;
    }


    protected Observable<PatchAction> removeProjectByUidpk(final Long uidpk) {
        // defer postpones the delete until subscription, so building the list deletes nothing and
        // the work runs on the io thread chosen in onPatch; an exception thrown by delete reaches
        // the observer as onError.
        return Observable.defer(new Callable<ObservableSource<? extends PatchAction>>() {
            @Override
            public ObservableSource<? extends PatchAction> call() throws Exception {
                return removeProject();
            }

            public ObservableSource<? extends PatchAction> removeProject() throws Exception {
                ProjectDeleter.delete(uidpk);
                return Observable.just(PatchAction.REMOVE);
            }
        });
    }

    /**
     * Returns the patch steps for the given product type; null or an empty list means there is
     * nothing to patch.
     */
    protected abstract List<Observable<PatchAction>> doPatchProduct(ProductType product);

    public static interface PatchFilter {
        boolean accept(ASProjectEntity project);
    }
}
