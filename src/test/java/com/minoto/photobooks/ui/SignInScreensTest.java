/*
 * Robolectric tests that drive the sign-in and sign-up activities against one backend shared by
 * the whole class. Each test opens a screen with the helpers below, types into its fields and
 * clicks a button. It then reads the result back from the error under each field, the shared error
 * line, UserSession and the next intent the screen started. Replies from the server arrive
 * asynchronously, so those checks poll through ShellTestSupport.await. ShellTestSupport.reset runs
 * before and after every test, so a test neither depends on nor leaves behind the shared state
 * another test set.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minoto.common.data.UserSession;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.widget.ASPowerEditText;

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

/**
 * The sign-in and sign-up screens. Field checks put each error under its field
 * before anything is sent, the server's refusals go to the field they name, a good sign-in or
 * sign-up stores the session and opens the main screen, and re-sign mode keeps the account's
 * email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class SignInScreensTest {

    /**
     * Started once in startBackend and stopped in stopBackend, so every test in the class talks to
     * the same server and the accounts it holds.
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
    }

    @After
    public void tearDown() throws Exception {
        // Resetting after the test as well as before keeps a stored session or other shared state
        // from outliving this class's last test.
        ShellTestSupport.reset();
    }

    /**
     * Builds the activity with the given intent and runs it through setup, which drives create,
     * start and resume, so the returned screen has its views inflated and ready for clicks.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The manifest gives the toolbar screens a theme without an action bar.
        controller.get().setTheme(R.style.UilibNoActionBarTheme);
        // The theme is set on the unstarted activity before setup, because setup runs onCreate,
        // where the layout is inflated with whatever theme is current.
        return controller.setup().get();
    }

    private static ASSignInActivity openSignIn(boolean resign) {
        // The boolean passed to createIntent selects re-sign mode, which
        // reSignKeepsTheAccountEmailAndOnlyCloses checks.
        return open(ASSignInActivity.class, ASSignInActivity.createIntent(RuntimeEnvironment.getApplication(), resign));
    }

    private static ASSignUpActivity openSignUp() {
        return open(ASSignUpActivity.class, new Intent(RuntimeEnvironment.getApplication(), ASSignUpActivity.class));
    }

    /**
     * Casts the view to ASPowerEditText, so fieldId must name one of those composite fields, or
     * the cast throws ClassCastException.
     */
    static void type(Activity activity, int fieldId, String text) {
        ((ASPowerEditText) activity.findViewById(fieldId)).setInputText(text);
    }

    /** The error line under a field, or null when it shows none. */
    static String fieldError(Activity activity, int fieldId) {
        // The error TextView is looked up inside the field's own view, so each field has its own
        // line with the same child id. Any visibility other than VISIBLE, GONE or INVISIBLE,
        // counts as no error.
        TextView error = activity.findViewById(fieldId).findViewById(R.id.power_edit_error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /**
     * The screen-wide error line follows the same rule: its text when it is visible, otherwise
     * null.
     */
    private static String errorLine(Activity activity) {
        TextView line = activity.findViewById(R.id.txt_error_message);
        return line.getVisibility() == View.VISIBLE ? line.getText().toString() : null;
    }

    static String startedScreen(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the next one or null. An intent without a component also yields null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signInChecksTheFieldsBeforeSending() {
        ASSignInActivity activity = openSignIn(false);

        // With both fields empty, each field gets its own error and the shared error line stays
        // hidden.
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Email is required.", fieldError(activity, R.id.edit_email));
        assertEquals("Password is required.", fieldError(activity, R.id.edit_password));
        assertNull(errorLine(activity));

        // A too short password is not a password-field code: it goes to the error line.
        type(activity, R.id.edit_email, "ana@example.com");
        type(activity, R.id.edit_password, "abc");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // Once both fields hold text their errors are cleared, and the short password is reported
        // on the shared line instead. The session stays signed out.
        assertNull(fieldError(activity, R.id.edit_email));
        assertNull(fieldError(activity, R.id.edit_password));
        assertEquals("Password is too short.", errorLine(activity));
        assertFalse(UserSession.isLoggedIn());

        // Back from sign-up, the password and every error are cleared.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // The password's text lives in the power_edit_input EditText nested in the field.
        // onActivityResult is called directly with request code 1, a canceled result and no data.
        EditText password = activity.findViewById(R.id.edit_password).findViewById(R.id.power_edit_input);
        assertEquals("", password.getText().toString());
        assertNull(errorLine(activity));
    }

    @Test
    public void serverRefusalGoesUnderTheFieldItNames() throws Exception {
        // The account is registered first, so the server's refusal is about the password and not
        // about an unknown email.
        ShellTestSupport.register("ben@example.com", "secret1");
        ASSignInActivity activity = openSignIn(false);
        type(activity, R.id.edit_email, "ben@example.com");
        type(activity, R.id.edit_password, "wrong-one");

        activity.findViewById(R.id.btn_sign_in).performClick();

        // The refusal comes back asynchronously, so the test polls until the password field shows
        // an error and only then checks its exact text. The screen must stay open.
        assertTrue(ShellTestSupport.await(() -> fieldError(activity, R.id.edit_password) != null));
        assertEquals("The password is incorrect.", fieldError(activity, R.id.edit_password));
        assertFalse(UserSession.isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goodSignInStoresTheSessionAndOpensTheMainScreen() throws Exception {
        ShellTestSupport.register("cleo@example.com", "secret1");
        ASSignInActivity activity = openSignIn(false);
        // The email is typed with spaces around it, and the session below stores it without them,
        // so the screen trims the input before sending.
        type(activity, R.id.edit_email, " cleo@example.com ");
        type(activity, R.id.edit_password, "secret1");

        activity.findViewById(R.id.btn_sign_in).performClick();

        // Finishing the screen marks a completed sign-in. The session email and the main screen
        // are checked only after it.
        assertTrue(ShellTestSupport.await(activity::isFinishing));
        assertEquals("cleo@example.com", UserSession.getEmail());
        assertEquals(ASMainActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void reSignKeepsTheAccountEmailAndOnlyCloses() throws Exception {
        ShellTestSupport.register("dana@example.com", "secret1");
        // A normal sign-in first stores dana's session, because the re-sign screen opened next
        // takes its email from the account that is already signed in.
        ASSignInActivity first = openSignIn(false);
        type(first, R.id.edit_email, "dana@example.com");
        type(first, R.id.edit_password, "secret1");
        first.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(ShellTestSupport.await(first::isFinishing));
        assertEquals(ASMainActivity.class.getName(), startedScreen(first));

        // In re-sign mode the email is prefilled and disabled, the sign-up area is GONE and the
        // mask over the Facebook button is VISIBLE.
        ASSignInActivity activity = openSignIn(true);
        ASPowerEditText email = activity.findViewById(R.id.edit_email);
        assertEquals("dana@example.com", email.getInputText().toString());
        assertFalse(email.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSignUp).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_facebook_disable_mask).getVisibility());

        type(activity, R.id.edit_password, "secret1");
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(ShellTestSupport.await(activity::isFinishing));
        // A successful re-sign only closes the screen: no next activity was started.
        assertNull(startedScreen(activity));
    }

    @Test
    public void signUpChecksTheNameAndTheEmailDomain() {
        // Robolectric records the started intent but does not launch it, so the test checks the
        // intent's target and then opens the sign-up screen itself.
        ASSignInActivity signIn = openSignIn(false);
        signIn.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(ASSignUpActivity.class.getName(), startedScreen(signIn));

        ASSignUpActivity activity = openSignUp();
        // Three cases in one click: an email on a refused domain, a full name of spaces only and a
        // valid password. Only the first two fields get errors. The name error's text is not
        // checked.
        type(activity, R.id.edit_email, "eve@yopmail.com");
        type(activity, R.id.edit_full_name, "   ");
        type(activity, R.id.edit_password, "secret1");

        activity.findViewById(R.id.btn_sign_up).performClick();

        assertEquals("This email address is not supported.", fieldError(activity, R.id.edit_email));
        assertNotNull(fieldError(activity, R.id.edit_full_name));
        assertNull(fieldError(activity, R.id.edit_password));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void signUpCreatesTheAccountSignsInAndOpensTheMainScreen() throws Exception {
        ASSignUpActivity activity = openSignUp();
        type(activity, R.id.edit_email, "finn@example.com");
        type(activity, R.id.edit_full_name, "Finn Olsen");
        type(activity, R.id.edit_password, "secret1");

        activity.findViewById(R.id.btn_sign_up).performClick();

        // Sign-up goes through the server, so the test waits for the screen to finish and then
        // checks the stored session email and the main screen.
        assertTrue(ShellTestSupport.await(activity::isFinishing));
        assertEquals("finn@example.com", UserSession.getEmail());
        assertEquals(ASMainActivity.class.getName(), startedScreen(activity));

        // The account now exists: signing up with it again is refused on the email field.
        UserSession.clear();
        // A fresh sign-up screen with the same details. The server's refusal arrives
        // asynchronously and is polled for before its text is compared.
        ASSignUpActivity again = openSignUp();
        type(again, R.id.edit_email, "finn@example.com");
        type(again, R.id.edit_full_name, "Finn Olsen");
        type(again, R.id.edit_password, "secret1");
        again.findViewById(R.id.btn_sign_up).performClick();
        assertTrue(ShellTestSupport.await(() -> fieldError(again, R.id.edit_email) != null));
        assertEquals("This email address is already registered. Please sign in.", fieldError(again, R.id.edit_email));
    }
}
