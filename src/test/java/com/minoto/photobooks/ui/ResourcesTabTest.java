/*
 * Opens the main screen on page index 2, waits for the resource list to be attached and to lay out
 * rows, then taps the second row and reads the intent the main screen started. The expected viewer
 * link appends the UTF-8 URL-encoded PDF address to the viewer's url parameter, and the extras are
 * read under the key prefix the web screen uses.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.common.ui.activity.ASWebViewActivity;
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

import java.net.URLEncoder;

/**
 * The Resources tab lists the brochure, price list, shipping list and comparison chart; a tap
 * opens the document's PDF in the web screen through the online viewer, with download allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class ResourcesTabTest {

    /** The web screen's extras, as ASWebViewActivity names them. */
    private static final String EXTRAS = "com.minoto.photobooks.base.ui.activity.WebViewActivity.";

    /**
     * Shared by the class; it is started once and reset around each test.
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

    @Test
    public void aDocumentRowOpensItsPdfInTheWebScreen() throws Exception {
        ASMainActivity main = SignInScreensTest.open(ASMainActivity.class,
                ASMainActivity.createIntentForPage(RuntimeEnvironment.getApplication(), 2));
        // The tab's content is attached after open returns, so the list is waited for.
        assertTrue(ShellTestSupport.await(() -> main.findViewById(R.id.rv_resourceList) != null));
        RecyclerView list = main.findViewById(R.id.rv_resourceList);
        // Children exist only once rows are laid out; before that,
        // findViewHolderForAdapterPosition finds no holder.
        assertTrue(ShellTestSupport.await(() -> list.getChildCount() > 0));
        // One row for each document: brochure, price list, shipping list and comparison chart.
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 1, the second row, is the price list.
        RecyclerView.ViewHolder priceList = list.findViewHolderForAdapterPosition(1);
        assertEquals("Price List", ((TextView) priceList.itemView.findViewById(R.id.tv_resourceTitle)).getText().toString());

        priceList.itemView.performClick();

        // Robolectric records the started web screen instead of launching it.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ASWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url="
                        + URLEncoder.encode("http://op.photobooks.example/price/Price_List_USD.pdf", "UTF-8"),
                web.getStringExtra(EXTRAS + "EXTRA_URL"));
        assertEquals("Price List", web.getStringExtra(EXTRAS + "EXTRA_TITLE"));
        // The default false makes a missing flag fail the check.
        assertTrue(web.getBooleanExtra(EXTRAS + "EXTRA_CAN_DOWNLOAD_FLAG", false));
    }
}
