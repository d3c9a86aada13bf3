/*
 * Drives PaymentResultHandler directly on a bare activity, with no backend. Each test starts from
 * reset statics and cleared alert dialogs, with the activity registered in AppContext. Results are
 * read from three places: the local project records, the activity's next started intent, and the
 * latest alert dialog. storeProject inserts a record with customer -1, status 0 and no order id,
 * and returns its row id.
 */
package com.minoto.photobooks.order.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.minoto.common.AppContext;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.exception.TokenInvalidException;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentGateway;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.paymentbase.PaymentMethod;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.photobooks.ui.ASSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * What happens after a payment. A paid order claims its projects on this device (the order
 * id is stored and they count as ordered); a refused session sends the user to sign in again; any
 * other failure shows its message, or a general one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class PaymentResultHandlerTest {

    /**
     * Every case pays by credit card through Braintree; only the outcome changes between tests.
     */
    private static final PaymentMetaData CARD =
            new PaymentMetaData(PaymentMethod.CREDIT_CARD, PaymentGateway.BRAINTREE);

    private Activity screen;

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.reset();
        // Without this, getLatestAlertDialog could return a dialog from an earlier test and break
        // the null checks.
        ShadowAlertDialog.reset();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // AppContext gets the same activity that the handlers are built with.
        AppContext.setActivity(screen);
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    private static long storeProject(String guid) {
        ASProjectEntity record = new ASProjectEntity();
        record.setProjectGuid(guid);
        record.setCustomerUid(-1L);
        record.setProjectStatus(0);
        return ImageRepository.insertRecord(record);
    }

    @Test
    public void paidOrderClaimsItsProjects() {
        long first = storeProject("guid-1");
        long second = storeProject("guid-2");
        // guid-3 is not in the order, so its record must stay as stored.
        long other = storeProject("guid-3");

        new PaymentResultHandler(screen, 42.5).onPaidWithProjects(CARD,
                new OrderProjects("ORD-7", Arrays.asList("guid-1", "guid-2", "guid-unknown")));

        for (long id : new long[]{first, second}) {
            ASProjectEntity record = ImageRepository.findRecord(id);
            assertEquals("ORD-7", record.getOrderId());
            // Each claimed record gets the order id and status 2.
            assertEquals(Integer.valueOf(2), record.getProjectStatus());
        }
        ASProjectEntity untouched = ImageRepository.findRecord(other);
        assertNull(untouched.getOrderId());
        assertEquals(Integer.valueOf(0), untouched.getProjectStatus());
        // A paid order shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedSessionAsksToSignInAgain() {
        // A TokenInvalidException starts ASSignInActivity with INTENT_RESIGN set to true, and
        // shows no dialog.
        new PaymentResultHandler(screen, 42.5).onError(CARD, new TokenInvalidException(401, "Please sign in again."));

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ASSignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("INTENT_RESIGN", false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otherFailuresShowTheirMessageOrAGeneralOne() {
        PaymentResultHandler handler = new PaymentResultHandler(screen, 42.5);

        // Any other exception shows its own message; with no message, the general text below is
        // shown instead.
        handler.onError(CARD, new RuntimeException("Your card was declined."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your card was declined.", String.valueOf(shadowOf(dialog).getMessage()));

        handler.onError(CARD, new RuntimeException());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment failed, please try again later.", String.valueOf(shadowOf(dialog).getMessage()));
        // Neither failure starts an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
