package com.minoto.lbb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.common.ui.activity.EditImageActivity;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.R;
import com.minoto.lbb.model.spec.LbbSpecFactory;
import com.minoto.lbb.ui.activity.LbbDetailsActivity;
import com.minoto.lbb.ui.activity.LbbOptionActivity;
import com.minoto.lbb.ui.activity.LbbPageListActivity;
import com.minoto.lbb.ui.activity.LbbPreviewActivity;
import com.minoto.lbb.ui.activity.LbbUpgradeActivity;
import com.minoto.lbb.ui.widget.BookRender;
import com.minoto.network.NetworkEnvironment;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.widget.preview.flip.FlipView;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.project.ProjectOnSelectPhotosAction;
import com.minoto.productbase.book.model.SpineTextHelper;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.template.ASTemplateSpread;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.ui.ElementImageView;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.stubs.backend.Account;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.TestViews;
import com.minoto.uilib.UiHelper;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.zoom.ZoomImageRender;
import com.minoto.network.TestNetwork;
import com.minoto.network.service.NativeSignUp;
import com.minoto.photobooks.bridge.AppIntentBridge;
import com.minoto.photobooks.bridge.ProductViewProvider;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.cart.CartItemOpener;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.stubs.backend.Account;

import org.dom4j.DocumentHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The Little Black Book asks the picker for exactly 24 photos, oldest first; the 24 photos
 * become a saved book whose cover is filled from a cover template (from the backend replacement)
 * with the best cover photo, and the option screen opens on it; from there the page list, its
 * preview and the sheet editor open, where a tap on the cover photo opens its edit screen, also on the
 * Classic cover design, and a tap on an empty cover frame opens the picker whose photo fills it. The book added to the cart (with the colour scheme
 * chosen in the options in its SKU) opens its preview from the cart, whose Edit takes it out of
 * the cart and back to the page list. The spec is the backend replacement's.
 */
@RunWith(RobolectricTestRunner.class)
public class LbbStartTest {

    private static final String EMAIL = "lbb@example.com";
    /** Loading and progress show nothing. */
    private static final UiHelper NO_UI = new UiHelper() {
        @Override public void showLoading() { }
        @Override public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) { }
        @Override public void dismissLoading() { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
    };

    private Activity activity;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        Analytics.init(true);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        ProductType.PB_LBB.setId("PB_LBB").setServiceId("PB_LBB")
                .setProjectHolderClass(LbbProjectHolder.class).setSpecFactoryClass(LbbSpecFactory.class);
        TestDatabases.resetStatics(OptionsLoader.class, SpecCache.class);
        ProductBase.setInstance(new SpecProductBase());
        LbbAppContext.setInstance(new LbbAppContext() {
            @Override
            public UiHelper getUiHelper() {
                return NO_UI;
            }

            @Override
            public ActivityNavigator getNavigator() {
                return new AppIntentBridge();
            }
        });
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        final String host = backend.getBaseUrl();
        TestNetwork.useServer(host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);

