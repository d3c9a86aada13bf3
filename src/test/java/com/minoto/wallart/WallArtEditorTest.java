package com.minoto.wallart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.minoto.uilib.TestViews.find;
import static com.minoto.uilib.TestViews.findTextContaining;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.ElementImageView;
import com.minoto.stubs.backend.Account;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.wallart.activity.ArtsMainActivity;
import com.minoto.wallart.activity.ArtsOptionsActivity;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.spec.ArtSpecFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Through the editor, each wall art the backend lists is started as the app starts it, with
 * the spec the backend serves, and the editor opens on it and draws its preview; the canvas shows
 * the photo and opens its crop, the mounted print and the standard frame go to the cart, and the
 * Options screen lists the sizes and prices the one chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class WallArtEditorTest {

    private ProductBaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        fixture.startActivity();
        fixture.signIn("art@example.com", "secret1");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void eachServedWallArtOpensTheEditorOnItsPreview() throws Exception {
        for (ProductType type : new ProductType[]{ProductType.WA_CANVASPRINT, ProductType.WA_MOUNTPRINT,
                ProductType.WA_ACRYLICPRINT, ProductType.WA_STANDARD}) {
            type.setId(type.name()).setServiceId(type.name()).setAssetsDir(type.name());
            Intent editor = startEditor(type);
            ArtsMainActivity screen = Robolectric.buildActivity(ArtsMainActivity.class, editor).setup().get();
            ViewGroup preview = screen.findViewById(R.id.layoutGift);
            assertTrue(type + " draws its preview", preview.getChildCount() > 0);
            // The foreground the spec names over the page ships with the app.
            ArtsProjectHolder holder = (ArtsProjectHolder) ProjectHolderFactory.getProjectHolder(
                    new ProductLaunchParams(editor).projectUid, type);
            screen.getAssets().open(holder.renderAssetEntry(SpecCache.getSpec(type), holder.page()).image).close();
            assertEquals("12X12", holder.page().spec.get("size"));
            if (type == ProductType.WA_CANVASPRINT) {
                // The wrapped canvas shows the photo, and a tap on it opens its crop.
                ElementImageView photoView = find(preview, ElementImageView.class);
                assertTrue(photoView.getPhotoElement().isExistImage());
                photoView.onSingleTapUp(null);
                assertEquals("crop", Shadows.shadowOf(screen).getNextStartedActivity().getAction());
            }
            if (type == ProductType.WA_MOUNTPRINT) {
                // Next puts the mounted print in the cart at the backend's price for its size.
                AppContext.setActivity(screen);
                List<Account.CartItem> cart = fixture.backend.getStore().findByEmail("art@example.com").cart;
                clickToolbarButton(screen.findViewById(R.id.toolbar));
                assertTrue(ProductBaseFixture.await(() -> cart.size() == 1));
                assertEquals("WA_MOUNTPRINT-12X12", cart.get(0).skuCode);
                assertEquals(44.99, cart.get(0).unitPrice, 1e-9);
            }
            fixture.startActivity();
        }
    }

    @Test
    public void canvasAndAcrylicOptionsListTheSizesAndASizeChangeShowsItsPrice() throws Exception {
        for (ProductType type : new ProductType[]{ProductType.WA_CANVASPRINT, ProductType.WA_ACRYLICPRINT}) {
            type.setId(type.name()).setServiceId(type.name()).setAssetsDir(type.name());
            ArtsOptionsActivity screen = Robolectric.buildActivity(ArtsOptionsActivity.class,
                    startEditor(type).setClass(fixture.activity, ArtsOptionsActivity.class)).setup().get();
            ViewGroup rows = screen.findViewById(R.id.layoutMenuOptions);
            findTextContaining(rows, "11 x 14 in").performClick();
            // The backend's price of the 11 x 14 in size.
            String price = type == ProductType.WA_CANVASPRINT ? "$59.99" : "$79.99";
            View info = screen.findViewById(R.id.projectInfoRender);
            assertTrue(type + " shows " + price, ProductBaseFixture.await(() -> findTextContaining(info, price) != null));
            fixture.startActivity();
        }
    }

    @Test
    public void eachWallArtLinkOpensTheEditorOnTheSpecTheAppShips() throws Exception {
        // The types the links CVM, SF, FF, ALP, MTP and WDP name, with the ids the registry gives them.
        ProductType[] types = {ProductType.WALL_ART_FRAME_CANVAS, ProductType.WALL_ART_STANDARD_FRAME,
                ProductType.WALL_ART_FLOAT_FRAME, ProductType.WALL_ART_ACRYLIC_PRINT, ProductType.WALL_ART_METAL_PRINT,
                ProductType.WALL_ART_WOOD_PRINT};
        String[] ids = {"frameCanvas", "contemporary", "floatFrame", "acrylicPrint", "metalPrint", "woodPrint"};
        for (int i = 0; i < types.length; i++) {
            types[i].setId(ids[i]).setServiceId(ids[i]).setAssetsDir("frame");
            ArtsMainActivity screen = Robolectric.buildActivity(ArtsMainActivity.class, startEditor(types[i])).setup().get();
            assertTrue(ids[i] + " draws its preview", ((ViewGroup) screen.findViewById(R.id.layoutGift)).getChildCount() > 0);
            if (types[i] == ProductType.WALL_ART_STANDARD_FRAME) {
                // Next puts the standard frame in the cart under the name the app shows for it.
                AppContext.setActivity(screen);
                List<Account.CartItem> cart = fixture.backend.getStore().findByEmail("art@example.com").cart;
                clickToolbarButton(screen.findViewById(R.id.toolbar));
                assertTrue(ProductBaseFixture.await(() -> cart.size() == 1));
                assertEquals("Standard Frame", cart.get(0).name);
            }
            fixture.startActivity();
        }
    }

    /** Starts the wall art as the app starts it, with one photo; the editor it opens. */
    private Intent startEditor(ProductType type) throws Exception {
        File photo = new File(fixture.app.getFilesDir(), "beach.png");
        // A square photo takes each product's square size.
        ImageIO.write(new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB), "png", photo);
        type.setProjectHolderClass(ArtsProjectHolder.class).setSpecFactoryClass(ArtSpecFactory.class);
        UIProduct product = new UIProduct();
        product.productType = type;
        product.makeMediatorClass = ArtsMakeMediator.class;
        product.startProject(-1);

        Intent picker = Shadows.shadowOf(fixture.activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        ((ArtsSelectPhotosAction) picker.getSerializableExtra("next_action"))
                .onSelectPhotos(new ArrayList<>(Collections.singletonList(photo.getAbsolutePath())), options);
        Intent editor = Shadows.shadowOf(fixture.activity).getNextStartedActivity();
        assertEquals(ArtsMainActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    private static void clickToolbarButton(ViewGroup toolbar) {
        find(toolbar, ToolbarButton.class).performClick();
    }
}
