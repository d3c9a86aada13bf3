/*
 * Runs the new-canvas start flow under Robolectric. Setup registers the canvas product type, swaps
 * in a product base that serves only the inline spec, clears any cached canvas spec and saves a
 * user. The test then picks one photo, reads the editor launch intent, loads the stored project by
 * its uid and checks the page size and photo placement against the spec. Teardown clears the cache
 * again and restores the earlier product base, since both are global state that later tests share.
 */
package com.minoto.wallart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.SpecOnlyProductBase;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.wallart.activity.ArtsMainActivity;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.Page;
import com.minoto.wallart.model.spec.ArtSpecFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The photo picked for a new canvas becomes a saved one-page project, sized from the spec,
 * and the wall art editor opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class WallArtStartTest {

    /**
     * Closes an e element with zero insets and also closes its p, so each use finishes one whole
     * parameter entry.
     */
    private static final String ZERO = " top=\"0\" bottom=\"0\" left=\"0\" right=\"0\"/></p>";
    /**
     * Two base sizes, a 38 px bleed and a 225 px canvas border on every side, every other inset
     * zero and a white matte color.
     */
    private static final String SPEC = "<spec version=\"2\"><global><dpi>300</dpi><options/></global><parameters>"
            + "<p id=\"frameBaseSize\" keyPattern=\"size\"><e key=\"8X10\" widthInInch=\"8\" heightInInch=\"10\"/>"
            + "<e key=\"12X12\" widthInInch=\"12\" heightInInch=\"12\"/></p>"
            + "<p id=\"bleed\" keyPattern=\"*\"><e key=\"*\" top=\"38\" bottom=\"38\" left=\"38\" right=\"38\"/></p>"
            + "<p id=\"canvasBorderThickness\" keyPattern=\"*\"><e key=\"*\" top=\"225\" bottom=\"225\" left=\"225\" right=\"225\"/></p>"
            + "<p id=\"frameBorderThickness\" keyPattern=\"*\"><e key=\"*\"" + ZERO
            + "<p id=\"boardInFrame\" keyPattern=\"*\"><e key=\"*\"" + ZERO
            + "<p id=\"boardInMatting\" keyPattern=\"*\"><e key=\"*\"" + ZERO
            + "<p id=\"matteSize\" keyPattern=\"*\"><e key=\"*\"" + ZERO
            + "<p id=\"floatBgSize\" keyPattern=\"*\"><e key=\"*\"" + ZERO
            + "<p id=\"matteStyleColor\" keyPattern=\"*\"><e key=\"*\" color=\"#FFFFFF\"/></p>"
            + "</parameters></spec>";

    private Activity activity;
    private ProductBase previousBase;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        Analytics.init(true);
        // The started intent is recorded on this activity's shadow, which the test reads back with
        // getNextStartedActivity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
        // Sets the id, service id, project holder class and spec factory class for this product
        // type before any flow code runs.
        ProductType.WALL_ART_CANVAS.setId("canvas").setServiceId("canvas")
                .setProjectHolderClass(ArtsProjectHolder.class).setSpecFactoryClass(ArtSpecFactory.class);
        // Kept so tearDown can put the global instance back.
        previousBase = ProductBase.getInstance();
        ProductBase.setInstance(new SpecOnlyProductBase(SPEC));
        // Forces the canvas spec to be built from SPEC and not from one cached by an earlier test.
        SpecCache.clearSpec(ProductType.WALL_ART_CANVAS);

        Layout2 user = new Layout2();
        user.setName("user-17");
        user.setTitle("Jo");
        UserSession.saveUser(user);
    }

    @After
    public void tearDown() {
        SpecCache.clearSpec(ProductType.WALL_ART_CANVAS);
        ProductBase.setInstance(previousBase);
    }

    @Test
    public void pickedPhotoBecomesASavedCanvasAndTheEditorOpens() {
        HashMap<String, String> options = new HashMap<>();
        options.put("product", "canvas");

        new ArtsSelectPhotosAction(ProductType.WALL_ART_CANVAS)
                .onSelectPhotos(new ArrayList<>(Collections.singletonList("/photos/beach.jpg")), options);

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ArtsMainActivity.class.getName(), started.getComponent().getClassName());
        // The uid comes from the launch intent, so finding a holder under it shows the project was
        // stored before the editor started.
        long uid = new ProductLaunchParams(started).projectUid;
        ArtsProjectHolder stored = (ArtsProjectHolder) ProjectHolderFactory.getProjectHolder(uid, ProductType.WALL_ART_CANVAS);
        assertNotNull(stored);

        Page page = stored.page();
        // An image of unknown proportions gets the square size: 12 in at 300 dpi, plus bleed and
        // the wrapped border on each side.
        assertEquals("12X12", page.spec.get("size"));
        // 3600 + 76 + 450 = 4126 px, the whole page width the spec yields for 12X12.
        assertEquals(3600 + 2 * 38 + 2 * 225, page.width, 1e-9);
        // A mirror wrap keeps the photo off the border: it starts inside border and bleed.
        PhotoElement photo = page.findPhotoElements().get(0);
        assertEquals("/photos/beach.jpg", photo.image().imageUrl);
        // 225 + 38 = 263 px from the page's left edge.
        assertEquals(225 + 38, photo.x, 1e-9);
        // The photo spans only the 3600 px content, without bleed or border.
        assertEquals(3600, photo.width, 1e-9);
    }
}
