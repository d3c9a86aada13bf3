/*
 * Every test builds a BaseActivity and sets it as AppContext's activity, so intents the router
 * starts are read from that activity's shadow. AppRouterFixture is installed first, and its
 * RecordingInterceptor collects the product types the router selects. ProductType is an enum, so
 * its ids are shared static state: setUp saves each id and replaces it with the enum name, and
 * tearDown puts every saved id back. Product tests idle the main looper before reading the
 * recorded selections.
 */
package com.minoto.appbase.common.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.appbase.common.AppRouterFixture.RecordingInterceptor;
import com.minoto.appbase.common.ui.activity.ASWebViewActivity;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.uilib.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Links the app opens: http(s) pages go to the in-app web view, zno://…product?name=X selects
 * the product named X (short names and aliases), zno://…open?openpage=… follows its target and
 * zno://…home goes to the main screen. Unknown names are not handled.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    /**
     * The extra key the web view screen reads its page from; started intents are checked for the
     * link under it.
     */
    private static final String EXTRA_URL = "com.minoto.photobooks.base.ui.activity.WebViewActivity.EXTRA_URL";

    /**
     * The ids the types had before setUp, keyed by type so tearDown can restore each one.
     */
    private final Map<ProductType, String> registeredIds = new EnumMap<>(ProductType.class);
    private BaseActivity activity;

    @Before
    public void setUp() {
        AppRouterFixture.install();
        // Ids as the app's product registry would give them; the previous ones come back after.
        for (ProductType type : ProductType.values()) {
            registeredIds.put(type, type.getId());
            // Using the enum name as the id makes each type's id predictable inside these tests.
            type.setId(type.name());
        }
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppContext.setActivity(activity);
    }

    @After
    public void tearDown() {
        // Every type is restored, or the ids set here would carry into later test classes in the
        // same process.
        for (Map.Entry<ProductType, String> entry : registeredIds.entrySet()) {
            entry.getKey().setId(entry.getValue());
        }
    }

    @Test
    public void webLinkOpensTheWebViewOnThatPage() {
        assertTrue(new DeepLinkRouter().handleUrl("https://www.example.com/brochure.html"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ASWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.example.com/brochure.html", next.getStringExtra(EXTRA_URL));
    }

    @Test
    public void productLinksSelectTheNamedProductType() {
        DeepLinkRouter router = new DeepLinkRouter();
        // Short names and aliases resolve as the assertion below lists: LPS to LPS, LMCR to LC,
        // canvas to WALL_ART_CANVAS, FF to WALL_ART_FLOAT_FRAME and WP to GIFT_WOOD_PLAQUE2, in
        // that order.
        assertTrue(router.handleUrl("zno://app/product?name=LPS"));
        assertTrue(router.handleUrl("zno://app/product?name=LMCR"));
        assertTrue(router.handleUrl("zno://app/product?name=canvas"));
        assertTrue(router.handleUrl("zno://app/product?name=FF"));
        assertTrue(router.handleUrl("zno://app/product?name=WP"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(ProductType.LPS, ProductType.LC, ProductType.WALL_ART_CANVAS,
                ProductType.WALL_ART_FLOAT_FRAME, ProductType.GIFT_WOOD_PLAQUE2), RecordingInterceptor.selected);
        // Selecting a product starts no activity directly from the current screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownProductNameIsNotHandled() {
        DeepLinkRouter router = new DeepLinkRouter();

        // An unknown name is rejected by both handleUrl and canHandleUrl, and nothing is selected.
        assertFalse(router.handleUrl("zno://app/product?name=POSTER"));
        assertFalse(router.canHandleUrl("zno://app/product?name=POSTER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingInterceptor.selected.isEmpty());
    }

    @Test
    public void openLinkFollowsItsTarget() {
        // Encoding keeps the target's colon and slashes inside a single query value.
        String target = Uri.encode("https://www.example.com/sale.html");

        assertTrue(new DeepLinkRouter().handleUrl("zno://app/open?openpage=" + target));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ASWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.example.com/sale.html", next.getStringExtra(EXTRA_URL));

        // The target is decoded once, so an encoded query in it stays encoded.
        String search = Uri.encode("https://www.example.com/search?q=salt%26pepper");
        // Uri.encode turns %26 into %2526, so one decode gives back exactly %26 and the ampersand
        // stays encoded.
        assertTrue(new DeepLinkRouter().handleUrl("zno://app/open?openpage=" + search));
        assertEquals("https://www.example.com/search?q=salt%26pepper",
                shadowOf(activity).getNextStartedActivity().getStringExtra(EXTRA_URL));
    }

    @Test
    public void openLinkWithoutATargetIsNotHandled() {
        DeepLinkRouter router = new DeepLinkRouter();

        // Without an openpage value, the open link is neither claimed nor handled.
        assertFalse(router.canHandleUrl("zno://app/open"));
        assertFalse(router.handleUrl("zno://app/open"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void homeLinkGoesToTheMainScreen() {
        DeepLinkRouter router = new DeepLinkRouter();
        assertTrue(router.isHomeUrl("zno://app/home"));
        assertFalse(router.isHomeUrl("https://www.example.com/home"));

        assertTrue(router.handleUrl("zno://app/home"));

        // Home starts the main action and finishes the current screen.
        assertEquals(AppRouterFixture.ACTION_MAIN, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
