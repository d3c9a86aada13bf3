package com.minoto.appbase.common.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.appbase.common.account.session.EmailSignUp;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.model.Prefs;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.stubs.backend.Account;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.network.TestNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The cart screen (J41) of a signed-in user loads the cart from the server and shows one row per
 * project with its title and quantity, and the items total in the price summary.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppRouterFixture.install();
        Prefs.CommonPrefs.setUserInfoJson(RuntimeEnvironment.getApplication(),
                "{\"currencySymbol\":\"$\",\"currencyCode\":\"USD\",\"countryCode\":\"US\",\"currencyFractionDigits\":2}");
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        TestNetwork.useServer(backend.getBaseUrl());
        UserSession.clear();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppContext.setActivity(host);
        final boolean[] signedIn = {false};
        new EmailSignUp("US", "cart@example.com", "Cart Owner", "secret1", new AbstractSignIn.Callback() {
            @Override
            public void onSuccess() {
                signedIn[0] = true;
            }

            @Override
            public void onErrors(List<AbstractSignIn.ValidationError> errors) {
            }
        }).signIn(host);
        assertTrue(await(() -> signedIn[0]));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void cartShowsItsProjectsAndItemsTotal() throws Exception {
        Account account = backend.getStore().findByEmail("cart@example.com");
        Account.CartItem item = new Account.CartItem();
        item.id = "ci-1";
        item.product = "PB_LBB_N";
        item.skuCode = "LBB-5X7";
        item.name = "Little Black Book";
        item.skuDisplayName = "Little Black Book, 5X7";
        item.quantity = 2;
        item.unitPrice = 25.0;
        item.salePrice = 25.0;
        item.itemSource = "app";
        account.cart.add(item);

        ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class,
                ShoppingCartActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        controller.get().setTheme(R.style.UilibNoActionBarTheme);
        ShoppingCartActivity activity = controller.setup().get();
        AppContext.setActivity(activity);

        assertTrue(await(() -> {
            RecyclerView rows = activity.findViewById(R.id.recyclerView);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
        }));
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        int projectRows = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (rows.getChildViewHolder(row).getItemViewType() == 0) {
                projectRows++;
                assertEquals("Little Black Book", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
            }
        }
        assertEquals(1, projectRows);

        View itemsTotal = activity.findViewById(R.id.itemsTotalLayout);
        assertEquals(PriceFormatter.newInstance().formatPrice(50.0),
                ((TextView) itemsTotal.findViewById(R.id.priceValueView)).getText().toString());
    }
}
