/*
 * Maps each ProductType to a ProductLaunchConfig. The config bundles a product image, an optional
 * select-product interceptor class and an optional make-mediator class. Where set, it also holds
 * an upgrade patch class, a launch activity, a title, a subtitle or tags. buildProductConfig is
 * the single public entry: it switches on the type and either calls createProductConfig directly
 * or goes through one of four family helpers (gift, wall art, calendar, archive), which fix the
 * mediator and activity for that family. A fresh config object is built on every call, and nothing
 * is cached or shared between calls.
 */
package com.minoto.photobooks;

import com.minoto.appbase.gift.GiftMakeMediator;
import com.minoto.appbase.gift.GiftVersionUpgradePatch;
import com.minoto.appbase.gift.activity.GiftMainActivity;
import com.minoto.appbase.lps.activity.LpsPreviewActivity;
import com.minoto.appbase.lps.model.LpsMakeMediator;
import com.minoto.appbase.lps.model.LpsVersionUpgradePatch;
import com.minoto.appbase.lsc.LscMakeMediator;
import com.minoto.appbase.lsc.LscVersionUpgradePatch;
import com.minoto.appbase.lsc.ui.activity.LscDetailsActivity;
import com.minoto.appbase.panoramic.PicMakeMediator;
import com.minoto.appbase.panoramic.activity.PicPreviewActivity;
import com.minoto.appbase.print.fmp.FmpMakeMediator;
import com.minoto.appbase.print.fmp.FmpVersionUpgradePatch;
import com.minoto.appbase.print.fmp.activity.FmpMainActivity;
import com.minoto.appbase.print.lpp.LppMakeMediator;
import com.minoto.appbase.print.lpp.activity.LppMainActivity;
import com.minoto.appbase.print.spp.SppMakeMediator;
import com.minoto.appbase.print.spp.activity.SppMainActivity;
import com.minoto.archive.ArchivePreviewActivity;
import com.minoto.archive.ArchiveSelectProductInterceptor;
import com.minoto.archive.artbook.model.AtbMakeMediator;
import com.minoto.archive.babybook.BabyBookMakeMediator;
import com.minoto.archive.journalbook.JournalMakeMediator;
import com.minoto.book.BookMakeMediator;
import com.minoto.book.BookVersionUpgradePatch;
import com.minoto.book.activity.BookPreviewActivity;
import com.minoto.calendar.activity.CalendarPreviewActivity;
import com.minoto.calendar.activity.PosterCalendarMainActivity;
import com.minoto.calendar.model.CalendarMakeMediator;
import com.minoto.calendar.model.LcVersionUpgradePatch;
import com.minoto.common.ProductType;
import com.minoto.common.utils.StringResources;
import com.minoto.lbb.model.LbbMakeMediator;
import com.minoto.lbb.model.LbbVersionUpgradePatch;
import com.minoto.lbb.ui.activity.LbbPreviewActivity;
import com.minoto.matrix.MatrixMakeMediator;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.timeline.ui.TimelineSelectProductInterceptor;
import com.minoto.uilib.model.common.SelectProductInterceptor;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;
import com.minoto.wallart.ArtsMakeMediator;
import com.minoto.wallart.ArtsVersionUpgradePatch;
import com.minoto.wallart.activity.ArtsMainActivity;

import java.util.HashSet;

/**
 * 产品路由配置
 */
public class ProductLaunchRegistry {

