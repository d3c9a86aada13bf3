package com.minoto.photobooks.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.appbase.common.order.model.AddressData;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The address checks of checkout. A required field left empty is named first, then a field
 * with characters the service can't take; Germany asks for a valid email instead of a phone; a
 * good address is saved on the server and handed back (or, inline in checkout, added before the
 * billing step opens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class AddressValidationTest {

    /**
     * Kept only so the backend can be stopped after the class; the tests reach the server through
     * the app's own requests.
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
        // Without this, lastToast could return a toast from an earlier test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The theme must be set before setup creates the activity and inflates its layout.
        controller.get().setTheme(R.style.UilibNoActionBarTheme);
        return controller.setup().get();
    }

    private static AddressActivity openAddressScreen(AddressData start) throws Exception {
        // The starting address goes into the router's intent as given; null opens a blank form.
        Intent intent = AppRouter.getInstance().getNavigator()
                .newAddressIntent(RuntimeEnvironment.getApplication(), R.string.add_new_address, true, start, true);
        AddressActivity activity = open(AddressActivity.class, intent);
        AddressForm form = activity.findViewById(R.id.address_form);
        // The country list arrives from the server and names the country.
        assertTrue(ShellTestSupport.await(() -> !form.countryField.getValue().isEmpty()));
        return activity;
    }

    private static void fillUsAddress(AddressForm form) {
        form.fullNameField.setValue("Mary Ann Smith");
        form.addressLine1Field.setValue("12 Main St");
        form.cityField.setValue("Albany");
        form.stateField.setValue("NY");
        form.zipField.setValue("12207");
        form.phoneField.setValue("5185550100");
    }

    private static List<UserAddress.Address> savedAddresses() throws Exception {
        // Asks the server for the saved addresses and waits for the answer, returning its data
        // list.
        return new UserAddress.List().sync().data;
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown since the reset in setUp.
        if (toast == null) {
            return null;
        }
        // The message sits in the toast's own view, under messageView.
        return ((TextView) toast.getView().findViewById(R.id.messageView)).getText().toString();
    }

    @Test
    public void emptyFieldsAreNamedFirstThenIllegalCharacters() throws Exception {
        AddressActivity activity = openAddressScreen(null);
        AddressForm form = activity.findViewById(R.id.address_form);

        // A blank form fails on the first required field, Full name.
        activity.findViewById(R.id.btn_action).performClick();
        assertEquals("Please fill in Full name.", lastToast());

        fillUsAddress(form);
        // Blank text counts as empty, so a phone of two spaces is reported as missing.
        form.phoneField.setValue("  ");
        activity.findViewById(R.id.btn_action).performClick();
        assertEquals("Please fill in Phone.", lastToast());

        // Line 2 is optional; a filled one is still checked for characters.
        form.phoneField.setValue("5185550100");
        form.addressLine2Field.setValue("Apt 4 – rear");
        activity.findViewById(R.id.btn_action).performClick();
        assertEquals("Address line 2 contains characters that are not allowed.", lastToast());

        form.addressLine2Field.setValue("");
        form.cityField.setValue("北京");
        activity.findViewById(R.id.btn_action).performClick();
        assertEquals("City contains characters that are not allowed.", lastToast());
        // No failed check closes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void germanyAsksForAValidEmailInsteadOfAPhone() throws Exception {
        AddressData start = new AddressData();
        // Starting in DE shows the email field, and the phone is not asked for.
        start.country = "DE";
        AddressActivity activity = openAddressScreen(start);
        AddressForm form = activity.findViewById(R.id.address_form);
        assertEquals(View.VISIBLE, form.emailField.getVisibility());

        form.fullNameField.setValue("Jonas Weber");
        form.addressLine1Field.setValue("Hauptstrasse 5");
        form.cityField.setValue("Berlin");
        form.stateField.setValue("Berlin");
        form.zipField.setValue("10115");
        activity.findViewById(R.id.btn_action).performClick();
        // With every other field filled, the missing email is named, not the phone.
        assertEquals("Please fill in Email.", lastToast());

        // An incomplete email gets the same characters message, not a separate format message.
        form.emailField.setValue("jonas.weber@");
        activity.findViewById(R.id.btn_action).performClick();
        assertEquals("Email contains characters that are not allowed.", lastToast());

        form.emailField.setValue("jonas.weber@example.de");
        // isFormValid and getFirstInvalidFieldMessage agree once every check passes.
        assertTrue(form.isFormValid());
        assertNull(form.getFirstInvalidFieldMessage());
        AddressData collected = form.collectAddressData();
        // The phone, never typed, is collected as an empty string.
        assertEquals("", collected.phoneNumber);
        assertEquals("jonas.weber@example.de", collected.email);
    }

    @Test
    public void aStartingAddressKeepsItsLastNameAndTakesTheTypedState() throws Exception {
        AddressData start = new AddressData();
        start.country = "GB";
        start.firstName = "Ann";
        start.lastName = "Lee";
        start.subCountry = "Essex";
        AddressActivity activity = openAddressScreen(start);
        AddressForm form = activity.findViewById(R.id.address_form);

        // The United Kingdom has no state list, so the state is typed.
        form.stateField.setValue("Kent");
        // The typed Kent replaces the starting Essex, while the first and last names come from the
        // starting address unchanged.
        AddressData collected = form.collectAddressData();
        assertEquals("Ann", collected.firstName);
        assertEquals("Lee", collected.lastName);
        assertEquals("Kent", collected.subCountry);
    }

    @Test
    public void goodAddressIsSavedOnTheServerAndHandedBack() throws Exception {
        // The address is saved on the server for an account, so the test signs in first.
        ShellTestSupport.signIn("gail@example.com", "secret1");
        AddressActivity activity = openAddressScreen(null);
        AddressForm form = activity.findViewById(R.id.address_form);
        fillUsAddress(form);

        activity.findViewById(R.id.btn_action).performClick();

        // Saving finishes after the click returns, so the looper runs until the screen closes.
        assertTrue(ShellTestSupport.await(activity::isFinishing));
        // The screen returns result code 69905, and the router's parser reads the address from the
        // result intent.
        assertEquals(69905, shadowOf(activity).getResultCode());
        AddressData returned = AppRouter.getInstance().getNavigator()
                .parseAddressResult(shadowOf(activity).getResultIntent());
        // The full name Mary Ann Smith is split at its first space: Mary as the first name, Ann
        // Smith as the last name.
        assertEquals("Mary", returned.firstName);
        assertEquals("Ann Smith", returned.lastName);
        // With no starting address, the country the form settled on is US.
        assertEquals("US", returned.country);

        List<UserAddress.Address> saved = savedAddresses();
        // Exactly one address is on the server, with the typed street and city.
        assertEquals(1, saved.size());
        assertEquals("12 Main St", saved.get(0).street1);
        assertEquals("Albany", saved.get(0).city);
    }

    @Test
    public void checkoutChecksTheInlineAddressBeforeAddingIt() throws Exception {
        ShellTestSupport.signIn("hana@example.com", "secret1");
        // Checkout opens over a cart that holds one item, added through the app's own request.
        new AddShoppingCartItem(new AddShoppingCartItem.RequestData()
                .setProductSkuCode("SP_MT_SW_BX_12X16").setQuality(1)).sync();
        Intent intent = AppRouter.getInstance().getNavigator()
                .newCheckoutIntent(RuntimeEnvironment.getApplication(), true, new AdditionalFeeData(), null);
        CheckoutActivity activity = open(CheckoutActivity.class, intent);
        ShippingAddressGroup group = activity.findViewById(R.id.addressLayout);
        // Without a saved address the form stands in for the list.
        assertTrue(ShellTestSupport.await(group::isFormShown));
        AddressForm form = group.findViewById(R.id.addressFormLayout);
        // The inline form, like the address screen, waits for the country list to name the
        // country.
        assertTrue(ShellTestSupport.await(() -> !form.countryField.getValue().isEmpty()));

        // The pay button runs the same checks as the address screen, so a blank form names Full
        // name.
        activity.findViewById(R.id.btn_pay_with_credit_card).performClick();
        assertEquals("Please fill in Full name.", lastToast());

        fillUsAddress(form);
        // The ½ sign is refused in the ZIP field, and nothing is saved while a check fails.
        form.zipField.setValue("12207 ½");
        activity.findViewById(R.id.btn_pay_with_credit_card).performClick();
        assertEquals("ZIP / Postal code contains characters that are not allowed.", lastToast());
        assertTrue(savedAddresses().isEmpty());

        form.zipField.setValue("12207");
        activity.findViewById(R.id.btn_pay_with_credit_card).performClick();
        // The address is added, then the card step opens with it as the billing address.
        assertTrue(ShellTestSupport.await(() -> {
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
            // can still take it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && PlaceOrderActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        // The address is saved only once its checks pass, and just once.
        assertEquals(1, savedAddresses().size());
        // The card step receives the saved address as its billing address extra.
        UserAddress.Address billing = (UserAddress.Address) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("INTENT_EXTRA_BILLING_ADDRESS");
        assertNotNull(billing);
        assertEquals("Albany", billing.city);
    }
}
