/*
 * Drives the book start flow end to end under Robolectric. Picked photos handed to
 * BookOnSelectPhotosAction become a stored project, and each later screen is reached by taking the
 * next intent recorded on a shadow and building that activity from it. Setup and teardown go
 * through BookFixture, which supplies the activity whose shadow collects most of the started
 * intents. The two server-backed tests sign in to a ProductBaseFixture, register settings on the
 * shared ProductType values, and reset TemplateLoader's static cache before and after. Screens
 * must be built in the order their intents were started, because getNextStartedActivity removes
 * the oldest recorded intent each time it is called.
 */
package com.minoto.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minoto.book.activity.BookCameoFragment;
import com.minoto.book.activity.BookCoverColorActivity;
import com.minoto.book.activity.BookEditActivity;
import com.minoto.book.activity.BookMainActivity;
import com.minoto.book.activity.BookSelectCoverActivity;
import com.minoto.book.activity.BookUpgradeActivity;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.template.TemplateCache;
import com.minoto.book.model.template.TemplateLoader;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.stubs.backend.Account;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.productbase.book.widget.BookCameoRenderer;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.uilib.TestViews;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The photos picked for a new layflat book are auto-filled into a saved book, its pages and
 * its photo cover (by a cover template), and the book editor opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStartTest {

    /**
     * Activity returned by BookFixture.setUp; the flows under test start their screens from it, so
     * its shadow is where their intents are read back in start order.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // A new fixture activity is made for each test, so intents recorded in one test are not
        // read by another.
        activity = BookFixture.setUp();
    }

    @After
    public void tearDown() {
        BookFixture.tearDown();
    }

    @Test
    public void pickedPhotosBecomeAFilledBookAndTheEditorOpens() throws Exception {
        // Photos are written into a temporary directory, so the project refers to real files with
        // known pixel sizes.
        File dir = BookFixture.tempDir();
        List<AlbumImageVO> picked = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Even indices give 1600x1200 landscape photos and odd ones 1200x1600 portrait, so i=0
            // is landscape and i=1 is portrait; Date(i) gives each photo a distinct timestamp.
            picked.add(new AlbumImageVO("local", BookFixture.photo(dir, "p" + i, i % 2 == 0 ? 1600 : 1200, i % 2 == 0 ? 1200 : 1600), new Date(i)));
        }
        // These are the same product, cover and size keys that the cover screen passes on in the
        // second test.
        HashMap<String, String> options = new HashMap<>();
        options.put("product", "LF");
        options.put("cover", "LFHC");
        options.put("size", "8X8");

        // The action builds and saves the project and then starts the main book screen from the
        // fixture activity, so that intent is the first one read afterwards.
        new BookOnSelectPhotosAction(ProductType.PB_LF).onSelectPhotos(picked, options);

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BookMainActivity.class.getName(), started.getComponent().getClassName());
        // The new project's uid travels in the launch intent. ProductLaunchParams reads it back,
        // so the holder is looked up by uid and product type through the factory, just as the next
        // screen would do.
        long uid = new ProductLaunchParams(started).projectUid;
        BookProjectHolder book = (BookProjectHolder) ProjectHolderFactory.getProjectHolder(uid, ProductType.PB_LF);
        assertNotNull(book);

        // Six photos fill fewer sheets than the minimum of 10, so the book has the minimum 20 pages.
        assertEquals(20, book.project().pages.size());
        // A set keeps each image URL once, so 6 means all six distinct photos appear in filled
        // slots, even if one of them were placed twice.
        Set<String> onPages = new HashSet<>();
        for (Page page : book.project().pages) {
            for (PhotoElement photo : page.findPhotoElements()) {
                if (photo.isExistImage()) {
                    onPages.add(photo.image().imageUrl);
                }
            }
        }
        assertEquals(6, onPages.size());

        // The photo cover takes a two-photo cover template from the shipped template data.
        Container cover = book.designContainer();
        // The guid is also the assertion message, so a failure shows which template was chosen.
        assertTrue(cover.template.tplGuid, cover.template.tplGuid.startsWith("FULL-2"));
        // Only photo elements that hold an image count, so empty slots or text on the cover leave
        // the count at its true value.
        int filled = 0;
        for (BaseElement element : cover.elements) {
            if (element.isPhotoElement() && ((PhotoElement) element).isExistImage()) {
                filled++;
            }
        }
        assertEquals(2, filled);
    }

    @Test
    public void eachServedBookStartsFromItsCoverChoiceAndOpensTheEditorOnTheBackendSpec() throws Exception {
        // The layflat and slim books as ProductRegistry registers them, with the spec the backend serves.
        ProductBaseFixture server = new ProductBaseFixture();
        // The cache is cleared before anything loads, so templates cached by an earlier test
        // cannot decide this test's covers.
        freshTemplateCache();
        try {
            // Signing in creates the backend account whose cart is read later by the same email.
            server.signIn("book@example.com", "secret1");
            File dir = BookFixture.tempDir();
            for (ProductType type : new ProductType[]{ProductType.PB_LAYFLAT_PHOTO_BOOK, ProductType.PB_SLIM_PHOTO_BOOK}) {
                // The ProductType values are static, so these settings, including the holder and
                // spec factory classes, stay on them after this test ends.
                type.setId(type.name()).setServiceId(type.name()).setAssetsDir(type.name())
                        .setProjectHolderClass(BookProjectHolder.class).setSpecFactoryClass(BookSpecFactory.class);
                UIProduct product = new UIProduct();
                product.productType = type;
                product.makeMediatorClass = BookMakeMediator.class;
                // Starting the project records the cover selection screen's intent on the fixture
                // activity, and that screen is built from it next.
                product.startProject(-1);

                BookSelectCoverActivity covers = Robolectric.buildActivity(BookSelectCoverActivity.class,
                        Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
                RecyclerView grid = covers.findViewById(R.id.recyclerView);
                // The list is measured and laid out by hand at a phone-sized 1080x1920 so the
                // RecyclerView creates its child views; without this, getChildAt(0) would return
                // null.
                grid.measure(0, 0);
                grid.layout(0, 0, 1080, 1920);
                assertEquals(type + " lists its four covers", 4, grid.getAdapter().getItemCount());
                // Tapping the first cover records the picker intent, which carries the chosen
                // options and the follow-up action as serializable extras.
                grid.getChildAt(0).findViewById(R.id.convert_view).performClick();

                Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
                @SuppressWarnings("unchecked")
                HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
                assertEquals("8X8", options.get("size"));
                List<AlbumImageVO> picked = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    picked.add(new AlbumImageVO("local", BookFixture.photo(dir, type + "-" + i, 1600, 1200), new Date(i)));
                }
                ((BookOnSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(picked, options);

                Intent main = Shadows.shadowOf(activity).getNextStartedActivity();
                assertEquals(BookMainActivity.class.getName(), main.getComponent().getClassName());
                BookMainActivity mainScreen = Robolectric.buildActivity(BookMainActivity.class, main).setup().get();
                // The second item is tapped, so the editor's ViewPager must open at index 1.
                mainScreen.onItemClick(1);
                Intent edit = Shadows.shadowOf(activity).getNextStartedActivity();
                assertEquals(BookEditActivity.class.getName(), edit.getComponent().getClassName());
                BookEditActivity editor = Robolectric.buildActivity(BookEditActivity.class, edit).setup().get();
                ViewPager pages = editor.findViewById(R.id.viewPager);
                assertEquals(type + " edits the tapped page", 1, pages.getCurrentItem());
                // The auto-filled and the smart-laid pages keep every photo inside the page.
                ProductBaseFixture.assertPhotosInsidePages(ActiveBookHolder.getActiveHolder().project().pages);
                // Smart layout rearranges the pages, and the same in-page check then runs on the
                // result.
                editor.findViewById(R.id.btn_smart_layout).performClick();
                ProductBaseFixture.assertPhotosInsidePages(ActiveBookHolder.getActiveHolder().project().pages);

                // Next at 8X8 offers the bigger sizes over the cover in the spec's upgrade mask.
                mainScreen.onNextClicked();
                // The upgrade screen is started from the main screen, not from the fixture
                // activity, so the main screen's shadow holds its intent.
                Intent upgrade = Shadows.shadowOf(mainScreen).getNextStartedActivity();
                assertEquals(BookUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
                BookUpgradeActivity upgradeScreen = Robolectric.buildActivity(BookUpgradeActivity.class, upgrade).setup().get();
                assertNotNull(type + " shows its mask", ((ImageView) upgradeScreen.findViewById(R.id.front_cover_mask)).getDrawable());
                // Only the layflat book goes on to the cart; the slim book's pass ends at the
                // upgrade mask.
                if (type != ProductType.PB_LAYFLAT_PHOTO_BOOK) {
                    continue;
                }
                addToCartPastTheEmptySheetsWarning(upgradeScreen);
                List<Account.CartItem> cart = server.backend.getStore().findByEmail("book@example.com").cart;
                // The cart size is read after the tap, and await polls until there is one more
                // line, so the new line sits at index lines, for example 0 on an empty cart.
                int lines = cart.size();
                assertTrue(type + " reaches the cart", ProductBaseFixture.await(() -> cart.size() == lines + 1));
                // The cart names the product by the string that setId and setServiceId registered
                // above, which is the constant's name.
                assertEquals(type.name(), cart.get(lines).product);
                assertTrue(cart.get(lines).unitPrice > 0);
            }
        } finally {
            // The server stops and the cache is reset even when an assertion fails, so the next
            // test starts without this test's templates or server.
            server.stop();
            freshTemplateCache();
        }
    }

    @Test
    public void aLinenLayflatListsItsCoverColoursAndTakesACameo() throws Exception {
        ProductBaseFixture server = new ProductBaseFixture();
        // As in the previous test, clearing the cache first keeps templates cached by other
        // products out of the linen cover choice.
        freshTemplateCache();
        try {
            server.signIn("linen@example.com", "secret1");
            ProductType type = ProductType.PB_LAYFLAT_PHOTO_BOOK;
            type.setId(type.name()).setServiceId(type.name()).setAssetsDir(type.name())
                    .setProjectHolderClass(BookProjectHolder.class).setSpecFactoryClass(BookSpecFactory.class);
            UIProduct product = new UIProduct();
            product.productType = type;
            product.makeMediatorClass = BookMakeMediator.class;
            product.startProject(-1);
            BookSelectCoverActivity covers = Robolectric.buildActivity(BookSelectCoverActivity.class,
                    Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
            RecyclerView grid = covers.findViewById(R.id.recyclerView);
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 1920);
            // The second cover is the linen one.
            grid.getChildAt(1).findViewById(R.id.convert_view).performClick();
            Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
            assertEquals("LINEN", options.get("cover"));
            List<AlbumImageVO> picked = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                picked.add(new AlbumImageVO("local", BookFixture.photo(BookFixture.tempDir(), "linen-" + i, 1600, 1200), new Date(i)));
            }
            ((BookOnSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(picked, options);
            Intent main = Shadows.shadowOf(activity).getNextStartedActivity();
            BookMainActivity mainScreen = Robolectric.buildActivity(BookMainActivity.class, main).setup().get();
            // The editor is made visible as well as set up, so its window lays out views with real
            // sizes for the tap on the cameo below.
            mainScreen.onItemClick(0);
            ActivityController<BookEditActivity> editing = Robolectric.buildActivity(BookEditActivity.class,
                    Shadows.shadowOf(activity).getNextStartedActivity()).setup().visible();
            BookEditActivity editor = editing.get();

            // A linen cover's only design tool is the cameo, which can be added at this size.
            BookCameoFragment cameo = null;
            // The loop keeps the last BookCameoFragment found among the editor's fragments, and
            // the assertion after it fails if the editor added none.
            for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BookCameoFragment) {
                    cameo = (BookCameoFragment) fragment;
                }
            }
            assertNotNull(cameo);
            cameo.getView().findViewById(R.id.btn_add_cameo).performClick();
            BookProjectHolder book = ActiveBookHolder.getActiveHolder();
            assertTrue(((Project) book.project()).summary.useCameo);
            // The cameo element's id is kept so the photo pick below can be answered for that
            // element.
            String cameoId = book.findElement().id;
            assertEquals("MEDIUM_RECTANGLE", book.project().spec.get("cameo"));

            // The empty cameo shows on the cover; a finger tap on it picks one photo, which fills it.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            BookCameoRenderer emptyCameo = TestViews.find(editor.getWindow().getDecorView(), BookCameoRenderer.class);
            assertTrue(emptyCameo.isShown() && emptyCameo.getWidth() > 0);
            // A tap at the view's centre must start a pick for a result, and the returned
            // IntentForResult is what the fixture answers.
            ShadowActivity.IntentForResult pick = TestViews.tapAtCentre(editor, emptyCameo);
            String photo = BookFixture.photo(BookFixture.tempDir(), "cameo", 1200, 900);
            ProductBaseFixture.pickOnePhoto(editor, pick, 75, cameoId, photo);
            // Pausing and resuming before reloading the holder through the factory checks that the
            // photo outlasts the editor's lifecycle, not only the element held in memory.
            editing.pause().resume();
            BookProjectHolder stored = (BookProjectHolder) ProjectHolderFactory.getProjectHolder(book.uidpk, type);
            assertEquals(photo, stored.findElement().image().imageUrl);

            // The cover colour screen lists the linen colours, modern and classic under their titles.
            BookCoverColorActivity.start(editor, type, book.uidpk);
            // The colour screen is started from the editor, so the editor's shadow holds its
            // intent.
            Intent colourStart = Shadows.shadowOf(editor).getNextStartedActivity();
            BookCoverColorActivity colours = Robolectric.buildActivity(BookCoverColorActivity.class, colourStart).setup().get();
            RecyclerView colourList = colours.findViewById(R.id.rv_colorList);
            assertEquals(4, colourList.getAdapter().getItemCount());

            // Navy linen, the classic colour, picked and confirmed stays navy in the book and in the cart's SKU.
            colourList.measure(0, 0);
            colourList.layout(0, 0, 1080, 1920);
            colourList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivDisplayColor).performClick();
            colours.findViewById(R.id.btn_confirm).performClick();
            // Robolectric does not pass results between activities that were built separately, so
            // the colour screen's result is delivered to the editor by hand before the spec is
            // read.
            Shadows.shadowOf(editor).receiveResult(colourStart, 1061, null);
            assertEquals("LN_NAVY", ActiveBookHolder.getActiveHolder().project().spec.get("linen_style"));
            mainScreen.onNextClicked();
            BookUpgradeActivity upgradeScreen = Robolectric.buildActivity(BookUpgradeActivity.class,
                    Shadows.shadowOf(mainScreen).getNextStartedActivity()).setup().get();
            addToCartPastTheEmptySheetsWarning(upgradeScreen);
            List<Account.CartItem> cart = server.backend.getStore().findByEmail("linen@example.com").cart;
            assertTrue(ProductBaseFixture.await(() -> cart.size() == 1));
            // The backend keeps the project's SKU as JSON, with the spec under its project key, so
            // the navy choice is read from what the server stored.
            String sku = server.backend.getStore().project(cart.get(0).projectId).skuJson;
            assertEquals("LN_NAVY", new JSONObject(sku).getJSONObject("project").getString("linen_style"));
        } finally {
            server.stop();
            freshTemplateCache();
        }
    }

    /** The book templates are cached per cover kind and size, whichever product loaded them first. */
    private static void freshTemplateCache() throws Exception {
        // Reflection replaces the private static cache field with a new TemplateCache. The
        // receiver is null because the field is static, and a renamed field would make
        // getDeclaredField throw NoSuchFieldException.
        Field cache = TemplateLoader.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, new TemplateCache());
    }

    /** Add to Cart on the upgrade screen, past the warning about the sheets the six photos leave empty. */
    private static void addToCartPastTheEmptySheetsWarning(BookUpgradeActivity upgradeScreen) {
        TestViews.findText(upgradeScreen.findViewById(R.id.toolbar), upgradeScreen.getString(R.string.add_to_cart)).performClick();
        // The confirmation dialog must be answered with its positive button for the add to go
        // ahead; if no dialog was shown, getLatestAlertDialog returns null and the click throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
