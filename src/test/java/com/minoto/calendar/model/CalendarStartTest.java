/*
 * Drives CalendarMakeMediator.createNewProject for a wall calendar against a one-size spec, then
 * checks the single intent it starts on a bare Robolectric activity. setUp points AppContext at
 * that activity and configures the WC product type. It also swaps in a ProductBase that parses the
 * inline spec and answers createIntent with a plain intent, and clears the cached WC spec.
 * tearDown clears the spec again and restores the earlier ProductBase so other tests are
 * unaffected.
 */
package com.minoto.calendar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.minoto.calendar.model.spec.CalendarSpecFactory;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.SpecOnlyProductBase;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.UIProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * A new wall calendar whose spec offers one size skips the size screen and asks the photo
 * picker for exactly one photo per month, carrying the chosen size on to the project builder.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarStartTest {

    /**
     * The size group holds one option, and the option map gives that same id as value and default
     * for every product key, so the spec leaves nothing to choose.
     */
    private static final String SPEC = "<spec version=\"4\"><global><dpi>300</dpi><options>"
            + "<group id=\"size\"><option id=\"11X8.5\" name=\"11X8.5\" title=\"11 x 8.5 in\"/></group>"
            + "</options></global>"
            + "<configurableOptionMap><c id=\"size\" keyPattern=\"product\"><e key=\"*\" value=\"11X8.5\" defaultValue=\"11X8.5\"/></c></configurableOptionMap>"
            + "</spec>";

    private Activity activity;
    /**
     * The ProductBase singleton found before this test, put back in tearDown.
     */
    private ProductBase previousBase;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Intents the mediator starts are recorded on this activity's shadow, which the test reads
        // afterwards.
        AppContext.setActivity(activity);
        ProductType.WC.setId("WC").setServiceId("WC").setSpecFactoryClass(CalendarSpecFactory.class);
        previousBase = ProductBase.getInstance();
        ProductBase.setInstance(new PickerProductBase());
        // Without this, a WC spec cached by an earlier test could be served instead of SPEC.
        SpecCache.clearSpec(ProductType.WC);
    }

    @After
    public void tearDown() {
        SpecCache.clearSpec(ProductType.WC);
        ProductBase.setInstance(previousBase);
    }

    @Test
    public void singleSizeGoesStraightToTwelvePhotos() {
        UIProduct product = new UIProduct();
        product.productType = ProductType.WC;

        new CalendarMakeMediator().createNewProject(product);

        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        // The -1 default makes an absent extra fail rather than pass.
        assertEquals(12, picker.getIntExtra("min_select_size", -1));
        assertEquals(12, picker.getIntExtra("max_select_size", -1));
        @SuppressWarnings("unchecked")
        HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        // The size comes from the spec's only option, and the product from the id set on WC in
        // setUp.
        assertEquals("11X8.5", options.get("size"));
        assertEquals("WC", options.get("product"));
        assertTrue(picker.getSerializableExtra("next_action") instanceof CalendarSelectPhotosAction);
    }

    /** Serves the calendar spec, and a plain intent for the photo picker. */
    private static class PickerProductBase extends SpecOnlyProductBase {
        PickerProductBase() {
            super(SPEC);
        }

        @Override
        public CartNavigator getCartNavigator() {
            // Only the photo picker's intent is asked for here.
            return (CartNavigator) Proxy.newProxyInstance(CartNavigator.class.getClassLoader(),
                    new Class<?>[]{CartNavigator.class},
                    (proxy, method, args) -> "createIntent".equals(method.getName()) && args.length == 1
                            ? new Intent("pick-photos") : null);
        }
    }
}
