/*
 * Opens the material swatch box screen as a signed-in user with the app router fixture installed.
 * The test clicks the toolbar's button and then waits for the screen to start another activity.
 * The started intent must carry the cart action. The backend account must then hold exactly one
 * cart line: the swatch SKU with quantity one. Waiting for the started activity, rather than
 * checking at once, lets the add to cart finish before the asserts.
 */
package com.minoto.appbase.standard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.minoto.uilib.TestViews.find;

import android.content.Intent;

import com.minoto.appbase.R;
import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.common.AppContext;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.stubs.backend.Account;
import com.minoto.uilib.widget.ToolbarButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The material swatch box screen puts its one fixed SKU in the cart and then shows the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialSwatchBoxTest {

    private ProductBaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        fixture.signIn("swatch@example.com", "secret1");
        // The router fixture is in place before the screen is built; the cart intent checked below
        // carries its test.CART action.
        AppRouterFixture.install();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void addToCartPutsTheSwatchBoxInTheCartAndOpensIt() throws Exception {
        // The screen draws its own toolbar, so its manifest entry gives it a theme without one.
        ActivityController<MaterialSwatchBoxActivity> controller = Robolectric.buildActivity(MaterialSwatchBoxActivity.class);
        // The theme is set on the activity before setup runs onCreate, so it is the one the layout
        // is inflated with.
        controller.get().setTheme(R.style.UilibNoActionBarTheme);
        MaterialSwatchBoxActivity activity = controller.setup().get();
        // Made the app's current activity for code that reaches for AppContext's activity.
        AppContext.setActivity(activity);

        // The ToolbarButton found in the toolbar is the add-to-cart action.
        find(activity.findViewById(R.id.toolbar), ToolbarButton.class).performClick();

        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        assertTrue(ProductBaseFixture.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals("test.CART", cart.getAction());
        Account account = fixture.backend.getStore().findByEmail("swatch@example.com");
        assertEquals(1, account.cart.size());
        assertEquals("SP_MT_SW_BX_12X16", account.cart.get(0).skuCode);
        assertEquals(1, account.cart.get(0).quantity);
    }
}
