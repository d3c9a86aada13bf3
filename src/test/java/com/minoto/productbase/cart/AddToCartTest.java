/*
 * Runs AddToCartObserver and RemoveCartItemTask end to end against the backend that
 * ProductBaseFixture runs, then checks the server's store and the local records. Setup signs in
 * and builds a one-page canvas project wrapped in a BaseProjectHolder. One of its images is used
 * by a page element and the other by none. Results arrive asynchronously through MessageCallback
 * or a started activity, so each test polls with ProductBaseFixture.await before asserting. The
 * signed-out test makes two runs: the first stops at sign-in, the second, after signing in,
 * completes.
 */
package com.minoto.productbase.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProject;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.model.ProjectJsonSerializer;
import com.minoto.productbase.upload.UploadImageCache;
import com.minoto.stubs.backend.Account;
import com.minoto.stubs.backend.Store;
import com.minoto.uilib.model.task.HolderTaskRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Adding a finished project to the cart (AddToCartObserver) against the backend stand-in: its
 * local photos are copied for the later upload, the project is saved (SaveJsonProject) and the
 * saved project is added to the cart (AddShoppingCartItem); the local record is then marked as in
 * the cart. An expired session ends in the sign-in screen instead, and so does a signed-out save.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToCartTest {

    /** A one-page canvas print: its sku JSON is the page's spec, as wall art writes it. */
    static class CanvasProject extends BaseProject<BasePage> {
        CanvasProject() {
            super(BasePage.class);
        }

        @Override
        public String skuJson() {
            // The sku JSON is the whole project serialized by ProjectJsonSerializer; the first
            // test reads the page's size out of it under the page id.
            return ProjectJsonSerializer.toJson(this);
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ProductBaseFixture fixture;
    private BaseProjectHolder<CanvasProject> holder;
    /**
     * Project guids reported by onMessage; a non-empty list is taken as success.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Errors from onFailure; the tests that succeed assert this stays empty.
     */
    private final List<Throwable> failures = new ArrayList<>();

    private final MessageCallback callback = new MessageCallback() {
        @Override
        public void onMessage(String projectGuid) {
            messages.add(projectGuid);
        }

        @Override
        public void onFailure(Throwable error) {
            failures.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        fixture.startActivity();
        fixture.signIn("eve@example.com", "secret1");

        // The file holds a few ASCII bytes, so nothing in these tests depends on decoding it as an
        // image.
        File photo = temp.newFile("canvas.jpg");
        Files.write(photo.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        CanvasProject project = new CanvasProject();
        // Initialised with the session that the sign-in just above created.
        project.initBaseValue(UserSession.getCurrent(), "1");
        BasePage page = new BasePage();
        // These spec keys come back in the saved sku JSON under this page's id.
        page.spec.put("product", "WA_CANVASPRINT");
        page.spec.put("size", "16X20");
        PhotoElement element = new PhotoElement();
        // The image that addImage registers is the one the element points to, so this photo counts
        // as used.
        element.setImage(project.addImage(photo.getAbsolutePath()));
        page.elements.add(element);
        project.pages.add(page);
        // Registered with the project but placed in no element; the first test expects the save to
        // keep one image, not two.
        project.addImage(temp.newFile("unused.jpg").getAbsolutePath());
        holder = new BaseProjectHolder<>(ProductType.WA_CANVASPRINT, project);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void theProjectIsCachedSavedAndAddedToTheCart() throws Exception {
        // uploadAndAddToCart returns before the work ends, so the outcome is awaited through the
        // callback lists.
        new AddToCartObserver(fixture.app, holder).uploadAndAddToCart(callback);

        // await polls until either list has an entry and yields false if it gives up first.
        assertTrue(ProductBaseFixture.await(() -> !messages.isEmpty() || !failures.isEmpty()));
        assertTrue(failures.isEmpty());

        // The guid is absent before the save, as the expired-session test shows, and is assigned
        // by it.
        String guid = holder.project().guid;
        assertNotNull(guid);
        assertEquals(guid, messages.get(0));
        Store.SavedProject saved = fixture.backend.getStore().project(guid);
        assertEquals("WA_CANVASPRINT", saved.projectType);
        JSONObject sku = new JSONObject(saved.skuJson);
        // The sku JSON is keyed by page id, and each page's spec carries its size.
        assertEquals("16X20", sku.getJSONObject(holder.project().pages.get(0).id).getString("size"));
        // The photo no element uses is dropped before the save.
        assertEquals(1, new JSONObject(saved.projectJson).getJSONObject("project").getJSONArray("images").length());

        Account account = fixture.backend.getStore().findByEmail("eve@example.com");
        assertEquals(1, account.cart.size());
        assertEquals(guid, account.cart.get(0).projectId);

        // Locally, the record keyed by uidpk is marked as in the cart, the holder agrees, and the
        // record is now found by the new guid.
        assertTrue(ImageRepository.isInCart(holder.uidpk));
        assertTrue(holder.isExistInCart());
        assertEquals(holder.uidpk, ImageRepository.findRecordByProjectGuid(guid).getId().longValue());
        File cached = new UploadImageCache().getImageFile(holder.project().images.get(0));
        // The used photo was copied into a folder named after the project's local id, beside the
        // file UploadImageCache names.
        assertTrue(new File(new File(cached.getParentFile(), holder.projectLocalId), cached.getName()).exists());
        assertTrue(fixture.uiCalls.contains("showProgress"));
        // Progress is shown during the run, and hiding it is the last UI call made.
        assertEquals("hideProgress", fixture.uiCalls.get(fixture.uiCalls.size() - 1));
    }

    @Test
    public void removingTheItemTakesTheProjectOutOfTheCartAgain() throws Exception {
        new AddToCartObserver(fixture.app, holder).uploadAndAddToCart(callback);
        assertTrue(ProductBaseFixture.await(() -> !messages.isEmpty() || !failures.isEmpty()));
        Account account = fixture.backend.getStore().findByEmail("eve@example.com");
        String cartItemId = account.cart.get(0).id;
        // A one-element array lets the lambda below record the callback.
        final boolean[] removed = new boolean[1];

        new RemoveCartItemTask(fixture.activity, holder.project().guid, cartItemId).removeFromCart(result -> removed[0] = true);

        assertTrue(ProductBaseFixture.await(() -> removed[0]));
        assertTrue(account.cart.isEmpty());
        // Once the item is removed, the local record is a draft again.
        assertTrue(ImageRepository.isDraft(holder.uidpk));
        assertFalse(holder.isExistInCart());
    }

    @Test
    public void anExpiredSessionOpensSignInAndAddsNothing() throws Exception {
        Layout2 user = UserSession.getCurrent();
        // The session's stored value is replaced and saved, so the next server call runs with it.
        user.setSize("expired-token");
        UserSession.saveUser(user);

        new AddToCartObserver(fixture.app, holder).uploadAndAddToCart(callback);

        // The run ends with the session value cleared, which is what the wait looks for before
        // checking that sign-in was started.
        assertTrue(ProductBaseFixture.await(() -> UserSession.getCurrent().getSize() == null));
        Intent next = shadowOf(fixture.activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("sign-in", next.getAction());
        // No message, an empty cart, a record not marked in the cart and no guid: nothing was
        // saved or added.
        assertTrue(messages.isEmpty());
        assertTrue(fixture.backend.getStore().findByEmail("eve@example.com").cart.isEmpty());
        assertFalse(ImageRepository.isInCart(holder.uidpk));
        assertNull(holder.project().guid);
    }

    @Test
    public void signedOutTheWallArtSaveOpensSignInAndAfterSignInAddsTheItem() throws Exception {
        // Signed out, the project is re-initialised with the now empty session and written back
        // through update.
        UserSession.clear();
        holder.project().initBaseValue(UserSession.current(), "1");
        holder.update();

        // As the wall-art editor adds its project.
        new AddToCartObserver(fixture.app, holder).uploadAndAddToCart(new HolderTaskRunner.OrderItemFactory(holder), callback);

        // Waits for a started activity or a failure; with no failure, that activity must be
        // sign-in.
        assertTrue(ProductBaseFixture.await(() -> shadowOf(fixture.activity).peekNextStartedActivity() != null || !failures.isEmpty()));
        assertTrue(failures.isEmpty());
        assertEquals("sign-in", shadowOf(fixture.activity).getNextStartedActivity().getAction());

        // After signing in as another account, the same call adds the item to that account's cart.
        fixture.signIn("sam@example.com", "secret1");
        new AddToCartObserver(fixture.app, holder).uploadAndAddToCart(new HolderTaskRunner.OrderItemFactory(holder), callback);

        assertTrue(ProductBaseFixture.await(() -> !messages.isEmpty() || !failures.isEmpty()));
        assertTrue(failures.isEmpty());
        Account account = fixture.backend.getStore().findByEmail("sam@example.com");
        assertEquals(1, account.cart.size());
        // The cart item refers to the guid the holder's project now carries.
        assertEquals(holder.project().guid, account.cart.get(0).projectId);
    }
}
