/*
 * Assigns the metadata of the shared ProductType constants: each block takes one constant and,
 * through chained setters, gives it an id, a service id, a localized title from getString and a
 * category, and, for all but the two sample entries, an assets directory, a project-holder class
 * and a spec-factory class. Some entries also get a product URL, a standard or offline flag, or a
 * related product that names another constant configured in the same method, such as
 * PB_LAYFLAT_PHOTO_BOOK pointing to PB_LF. The class keeps no state, and registerProducts has to
 * run before anything reads these fields.
 */
package com.minoto.photobooks;

import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.GiftSpecFactory;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.spec.StandSpecFactory;
import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.appbase.lsc.model.spec.LscSpecFactory;
import com.minoto.appbase.panoramic.project.PicProjectHolder;
import com.minoto.appbase.panoramic.spec.PicSpecFactory;
import com.minoto.appbase.print.PrintSpecFactory;
import com.minoto.appbase.print.fmp.model.FmpProjectHolder;
import com.minoto.appbase.print.lpp.LppSpecFactory;
import com.minoto.appbase.print.lpp.model.LppProjectHolder;
import com.minoto.appbase.print.spp.model.SppProjectHolder;
import com.minoto.archive.artbook.model.AtbProjectHolder;
import com.minoto.archive.babybook.BabyBookProjectHolder;
import com.minoto.archive.journalbook.JournalProjectHolder;
import com.minoto.archive.spec.ArchiveSpecFactory;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.calendar.model.DeskCalendarProjectHolder;
import com.minoto.calendar.model.LittleMomentsCalendarProjectHolder;
import com.minoto.calendar.model.PosterCalendarProjectHolder;
import com.minoto.calendar.model.WallCalendarProjectHolder;
import com.minoto.calendar.model.spec.CalendarSpecFactory;
import com.minoto.common.ProductType;
import com.minoto.common.utils.StringResources;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.lbb.model.spec.LbbSpecFactory;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.matrix.model.MatrixSpecFactory;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.timeline.model.TimelineProjectHolder;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.spec.ArtSpecFactory;

/**
 * Every setter call below writes into the ProductType constants themselves, so whatever these
 * blocks set is seen by all code that uses the same constants.
 */
public class ProductRegistry {
	
	/**
	 * Keeps each title line short; it passes the resource id straight to
	 * StringResources.getString2 and returns whatever that yields.
	 */
	private static String getString(int id) {
		return StringResources.getString2(id);
	}
	
