/*
 * Signs a customer in, records in the rating preferences that a rating is due, and opens the main
 * screen, which shows the rating alert as it starts. The negative button leads to the contact
 * form. That form is found by scanning Robolectric's shown dialogs for one that is still showing
 * and holds the question field. The form's positive button posts the message to the backend stub,
 * whose recorded feedback maps are then checked. The closing toast is checked by walking its view
 * tree for the thanks text.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minoto.common.model.Prefs;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * When a rating is due, the home screen asks for one on resume; "Send feedback" opens the
 * contact form, filled with the customer's email, and sending it delivers the message to the
 * server under the account's server id and thanks the customer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class RatingAndFeedbackTest {

    /**
     * Shared by the class; its store records the feedback that the form sends.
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
        ShellTestSupport.reset();
    }

    /**
     * Returns the first dialog that is showing and contains the view id, or null while none does,
     * so await keeps polling.
     */
    private static Dialog showingWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text is exactly equal. It ignores
     * visibility, so it also matches inside a toast's view.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theRatingPromptLeadsToFeedbackThatReachesTheServer() throws Exception {
        // Signs in first, since the form's prefilled email and the feedback's userId both come
        // from this account.
        ShellTestSupport.signIn("lou@example.com", "secret1");
        // What the order-succeeded screen records when the server says a rating is due.
        Prefs.RatingPrefs.requestRating(RuntimeEnvironment.getApplication());

        ASMainActivity main = SignInScreensTest.open(ASMainActivity.class,
                ASMainActivity.createIntent(RuntimeEnvironment.getApplication(), null));

        // The prompt is already up once open returns, so the latest alert dialog is read without
        // waiting.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals(main.getString(R.string.app_rating_content), shadowOf(prompt).getMessage().toString());
        assertEquals(2, Prefs.RatingPrefs.getState(main));

        // The negative button leads to the feedback path instead of the rating.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The contact form shows asynchronously after the prompt's button.
        assertTrue(ShellTestSupport.await(() -> showingWith(R.id.edit_question) != null));
        AlertDialog contact = (AlertDialog) showingWith(R.id.edit_question);
        // The contact field is prefilled with the signed-in account's email.
        assertEquals("lou@example.com",
                ((EditText) contact.findViewById(R.id.edit_your_contact)).getText().toString());
        ((EditText) contact.findViewById(R.id.edit_question)).setText("Can I order a 10x10 book?");

        contact.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Sending is asynchronous; the test waits until the stub has recorded at least one
        // feedback entry.
        assertTrue(ShellTestSupport.await(() -> !backend.getStore().feedback().isEmpty()));
        Map<String, String> sent = backend.getStore().feedback().get(0);
        // containsValue checks the question and the email without depending on the form's field
        // names.
        assertTrue(sent.containsValue("Can I order a 10x10 book?"));
        assertTrue(sent.containsValue("lou@example.com"));
        // Filed under the account's server id, not the device's local row.
        assertEquals(backend.getStore().findByEmail("lou@example.com").userId, sent.get("userId"));
        String thanks = main.getString(R.string.contact_us_submit_success);
        // The form closes only after the send; the toast is read after that.
        assertTrue(ShellTestSupport.await(() -> !contact.isShowing()));
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text is found anywhere in its view tree.
        assertTrue(holds(toast.getView(), thanks));
    }
}
