/*
 * Opens the sign-in screen, taps four cells of its hidden back-door list, picks the test
 * environment in the dialog that opens, and confirms. The choice must then be both the running
 * config and the saved preference. The main screen's toolbar must also show a visible "Test" text.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.AppConfig;
import com.minoto.common.Environment;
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

/**
 * Tapping the hidden cells 7, 7, 9, 9 on the sign-in screen opens the environment dialog;
 * choosing TEST saves it, and the main screen's toolbar then shows a "Test" label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class BackDoorEnvironmentTest {

    private static BackendServer backend;
    /**
     * The environment in force before the test, saved in setUp and restored in tearDown so the
     * TEST choice does not carry into later tests.
     */
    private Environment environmentBefore;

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
        environmentBefore = AppConfig.getEnvironment();
    }

    @After
    public void tearDown() throws Exception {
        // Restored before reset, so reset runs with the environment the test started with.
        AppConfig.setEnvironment(environmentBefore);
        ShellTestSupport.reset();
    }

    /**
     * Recursive search for a shown TextView whose text equals the given text exactly. isShown
     * checks the whole parent chain, so a matching view that is hidden, or inside a hidden parent,
     * does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theHiddenCodeOpensTheEnvironmentDialogAndTheChoiceIsKept() throws Exception {
        ASSignInActivity signIn = SignInScreensTest.open(ASSignInActivity.class,
                ASSignInActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        RecyclerView cells = signIn.findViewById(R.id.back_door_container);
        // Gives the list time to bind all ten cells, so the positions below have holders.
        ShellTestSupport.await(() -> cells.getChildCount() == 10);
        for (int digit : new int[] {7, 7, 9, 9}) {
            // Each digit is used as the adapter position, so the cells at positions 7, 7, 9 and 9
            // are tapped in that order. A position without a bound holder would throw a
            // NullPointerException here.
            cells.findViewHolderForAdapterPosition(digit).itemView.performClick();
        }

        // Robolectric keeps the most recently created AlertDialog, which should be the dialog the
        // taps opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.radio_button_env_test).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(ShellTestSupport.await(() -> !dialog.isShowing()));
        // Both the in-memory config and the stored preference must hold TEST.
        assertEquals(Environment.TEST, AppConfig.getEnvironment());
        assertEquals(Environment.TEST, Prefs.CommonPrefs.getEnvironment(signIn));

        ASMainActivity main = SignInScreensTest.open(ASMainActivity.class,
                ASMainActivity.createIntentForPage(RuntimeEnvironment.getApplication(), 3));
        assertTrue(shows(main.findViewById(R.id.toolbar), "Test"));
    }
}
