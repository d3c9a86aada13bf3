/*
 * Checks the standard print PhotoAdder against a holder padded to 120 pages that all use one tall
 * photo. Opening the add-photos picker must cap the selection at what remains of 300 pages. It
 * must also disable the photo already used. The adder's page-limit check must turn true only when
 * the 300th page is added. The spec is registered under the standard print type and read back from
 * SpecCache.
 */
package com.minoto.appbase.print.spp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.minoto.appbase.print.PrintProjectHolderFactory;
import com.minoto.appbase.print.PrintStartTest;
import com.minoto.appbase.print.ProductsFixture;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.spec.SpecCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A standard print project holds at most 300 pages; adding photos offers only what is left
 * and never a photo already in the project.
 */
@RunWith(RobolectricTestRunner.class)
public class SppPhotoCapTest {

    private ProductsFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductsFixture().spec(ProductType.PR, PrintStartTest.SPEC);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void addingPhotosOffersOnlyThePagesLeftUpTo300() throws Exception {
        AsSpec spec = SpecCache.getSpec(ProductType.PR);
        String photo = fixture.photo("tall", 600, 900);
        BasePrintProjectHolder holder = new PrintProjectHolderFactory(spec, ProductType.PR)
                .createHolder(Collections.singletonList(photo));
        holder.setDefaultSummary(spec);
        holder.setDefaultPages(spec);
        Image image = ((Project) holder.project()).images.get(0);
        // Each page reuses the same image, so 120 pages leave 300 - 120 = 180, the max_select_size
        // asserted below.
        while (((Project) holder.project()).pages.size() < 120) {
            holder.addNewPage(spec, image);
        }
        // The supplier returns this same holder, so the adder sees the pages added later on.
        PhotoAdder adder = new PhotoAdder(() -> holder);

        // This adder is opened through openAddPhotos; the picker intent it starts is taken from
        // the fixture.
        adder.openAddPhotos(fixture.activity);
        Intent picker = fixture.nextStarted();
        assertEquals(180, picker.getIntExtra("max_select_size", -1));
        ArrayList<String> disabled = picker.getStringArrayListExtra("disabled_images");
        // Although 120 pages use the photo, the disabled list holds it once.
        assertEquals(Collections.singletonList(photo), disabled);

        // At 299 pages one slot remains and the limit is not reached; the 300th page reaches it.
        while (((Project) holder.project()).pages.size() < 299) {
            holder.addNewPage(spec, image);
        }
        assertFalse(adder.isPageLimitReached());
        holder.addNewPage(spec, image);
        assertTrue(adder.isPageLimitReached());
    }
}
