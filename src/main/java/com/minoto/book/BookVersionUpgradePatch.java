/*
 * Upgrades saved book drafts when their product type is patched. doPatchProduct returns three
 * deferred Observables, so no repository work happens until each one is subscribed. Each lists
 * project ids for the type and keeps only drafts whose record exists, whose type value is non-null
 * and within that patch's bound, and whose product is PB_LF. It then edits the project's spec or
 * cover through BookProjectHolder and CoverApplier and calls update. Each emits a single UPGRADE
 * if it changed at least one draft, and otherwise completes without items.
 */
package com.minoto.book;

import android.text.TextUtils;

import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.CoverApplier;
import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.type.AsBookHardCoverStyle;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.AbstractBaseVersionUpgradePatch;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.VersionUpgradePatch.PatchAction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookVersionUpgradePatch extends AbstractBaseVersionUpgradePatch {
    private static final long serialVersionUID = 7858540167338708736L;

    @Override
    protected List<Observable<PatchAction>> doPatchProduct(final ProductType type) {
        List<Observable<PatchAction>> actions = new ArrayList<>();
        // The color rename is listed before the leatherette reset. A draft it renames to kelpGreen
        // or coconutBrown can then match the LFGL list, which resets those colors to black.
        actions.add(patchRusticGreenAndRusticBrown(type));
        actions.add(patchLeatherette(type));
        actions.add(patchMergeHardCoverAndPaddedCover(type));
        return actions;
    }

    /**
     * change color<br/>
     * rusticGreen -> kelpGreen<br/>
     * rusticBrown -> coconutBrown
     */
    private Observable<PatchAction> patchRusticGreenAndRusticBrown(final ProductType type) {
        // defer runs the whole scan on the subscribing thread at subscription time, and runs it
        // again on every new subscription.
        return Observable.defer(new Callable<ObservableSource<? extends PatchAction>>() {
            @Override
            public ObservableSource<? extends PatchAction> call() throws Exception {
                // Ids come from ImageRepository by the product type's id; a null or empty list
                // means no work and an empty result.
                List<Long> ids = ImageRepository.listIdsByProductType(type.getId());
                boolean upgrade = false;
                if (ids != null && ids.size() > 0) {
                    for (Long id : ids) {
                        if (ImageRepository.isDraft(id)) {
                            ASProjectEntity record = ImageRepository.findRecord(id);
                            // Skips missing records, records whose type value is null or above 8,
                            // and any product type other than PB_LF. The last test does not depend
                            // on the draft, so for other types every draft is skipped and nothing
                            // is emitted.
                            if (record == null || record.getType() == null || record.getType() > 8 || type != ProductType.PB_LF) {
                                continue;
                            }
                            // The holder is loaded per draft through ProjectHolderFactory and
                            // cast, so every PB_LF draft must yield a BookProjectHolder.
                            BookProjectHolder holder = (BookProjectHolder) ProjectHolderFactory.getProjectHolder(id, type);
                            // Only the two rustic colors are renamed; for example, rusticBrown
                            // becomes coconutBrown. Any other color leaves newColor empty and the
                            // draft untouched.
                            String color = holder.project().spec.get("leatherColor");
                            String newColor = "";
                            if (TextUtils.equals("rusticGreen", color)) {
                                newColor = "kelpGreen";
                            } else if (TextUtils.equals("rusticBrown", color)) {
                                newColor = "coconutBrown";
                            }

                            if (!TextUtils.isEmpty(newColor)) {
                                AsSpec spec = SpecCache.getSpec(type);

                                String coverType = holder.project().spec.get("cover");
                                String hardCoverStyle = holder.project().spec.get("hardCoverStyle");
                                // The cover is re-applied with the project's current cover type
                                // and hard cover style and the new color.
                                new CoverApplier(spec, holder)
                                        .applyCover(holder.project().cover, coverType,
                                                hardCoverStyle, newColor);

                                // holder.update() follows each change, and its return value is not
                                // read here.
                                holder.update();
                                upgrade = true;
                            }
                        }
                    }
                }

                // Emits one UPGRADE however many drafts changed, or completes empty when none did.
                return upgrade ? Observable.just(PatchAction.UPGRADE) : Observable.<PatchAction>empty();
            }
        });
    }

    /**
     * Leatherette colors no longer offered for the cover are reset to black
     */
    private Observable<PatchAction> patchLeatherette(final ProductType type) {
        return Observable.defer(new Callable<ObservableSource<? extends PatchAction>>() {
            @Override
            public ObservableSource<? extends PatchAction> call() throws Exception {
                List<Long> ids = ImageRepository.listIdsByProductType(type.getId());
                boolean upgrade = false;
                if (ids != null && ids.size() > 0) {
                    for (Long id : ids) {
                        if (ImageRepository.isDraft(id)) {
                            ASProjectEntity record = ImageRepository.findRecord(id);
                            // Same filter as the color rename, but with a bound of 10 on the
                            // record's type value.
                            if (record == null || record.getType() == null || record.getType() > 10 || type != ProductType.PB_LF) {
                                continue;
                            }
                            BookProjectHolder holder = (BookProjectHolder) ProjectHolderFactory.getProjectHolder(id, type);
                            String coverType = holder.project().spec.get("cover");
                            String hardCoverStyle = holder.project().spec.get("hardCoverStyle");

                            String color = holder.project().spec.get("leatherColor");
                            String newColor = "";
                            // For example, an LFLC draft in tan matches the second list and is
                            // re-applied in black with its cover type and style kept. A color on
                            // neither list, or any other cover type, is left as it is.
                            if (AsBookCoverType.LFGL.isEquals(coverType)) {
                                if (TextUtils.equals("coconutBrown", color)
                                        || TextUtils.equals("kelpGreen", color)
                                        || TextUtils.equals("sunnyYellow", color)
                                        || TextUtils.equals("cinnamon", color)) {
                                    newColor = "black";
                                }
                            } else if (AsBookCoverType.LFLC.isEquals(coverType)) {
                                if (TextUtils.equals("kiwi", color)
                                        || TextUtils.equals("darkGreen", color)
                                        || TextUtils.equals("tan", color)
                                        || TextUtils.equals("camel", color)) {
                                    newColor = "black";
                                }
                            }

                            if (!TextUtils.isEmpty(newColor)) {
                                AsSpec spec = SpecCache.getSpec(type);

                                new CoverApplier(spec, holder)
                                        .applyCover(holder.project().cover, coverType,
                                                hardCoverStyle, newColor);

                                holder.update();
                                upgrade = true;
                            }
                        }
                    }
                }

                return upgrade ? Observable.just(PatchAction.UPGRADE) : Observable.<PatchAction>empty();
            }
        });
    }

    /**
     * Padded cover becomes hard cover with padded style; other covers get a hard cover style
     */
    private Observable<PatchAction> patchMergeHardCoverAndPaddedCover(final ProductType type) {
        return Observable.defer(new Callable<ObservableSource<? extends PatchAction>>() {
            @Override
            public ObservableSource<? extends PatchAction> call() throws Exception {
                List<Long> ids = ImageRepository.listIdsByProductType(type.getId());
                boolean upgrade = false;
                if (ids != null && ids.size() > 0) {
                    for (Long id : ids) {
                        if (ImageRepository.isDraft(id)) {
                            ASProjectEntity record = ImageRepository.findRecord(id);
                            // The bound here is 12. Unlike the other two patches, every draft that
                            // passes this filter is updated and counts toward the UPGRADE result.
                            if (record == null || record.getType() == null || record.getType() > 12 || type != ProductType.PB_LF) {
                                continue;
                            }
                            BookProjectHolder holder = (BookProjectHolder) ProjectHolderFactory.getProjectHolder(id, type);
                            String coverType = holder.project().spec.get("cover");
                            // LFHC drafts keep their cover and get the flat style. LFPC drafts are
                            // re-applied as LFHC covers with the padded style and their current
                            // leather color. Every other cover type gets the None style.
                            if (AsBookCoverType.LFHC.isEquals(coverType)) {
                                holder.project().spec.put("hardCoverStyle", AsBookHardCoverStyle.Flat.id);
                                holder.update();
                            } else if (AsBookCoverType.LFPC.isEquals(coverType)) {
                                AsSpec spec = SpecCache.getSpec(type);
                                String color = holder.project().spec.get("leatherColor");
                                new CoverApplier(spec, holder)
                                        .applyCover(holder.project().cover, AsBookCoverType.LFHC.toString(),
                                                AsBookHardCoverStyle.Padded.id, color);
                                holder.update();
                            } else {
                                holder.project().spec.put("hardCoverStyle", AsBookHardCoverStyle.None.id);
                                holder.update();
                            }
                            upgrade = true;
                        }
                    }
                }

                return upgrade ? Observable.just(PatchAction.UPGRADE) : Observable.<PatchAction>empty();
            }
        });
    }
}
