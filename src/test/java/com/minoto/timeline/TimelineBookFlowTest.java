/*
 * Drives the timeline book screens under Robolectric against a local photo server and the
 * product-base fixture's backend. Each test gets a fresh database, a photo folder served by
 * PhotoSourceServer, and a navigator whose loading indicator only counts. The first test follows
 * an Instagram book from product selection, through the login screen, to the volume list. The
 * second stores sixty posts for each of an Instagram and a Facebook user and opens page 1 of their
 * volume. It then checks the built project, orders it into the cart and re-assigns a page's
 * photos; the account's cart is checked at the end.
 */
package com.minoto.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.model.Prefs;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.stubs.backend.Account;
import com.minoto.stubs.photos.PhotoSourceServer;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.PageImageAssigner;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.timeline.model.ProjectCartOrder;
import com.minoto.timeline.model.TimelineProjectHolder;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.TimelineSelectProductInterceptor;
import com.minoto.timeline.ui.activity.InstagramSignInActivityAccess;
import com.minoto.timeline.ui.activity.OptionsActivity;
import com.minoto.timeline.ui.activity.PageListActivity;
import com.minoto.timeline.ui.activity.TimelineLoginActivity;
import com.minoto.timeline.ui.activity.VolumeListActivity;
import com.minoto.uilib.model.common.UIProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.schedulers.Schedulers;

