/*
 * Follows an art book from product selection through the archive screens, using a stub ArchiveHost
 * whose loading host records show and hide calls. The first test sends the product through the
 * select-product interceptor to the volume list. With no stored title, the list's add button then
 * opens the name screen, and the test checks the extras it passes. The second test stores a title
 * and signs in, then feeds 20 generated PNG photos to the art book's select-photos action. It
 * loads the saved holder by uid, opens its page list and submits it, then waits until the backend
 * cart has a line.
 */
package com.minoto.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.minoto.archive.artbook.model.AtbMakeMediator;
import com.minoto.archive.artbook.model.AtbProjectHolder;
import com.minoto.archive.artbook.model.AtbSelectPhotosAction;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.archive.ArchiveTitleStore;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.stubs.backend.Account;
import com.minoto.uilib.LoadingHost;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * An art book from the product list: the volume list (a swipe menu list) opens, and adding a new
 * book asks for the volume's name first while none is stored. A named art book then takes its
 * photos, shows its pages and goes to the cart with its price.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveVolumeFlowTest {

    private ProductBaseFixture fixture;
    /**
     * Synchronized, since the test polls it through await while the code under test writes show
     * and hide into it.
     */
    private final List<String> loading = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        fixture.startActivity();
        ArchiveHost.setInstance(new ArchiveHost() {
            @Override
            public LoadingHost getUiHost() {
                return new LoadingHost() {
                    @Override public void showLoading() { loading.add("show"); }
                    @Override public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) { loading.add("show"); }
                    @Override public void dismissLoading() { loading.add("hide"); }
                };
            }

            @Override
            public IntentFactory getIntentFactory() {
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        fixture.backend.stop();
    }

    @Test
    public void aNewArtBookStartsByNamingTheVolume() throws Exception {
        UIProduct product = new UIProduct();
        product.productType = ProductType.ART_BOOK;
        product.makeMediatorClass = AtbMakeMediator.class;

        // The interceptor sends an art book to the volume list; its intent is read off the
        // fixture's activity.
        new ArchiveSelectProductInterceptor().onSelectProduct(product);
        Intent volumes = shadowOf(fixture.activity).getNextStartedActivity();
        assertEquals(ArchiveVolumeActivity.class.getName(), volumes.getComponent().getClassName());

        ActivityController<ArchiveVolumeActivity> controller = Robolectric.buildActivity(ArchiveVolumeActivity.class, volumes);
        // The theme is set before setup so onCreate inflates with it.
        controller.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        ArchiveVolumeActivity screen = controller.setup().get();
        // Waiting until loading has been hidden lets the volume list finish loading before its
        // adapter is checked; with nothing saved it has no items.
        assertTrue(ProductBaseFixture.await(() -> loading.contains("hide")));

        SwipeMenuRecyclerView list = screen.findViewById(R.id.recyclerView);
        assertNotNull(list);
        assertEquals(0, list.getAdapter().getItemCount());

        // The next line reads the naming intent from this screen's shadow, so the screen is first
        // made the app's current activity.
        AppContext.setActivity(screen);
        screen.findViewById(R.id.addNewBookButton).performClick();

        Intent naming = shadowOf(screen).getNextStartedActivity();
        assertNotNull(naming);
        assertEquals(ArchiveVolumeNameActivity.class.getName(), naming.getComponent().getClassName());
        // The title and label are the art book's own texts, and the callback is the mediator's
        // listener class, which the name screen calls once a name is saved.
        assertEquals("Name this volume", naming.getStringExtra("INTENT_EXTRA_ACTIVITY_TITLE"));
        assertEquals("Artist's name", naming.getStringExtra("INTENT_EXTRA_LABEL"));
        assertEquals(AtbMakeMediator.VolumeNameListener.class, naming.getSerializableExtra("INTENT_EXTRA_CALLBACK_CLASS"));
    }

    @Test
    public void aNamedArtBookTakesItsPhotosShowsItsPagesAndGoesToTheCartWithAPrice() throws Exception {
        fixture.signIn("ada@example.com", "secret1");
        // With a title stored there is no naming step, and the mediator goes straight to the photo
        // picker.
        ArchiveTitleStore.saveArchiveTitle(ProductType.ART_BOOK, "Ada Lovelace");
        UIProduct product = new UIProduct();
        product.productType = ProductType.ART_BOOK;
        product.makeMediatorClass = AtbMakeMediator.class;

        // The art book takes the first size of the bundled spec and asks for its photo range.
        new AtbMakeMediator().createNewProject(product);
        Intent picker = shadowOf(fixture.activity).getNextStartedActivity();
        // 20 is the fewest photos the picker accepts for that size.
        assertEquals(20, new PhotoSelector.SelectPhotosArgs(picker).getMinSelectSize());
        List<AlbumImageVO> photos = new ArrayList<>();
        // Real 300x200 PNG files in the app's files dir, with dates a minute apart from a fixed
        // base of 1_600_000_000_000 ms, so photo i is dated base + i * 60_000 ms.
        for (int i = 0; i < 20; i++) {
            File file = new File(fixture.app.getFilesDir(), "art" + i + ".png");
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
            photos.add(new AlbumImageVO("local", file.getAbsolutePath(), new Date(1_600_000_000_000L + i * 60_000L)));
        }
        ((AtbSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(photos, new HashMap<>());

        // A one-slot array lets the lambda that await polls store the started intent, since a
        // lambda cannot assign a local variable.
        Intent[] pageList = new Intent[1];
        assertTrue(ProductBaseFixture.await(() -> (pageList[0] = shadowOf(fixture.activity).getNextStartedActivity()) != null));
        assertEquals(ArchivePageListActivity.class.getName(), pageList[0].getComponent().getClassName());
        // The holder is looked up by the uid in the page list's launch intent, which shows the
        // project was stored under it.
        AtbProjectHolder holder = (AtbProjectHolder) ProjectHolderFactory.getProjectHolder(
                new ProductLaunchParams(pageList[0]).projectUid, ProductType.ART_BOOK);
        Project book = (Project) holder.project();
        assertEquals("8X11", book.spec.get("size"));
        assertEquals(20, book.pages.size());
        // Ten printed sheets of two photos each, and the cover's photo grid filled from them.
        assertEquals(2, ((Page) book.pages.get(0)).findPhotoElements().size());
        // No photo element is left empty, so the submit below raises no blank warning and goes
        // straight to the cart.
        assertEquals(0, holder.blankElementCount());

        ActivityController<ArchivePageListActivity> pages = Robolectric.buildActivity(ArchivePageListActivity.class, pageList[0]);
        pages.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        // Building the page list screen shows that it starts on this holder; nothing else about it
        // is asserted.
        pages.setup();

        // The callbacks do nothing; success is judged by the backend cart, which is polled because
        // the add finishes later.
        new BookSubmitter(holder, new BookSubmitter.SubmitCallback() {
            @Override public void onPrepare() { }
            @Override public void onComplete() { }
        }).checkAndSubmit();
        Account account = fixture.backend.getStore().findByEmail("ada@example.com");
        assertTrue(ProductBaseFixture.await(() -> !account.cart.isEmpty()));
        // The cart line is tied to the project by its guid, carries the ArtBook product and is
        // priced at 59.99, compared within 1e-9.
        assertEquals(book.guid, account.cart.get(0).projectId);
        assertEquals("ArtBook", account.cart.get(0).product);
        assertEquals(59.99, account.cart.get(0).unitPrice, 1e-9);
    }
}
