package com.minoto.appbase.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.UrlBuilder;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.network.service.DownloadFile;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.photobooks.ui.ASSelectPhotosActivity;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A new standard print opens the size screen, which lists the print spec's sizes from the
 * backend with their prices from the discount price file; a tap on a size runs the print's size
 * step, which opens the photo picker for 1 to 300 photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class SelectSizeTest {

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
        // The spec list and specs an earlier test's server gave, as a new process would have none.
        TestDatabases.resetStatics(OptionsLoader.class, SpecCache.class);
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    @Test
    public void aTappedSizeLeadsToThePhotoPicker() throws Exception {
        // The size prices come from the discount price file the home screen downloads.
        UrlBuilder prices = new UrlBuilder();
        new DownloadFile(prices.buildUrl(new PriceFormatter().getCurrencyCode()), prices.getDestination()).sync();
        Activity product = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(product);
        ProductManager.getInstance().createProductByType(ProductType.PP_STANDARD_PHOTO).startProject(-1);
        Intent sizes = shadowOf(product).getNextStartedActivity();
        assertEquals(ASSelectSizeActivity.class.getName(), sizes.getComponent().getClassName());

        ASSelectSizeActivity screen = Robolectric.buildActivity(ASSelectSizeActivity.class, sizes).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        // Three sizes, and the list's footer.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("4X6", ((TextView) first.findViewById(R.id.tv_size_name)).getText().toString());
        TextView price = first.findViewById(R.id.price_without_discount);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("$0.29 USD", price.getText().toString());
        first.performClick();

        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ASSelectPhotosActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("min_select_size", -1));
        assertEquals(300, pick.getIntExtra("max_select_size", -1));
    }
}
