/*
 * Runs calendar creation and ordering end to end inside a ProductBaseFixture, which supplies the
 * app, a host activity and a backend with accounts and carts. setUp configures the LC,
 * PC_LITTLE_MOMENTS and PC types before the fixture's activity starts, and the cart test adds WC
 * and DC the same way. newCalendar drives CalendarMakeMediator to the photo picker, writes as many
 * small PNG files as the picker allows, hands them to its next_action and returns the intent of
 * the main screen that follows. The tests then build that screen with Robolectric and check its
 * pages, date images, cart lines or the picker opened for a lost photo.
 */
package com.minoto.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarMakeMediator;
import com.minoto.calendar.model.CalendarSelectPhotosAction;
import com.minoto.calendar.model.DeskCalendarProjectHolder;
import com.minoto.calendar.model.LittleMomentsCalendarProjectHolder;
import com.minoto.calendar.model.Page;
import com.minoto.calendar.model.PosterCalendarProjectHolder;
import com.minoto.calendar.model.WallCalendarProjectHolder;
import com.minoto.calendar.model.spec.CalendarSpecFactory;
import com.minoto.calendar.widget.CalendarAreaRenderer;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.stubs.backend.Account;

import com.minoto.uilib.TestViews;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ToolbarButton;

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
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A new Little Moments calendar takes its spec from the backend, skips the size screen with
 * the first size, builds one month page per picked photo from the shipped LC templates, and the
 * calendar main screen opens on it and shows its pages. Wall, desk, poster and Little Moments
 * calendars each show their date images and go from their screen to the cart at the backend's
 * price.
 */
@RunWith(RobolectricTestRunner.class)
public class LittleMomentsEditorTest {