	/**
	 * The swatch-box block that opens the method sets a product URL and the standard flag but no
	 * assets directory, holder or factory. Titles are fetched once, here, and handed over as
	 * strings, so a later change in the string resources is not seen until the method runs again.
	 * No block reads a field set by another; the related-product calls only pass constants,
	 * several of which are configured further down.
	 */
	public static void registerProducts() {
		//Products
		ProductType.SP_MATERIAL_SWATCH_BOX
			.setId("SP_MATERIAL_SWATCH_BOX")
			.setServiceId("SP_MATERIAL_SWATCH_BOX")
			.setTitle(getString(R.string.MATERIAL_SWATCH_BOX))
			.setCategory("BOX")
			.setStandard(true)
			.setProductUrl("/samples.html");
		
		// Like the swatch box above, this entry is marked standard and has a product URL but gets
		// no assets directory, project-holder or spec-factory class, and its category equals its
		// id.
		ProductType.SP_SAMPLE_BOOK
			.setId("SP_SAMPLE_BOOK")
			.setServiceId("SP_SAMPLE_BOOK")
			.setTitle(getString(R.string.SP_SAMPLE_BOOK))
			.setCategory("SP_SAMPLE_BOOK")
			.setStandard(true)
			.setProductUrl("/pre-made-sample-fma.html");
		
		// The only entry that uses addRelatedProduct, called twice to link both PB_LBB and LBB,
		// which are configured further down. It shares the LBB holder, factory, title and product
		// URL with both, while its id, service id and assets directory are its own name.
		ProductType.PB_LBB_N
			.setId("PB_LBB_N")
			.setServiceId("PB_LBB_N")
			.setTitle(getString(R.string.little_black_book))
			.setCategory("PB")
			.setAssetsDir("PB_LBB_N")
			.addRelatedProduct(ProductType.PB_LBB)
			.addRelatedProduct(ProductType.LBB)
			.setProductUrl("/little-black-book.html")
			.setProjectHolderClass(LbbProjectHolder.class)
			.setSpecFactoryClass(LbbSpecFactory.class);
		
		// Same holder, factory, title and URL as PB_LBB_N, but setRelatedProduct names only LBB.
		ProductType.PB_LBB
			.setId("PB_LBB")
			.setServiceId("PB_LBB")
			.setTitle(getString(R.string.little_black_book))
			.setCategory("PB")
			.setAssetsDir("PB_LBB")
			.setRelatedProduct(ProductType.LBB)
			.setProductUrl("/little-black-book.html")
			.setProjectHolderClass(LbbProjectHolder.class)
			.setSpecFactoryClass(LbbSpecFactory.class);
		
		// Its related product PB_LF carries the same title, product URL, holder and factory, but
		// PB_LF reads assets from "book" rather than a directory named after its id.
		ProductType.PB_LAYFLAT_PHOTO_BOOK
			.setId("PB_LAYFLAT_PHOTO_BOOK")
			.setServiceId("PB_LAYFLAT_PHOTO_BOOK")
			.setTitle(getString(R.string.layflat_photo_book))
			.setCategory("PB")
			.setAssetsDir("PB_LAYFLAT_PHOTO_BOOK")
			.setRelatedProduct(ProductType.PB_LF)
			.setProductUrl("/layflat-photo-book.html")
			.setProjectHolderClass(BookProjectHolder.class)
			.setSpecFactoryClass(BookSpecFactory.class);
		
		// Unlike the other PB_ blocks around it, neither a related product nor a product URL is
		// set here.
		ProductType.PB_SLIM_PHOTO_BOOK
			.setId("PB_SLIM_PHOTO_BOOK")
			.setServiceId("PB_SLIM_PHOTO_BOOK")
			.setTitle(getString(R.string.slim_photo_book))
			.setCategory("PB")
			.setAssetsDir("PB_SLIM_PHOTO_BOOK")
			.setProjectHolderClass(BookProjectHolder.class)
			.setSpecFactoryClass(BookSpecFactory.class);

		// The four WA_ entries use categories of the form CATEGORY_ plus their id, and each links
		// to a WALL_ART_ constant under Wall Arts that has the same title resource but a
		// camel-case "category..." name and the shared "frame" assets directory.
		ProductType.WA_CANVASPRINT
			.setId("WA_CANVASPRINT")
			.setServiceId("WA_CANVASPRINT")
			.setTitle(getString(R.string.canvas_print))
			.setCategory("CATEGORY_WA_CANVASPRINT")
			.setAssetsDir("WA_CANVASPRINT")
			.setRelatedProduct(ProductType.WALL_ART_CANVAS)
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);

