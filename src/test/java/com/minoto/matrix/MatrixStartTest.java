/*
 * Checks the start of a matrix block set under Robolectric, from the new empty project through to
 * an order in the cart. setUp points AppContext at a bare activity and configures the MATRIX_BLOCK
 * product type. It also swaps the global ProductBase for a spec-only one, clears the cached spec
 * and saves a user. tearDown clears the cache again and restores the earlier base, so later tests
 * see neither. The first test checks the intent the mediator starts and reads the saved project
 * back by its uid. The second drives a fixture backend through photo selection and the cart.
 */
package com.minoto.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.matrix.activity.MatrixMainActivity;
import com.minoto.matrix.model.MatrixProject;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.matrix.model.MatrixSpecFactory;
import com.minoto.photobooks.bridge.ProjectEditorLauncher;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.SpecOnlyProductBase;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.stubs.backend.Account;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;


/**
 * Starting a new matrix block set saves an empty project for the signed-in user and opens the
 * block list on it; on the shipped spec its photos become blocks and the set goes to the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixStartTest {

    /**
     * A minimal spec with 300 dpi, no options and packageNumber 3 for every key ("*"), so the
     * package size does not depend on any project setting.
     */
    private static final String SPEC = "<spec version=\"3\"><global><dpi>300</dpi><options/></global><parameters>"
            + "<p id=\"packageNumber\" keyPattern=\"*\"><e key=\"*\" value=\"3\"/></p>"
            + "</parameters></spec>";

    /**
     * The started intent is read from this activity's shadow, so it must be the activity that
     * AppContext holds.
     */
    private Activity activity;
    /**
     * ProductBase is a process-wide singleton, so the base found here is put back in tearDown.
     */
    private ProductBase previousBase;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // As the application does at start; test mode sends no events.
        Analytics.init(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
        // These settings stay on the enum constant after the test, because tearDown does not reset
        // them; the first test expects the "Matrix" id back as the project's "product" entry.
        ProductType.MATRIX_BLOCK.setId("Matrix").setServiceId("Matrix").setAssetsDir("matrix")
                .setProjectHolderClass(MatrixProjectHolder.class).setSpecFactoryClass(MatrixSpecFactory.class);
        previousBase = ProductBase.getInstance();
        ProductBase.setInstance(new SpecOnlyProductBase(SPEC));
        // Without this, a spec cached by an earlier test would be used instead of SPEC.
        SpecCache.clearSpec(ProductType.MATRIX_BLOCK);

        // Layout2 serves as the stored user record here, saved through UserSession so that a user
        // is present when the project is created.
        Layout2 user = new Layout2();
        user.setName("user-17");
        user.setTitle("Jo");
        UserSession.saveUser(user);
    }

    @After
    public void tearDown() {
        // The cache is cleared before the real base returns, so that SPEC's parsed form cannot
        // leak into other tests.
        SpecCache.clearSpec(ProductType.MATRIX_BLOCK);
        ProductBase.setInstance(previousBase);
    }

    @Test
    public void newSetIsSavedEmptyAndOpensTheBlockList() {
        UIProduct product = new UIProduct();
        product.productType = ProductType.MATRIX_BLOCK;

        new MatrixMakeMediator().createNewProject(product);

        // Only the next started intent is checked; null would mean the mediator opened nothing.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MatrixMainActivity.class.getName(), started.getComponent().getClassName());
        // The launch extras are parsed back out of the intent; projectUid is the key the new
        // project was saved under.
        ProductLaunchParams params = new ProductLaunchParams(started);
        assertEquals(ProductType.MATRIX_BLOCK, params.productType);

        // Reading by uid proves the project was stored before the block list opened; a null here
        // fails the next assert.
        MatrixProjectHolder stored = (MatrixProjectHolder) ProjectHolderFactory.getProjectHolder(params.projectUid, ProductType.MATRIX_BLOCK);
        assertNotNull(stored);
        // A new set holds zero pages, meaning no blocks yet.
        assertEquals(0, ((MatrixProject) stored.project()).pages.size());
        assertEquals("Matrix", stored.project().defaultSpec().get("product"));
    }

    @Test
    public void fourPhotosBecomeBlocksOfTheShippedSpecAndTheSetGoesToTheCartWithAPrice() throws Exception {
        // The fixture supplies the app, an activity and a backend store; it is stopped in finally
        // even when an assert fails.
        ProductBaseFixture fixture = new ProductBaseFixture();
        try {
            fixture.signIn("max@example.com", "secret1");
            fixture.startActivity();
            // Replaces the global navigator with one that has no intent factory and uses
            // ProjectEditorLauncher; finally sets it back to null.
            MatrixNavigator.setInstance(new MatrixNavigator() {
                @Override
                public IntentFactory getIntentFactory() {
                    return null;
                }

                @Override
                public ProjectLauncher getLauncher() {
                    return new ProjectEditorLauncher();
                }
            });
            UIProduct product = new UIProduct();
            product.productType = ProductType.MATRIX_BLOCK;
            new MatrixMakeMediator().createNewProject(product);
            // This intent carries the project uid, reused both to build MatrixMainActivity and to
            // read the project back.
            Intent main = Shadows.shadowOf(fixture.activity).getNextStartedActivity();
            ActivityController<MatrixMainActivity> controller = Robolectric.buildActivity(MatrixMainActivity.class, main);
            // setTheme has to come before setup(), which runs onCreate.
            controller.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
            MatrixMainActivity screen = controller.setup().get();
            AppContext.setActivity(screen);

            // The photo picker answers Add Photos with four photos: one block each, 4 in plus bleed.
            ArrayList<String> photos = new ArrayList<>();
            // Writes four 400x400 RGB PNGs into the app's files dir; only their absolute paths are
            // passed on.
            for (int i = 0; i < 4; i++) {
                File file = new File(fixture.app.getFilesDir(), "block" + i + ".png");
                ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", file);
                photos.add(file.getAbsolutePath());
            }
            // Delivers the paths under "selected_images", as a picker result would.
            screen.onActivityResult(4419, 1, new Intent().putStringArrayListExtra("selected_images", photos));
            MatrixProjectHolder stored = (MatrixProjectHolder) ProjectHolderFactory.getProjectHolder(
                    new ProductLaunchParams(main).projectUid, ProductType.MATRIX_BLOCK);
            assertEquals(4, ((MatrixProject) stored.project()).pages.size());
            // The expected width is written as 1200 plus 75 rather than derived, so any change to
            // the shipped block size or bleed shows up here.
            assertEquals(1200 + 75, ((MatrixProject) stored.project()).pages.get(0).width, 1e-6);

            ArrayList<View> cart = new ArrayList<>();
            // Finds views whose text is "Add to Cart"; the click goes to the label's parent view,
            // not the label itself.
            screen.getWindow().getDecorView().findViewsWithText(cart, "Add to Cart", View.FIND_VIEWS_WITH_TEXT);
            ((View) cart.get(0).getParent()).performClick();
            Account account = fixture.backend.getStore().findByEmail("max@example.com");
            // The cart is polled through await rather than read once, so the assert waits until
            // the account's cart is no longer empty.
            assertTrue(ProductBaseFixture.await(() -> !account.cart.isEmpty()));
            // The package of three blocks and one block more.
            assertEquals("Matrix", account.cart.get(0).product);
            // Named as the app names the set.
            assertEquals(screen.getString(com.minoto.photobooks.R.string.matrix_set), account.cart.get(0).name);
            assertEquals(50.0 + 30.0, account.cart.get(0).unitPrice, 1e-9);
        } finally {
            // Resetting the navigator and stopping the fixture keep global state from reaching
            // other tests.
            MatrixNavigator.setInstance(null);
            fixture.stop();
        }
    }
}
