package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.webkit.WebView;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.Account;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.widget.ASPowerEditText;
import com.minoto.uilib.widget.web.WebJsRespond;
import com.minoto.uilib.widget.web.WebLoader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * When the home screen starts with a session whose token the server no longer accepts, the
 * session's token is dropped (the account stays) and the sign-in screen opens in re-sign mode.
 * Each home start asks the account-state page for the account's server id, and the page's trial
 * and pro answer lands in the session record (locked, enabled).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class ExpiredSessionTest {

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
     * Robolectric's web views load nothing: takes the hidden one the state check loads (by its
     * pending timeout), asserts the page it asks for, and hands its bridge what that page answers.
     */
    private static void answerStatePage(String serverId) throws Exception {
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        Message message = (Message) head.get(Looper.getMainLooper().getQueue());
        while (!String.valueOf(message.getCallback()).contains("WebLoader$TimeoutRunnable")) {
            message = (Message) next.get(message);
        }
        Field loader = message.getCallback().getClass().getDeclaredField("this$0");
        Field view = WebLoader.class.getDeclaredField("webView");
        loader.setAccessible(true);
        view.setAccessible(true);
        WebView web = (WebView) view.get(loader.get(message.getCallback()));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/mobile/checkUserState.html?userId=" + serverId));
        Matcher answer = Pattern.compile("JSON\\.stringify\\((.*)\\)\\);")
                .matcher(new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
        assertTrue(answer.find());
        ((WebJsRespond) shadowOf(web).getJavascriptInterface("Android")).onRespond(answer.group(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeStartUpWithAnExpiredTokenAsksForSignInAgain() throws Exception {
        ShellTestSupport.signIn("nia@example.com", "secret1");
        // Set after the sign-in, so only the state page can bring them to the session record.
        Account account = backend.getStore().findByEmail("nia@example.com");
        account.trial = true;
        account.pro = true;
        Layout2 user = UserSession.getCurrent();
        long userId = user.getId();
        user.setSize("expired-token");
        UserSession.saveUser(user);

        ASMainActivity main = SignInScreensTest.open(ASMainActivity.class,
                ASMainActivity.createIntent(RuntimeEnvironment.getApplication(), null));
        // The home screen checks the session a moment after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        answerStatePage(account.userId);
        assertTrue(UserSession.getCurrent().getLocked());
        assertTrue(UserSession.getCurrent().getEnabled());

        assertTrue(ShellTestSupport.await(() -> UserSession.getCurrent().getSize() == null));
        final Intent[] signIn = new Intent[1];
        assertTrue(ShellTestSupport.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && ASSignInActivity.class.getName().equals(next.getComponent().getClassName())) {
                signIn[0] = next;
            }
            return signIn[0] != null;
        }));
        assertTrue(signIn[0].getBooleanExtra("INTENT_RESIGN", false));
        assertFalse(main.isFinishing());

        // The re-sign screen keeps the account: its email is shown and locked, Facebook is off.
        ASSignInActivity resign = SignInScreensTest.open(ASSignInActivity.class, signIn[0]);
        ASPowerEditText email = resign.findViewById(R.id.edit_email);
        assertEquals("nia@example.com", email.getInputText().toString());
        assertFalse(email.isEnabled());
        assertEquals(View.VISIBLE, resign.findViewById(R.id.sign_in_facebook_disable_mask).getVisibility());

        SignInScreensTest.type(resign, R.id.edit_password, "wrong-one");
        resign.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(ShellTestSupport.await(() -> SignInScreensTest.fieldError(resign, R.id.edit_password) != null));
        assertFalse(resign.isFinishing());

        SignInScreensTest.type(resign, R.id.edit_password, "secret1");
        resign.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(ShellTestSupport.await(resign::isFinishing));
        assertEquals(userId, UserSession.getUserId());
        assertNotNull(UserSession.getCurrent().getSize());

        // Home again after the re-sign: the page's new answer (no longer pro) reaches the record.
        account.pro = false;
        SignInScreensTest.open(ASMainActivity.class,
                ASMainActivity.createIntent(RuntimeEnvironment.getApplication(), null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        answerStatePage(account.userId);
        assertTrue(UserSession.getCurrent().getLocked());
        assertFalse(UserSession.getCurrent().getEnabled());
    }
}