    private ProductBaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        // Each type gets an id, service id, category, assets directory, holder class and spec
        // factory. PC_LITTLE_MOMENTS has its own assets directory and names LC as its related
        // product; the others share the calendar assets.
        ProductType.LC.setId("LC").setServiceId("LC").setCategory("calendar").setAssetsDir("calendar")
                .setProjectHolderClass(LittleMomentsCalendarProjectHolder.class).setSpecFactoryClass(CalendarSpecFactory.class);
        ProductType.PC_LITTLE_MOMENTS.setId("PC_LITTLE_MOMENTS").setServiceId("PC_LITTLE_MOMENTS").setCategory("calendar")
                .setAssetsDir("PC_LITTLE_MOMENTS").setRelatedProduct(ProductType.LC)
                .setProjectHolderClass(LittleMomentsCalendarProjectHolder.class).setSpecFactoryClass(CalendarSpecFactory.class);
        ProductType.PC.setId("PC").setServiceId("PC").setCategory("calendar").setAssetsDir("calendar")
                .setProjectHolderClass(PosterCalendarProjectHolder.class).setSpecFactoryClass(CalendarSpecFactory.class);
        fixture.startActivity();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void pickedPhotosBecomeMonthPagesAndTheMainScreenShowsThem() throws Exception {
        // Opened for a calendar that isn't there, the main screen closes.
        assertTrue(Robolectric.buildActivity(CalendarMainActivity.class, new ProductLaunchParams(ProductType.PC_LITTLE_MOMENTS, 1L)
                .createIntent(fixture.activity, CalendarMainActivity.class)).create().start().resume().get().isFinishing());
        UIProduct product = new UIProduct();
        product.productType = ProductType.PC_LITTLE_MOMENTS;
        // Starts from the fixture's activity. The next activity that activity starts is expected
        // to be the photo picker.
        new CalendarMakeMediator().createNewProject(product);

        Intent picker = Shadows.shadowOf(fixture.activity).getNextStartedActivity();
        assertNotNull(picker);
        @SuppressWarnings("unchecked")
        HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        // The size screen is skipped by passing the first size, 7X5, in the picker options. The
        // picker must take at least 12 photos, one per month.
        assertEquals("7X5", options.get("size"));
        assertEquals(12, picker.getIntExtra("min_select_size", -1));

        // Twelve black 40 x 30 PNG files in the app's files dir. They are handed below straight to
        // the picker's serialized next_action with the same options, as the picker would hand them
        // on.
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            File file = new File(fixture.app.getFilesDir(), "month" + i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            photos.add(file.getAbsolutePath());
        }
        ((CalendarSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(photos, options);

        Intent main = Shadows.shadowOf(fixture.activity).getNextStartedActivity();
        assertEquals(CalendarMainActivity.class.getName(), main.getComponent().getClassName());
        // The new project's uid travels in the launch params of the main screen intent and is used
        // to load the saved holder.
        long uid = new ProductLaunchParams(main).projectUid;
        BaseCalendarProjectHolder stored = (BaseCalendarProjectHolder)
                ProjectHolderFactory.getProjectHolder(uid, ProductType.PC_LITTLE_MOMENTS);
        // One page per picked photo.
        assertEquals(12, stored.project().pages.size());
        // 7X5 is 2100 x 1500 plus 38 of bleed on each side; the template's photo fills the top 70%.
        Page january = (Page) stored.project().pages.get(0);
        assertEquals(2176, january.width, 1e-9);
        PhotoElement photo = january.findPhotoElement();
        // January's slot holds the first picked path unchanged.
        assertEquals(photos.get(0), photo.image().imageUrl);
        // The height is 1500 + 2 x 38 = 1576, so the photo is 0.7 x 1576 = 1103.2 high. The width
        // checked above is likewise 2100 + 76 = 2176.
        assertEquals(0.7 * 1576, photo.height, 1e-6);
        // The template puts the calendar element last among the page's elements.
        assertEquals("CalendarElement", january.elements.get(january.elements.size() - 1).type);

        CalendarMainActivity screen = Robolectric.buildActivity(CalendarMainActivity.class, main).setup().get();
        RecyclerView pages = screen.findViewById(R.id.recyclerView);
        // The main screen's list has one item per page, twelve here.
        assertEquals(12, pages.getAdapter().getItemCount());
    }

    @Test
    public void eachCalendarGoesFromItsScreenToTheCartWithItsPrice() throws Exception {
        // A signed-in account is needed so ordered lines land in its backend cart.
        fixture.signIn("calendar@example.com", "secret1");
        ProductType.WC.setId("WC").setServiceId("WC").setCategory("calendar").setAssetsDir("calendar")
                .setProjectHolderClass(WallCalendarProjectHolder.class).setSpecFactoryClass(CalendarSpecFactory.class);
        ProductType.DC.setId("DC").setServiceId("DC").setCategory("calendar").setAssetsDir("calendar")
                .setProjectHolderClass(DeskCalendarProjectHolder.class).setSpecFactoryClass(CalendarSpecFactory.class);
        // This list is fetched once and counted again after each order, so the test relies on
        // orders being added to this same list.
        List<Account.CartItem> cart = fixture.backend.getStore().findByEmail("calendar@example.com").cart;
        // Wall, desk and poster calendars order from their main screen; Little Moments (the LMCR
        // link's type) through its upgrade screen, which offers the crystal 8X6.
        Object[][] calendars = {{ProductType.WC, "WC-11X8.5", 29.99}, {ProductType.DC, "DC-8X6", 24.99},
                {ProductType.PC, "PC-11X17", 34.99}, {ProductType.LC, "LC-8X6", 24.99}};
        // Each pass orders one more calendar, so after pass n the cart holds n + 1 lines and the
        // newest is the last one.
        for (int n = 0; n < calendars.length; n++) {
            Object[] calendar = calendars[n];
            int lines = n + 1;
            ProductType type = (ProductType) calendar[0];
            Intent main = newCalendar(type);
            // The main screen class depends on the type (for PC it is PosterCalendarMainActivity),
            // so it is read from the intent. visible() attaches the window so its views get drawn.
            Activity screen = Robolectric.buildActivity(mainClass(main), main).setup().visible().get();
            AppContext.setActivity(screen);
            // The month's date image comes from the backend.
            assertTrue(type + " shows its date image", ProductBaseFixture.await(() -> dateImageShown(screen.getWindow().getDecorView())));
            // Clicking the toolbar's ToolbarButton orders the calendar, except for LC, where it
            // opens the upgrade screen.
            TestViews.find(screen.findViewById(R.id.toolbar), ToolbarButton.class).performClick();
            if (type == ProductType.LC) {
                // The upgrade screen is built from the intent the LC main screen started. Its own
                // toolbar button then places the order.
                Activity upgrade = Robolectric.buildActivity(LcUpgradeActivity.class,
                        Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
                AppContext.setActivity(upgrade);
                TestViews.find(upgrade.findViewById(R.id.toolbar), ToolbarButton.class).performClick();
            }
            assertTrue(type + " reaches the cart", ProductBaseFixture.await(() -> cart.size() == lines));
            Account.CartItem line = cart.get(lines - 1);
            assertEquals(calendar[1], line.skuCode);
            // The cast unboxes the Double taken from the table.
            assertEquals((double) calendar[2], line.unitPrice, 1e-9);
            // Starts the fixture's activity again before the next type, whose picker and
            // main-screen intents are read from fixture.activity.
            fixture.startActivity();
        }
    }

    @Test
    public void aPosterWhosePhotoWasLostTakesANewOne() throws Exception {
        // A poster that isn't there closes its screen too.
        assertTrue(Robolectric.buildActivity(PosterCalendarMainActivity.class, new ProductLaunchParams(ProductType.PC, 1L)
                .createIntent(fixture.activity, PosterCalendarMainActivity.class)).setup().get().isFinishing());
        Intent main = newCalendar(ProductType.PC);
        // Matches the name newCalendar gave the first photo of the type.
        File file = new File(fixture.app.getFilesDir(), ProductType.PC + "-0.png");

        // The photo is gone from the device when the poster opens, which empties its frame; Replace
        // then opens the picker for it.
        assertTrue(file.delete());
        // Built after the delete, so the poster opens with its photo gone.
        PosterCalendarMainActivity screen = Robolectric.buildActivity(PosterCalendarMainActivity.class, main).setup().get();
        // The sheet shows once, however often it was drawn.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.renderContainer)).getChildCount());
        AppContext.setActivity(screen);
        screen.findViewById(R.id.btnHandleImage).performClick();
        assertEquals(289, Shadows.shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    /**
     * A new calendar of the type with as many photos as its picker takes (files named type-i.png),
     * as the picker hands them on: the intent of the main screen it opens.
     */
    private Intent newCalendar(ProductType type) throws Exception {
        UIProduct product = new UIProduct();
        product.productType = type;
        new CalendarMakeMediator().createNewProject(product);
        Intent picker = Shadows.shadowOf(fixture.activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        ArrayList<String> photos = new ArrayList<>();
        // The bound is the picker's max_select_size. If that extra is absent, the bound is -1 and
        // no photos are written.
        for (int i = 0; i < picker.getIntExtra("max_select_size", -1); i++) {
            File file = new File(fixture.app.getFilesDir(), type + "-" + i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            photos.add(file.getAbsolutePath());
        }
        ((CalendarSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(photos, options);
        // The main screen is the next activity the fixture's activity starts once the photos are
        // handed on.
        return Shadows.shadowOf(fixture.activity).getNextStartedActivity();
    }

    private static boolean dateImageShown(View view) {
        // A renderer's children are not searched further. Its answer is whether its date image
        // view has a drawable, and a false here lets the loop continue with its siblings.
        if (view instanceof CalendarAreaRenderer) {
            return ((ImageView) view.findViewById(R.id.calendar_area_image)).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            // Depth-first over the view tree. Returns true as soon as any renderer shows a date
            // image.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (dateImageShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> mainClass(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component by reflection. The cast is unchecked, so
        // a name that is not an activity fails only when Robolectric builds it.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