		// Paired with WALL_ART_MOUNT_PRINT, which uses the same mounted_print title resource.
		ProductType.WA_MOUNTPRINT
			.setId("WA_MOUNTPRINT")
			.setServiceId("WA_MOUNTPRINT")
			.setTitle(getString(R.string.mounted_print))
			.setCategory("CATEGORY_WA_MOUNTPRINT")
			.setAssetsDir("WA_MOUNTPRINT")
			.setRelatedProduct(ProductType.WALL_ART_MOUNT_PRINT)
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);

		// Paired with WALL_ART_ACRYLIC_PRINT, sharing the acrylic_print title resource.
		ProductType.WA_ACRYLICPRINT
			.setId("WA_ACRYLICPRINT")
			.setServiceId("WA_ACRYLICPRINT")
			.setTitle(getString(R.string.acrylic_print))
			.setCategory("CATEGORY_WA_ACRYLICPRINT")
			.setAssetsDir("WA_ACRYLICPRINT")
			.setRelatedProduct(ProductType.WALL_ART_ACRYLIC_PRINT)
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);
		
		// Paired with WALL_ART_STANDARD_FRAME, whose id is "contemporary" rather than a string
		// built from the constant name.
		ProductType.WA_STANDARD
			.setId("WA_STANDARD")
			.setServiceId("WA_STANDARD")
			.setTitle(getString(R.string.standard_frame))
			.setCategory("CATEGORY_WA_STANDARD")
			.setAssetsDir("WA_STANDARD")
			.setRelatedProduct(ProductType.WALL_ART_STANDARD_FRAME)
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);
		
		// Links to PR; both use SppProjectHolder with PrintSpecFactory, and this entry's category
		// "PR" matches that constant's id and category.
		ProductType.PP_STANDARD_PHOTO
			.setId("PP_STANDARD_PHOTO")
			.setServiceId("PP_STANDARD_PHOTO")
			.setTitle(getString(R.string.standard_photo_print))
			.setCategory("PR")
			.setAssetsDir("PP_STANDARD_PHOTO")
			.setRelatedProduct(ProductType.PR)
			.setProjectHolderClass(SppProjectHolder.class)
			.setSpecFactoryClass(PrintSpecFactory.class);
		
		// The category "flushMountPrint" is the same string FMP uses as both its id and its
		// category, and the two share FmpProjectHolder and PrintSpecFactory.
		ProductType.PP_FLUSH_MOUNT
			.setId("PP_FLUSH_MOUNT")
			.setServiceId("PP_FLUSH_MOUNT")
			.setTitle(getString(R.string.flush_mount_print))
			.setCategory("flushMountPrint")
			.setAssetsDir("PP_FLUSH_MOUNT")
			.setRelatedProduct(ProductType.FMP)
			.setProjectHolderClass(FmpProjectHolder.class)
			.setSpecFactoryClass(PrintSpecFactory.class);
		
		// Links to LPS; both use LpsProjectHolder with StandSpecFactory and category "LPS", while
		// the assets directory differs, "TT_LITTLE_PRINT_STAND" here and "stand" there.
		ProductType.TT_LITTLE_PRINT_STAND
			.setId("TT_LITTLE_PRINT_STAND")
			.setServiceId("TT_LITTLE_PRINT_STAND")
			.setTitle(getString(R.string.little_prints_stand))
			.setCategory("LPS")
			.setAssetsDir("TT_LITTLE_PRINT_STAND")
			.setRelatedProduct(ProductType.LPS)
			.setProjectHolderClass(LpsProjectHolder.class)
			.setSpecFactoryClass(StandSpecFactory.class);
		
		// Linked to LC and built with the same LittleMomentsCalendarProjectHolder and
		// CalendarSpecFactory; only the id, service id and assets directory differ.
		ProductType.PC_LITTLE_MOMENTS
			.setId("PC_LITTLE_MOMENTS")
			.setServiceId("PC_LITTLE_MOMENTS")
			.setTitle(getString(R.string.little_moments_calendar))
			.setCategory("calendar")
			.setAssetsDir("PC_LITTLE_MOMENTS")
			.setRelatedProduct(ProductType.LC)
			.setProjectHolderClass(LittleMomentsCalendarProjectHolder.class)
			.setSpecFactoryClass(CalendarSpecFactory.class);
		
		// The two TT_ entries share category "TT" with the GIFT_ constants they link to, and all
		// four use GiftProjectHolder with GiftSpecFactory.
		ProductType.TT_CRYSTAL_PLAQUE
			.setId("TT_CRYSTAL_PLAQUE")
			.setServiceId("TT_CRYSTAL_PLAQUE")
			.setTitle(getString(R.string.crystal_plaque))
			.setCategory("TT")
			.setAssetsDir("TT_CRYSTAL_PLAQUE")
			.setRelatedProduct(ProductType.GIFT_CRYSTAL_PLAQUE)
			.setProjectHolderClass(GiftProjectHolder.class)
			.setSpecFactoryClass(GiftSpecFactory.class);
		
		// Same shape as TT_CRYSTAL_PLAQUE, linked to GIFT_ICE, whose id is "table_ice".
		ProductType.TT_ICE
			.setId("TT_ICE")
			.setServiceId("TT_ICE")
			.setTitle(getString(R.string.ice))
			.setCategory("TT")
			.setAssetsDir("TT_ICE")
			.setRelatedProduct(ProductType.GIFT_ICE)
			.setProjectHolderClass(GiftProjectHolder.class)
			.setSpecFactoryClass(GiftSpecFactory.class);
		
		
		// The one entry whose service id "LF" differs from its id "PB_LF"; every other block
		// passes the same string to setId and setServiceId, so code that matches on one of the two
		// cannot assume they are equal.
		ProductType.PB_LF
			.setId("PB_LF")
			.setServiceId("LF")
			.setTitle(getString(R.string.layflat_photo_book))
			.setCategory("PB")
			.setAssetsDir("book")
			.setProductUrl("/layflat-photo-book.html")
			.setProjectHolderClass(BookProjectHolder.class)
			.setSpecFactoryClass(BookSpecFactory.class);
		
		// The id "LF_GIFT_PACK" lacks the PB_ prefix of the constant's name; it shares assets,
		// holder and factory with PB_LF but has no product URL.
		ProductType.PB_LF_GIFT_PACK
			.setId("LF_GIFT_PACK")
			.setServiceId("LF_GIFT_PACK")
			.setTitle(getString(R.string.layflat_photo_book_gift_pack))
			.setCategory("PB")
			.setAssetsDir("book")
			.setProjectHolderClass(BookProjectHolder.class)
			.setSpecFactoryClass(BookSpecFactory.class);

		// Id and service id are "LB2" rather than the constant name, and assets come from "lbb";
		// PB_LBB_N and PB_LBB both link here.
		ProductType.LBB
			.setId("LB2")
			.setServiceId("LB2")
			.setTitle(getString(R.string.little_black_book))
			.setCategory("LB2")
			.setAssetsDir("lbb")
			.setProductUrl("/little-black-book.html")
			.setProjectHolderClass(LbbProjectHolder.class)
			.setSpecFactoryClass(LbbSpecFactory.class);
		
		// Shares category "LB2", the "lbb" assets, holder and factory with LBB, but has its own
		// title resource and no product URL.
		ProductType.LBB_GIFT_PACK
			.setId("LB2_GIFT_PACK")
			.setServiceId("LB2_GIFT_PACK")
			.setTitle(getString(R.string.little_black_book_gift_pack))
			.setCategory("LB2")
			.setAssetsDir("lbb")
			.setProjectHolderClass(LbbProjectHolder.class)
			.setSpecFactoryClass(LbbSpecFactory.class);
		
		
		//Gifts
		ProductType.GIFT_CRYSTAL_PLAQUE
			.setId("table_crystalPlaque")
			.setServiceId("table_crystalPlaque")
			.setTitle(getString(R.string.crystal_plaque))
			.setCategory("TT")
			.setAssetsDir("gift")
			.setProjectHolderClass(GiftProjectHolder.class)
			.setSpecFactoryClass(GiftSpecFactory.class);

		// The "table_" ids in these gift blocks are what the TT_ entries above link to, and the
		// three blocks with such ids share the "gift" assets directory.
		ProductType.GIFT_ICE
			.setId("table_ice")
			.setServiceId("table_ice")
			.setTitle(getString(R.string.ice))
			.setCategory("TT")
			.setAssetsDir("gift")
			.setProjectHolderClass(GiftProjectHolder.class)
			.setSpecFactoryClass(GiftSpecFactory.class);

		// Though grouped under Gifts, this entry is built with ArtsProjectHolder and
		// ArtSpecFactory and reads assets from "frame", like the wall-art entries; its category
		// equals its id.
		ProductType.GIFT_WOOD_PUZZLE
			.setId("woodPuzzle")
			.setServiceId("woodPuzzle")
			.setTitle(getString(R.string.wood_puzzle))
			.setCategory("woodPuzzle")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);

		// Uses the "TT" category, "gift" assets and gift classes of the crystal plaque and ice
		// entries, but no TT_ entry links to it.
		ProductType.GIFT_WOOD_PLAQUE2
			.setId("table_woodPlaque2")
			.setServiceId("table_woodPlaque2")
			.setTitle(getString(R.string.wood_plaque))
			.setCategory("TT")
			.setAssetsDir("gift")
			.setProjectHolderClass(GiftProjectHolder.class)
			.setSpecFactoryClass(GiftSpecFactory.class);
		
		
		//Photo Prints
		ProductType.PR
			.setId("PR")
			.setServiceId("PR")
			.setTitle(getString(R.string.standard_photo_print))
			.setCategory("PR")
			.setAssetsDir("print")
			.setProjectHolderClass(SppProjectHolder.class)
			.setSpecFactoryClass(PrintSpecFactory.class);
		
		// Shares PrintSpecFactory with PR but has its own FmpProjectHolder and "fmp" assets
		// directory.
		ProductType.FMP
			.setId("flushMountPrint")
			.setServiceId("flushMountPrint")
			.setTitle(getString(R.string.flush_mount_print))
			.setCategory("flushMountPrint")
			.setAssetsDir("fmp")
			.setProjectHolderClass(FmpProjectHolder.class)
			.setSpecFactoryClass(PrintSpecFactory.class);

		// No other block in this method links to LSC, and it is the only user here of
		// LscProjectHolder and LscSpecFactory.
		ProductType.LSC
			.setId("LSC")
			.setServiceId("LSC")
			.setTitle(getString(R.string.little_scribble_card))
			.setCategory("LSC")
			.setAssetsDir("lsc")
			.setProjectHolderClass(LscProjectHolder.class)
			.setSpecFactoryClass(LscSpecFactory.class);
		
		// LPP, LPR and AR all read assets from "lpp" and use LppProjectHolder with LppSpecFactory;
		// only the id, title and category tell them apart.
		ProductType.LPP
			.setId("LPP")
			.setServiceId("LPP")
			.setTitle(getString(R.string.little_prints_pack))
			.setCategory("LPP")
			.setAssetsDir("lpp")
			.setProjectHolderClass(LppProjectHolder.class)
			.setSpecFactoryClass(LppSpecFactory.class);

		// Target of the related-product link set on TT_LITTLE_PRINT_STAND.
		ProductType.LPS
			.setId("LPS")
			.setServiceId("LPS")
			.setTitle(getString(R.string.little_prints_stand))
			.setCategory("LPS")
			.setAssetsDir("stand")
			.setProjectHolderClass(LpsProjectHolder.class)
			.setSpecFactoryClass(StandSpecFactory.class);
		
		// Same category, assets, holder and factory as LPS, with its own id and title resource.
		ProductType.LPS_GIFT_PACK
			.setId("LPS_GIFT_PACK")
			.setServiceId("LPS_GIFT_PACK")
			.setTitle(getString(R.string.little_prints_stand_gift_pack))
			.setCategory("LPS")
			.setAssetsDir("stand")
			.setProjectHolderClass(LpsProjectHolder.class)
			.setSpecFactoryClass(StandSpecFactory.class);

		// Second of the three entries on the "lpp" assets and classes; its category "LPR" equals
		// its id.
		ProductType.LPR
			.setId("LPR")
			.setServiceId("LPR")
			.setTitle(getString(R.string.large_photo_print))
			.setCategory("LPR")
			.setAssetsDir("lpp")
			.setProjectHolderClass(LppProjectHolder.class)
			.setSpecFactoryClass(LppSpecFactory.class);

		// Third entry on the "lpp" assets and classes, with category "AR" equal to its id.
		ProductType.AR
			.setId("AR")
			.setServiceId("AR")
			.setTitle(getString(R.string.art_print))
			.setCategory("AR")
			.setAssetsDir("lpp")
			.setProjectHolderClass(LppProjectHolder.class)
			.setSpecFactoryClass(LppSpecFactory.class);

		
		//Wall Arts
		ProductType.WALL_ART_STANDARD_FRAME
			.setId("contemporary")
			.setServiceId("contemporary")
			.setTitle(getString(R.string.standard_frame))
			.setCategory("categoryFrame")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		
		
		// Every Wall Arts entry uses the "frame" assets directory with ArtsProjectHolder and
		// ArtSpecFactory; they differ in id, title and camel-case category.
		ProductType.WALL_ART_FRAME_CANVAS
			.setId("frameCanvas")
			.setServiceId("frameCanvas")
			.setTitle(getString(R.string.framed_canvas))
			.setCategory("categoryFramedCanvas")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		
		
		// Target of the link from WA_CANVASPRINT; both use the canvas_print title resource.
		ProductType.WALL_ART_CANVAS
			.setId("canvas")
			.setServiceId("canvas")
			.setTitle(getString(R.string.canvas_print))
			.setCategory("categoryCanvas")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		
		
		// Shares "categoryCanvas" with WALL_ART_CANVAS, so the two sit in one category while
		// keeping separate ids.
		ProductType.WALL_ART_CANVAS_GIFT_PACK
			.setId("canvas_gift_pack")
			.setServiceId("canvas_gift_pack")
			.setTitle(getString(R.string.canvas_print_gift_pack))
			.setCategory("categoryCanvas")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		
		
		// Target of the link from WA_MOUNTPRINT.
		ProductType.WALL_ART_MOUNT_PRINT
			.setId("mountPrint")
			.setServiceId("mountPrint")
			.setTitle(getString(R.string.mounted_print))
			.setCategory("categoryMountedPrint")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		

		// Target of the link from WA_ACRYLICPRINT.
		ProductType.WALL_ART_ACRYLIC_PRINT
			.setId("acrylicPrint")
			.setServiceId("acrylicPrint")
			.setTitle(getString(R.string.acrylic_print))
			.setCategory("categoryAcrylicPrint")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		

		// No WA_ entry links to this metal print, nor to the wood print, float frame or framed
		// canvas entries.
		ProductType.WALL_ART_METAL_PRINT
			.setId("metalPrint")
			.setServiceId("metalPrint")
			.setTitle(getString(R.string.metal_print))
			.setCategory("categoryMetalPrint")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		

		ProductType.WALL_ART_WOOD_PRINT
			.setId("woodPrint")
			.setServiceId("woodPrint")
			.setTitle(getString(R.string.wood_print))
			.setCategory("categoryWoodPrint")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		

		// Shares "categoryFloatFrame" with the entry below.
		ProductType.WALL_ART_FLOAT_FRAME
			.setId("floatFrame")
			.setServiceId("floatFrame")
			.setTitle(getString(R.string.float_frame))
			.setCategory("categoryFloatFrame")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class);		
			
		// The only block in this method that calls setOffline, passing true; no other ProductType
		// has its offline value set here.
		ProductType.WALL_ART_FLOAT_FRAME_GIFT_PACK
			.setId("floatFrameGiftPack")
			.setServiceId("floatFrameGiftPack")
			.setTitle(getString(R.string.float_frame_gift_pack))
			.setCategory("categoryFloatFrame")
			.setAssetsDir("frame")
			.setProjectHolderClass(ArtsProjectHolder.class)
			.setSpecFactoryClass(ArtSpecFactory.class)
			.setOffline(true);		
			
			
		//Timeline
		ProductType.INS_BOOK
			.setId("InstagramBook")
			.setServiceId("InstagramBook")
			.setTitle(getString(R.string.instagram_books))
			.setCategory("InstagramBook")
			.setAssetsDir("timeline")
			.setProjectHolderClass(TimelineProjectHolder.class)
			.setSpecFactoryClass(ArchiveSpecFactory.class);
		
		// Both timeline books pair TimelineProjectHolder with ArchiveSpecFactory, the same factory
		// the Archive entries use below, and read assets from "timeline".
		ProductType.FB_BOOK
			.setId("FacebookBook")
			.setServiceId("FacebookBook")
			.setTitle(getString(R.string.facebook_books))
			.setCategory("FacebookBook")
			.setAssetsDir("timeline")
			.setProjectHolderClass(TimelineProjectHolder.class)
			.setSpecFactoryClass(ArchiveSpecFactory.class);
		
		
		//Calendar
		ProductType.LC
			.setId("LC")
			.setServiceId("LC")
			.setTitle(getString(R.string.little_moments_calendar))
			.setCategory("calendar")
			.setAssetsDir("calendar")
			.setProjectHolderClass(LittleMomentsCalendarProjectHolder.class)
			.setSpecFactoryClass(CalendarSpecFactory.class);

		// Same holder and factory as LC and PC_LITTLE_MOMENTS, with its own id and title resource.
		ProductType.LC_GIFT_PACK
			.setId("LC_GIFT_PACK")
			.setServiceId("LC_GIFT_PACK")
			.setTitle(getString(R.string.little_moments_calendar_gift_pack))
			.setCategory("calendar")
			.setAssetsDir("calendar")
			.setProjectHolderClass(LittleMomentsCalendarProjectHolder.class)
			.setSpecFactoryClass(CalendarSpecFactory.class);

		// All five entries under Calendar share category "calendar", assets "calendar" and
		// CalendarSpecFactory; WC, DC and PC each get their own project-holder class, while LC and
		// LC_GIFT_PACK share one.
		ProductType.WC
			.setId("WC")
			.setServiceId("WC")
			.setTitle(getString(R.string.wall_calendar))
			.setCategory("calendar")
			.setAssetsDir("calendar")
			.setProjectHolderClass(WallCalendarProjectHolder.class)
			.setSpecFactoryClass(CalendarSpecFactory.class);

		ProductType.DC
			.setId("DC")
			.setServiceId("DC")
			.setTitle(getString(R.string.desk_calendar))
			.setCategory("calendar")
			.setAssetsDir("calendar")
			.setProjectHolderClass(DeskCalendarProjectHolder.class)
			.setSpecFactoryClass(CalendarSpecFactory.class);

		ProductType.PC
			.setId("PC")
			.setServiceId("PC")
			.setTitle(getString(R.string.standard_poster_calendar))
			.setCategory("calendar")
			.setAssetsDir("calendar")
			.setProjectHolderClass(PosterCalendarProjectHolder.class)
			.setSpecFactoryClass(CalendarSpecFactory.class);
		
		//Archive
		ProductType.BABY_BOOK
			.setId("BabyBook")
			.setServiceId("BabyBook")
			.setTitle(getString(R.string.baby_books))
			.setCategory("archive")
			.setAssetsDir("archive")
			.setProjectHolderClass(BabyBookProjectHolder.class)
			.setSpecFactoryClass(ArchiveSpecFactory.class);

		// The three Archive entries share the "archive" category and assets and
		// ArchiveSpecFactory, each with its own project-holder class.
		ProductType.JOURNAL_BOOK
			.setId("JournalBook")
			.setServiceId("JournalBook")
			.setTitle(getString(R.string.journal_books))
			.setCategory("archive")
			.setAssetsDir("archive")
			.setProjectHolderClass(JournalProjectHolder.class)
			.setSpecFactoryClass(ArchiveSpecFactory.class);
		
		// Uses AtbProjectHolder with the same archive category, assets and factory. The panoramic
		// and matrix blocks that follow each bring their own holder and factory, and the matrix
		// block is the only entry outside the sample and book groups to set a product URL.
		ProductType.ART_BOOK
			.setId("ArtBook")
			.setServiceId("ArtBook")
			.setTitle(getString(R.string.art_book))
			.setCategory("archive")
			.setAssetsDir("archive")
			.setProjectHolderClass(AtbProjectHolder.class)
			.setSpecFactoryClass(ArchiveSpecFactory.class);
		

		//Panoramics
		ProductType.PANORAMIC_PRINT
			.setId("PanoramicPrint")	
			.setServiceId("PanoramicPrint")	
			.setTitle(getString(R.string.panoramic_print))
			.setCategory("panoramic")
			.setAssetsDir("panoramic")
			.setProjectHolderClass(PicProjectHolder.class)
			.setSpecFactoryClass(PicSpecFactory.class);

		//Matrix Block
		ProductType.MATRIX_BLOCK
			.setId("Matrix")	
			.setServiceId("Matrix")	
			.setTitle(getString(R.string.matrix_set))
			.setCategory("matrix")
			.setAssetsDir("matrix")
			.setProductUrl("/matrix.html")
			.setProjectHolderClass(MatrixProjectHolder.class)
			.setSpecFactoryClass(MatrixSpecFactory.class);
	}
}