    /**
     * Returns a new config for the given type, or null for any ProductType without a case here,
     * since cfg starts null and the switch has no default. Paired case labels share one branch.
     * Where only one of the pair should get an upgrade patch, the branch tests the type again, as
     * with FMP versus PP_FLUSH_MOUNT. A null type makes the enum switch throw
     * NullPointerException.
     */
    public static ProductLaunchConfig buildProductConfig(ProductType type) {
        ProductLaunchConfig cfg = null;
        switch (type) {
            // Both sample entries carry only an image: no interceptor, mediator or activity class
            // is set for them.
            case SP_MATERIAL_SWATCH_BOX: {
                cfg = createProductConfig(R.drawable.img_product_material_swatch_box, null, null);
            }
            break;
            case SP_SAMPLE_BOOK: {
                cfg = createProductConfig(R.drawable.img_product_sample_book, null, null);
            }
            break;
            // PB_LBB and PB_LBB_N share the LBB mediator and preview activity but, unlike LBB
            // itself, get no upgrade patch class.
            case PB_LBB:
            case PB_LBB_N: {
                cfg = createProductConfig(R.drawable.img_product_little_black_book, null, LbbMakeMediator.class);
                cfg.setActivityClass(LbbPreviewActivity.class);
            }
            break;
            case PB_LAYFLAT_PHOTO_BOOK: {
                cfg = createProductConfig(R.drawable.img_product_layflat_book, null, BookMakeMediator.class);
                cfg.setActivityClass(BookPreviewActivity.class);
            }
            break;
            // PB_LF is the only layflat entry that adds BookVersionUpgradePatch;
            // PB_LAYFLAT_PHOTO_BOOK and the gift pack use the same mediator and activity without
            // it.
            case PB_LF: {
                cfg = createProductConfig(R.drawable.img_product_layflat_book, null, BookMakeMediator.class);
                cfg.setUpgradePatchClass(BookVersionUpgradePatch.class);
                cfg.setActivityClass(BookPreviewActivity.class);
            }
            break;
            case PB_LF_GIFT_PACK: {
                cfg = createProductConfig(R.drawable.img_product_lfb_gift_pack, null, BookMakeMediator.class);
                // Gift-pack entries replace the title with a two-line string resource; every other
                // branch leaves setTitle uncalled.
                cfg.setTitle(StringResources.getString2(R.string.layflat_photo_book_gift_pack_2_lines));
                cfg.setActivityClass(BookPreviewActivity.class);
            }
            break;
            case PB_SLIM_PHOTO_BOOK: {
                cfg = createProductConfig(R.drawable.img_product_slim_photo_book, null, BookMakeMediator.class);
                cfg.setActivityClass(BookPreviewActivity.class);
            }
            break;
            case LBB: {
                cfg = createProductConfig(R.drawable.img_product_lbb, null, LbbMakeMediator.class);
                cfg.setUpgradePatchClass(LbbVersionUpgradePatch.class);
                cfg.setActivityClass(LbbPreviewActivity.class);
            }
            break;
            case LBB_GIFT_PACK: {
                cfg = createProductConfig(R.drawable.img_product_lbb_gift_pack, null, LbbMakeMediator.class);
                cfg.setUpgradePatchClass(LbbVersionUpgradePatch.class);
                cfg.setTitle(StringResources.getString2(R.string.little_black_book_gift_pack_2_lines));
                cfg.setActivityClass(LbbPreviewActivity.class);
            }
            break;
            // Both the GIFT_ and TT_ labels go through buildGiftConfig, which decides per type
            // whether an upgrade patch is added, so two labels sharing this branch can still
            // differ in that one field.
            case GIFT_CRYSTAL_PLAQUE:
            case TT_CRYSTAL_PLAQUE: {
                cfg = buildGiftConfig(type, R.drawable.img_product_table_top_crystal_plaque);
            }
            break;
            case GIFT_WOOD_PLAQUE2: {
                cfg = buildGiftConfig(type, R.drawable.img_product_table_top_wood_plaque2);
            }
            break;
            case GIFT_ICE:
            case TT_ICE: {
                cfg = buildGiftConfig(type, R.drawable.img_product_ice);
            }
            break;
            // GIFT_WOOD_PUZZLE is routed through the wall-art helper, so it gets ArtsMakeMediator
            // and ArtsMainActivity rather than the gift mediator.
            case GIFT_WOOD_PUZZLE: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_wood_puzzle);
            }
            break;
            // PR, PP_STANDARD_PHOTO, LPR and AR all share SppMakeMediator and SppMainActivity and
            // differ only in image.
            case PR:
            case PP_STANDARD_PHOTO: {
                cfg = createProductConfig(R.drawable.img_product_print, null, SppMakeMediator.class);
                cfg.setActivityClass(SppMainActivity.class);
            }
            break;
            case FMP:
            case PP_FLUSH_MOUNT: {
                cfg = createProductConfig(R.drawable.img_product_fmp, null, FmpMakeMediator.class);
                // Only FMP gets the upgrade patch; PP_FLUSH_MOUNT reaches the same branch and
                // skips it. For example, FMP yields FmpMakeMediator, FmpVersionUpgradePatch and
                // FmpMainActivity, while PP_FLUSH_MOUNT yields the same set without the patch.
                if (type == ProductType.FMP) cfg.setUpgradePatchClass(FmpVersionUpgradePatch.class);
                cfg.setActivityClass(FmpMainActivity.class);
            }
            break;
            case LSC: {
                cfg = createProductConfig(R.drawable.img_product_lsc, null, LscMakeMediator.class);
                cfg.setUpgradePatchClass(LscVersionUpgradePatch.class);
                // LSC is the only entry with a subtitle, and it opens LscDetailsActivity rather
                // than a preview or main screen.
                cfg.setSubtitle(StringResources.getString2(R.string.ten_for_price));
                cfg.setActivityClass(LscDetailsActivity.class);
            }
            break;
            case LPP: {
                cfg = createProductConfig(R.drawable.img_product_lpp, null, LppMakeMediator.class);
                cfg.setActivityClass(LppMainActivity.class);
            }
            break;
            case LPS:
            case TT_LITTLE_PRINT_STAND: {
                cfg = createProductConfig(R.drawable.img_product_lps, null, LpsMakeMediator.class);
                // Same split as the FMP branch: LPS gets LpsVersionUpgradePatch,
                // TT_LITTLE_PRINT_STAND does not.
                if (type == ProductType.LPS) cfg.setUpgradePatchClass(LpsVersionUpgradePatch.class);
                cfg.setActivityClass(LpsPreviewActivity.class);
            }
            break;
            case LPS_GIFT_PACK: {
                cfg = createProductConfig(R.drawable.img_product_lps_gift_pack, null, LpsMakeMediator.class);
                cfg.setTitle(StringResources.getString2(R.string.little_prints_stand_gift_pack_2_lines));
                cfg.setActivityClass(LpsPreviewActivity.class);
            }
            break;
            case LPR: {
                cfg = createProductConfig(R.drawable.img_product_lpr, null, SppMakeMediator.class);
                cfg.setActivityClass(SppMainActivity.class);
            }
            break;
            case AR: {
                cfg = createProductConfig(R.drawable.img_product_ar, null, SppMakeMediator.class);
                cfg.setActivityClass(SppMainActivity.class);
            }
            break;
            // Each wall-art label pair maps to one image; mediator, activity and the patch
            // decision all come from buildWallArtConfig.
            case WALL_ART_STANDARD_FRAME:
            case WA_STANDARD: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_frames);
            }
            break;
            case WALL_ART_FRAME_CANVAS: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_frame_canvas);
            }
            break;
            case WALL_ART_CANVAS:
            case WA_CANVASPRINT: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_canvas);
            }
            break;
            case WALL_ART_CANVAS_GIFT_PACK: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_canvas_gift_pack);
            }
            break;
            case WALL_ART_MOUNT_PRINT:
            case WA_MOUNTPRINT: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_mounted_print);
            }
            break;
            case WALL_ART_ACRYLIC_PRINT:
            case WA_ACRYLICPRINT: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_acrylic_print);
            }
            break;
            case WALL_ART_METAL_PRINT: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_metal_print);
            }
            break;
            case WALL_ART_WOOD_PRINT: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_wood_print);
            }
            break;
            case WALL_ART_FLOAT_FRAME: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_float_frame);
            }
            break;
            case WALL_ART_FLOAT_FRAME_GIFT_PACK: {
                cfg = buildWallArtConfig(type, R.drawable.img_product_float_frame_gift_pack);
            }
            break;
            // The two timeline books set an interceptor and leave the mediator null, the reverse
            // of most entries, and no activity class is set for them.
            case INS_BOOK: {
                cfg = createProductConfig(R.drawable.img_product_ins_book, TimelineSelectProductInterceptor.class, null);
            }
            break;
            case FB_BOOK: {
                cfg = createProductConfig(R.drawable.img_product_fb_book, TimelineSelectProductInterceptor.class, null);
            }
            break;
            case LC:
            case PC_LITTLE_MOMENTS: {
                cfg = buildCalendarConfig(R.drawable.img_product_lc);
                // LC alone gets LcVersionUpgradePatch; PC_LITTLE_MOMENTS shares the image and
                // calendar defaults without it.
                if (type == ProductType.LC) {
                    cfg.setUpgradePatchClass(LcVersionUpgradePatch.class);
                }
            }
            break;
            case LC_GIFT_PACK: {
                cfg = buildCalendarConfig(R.drawable.img_product_lc_gift_pack);
            }
            break;
            case WC: {
                cfg = buildCalendarConfig(R.drawable.img_product_wc);
            }
            break;
            case DC: {
                cfg = buildCalendarConfig(R.drawable.img_product_dc);
                // A new single-entry set is built on each call and handed to setTags; DC is the
                // only entry given tags.
                HashSet<String> tags = new HashSet<>();
                tags.add("6X11");
                cfg.setTags(tags);
            }
            break;
            case PC: {
                cfg = buildCalendarConfig(R.drawable.img_product_pc);
                // Called after buildCalendarConfig has set CalendarPreviewActivity, so
                // PosterCalendarMainActivity is the last activity class given to this config.
                cfg.setActivityClass(PosterCalendarMainActivity.class);
            }
            break;
            // The archive books differ only in image and mediator; buildArchiveConfig adds the
            // shared interceptor and ArchivePreviewActivity.
            case BABY_BOOK: {
                cfg = buildArchiveConfig(R.drawable.img_product_baby_book, BabyBookMakeMediator.class);
            }
            break;
            case JOURNAL_BOOK: {
                cfg = buildArchiveConfig(R.drawable.img_product_journal_book, JournalMakeMediator.class);
            }
            break;
            case ART_BOOK: {
                cfg = buildArchiveConfig(R.drawable.img_product_art_book, AtbMakeMediator.class);
            }
            break;
            case PANORAMIC_PRINT: {
                cfg = createProductConfig(R.drawable.img_product_panoramic, null, PicMakeMediator.class);
                cfg.setActivityClass(PicPreviewActivity.class);
            }
            break;
            // MATRIX_BLOCK sets only image and mediator; no activity class, interceptor or patch
            // is added.
            case MATRIX_BLOCK: cfg = createProductConfig(R.drawable.img_product_matrix, null, MatrixMakeMediator.class); break;
        }
        return cfg;
    }

    /**
     * Builds a gift-family config with GiftMakeMediator and GiftMainActivity.
     * GiftVersionUpgradePatch is added only when ProductType.isSupportRemoteSpec returns false for
     * the type, so a type reporting remote-spec support gets no patch class at all.
     */
    private static ProductLaunchConfig buildGiftConfig(ProductType type, int drawableId) {
        ProductLaunchConfig cfg = createProductConfig(drawableId, null, GiftMakeMediator.class);
        if (!ProductType.isSupportRemoteSpec(type)) {
            cfg.setUpgradePatchClass(GiftVersionUpgradePatch.class);
        }
        cfg.setActivityClass(GiftMainActivity.class);
        return cfg;
    }

    /**
     * Wall-art counterpart of buildGiftConfig with the same remote-spec rule:
     * ArtsVersionUpgradePatch is added only for types where isSupportRemoteSpec is false.
     */
    private static ProductLaunchConfig buildWallArtConfig(ProductType type, int drawableId) {
        ProductLaunchConfig cfg = createProductConfig(drawableId, null, ArtsMakeMediator.class);
        if (!ProductType.isSupportRemoteSpec(type)) {
            cfg.setUpgradePatchClass(ArtsVersionUpgradePatch.class);
        }
        cfg.setActivityClass(ArtsMainActivity.class);
        return cfg;
    }

    /**
     * Calendar default: CalendarMakeMediator with CalendarPreviewActivity, no interceptor and no
     * patch. Branches add a patch, tags or a different activity afterwards.
     */
    private static ProductLaunchConfig buildCalendarConfig(int drawableId) {
        ProductLaunchConfig cfg = createProductConfig(drawableId, null, CalendarMakeMediator.class);
        cfg.setActivityClass(CalendarPreviewActivity.class);
        return cfg;
    }

    /**
     * Archive configs are the only ones carrying both an interceptor and a mediator. The caller
     * supplies the mediator, while the interceptor and activity are fixed.
     */
    private static ProductLaunchConfig buildArchiveConfig(int drawableId, Class<? extends ZnoProductMakeMediator> mediatorClass) {
        ProductLaunchConfig cfg = createProductConfig(drawableId, ArchiveSelectProductInterceptor.class, mediatorClass);
        cfg.setActivityClass(ArchivePreviewActivity.class);
        return cfg;
    }

    /**
     * Single construction point: every path in this class starts from the object this returns and
     * only then calls setters. Constructor arguments are image, interceptor and mediator in that
     * order, and either class may be null.
     */
    private static ProductLaunchConfig createProductConfig(int drawableId,
            Class<? extends SelectProductInterceptor> interceptorClass,
            Class<? extends ZnoProductMakeMediator> mediatorClass) {
        return new ProductLaunchConfig(drawableId, interceptorClass, mediatorClass);
    }
}
