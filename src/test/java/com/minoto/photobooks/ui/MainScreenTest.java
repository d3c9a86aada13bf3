package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.model.cloudmessage.entry.ASCampaignEntry;
import com.minoto.common.data.UserSession;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.model.common.AppLifecycleHelper;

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
 * The launcher opens the home screen with its tabs and the backend's prices. The splash screen marks the app as open and hands the link (an outside one,
 * else the campaign's page) to the main screen; the main screen shows its four tabs and keeps
 * running when the user signs in while it is up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class MainScreenTest {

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

    private static ASCampaignEntry campaign(String linkPage) {
        Bundle data = new Bundle();
        data.putString("bizType", "campaign");
        data.putString("campaignId", "spring");
        data.putString("linkpage", linkPage);
        return new ASCampaignEntry(data);
    }

    private static Intent forwarded(Intent splashIntent) {
        ASSplashActivity splash = Robolectric.buildActivity(ASSplashActivity.class, splashIntent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashHandsTheLinkToTheMainScreen() {
        // A campaign notification: its page is the link.
        Intent campaignStart = AppRouter.getInstance().getNavigator()
                .createCampaignIntent(RuntimeEnvironment.getApplication(), null, campaign("zno:///product?name=LBB"));
        Intent main = forwarded(campaignStart);
        assertTrue(AppLifecycleHelper.appOpened);
        assertEquals(ASMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Uri.parse("zno:///product?name=LBB"), main.getData());

        // An outside link is kept over the campaign's page; a plain start carries none.
        Intent both = ASSplashActivity.createIntent(RuntimeEnvironment.getApplication(),
                Uri.parse("zno:///home"), campaign("zno:///product?name=LBB"));
        assertEquals(Uri.parse("zno:///home"), forwarded(both).getData());
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), ASSplashActivity.class);
        assertEquals(null, forwarded(plain).getData());
    }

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
    @Config(qualifiers = "w360dp-h1600dp")
    public void launcherOpensTheHomeScreenWithTheBackendsPrices() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent main = forwarded(launch);
        ASMainActivity activity = Robolectric.buildActivity(ASMainActivity.class, main).setup().get();

        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tl_bottom_nav)).getTabCount());
        View home = activity.getWindow().getDecorView();
        // The categories of the Create tab, each with its lowest price from the backend's price table.
        assertTrue(ShellTestSupport.await(() -> shows(home, "From $49.99 USD")));
        assertTrue(shows(home, "Layflat Photo Book"));
        assertTrue(shows(home, "Canvas Print"));
        // The swatch box, priced by its one size, at the end of the list.
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(ShellTestSupport.await(() -> shows(home, "Material Swatch Box") && shows(home, "From $4.99 USD")));
        // The sample book row, last, shows its title and picture.
        View sample = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView;
        assertEquals(activity.getString(R.string.SP_SAMPLE_BOOK), ((TextView) sample.findViewById(R.id.product_title)).getText().toString());
        assertNotNull(((ImageView) sample.findViewById(R.id.product_image)).getDrawable());
    }

    @Test
    public void mainScreenShowsItsTabsAndKeepsRunningThroughASignIn() throws Exception {
        ActivityController<ASMainActivity> controller = Robolectric.buildActivity(ASMainActivity.class,
                ASMainActivity.createIntentForPage(RuntimeEnvironment.getApplication(), 3));
        controller.get().setTheme(R.style.UilibNoActionBarTheme);
        ASMainActivity activity = controller.setup().get();

        TabLayout tabs = activity.findViewById(R.id.tl_bottom_nav);
        assertEquals(4, tabs.getTabCount());
        ViewPager2 pages = activity.findViewById(R.id.vp2_fragments);
        assertEquals(3, pages.getCurrentItem());
        assertEquals("My Stuff", ((TextView) activity.findViewById(R.id.tool_bar_title)).getText().toString());

        // Signing in elsewhere, then coming back: the tab screen learns of it on resume.
        ShellTestSupport.signIn("ivy@example.com", "secret1");
        assertTrue(UserSession.isLoggedIn());
        controller.pause().resume();
        ShellTestSupport.await(() -> true);
        assertFalse(activity.isFinishing());
    }
}
