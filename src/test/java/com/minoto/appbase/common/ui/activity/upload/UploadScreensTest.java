/*
 * Each test signs in and builds an Activity that later screens are started from, so their intents
 * can be popped from its shadow. printInTheCart runs the 4x6 print's size step and picker action,
 * waits for the saved project's guid and adds it to the cart. The payment handler and
 * UploadLauncher then open the upload screen, whose service intent the test runs by hand, and the
 * screen's next intent leads to the order-succeeded screen. The second test opens the upload
 * screen for an order with nothing to send and checks that it leaves without starting the service.
 * One stub backend serves the whole class, and shared state plus the static spec caches are reset
 * before each test.
 */
package com.minoto.appbase.common.ui.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.appbase.print.PrintProjectLoader;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.ImageRepository;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentGateway;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.paymentbase.PaymentMethod;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.photobooks.order.checkout.PaymentResultHandler;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.cart.MessageCallback;
import com.minoto.productbase.model.SimpleSelectSizeBinder;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.model.project.ProjectOnSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.upload.AsUploadService;
import com.minoto.productbase.upload.UploadLauncher;
import com.minoto.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * After a paid order, the upload screen shows the order and how many of its photos are up;
 * once the upload service has sent them it opens the order-succeeded screen, which names the order
 * and clears its project from the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class UploadScreensTest {

    /**
     * The order number that goes into the payment and the upload launch, and that both screens are
     * checked to display.
     */
    private static final String ORDER = "ORD-45";

    /**
     * Gives each test its own directory for the generated photo file, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Started once for the class and stopped after its last test.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ShellTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellTestSupport.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.reset();
        // The spec list and specs an earlier test's server gave, as a new process would have none.
        TestDatabases.resetStatics(OptionsLoader.class, SpecCache.class);
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePaidOrdersUploadEndsOnTheSucceededScreen() throws Exception {
        ShellTestSupport.signIn("otto@example.com", "secret1");
        Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();
        // Code that starts screens through AppContext starts them from this activity, so its
        // shadow records the size screen, picker and editor intents printInTheCart reads.
        AppContext.setActivity(checkout);
        String guid = printInTheCart(checkout);
        // Records the order as paid by credit card through Braintree, with the single project guid
        // the cart step returned.
        new PaymentResultHandler(checkout, 0.29).onPaidWithProjects(
                new PaymentMetaData(PaymentMethod.CREDIT_CARD, PaymentGateway.BRAINTREE),
                new OrderProjects(ORDER, Collections.singletonList(guid)));

        // As the checkout screen does once the order is paid.
        new UploadLauncher(checkout, ORDER, Collections.singletonList(guid), new ArrayList<>()).open(false);
        // Each getNextStartedActivity call pops one intent, so this reads the upload screen the
        // launcher just started.
        Intent uploadStart = shadowOf(checkout).getNextStartedActivity();
        assertEquals(ASImageUploadActivity.class.getName(), uploadStart.getComponent().getClassName());
        ASImageUploadActivity upload = Robolectric.buildActivity(ASImageUploadActivity.class, uploadStart).setup().get();
        assertTrue(((TextView) upload.findViewById(R.id.orderTextView)).getText().toString().contains(ORDER));
        ProgressBar bar = upload.findViewById(R.id.uploadingBar);
        // A max of 1 matches the order's one photo, and progress 0 means none is up yet.
        assertEquals(1, bar.getMax());
        assertEquals(0, bar.getProgress());

        // The upload service the screen starts sends the photo; the screen follows it.
        final Intent[] service = new Intent[1];
        // The screen starts the service asynchronously, so the intent is polled for and kept in a
        // one-element array because the lambda cannot assign a local.
        assertTrue(ShellTestSupport.await(() ->
                (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        assertEquals(AsUploadService.class.getName(), service[0].getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from that
        // intent, created and given one start command with flags 0 and start id 1.
        Robolectric.buildService(AsUploadService.class, service[0]).create().startCommand(0, 1);
        final Intent[] next = new Intent[1];
        // Polling lets the service's upload and the screen's reaction finish before the next
        // screen's intent is read.
        assertTrue(ShellTestSupport.await(() -> (next[0] = shadowOf(upload).getNextStartedActivity()) != null));
        // Progress reaching 1 out of 1 shows the screen counted the sent photo before moving on.
        assertEquals(1, bar.getProgress());
        assertEquals(ASOrderSucceedActivity.class.getName(), next[0].getComponent().getClassName());

        ASOrderSucceedActivity succeeded = Robolectric.buildActivity(ASOrderSucceedActivity.class, next[0]).setup().get();
        assertTrue(((TextView) succeeded.findViewById(R.id.messageView)).getText().toString().contains(ORDER));
        // Finishing the order deletes its project from the local repository, so looking up the
        // guid finds nothing.
        assertNull(ImageRepository.findRecordByProjectGuid(guid));
    }

    @Test
    public void anOrderWithNoPhotosLeftGoesHomeOnceAndStartsNoUpload() throws Exception {
        ShellTestSupport.signIn("ida@example.com", "secret1");
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // As an earlier order's unfinished upload leaves it.
        ASImageUploadActivity.uploadFinished = false;

        // No project for this order exists on the device, so the screen has no photos to send.
        ASImageUploadActivity upload = Robolectric.buildActivity(ASImageUploadActivity.class,
                ASImageUploadActivity.createIntent(start, "ORD-GONE")).setup().get();

        // Exactly one screen is started: the first poll finds the home intent and the second finds
        // nothing, so home is not opened twice.
        assertNotNull(shadowOf(upload).getNextStartedActivity());
        assertNull(shadowOf(upload).getNextStartedActivity());
        assertTrue(upload.isFinishing());
        // The screen must leave without ever starting the upload service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** A 4x6 print of one photo, made by its size and picker steps and added to the cart. */
    @SuppressWarnings("unchecked")
    private String printInTheCart(Activity screen) throws Exception {
        // A 1200 x 1800 PNG, a portrait image in the 2:3 shape of a 4x6 print.
        File photo = temp.newFile("print.png");
        ImageIO.write(new BufferedImage(1200, 1800, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Starting the print from the activity AppContext holds starts the size screen, whose
        // intent carries the size binder serialized as an extra.
        ProductManager.getInstance().createProductByType(ProductType.PP_STANDARD_PHOTO).startProject(-1);
        SimpleSelectSizeBinder sizes = (SimpleSelectSizeBinder) shadowOf(screen).getNextStartedActivity()
                .getSerializableExtra("INTENT_EXTRA_ON_SELECT_SIZE_BINDER_VIEW");
        // Binding position 0 builds the first size row without opening the size screen, and
        // clicking it runs the print's size step, which starts the photo picker.
        sizes.onBindView(screen, new FrameLayout(screen), null, 0, (code, size) -> null).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        ((ProjectOnSelectPhotosAction) pick.getSerializableExtra("next_action")).onSelectPhotos(
                new ArrayList<>(Collections.singletonList(new AlbumImageVO("local", photo))),
                (HashMap<String, String>) pick.getSerializableExtra("INTENT_EXTRA_OPTIONS"));
        // The picker action started the print editor, and its launch params carry the uid of the
        // project it created.
        PrintLaunchParams print = new PrintLaunchParams(shadowOf(screen).getNextStartedActivity());
        // The picker saves the new project in the background; its guid is in place by the time a
        // user adds it to the cart from the editor.
        assertTrue(ShellTestSupport.await(() -> !TextUtils.isEmpty(ImageRepository.getProjectGuid(print.projectUid))));
        // The holder is loaded only after the guid exists, because the save happens in the
        // background.
        BaseProjectHolder holder = PrintProjectLoader.loadHolderById(print.projectUid);

        final String[] cartId = new String[1];
        final Throwable[] failure = new Throwable[1];
        // The callback stores either the cart id or the error in one-element arrays that the
        // polling lambda below can read.
        new AddToCartObserver(screen, holder).uploadAndAddToCart(new MessageCallback() {
            @Override
            public void onMessage(String id) {
                cartId[0] = id;
            }

            @Override
            public void onFailure(Throwable error) {
                failure[0] = error;
            }
        });
        // Waits for either outcome, and the next line requires it to be success before the
        // project's guid is returned.
        assertTrue(ShellTestSupport.await(() -> cartId[0] != null || failure[0] != null));
        assertNull(failure[0]);
        return holder.project().guid;
    }
}
