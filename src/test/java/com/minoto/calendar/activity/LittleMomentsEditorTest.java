package com.minoto.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarMakeMediator;
import com.minoto.calendar.model.CalendarSelectPhotosAction;
import com.minoto.calendar.model.LittleMomentsCalendarProjectHolder;
import com.minoto.calendar.model.Page;
import com.minoto.calendar.model.spec.CalendarSpecFactory;
import com.minoto.common.ProductType;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.model.ProjectHolderFactory;

import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;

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

import javax.imageio.ImageIO;

/**
 * J29: a new Little Moments calendar takes its spec from the backend, skips the size screen with
 * the first size, builds one month page per picked photo from the shipped LC templates, and the
 * calendar main screen opens on it and shows its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class LittleMomentsEditorTest {

    private ProductBaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        ProductType.LC.setId("LC").setServiceId("LC").setCategory("calendar").setAssetsDir("calendar")
                .setProjectHolderClass(LittleMomentsCalendarProjectHolder.class).setSpecFactoryClass(CalendarSpecFactory.class);
        ProductType.PC_LITTLE_MOMENTS.setId("PC_LITTLE_MOMENTS").setServiceId("PC_LITTLE_MOMENTS").setCategory("calendar")
                .setAssetsDir("PC_LITTLE_MOMENTS").setRelatedProduct(ProductType.LC)
                .setProjectHolderClass(LittleMomentsCalendarProjectHolder.class).setSpecFactoryClass(CalendarSpecFactory.class);
        fixture.startActivity();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void pickedPhotosBecomeMonthPagesAndTheMainScreenShowsThem() throws Exception {
        UIProduct product = new UIProduct();
        product.productType = ProductType.PC_LITTLE_MOMENTS;
        new CalendarMakeMediator().createNewProject(product);

        Intent picker = Shadows.shadowOf(fixture.activity).getNextStartedActivity();
        assertNotNull(picker);
        @SuppressWarnings("unchecked")
        HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        assertEquals("7X5", options.get("size"));
        assertEquals(12, picker.getIntExtra("min_select_size", -1));

        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            File file = new File(fixture.app.getFilesDir(), "month" + i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            photos.add(file.getAbsolutePath());
        }
        ((CalendarSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(photos, options);

        Intent main = Shadows.shadowOf(fixture.activity).getNextStartedActivity();
        assertEquals(CalendarMainActivity.class.getName(), main.getComponent().getClassName());
        long uid = new ProductLaunchParams(main).projectUid;
        BaseCalendarProjectHolder stored = (BaseCalendarProjectHolder)
                ProjectHolderFactory.getProjectHolder(uid, ProductType.PC_LITTLE_MOMENTS);
        assertEquals(12, stored.project().pages.size());
        // 7X5 is 2100 x 1500 plus 38 of bleed on each side; the template's photo fills the top 70%.
        Page january = (Page) stored.project().pages.get(0);
        assertEquals(2176, january.width, 1e-9);
        PhotoElement photo = january.findPhotoElement();
        assertEquals(photos.get(0), photo.image().imageUrl);
        assertEquals(0.7 * 1576, photo.height, 1e-6);
        assertEquals("CalendarElement", january.elements.get(january.elements.size() - 1).type);

        CalendarMainActivity screen = Robolectric.buildActivity(CalendarMainActivity.class, main).setup().get();
        RecyclerView pages = screen.findViewById(R.id.recyclerView);
        assertEquals(12, pages.getAdapter().getItemCount());
    }
}