        // A signed-up, signed-in user, as the cart needs.
        new NativeSignUp.Email("US", EMAIL, "Test User", "Test", "User", "secret1", "secret1").sync();
        final boolean[] signedIn = new boolean[1];
        new ProductBaseFixture.EmailSignIn(EMAIL, "secret1", new AbstractSignIn.Callback() {
            @Override public void onSuccess() { signedIn[0] = true; }
            @Override public void onErrors(List<AbstractSignIn.ValidationError> errors) { }
        }).signIn(activity);
        assertTrue(ProductBaseFixture.await(() -> signedIn[0]));
    }

    @After
    public void tearDown() {
        TestDatabases.dropCrashHandler();
        backend.stop();
        NetworkEnvironment.setInstance(null);
        SpecCache.clearSpec(ProductType.PB_LBB);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void exactly24PhotosBecomeABookWithATemplateCoverAndTheOptionsOpen() throws Exception {
        HashMap<String, String> options = new HashMap<>();
        options.put("product", "PB_LBB");
        options.put("cover", "HARD");
        new LbbOnSelectSizeAction(ProductType.PB_LBB, options).onSelectSize(new ASProductSizeVo("8X8"));

        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(picker);
        assertEquals(24, args.getMinSelectSize());
        assertEquals(24, args.getMaxSelectSize());
        assertTrue(args.isSupportAutoSelect());
        assertEquals(24, args.getAutoSelectImageCount());
        assertEquals("8X8", options.get("size"));

        ArrayList<String> photos = photos();
        ProjectOnSelectPhotosAction next = (ProjectOnSelectPhotosAction) picker.getSerializableExtra("next_action");
        ((LbbOnSelectPhotosAction) next).onSelectPhotos(photos, options);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LbbOptionActivity.class.getName(), started.getComponent().getClassName());
        long uid = new ProductLaunchParams(started).projectUid;
        LbbProjectHolder book = (LbbProjectHolder) ProjectHolderFactory.getProjectHolder(uid, ProductType.PB_LBB);
        assertNotNull(book);
        assertEquals(24, book.project().images.size());
        ProductBaseFixture.assertPhotosInsidePages(((com.minoto.productbase.book.Project) book.project()).pages);

        Container cover = book.findFullCoverContainer();
        // Without a chooser the cover template with the highest ordering is used (the backend's
        // full-photo cover).
        assertEquals("COVER-FULL-PHOTO", cover.template.tplGuid);
        PhotoElement coverPhoto = null;
        for (BaseElement element : cover.elements) {
            if (element.isPhotoElement()) {
                coverPhoto = (PhotoElement) element;
            }
        }
        assertNotNull(coverPhoto);
        assertTrue(coverPhoto.isExistImage());
        assertEquals(book.findBestCoverImage().imageUrl, coverPhoto.image().imageUrl);

        // The option screen lists the backend's colour schemes; Done opens the page list, and a
        // tap on an inner sheet there opens the sheet editor.
        LbbOptionActivity optionScreen = Robolectric.buildActivity(LbbOptionActivity.class, started).setup().get();
        RecyclerView colors = optionScreen.findViewById(R.id.rvColors);
        assertEquals(2, colors.getAdapter().getItemCount());
        colors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 1080, 1920);
        colors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDisplayColor).performClick();
        TestViews.findText(optionScreen.findViewById(R.id.toolbar), optionScreen.getString(R.string.done)).performClick();
        Intent pageListIntent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LbbPageListActivity.class.getName(), pageListIntent.getComponent().getClassName());

        LbbPageListActivity pageList = Robolectric.buildActivity(LbbPageListActivity.class, pageListIntent).setup().get();

        // Preview from the page list shows the cover sheet and the inner sheets.
        TestViews.findText(pageList.findViewById(R.id.toolbar), pageList.getString(R.string.preview)).performClick();
        Intent previewIntent = Shadows.shadowOf(pageList).getNextStartedActivity();
        assertEquals(LbbPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        LbbPreviewActivity preview = Robolectric.buildActivity(LbbPreviewActivity.class, previewIntent).setup().get();
        assertPreviewShowsTheBook(preview);

        Intent editorIntent = tapFirstInnerSheet(pageList);
        assertEquals(LbbDetailsActivity.class.getName(), editorIntent.getComponent().getClassName());

        LbbDetailsActivity editor = Robolectric.buildActivity(LbbDetailsActivity.class, editorIntent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertNotNull(editor.findViewById(R.id.templatesView));

        // From here pictures load off the main thread, as Glide requires.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        // On the cover sheet, a finger tap at the cover photo's centre opens its edit screen.
        LbbDetailsActivity coverEditor = Robolectric.buildActivity(LbbDetailsActivity.class, LbbDetailsActivity.newIntent(
                activity, new ProductLaunchParams(ProductType.PB_LBB, uid), 0, null)).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTapOnCoverPhotoOpensItsEditScreen(coverEditor);
        // The same on the default "Classic" cover, chosen from the editor's cover designs.
        RecyclerView designs = coverEditor.findViewById(R.id.templatesView);
        assertTrue(ProductBaseFixture.await(() -> designs.findViewHolderForAdapterPosition(0) != null));
        chooseCoverDesign(designs, uid, "COVER-PHOTO-TITLE");
        assertTapOnCoverPhotoOpensItsEditScreen(coverEditor);
        // On the two-photo design, a finger tap on the empty frame opens the picker for one
        // photo, and the photo picked there fills that frame.
        chooseCoverDesign(designs, uid, "COVER-TWO-PHOTO");
        ElementImageView emptyFrame = TestViews.find(coverEditor.getWindow().getDecorView(), ElementImageView.class,
                frame -> !frame.getPhotoElement().isExistImage());
        String frameId = emptyFrame.getPhotoElement().id;
        ShadowActivity.IntentForResult pick = TestViews.tapAtCentre(coverEditor, emptyFrame);
        String picked = photos.get(5);
        ProductBaseFixture.pickOnePhoto(coverEditor, pick, 1, frameId, picked);
        PhotoElement filled = (PhotoElement) ProjectHolderFactory.getProjectHolder(uid, ProductType.PB_LBB)
                .project().findElementById(frameId);
        assertEquals(picked, filled.image().imageUrl);

        // Add to cart saves the book with the chosen colour scheme in its SKU; its cover in
        // the cart opens the preview, whose Edit takes it out of the cart and back to the editor.
        TestViews.findText(pageList.findViewById(R.id.toolbar), pageList.getString(R.string.add_to_cart)).performClick();
        Account account = backend.getStore().findByEmail(EMAIL);
        assertTrue(ProductBaseFixture.await(() -> !account.cart.isEmpty()));
        String sku = backend.getStore().project(account.cart.get(0).projectId).skuJson;
        assertEquals("ColorScheme8", new JSONObject(sku).getJSONObject("project").getString("colorScheme"));

        CartItemOpener.openProduct(ImageRepository.findRecord(uid), account.cart.get(0).id);
        Intent fromCart = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LbbPreviewActivity.class.getName(), fromCart.getComponent().getClassName());
        LbbPreviewActivity cartPreview = Robolectric.buildActivity(LbbPreviewActivity.class, fromCart).setup().get();
        assertPreviewShowsTheBook(cartPreview);
        cartPreview.findViewById(R.id.btn_edit).performClick();
        assertTrue(ProductBaseFixture.await(cartPreview::isFinishing));
        assertTrue(account.cart.isEmpty());
        Intent backToEditor = Shadows.shadowOf(cartPreview).getNextStartedActivity();
        assertEquals(LbbPageListActivity.class.getName(), backToEditor.getComponent().getClassName());
    }

    @Test
    public void theCartedBookHandsItsPageListOverToThePreviewOnce() throws Exception {
        long uid = newBook(ProductType.PB_LBB, "8X8");
        ActivityController<LbbPageListActivity> controller = Robolectric.buildActivity(LbbPageListActivity.class,
                new ProductLaunchParams(ProductType.PB_LBB, uid).createIntent(activity, LbbPageListActivity.class)).setup();
        LbbPageListActivity pageList = controller.get();
        TestViews.findText(pageList.findViewById(R.id.toolbar), pageList.getString(R.string.add_to_cart)).performClick();
        Account account = backend.getStore().findByEmail(EMAIL);
        assertTrue(ProductBaseFixture.await(() -> !account.cart.isEmpty()));

        // Back from the cart the page list opens the book's preview and closes, so Back from the
        // preview does not land on a page list that opens it again.
        controller.pause().resume();
        Intent preview = Shadows.shadowOf(pageList).getNextStartedActivity();
        assertEquals(LbbPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(pageList.isFinishing());
    }

    @Test
    public void theSpineTextStartsAtTheSizeForTheSpecsSpineWidth() throws Exception {
        LbbProjectHolder book = (LbbProjectHolder) ProjectHolderFactory.getProjectHolder(newBook(ProductType.PB_LBB, "8X8"), ProductType.PB_LBB);
        SpineTextHelper.setSpineText(SpecCache.getSpec(ProductType.PB_LBB), book, "2026");
        // The spec's spine is 60 plus 2 for each of its 10 least sheets, 80 in all: text from 75,
        // and one size up for every two pages added.
        com.minoto.productbase.book.Project project = (com.minoto.productbase.book.Project) book.project();
        assertEquals(75 + project.summary.pageAdded / 2,
                SpineTextHelper.findSpineText(book).fontSize * project.cover.spineContainer().height, 1e-6);
    }

    @Test
    public void aCoverTemplateWithItsTitleFirstKeepsEachPhotoInItsOwnFrame() throws Exception {
        Container cover = new Container();
        cover.width = 1000;
        cover.height = 1000;
        cover.elements.add(ElementFactory.createElement("PhotoElement"));
        cover.elements.add(ElementFactory.createElement("PhotoElement"));
        Image first = coverImage("first");
        Image second = coverImage("second");
        cover.useImages(first, second);

        // A title above two photo frames, as a cover design lists it.
        ASTemplateSpread spread = new ASTemplateSpread();
        spread.fromXml(DocumentHelper.parseText("<spread><elements>"
                + "<element type=\"TextElement\" px=\"0\" py=\"0\" pw=\"1\" ph=\"0.1\" fontFamily=\"Arial\""
                + " fontSize=\"0.05\" textAlign=\"center\" color=\"#000000\" tag=\"title\">Title</element>"
                + "<element type=\"PhotoElement\" px=\"0\" py=\"0.1\" pw=\"0.5\" ph=\"0.9\"/>"
                + "<element type=\"PhotoElement\" px=\"0.5\" py=\"0.1\" pw=\"0.5\" ph=\"0.9\"/>"
                + "</elements></spread>").getRootElement());
        TemplateSpreadInfo info = new TemplateSpreadInfo();
        info.spread = spread;
        info.code = "COVER-TITLE-TWO-PHOTO";
        cover.applyTemplate(info);

        List<PhotoElement> frames = cover.getPhotoElements();
        assertEquals(2, frames.size());
        assertEquals(first, frames.get(0).image());
        assertEquals(second, frames.get(1).image());
    }

    /** Lays the page list out and taps its first inner sheet; the intent that the tap started. */
    private static Intent tapFirstInnerSheet(LbbPageListActivity pageList) {
        RecyclerView sheets = pageList.findViewById(R.id.recyclerView);
        sheets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        sheets.layout(0, 0, 1080, 1920);
        // Adapter position 2 is the first inner sheet (0 is the header, 1 the cover).
        sheets.findViewHolderForAdapterPosition(2).itemView.performClick();
        return Shadows.shadowOf(pageList).getNextStartedActivity();
    }

    private static Image coverImage(String id) {
        Image image = new Image();
        image.id = id;
        image.imageUrl = id;
        image.width = 800;
        image.height = 600;
        return image;
    }

    private static void chooseCoverDesign(RecyclerView designs, long uid, String design) throws Exception {
        for (int i = 0; !design.equals(((LbbProjectHolder) ProjectHolderFactory.getProjectHolder(
                uid, ProductType.PB_LBB)).findFullCoverContainer().template.tplGuid); i++) {
            designs.findViewHolderForAdapterPosition(i).itemView.performClick();
            ProductBaseFixture.idleFor(500);
        }
    }

    private static void assertTapOnCoverPhotoOpensItsEditScreen(LbbDetailsActivity coverEditor) throws Exception {
        View photoView = TestViews.find(coverEditor.getWindow().getDecorView(), ElementImageView.class);
        // A tap reaches the photo once its picture is shown.
        assertTrue(ProductBaseFixture.await(() -> TestViews.find(photoView, ZoomImageRender.class).getDrawable() != null));
        ShadowActivity.IntentForResult crop = TestViews.tapAtCentre(coverEditor, photoView);
        assertEquals(EditImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(64, crop.requestCode);
    }

    /** The cover sheet with its labels, and the inner sheets as pages of the book render. */
    private static void assertPreviewShowsTheBook(LbbPreviewActivity preview) {
        assertFalse(preview.isFinishing());
        ViewGroup cover = preview.findViewById(R.id.layout_book_cover);
        assertEquals(1, ((ViewGroup) cover.findViewById(R.id.sheet_layout)).getChildCount());
        assertEquals(preview.getString(R.string.front_cover), ((TextView) cover.findViewById(R.id.tv_page2)).getText().toString());
        ViewGroup sheets = preview.findViewById(R.id.layout_book_preview);
        BookRender render = (BookRender) sheets.getChildAt(sheets.getChildCount() - 1);
        assertTrue(((FlipView) render.getChildAt(0)).getPageCount() > 0);
    }

    @Test
    public void aSquareBookGoesThroughItsUpgradeScreenToTheCart() throws Exception {
        ProductBaseFixture shop = new ProductBaseFixture();
        try {
            shop.signIn("lbb6@example.com", "secret1");
            AppContext.setActivity(activity);
            ProductType.PB_LBB_N.setId("PB_LBB_N").setServiceId("PB_LBB_N")
                    .setProjectHolderClass(LbbProjectHolder.class).setSpecFactoryClass(LbbSpecFactory.class);
            long uid = newBook(ProductType.PB_LBB_N, "6X6");

            // At 6X6 Next on the page list opens the upgrade screen, which frames the cover in the spec's mask.
            LbbPageListActivity pageList = Robolectric.buildActivity(LbbPageListActivity.class,
                    new ProductLaunchParams(ProductType.PB_LBB_N, uid).createIntent(activity, LbbPageListActivity.class)).setup().get();
            TestViews.findText(pageList.findViewById(R.id.toolbar), pageList.getString(R.string.next)).performClick();
            LbbUpgradeActivity upgrade = Robolectric.buildActivity(LbbUpgradeActivity.class,
                    Shadows.shadowOf(pageList).getNextStartedActivity()).setup().get();
            TestViews.findText(upgrade.findViewById(R.id.toolbar), upgrade.getString(R.string.add_to_cart)).performClick();

            List<Account.CartItem> cart = shop.backend.getStore().findByEmail("lbb6@example.com").cart;
            assertTrue(ProductBaseFixture.await(() -> cart.size() == 1));
            assertEquals("PB_LBB_N", cart.get(0).product);
            // Priced at 6X6 from the backend's table, where the book is on sale (20% off).
            assertEquals("PB_LBB_N-6X6", cart.get(0).skuCode);
            assertEquals(cart.get(0).unitPrice * 0.8, cart.get(0).salePrice, 0.006);
        } finally {
            shop.stop();
            SpecCache.clearSpec(ProductType.PB_LBB_N);
        }
    }

    @Test
    public void tappingTheFirstInnerSheetOpensItWithOneOfItsOwnPhotos() throws Exception {
        long uid = newBook(ProductType.PB_LBB, "8X8");

        LbbPageListActivity pageList = Robolectric.buildActivity(LbbPageListActivity.class,
                new ProductLaunchParams(ProductType.PB_LBB, uid).createIntent(activity, LbbPageListActivity.class)).setup().get();
        Intent editorIntent = tapFirstInnerSheet(pageList);
        String elementId = editorIntent.getStringExtra("INTENT_EXTRA_DEFAULT_PHOTO_ELEMENT_ID");

        LbbProjectHolder book = (LbbProjectHolder) ProjectHolderFactory.getProjectHolder(uid, ProductType.PB_LBB);
        List<String> firstSheetPhotos = new ArrayList<>();
        for (com.minoto.common.project.BasePage page : book.project().pages) {
            if (page.backend.isPrint) {
                for (PhotoElement photo : page.findPhotoElements()) {
                    firstSheetPhotos.add(photo.id);
                }
                break;
            }
        }
        assertTrue(elementId + " not in " + firstSheetPhotos, firstSheetPhotos.contains(elementId));
    }

    /** A hard-cover book of the given size, filled from photos() as the picker's Next does; returns its uid. */
    private long newBook(ProductType type, String size) throws Exception {
        HashMap<String, String> options = new HashMap<>();
        options.put("product", type.name());
        options.put("cover", "HARD");
        new LbbOnSelectSizeAction(type, options).onSelectSize(new ASProductSizeVo(size));
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        ((LbbOnSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(photos(), options);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return new ProductLaunchParams(Shadows.shadowOf(activity).getNextStartedActivity()).projectUid;
    }

    /** 24 photos, one of them square. */
    private static ArrayList<String> photos() throws Exception {
        File dir = Files.createTempDirectory("lbb-photos").toFile();
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            File file = new File(dir, "p" + i + ".png");
            ImageIO.write(new BufferedImage(i == 5 ? 1800 : 1200, i == 5 ? 1800 : 900, BufferedImage.TYPE_INT_RGB), "png", file);
            photos.add(file.getAbsolutePath());
        }
        return photos;
    }

    /** Serves the backend's spec as the app loads it, with the app's own navigator. */
    private static class SpecProductBase extends ProductBase {
        @Override
        public Locale getLocale() {
            return Locale.US;
        }

        @Override
        public ProductFactory getProductFactory() {
            return (Context context, ProductType productType) -> new OptionsLoader(context, productType).load();
        }

        /** The app's own: its createIntent(Context) opens the photo picker. */
        @Override
        public CartNavigator getCartNavigator() {
            return new AppIntentBridge();
        }

        @Override
        public Refreshable getRefreshable() {
            return () -> { };
        }

        @Override
        public ScreenProvider getScreenProvider() {
            return new ProductViewProvider();
        }

        @Override
        public UiHelper getUiHelper() {
            return NO_UI;
        }
    }
}
