/*
 * Starts the real application against the local backend and checks what its start-up leaves
 * behind. After each test, ShellTestSupport.reset clears the state start-up set, so later tests
 * see a fresh start. The single test checks four things. The application is the one the context
 * holders keep. Every module holds the same AppIntentBridge instance. The network layer's AppInfo
 * is a ServerUrlProvider that gives the backend URL. The campaigns fetched at start-up end up in
 * the preferences.
 */
package com.minoto.photobooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.minoto.appbase.AppRouter;
import com.minoto.archive.ArchiveHost;
import com.minoto.book.BookModuleProvider;
import com.minoto.calendar.CalendarBridge;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.model.Prefs;
import com.minoto.lbb.LbbAppContext;
import com.minoto.matrix.MatrixNavigator;
import com.minoto.network.NetworkEnvironment;
import com.minoto.photobooks.bridge.AppIntentBridge;
import com.minoto.photobooks.bridge.ServerUrlProvider;
import com.minoto.productbase.ProductBase;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.timeline.AppNavigator;
import com.minoto.uilib.AppContextHolder;
import com.minoto.uilib.UiHost;
import com.minoto.wallart.ArtsNavigator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app starts. ZnoApplication registers the products, runs StartupTask, which gives every
 * module its singleton backed by the one set of bridges, and caches the campaigns it fetches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class ZnoApplicationTest {

    /**
     * Shared by the whole class; startBackend sets it, and the API host check compares against its
     * base URL.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before the first test's application is created, so the server URL property is
        // already set when ZnoApplication starts; stopBackend restores the earlier property.
        backend = ShellTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellTestSupport.stopBackend(backend);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the foreground, opened and analytics page state that start-up set, and the
        // database this test used.
        ShellTestSupport.reset();
    }

    @Test
    public void startUpInstallsEveryModuleAndCachesTheCampaigns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ZnoApplication);
        // The very application object, not an equal one, must be registered in AppContext and
        // AppContextHolder.
        assertSame(app, AppContext.getApplication());
        assertSame(app, AppContextHolder.appContext);
        assertEquals("PB_LBB_N", ProductType.PB_LBB_N.getId());

        // One intent bridge answers for the router and every module.
        Object bridge = AppRouter.getInstance().getAppComponent();
        assertTrue(bridge instanceof AppIntentBridge);
        // assertSame, not assertEquals: each module must hold this same bridge object.
        assertSame(bridge, ProductBase.getInstance().getCartNavigator());
        assertSame(bridge, UiHost.getInstance().getUiIntentSource());
        assertSame(bridge, MatrixNavigator.getInstance().getIntentFactory());
        assertSame(bridge, BookModuleProvider.getInstance().getIntentFactory());
        assertSame(bridge, ArchiveHost.getInstance().getIntentFactory());
        assertSame(bridge, AppNavigator.getInstance().getIntentFactory());
        // CalendarBridge hands out its actions from createActions, and the result must be that
        // same bridge.
        assertSame(bridge, CalendarBridge.getInstance().createActions());
        assertSame(bridge, LbbAppContext.getInstance().getNavigator());
        assertSame(bridge, ArtsNavigator.getInstance().getIntentFactory());
        assertNotNull(MatrixNavigator.getInstance().getLauncher());
        // The book module's UI bridge is the UI helper that ProductBase holds.
        assertSame(ProductBase.getInstance().getUiHelper(), BookModuleProvider.getInstance().getUiBridge());
        assertNotNull(ProductBase.getInstance().getScreenProvider().getScreen(ProductType.PB_LBB_N));

        NetworkEnvironment.AppInfo info = NetworkEnvironment.getInstance().getInfo();
        assertTrue(info instanceof ServerUrlProvider);
        // The API host equals the backend's base URL, which ServerUrlProvider takes from the
        // system property set before start-up.
        assertEquals(backend.getBaseUrl(), info.getApiHost());

        // The campaigns fetched at start-up are kept for the home screen.
        assertTrue(ShellTestSupport.await(() ->
                !TextUtils.isEmpty(Prefs.CommonPrefs.getCampaignsData(app))));
        // A non-empty string is not enough; an empty data array would mean the fetch came back
        // with no campaigns.
        assertFalse(Prefs.CommonPrefs.getCampaignsData(app).contains("\"data\":[]"));
    }
}