/**
 * An Instagram book from the product list: the product opens the sign-in step, a signed-in
 * account goes straight to its volume list, which imports the photos and lists the volumes. An
 * Instagram and a Facebook volume open their pages and options and go to the cart with a price.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineBookFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoSourceServer photos;
    private ProductBaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        TimelineTestSupport.freshDatabase();
        // Six photos are copied in, a day apart from 1_600_000_000_000 ms: two albums of two and
        // two loose ones. The server's base URL is then handed to PhotoSourceHosts, which tearDown
        // resets before stopping the server.
        photos = PhotoSourceServer.start(0, TimelineTestSupport.photoFolder(folder.newFolder("photos")));
        PhotoSourceHosts.use(photos.getBaseUrl());
        fixture = new ProductBaseFixture();
        // A null intent factory, so the navigator supplies no intents; the returned loading
        // counter is not used here.
        TimelineTestSupport.installNavigator(null);
    }

    @After
    public void tearDown() {
        PhotoSourceHosts.reset();
        photos.stop();
        fixture.stop();
    }

    @Test
    public void instagramBookGoesFromTheProductToTheVolumeList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stored Instagram session and session cookie make the login screen forward straight to
        // the volume list instead of opening the Instagram sign-in, which TimelineSignInTest shows
        // happens without a session.
        new InsSession().save(context, InstagramSignInActivityAccess.exchangeCode(PhotoSourceServer.INSTAGRAM_CODE));
        Prefs.InstagramPrefs.setCookies(context, "sessionid=" + PhotoSourceServer.INSTAGRAM_SESSION);

        Activity products = Robolectric.buildActivity(Activity.class).setup().get();
        // The interceptor starts its screen from this plain activity, which is why the next
        // started activity is read from it below.
        AppContext.setActivity(products);
        UIProduct product = new UIProduct();
        product.productType = ProductType.INS_BOOK;
        new TimelineSelectProductInterceptor().onSelectProduct(product);

        Intent login = shadowOf(products).getNextStartedActivity();
        assertEquals(TimelineLoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<TimelineLoginActivity> loginController = Robolectric.buildActivity(TimelineLoginActivity.class, login);
        // The theme must be set on the activity before create() builds the screen.
        loginController.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        // Only create() runs, because the login screen already hands off to the volume list during
        // creation.
        TimelineLoginActivity loginScreen = loginController.create().get();

        Intent volumes = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(VolumeListActivity.class.getName(), volumes.getComponent().getClassName());
        // The signed-in account travels to the volume list as a serialized TimelineUser extra
        // whose id and product type come from the session.
        TimelineUser user = (TimelineUser) volumes.getSerializableExtra("EXTRA_TIMELINE_USER");
        assertEquals(PhotoSourceServer.INSTAGRAM_USER_ID, user.id);
        assertEquals(ProductType.INS_BOOK, user.productType());
        assertTrue(loginScreen.isFinishing());

        ActivityController<VolumeListActivity> controller = Robolectric.buildActivity(VolumeListActivity.class, volumes);
        controller.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        VolumeListActivity volumeList = controller.setup().get();
        RecyclerView list = volumeList.findViewById(R.id.recyclerView);
        // waitFor idles the main looper every 20 ms until the import has filled the adapter,
        // failing after 20 seconds.
        TimelineTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Six photos make one volume, not yet full, so it cannot be ordered.
        assertEquals(1, list.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.incompleteTextView).getVisibility());
        assertFalse(((com.minoto.uilib.widget.ZnoCheckBox) row.itemView.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void anInstagramAndAFacebookVolumeOpenTheirPagesAndOptionsAndGoToTheCartWithAPrice() throws Exception {
        // The fixture's backend account is the one whose cart is read after the loop.
        fixture.signIn("tim@example.com", "secret1");
        Activity products = fixture.startActivity();
        for (TimelineUser user : new TimelineUser[]{new TimelineUser("ins-7", TimelineUser.SOCIAL_INSTAGRAM),
                new TimelineUser("fb-7", TimelineUser.SOCIAL_FACEBOOK)}) {
            // Sixty posts, one photo each and a minute apart, are stored under the user's id;
            // syncing then splits them into volumes for the user's product type.
            new ImageRepository(user.id).addImages(TimelineTestSupport.posts(user.id, 60, 1_600_000_000_000L));
            new VolumeRepository(user.id).syncVolumes(user.productType());

            // Opening the volume builds its book from the bundled spec and templates.
            PageListActivity.start(products, user, 1);
            Intent open = shadowOf(products).getNextStartedActivity();
            ActivityController<PageListActivity> pages = Robolectric.buildActivity(PageListActivity.class, open);
            pages.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
            pages.setup();
            VolumeRepository volumes = new VolumeRepository(user.id);
            // The volume entity's parent id stays -1 until opening the page list has created a
            // project for volume 1, so polling it waits for the book to be built.
            TimelineTestSupport.waitFor(() -> volumes.getVolumeEntity(1).getParentId() != -1L);
            long projectId = volumes.getVolumeEntity(1).getParentId();
            TimelineProjectHolder holder = (TimelineProjectHolder) ProjectHolderFactory.getProjectHolder(projectId, user.productType());
            // Sixty one-photo posts fill eighteen 8X8 pages, and every post lands in exactly one
            // photo element.
            assertEquals(18, holder.project().pages.size());
            assertEquals("8X8", holder.project().spec.get("size"));
            int photos = 0;
            for (Page page : holder.project().pages) {
                photos += page.findPhotoElements().size();
            }
            assertEquals(60, photos);

            OptionsActivity.start(products, user, 1);
            ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class, shadowOf(products).getNextStartedActivity());
            options.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
            options.setup();

            // A one-element array lets the subscriber lambda record the result; the order runs on
            // an io thread while waitFor polls from the test thread.
            boolean[] ordered = new boolean[1];
            ProjectCartOrder.orderProject(projectId).subscribeOn(Schedulers.io()).subscribe(done -> ordered[0] = done);
            TimelineTestSupport.waitFor(() -> ordered[0]);

            // Turning round a page left with one photo, which no layout takes, keeps that photo.
            Page page = holder.project().pages.get(1);
            // Every photo on the second page except the first is released, leaving one photo for
            // the assigner to lay out.
            for (PhotoElement photo : page.findPhotoElements().subList(1, page.findPhotoElements().size())) {
                photo.releaseImage();
            }
            new PageImageAssigner(user, holder, page).assignImagesToPage();
            assertEquals(1, holder.project().findImages(page).size());
        }
        Account account = fixture.backend.getStore().findByEmail("tim@example.com");
        // Cart order follows the loop order, Instagram first; the Facebook price is compared
        // within 1e-9.
        assertEquals(2, account.cart.size());
        assertEquals("InstagramBook", account.cart.get(0).product);
        assertEquals("FacebookBook", account.cart.get(1).product);
        assertEquals(39.99, account.cart.get(1).unitPrice, 1e-9);
    }
}
