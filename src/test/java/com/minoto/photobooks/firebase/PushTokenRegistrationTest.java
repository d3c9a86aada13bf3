/*
 * Checks that the messaging service registers a new push token with the backend. The test signs
 * in, fixes the token that FirebaseInstanceId hands out, builds AppFirebaseInstanceIdService and
 * passes it the token. It then runs the main looper until the preferences record the token under
 * push_token_registered, and reads the backend's device record for this device's GUID. Shared
 * statics are reset before and after the test, and the fixed token is cleared afterwards.
 */
package com.minoto.photobooks.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.minoto.common.AppConfig;
import com.minoto.common.data.UserSession;
import com.minoto.common.model.Prefs;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.stubs.backend.Store;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A new push token, handed to the app's messaging service, is registered on the server for
 * this device and the signed-in customer, and remembered as registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class PushTokenRegistrationTest {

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
        // Clears the fixed token before the reset, so a later test is not given this one.
        FirebaseInstanceId.issueTokenForTest(null);
        ShellTestSupport.reset();
    }

    @Test
    public void aNewTokenIsRegisteredForTheDeviceAndTheSignedInCustomer() throws Exception {
        ShellTestSupport.signIn("gil@example.com", "secret1");
        // The issued token and the one passed to onNewToken are the same, so the assertions hold
        // whichever one the service reads.
        FirebaseInstanceId.issueTokenForTest("push-token-1");

        AppFirebaseInstanceIdService service =
                Robolectric.buildService(AppFirebaseInstanceIdService.class).create().get();
        service.onNewToken("push-token-1");

        SharedPreferences prefs = Prefs.CommonPrefs.prefs(RuntimeEnvironment.getApplication());
        // The request finishes after onNewToken returns, so the test runs the looper until the
        // preference appears, for up to fifteen seconds.
        assertTrue(ShellTestSupport.await(() -> "push-token-1".equals(prefs.getString("push_token_registered", null))));
        Store.DeviceProfile device = backend.getStore().device(AppConfig.getGuid());
        assertNotNull(device);
        assertEquals("push-token-1", device.pushToken);
        // The device record must carry the customer id the sign-in set, and the app's client key
        // as its device type.
        assertEquals(UserSession.getCustomerId(), device.customerId);
        assertEquals(AppConfig.getClientKey(), device.deviceType);
    }
}
