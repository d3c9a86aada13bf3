/*
 * Checks the flush mount PhotoAdder against a holder padded to a set page count. The holder is
 * built from one tall photo and given default summary and pages from the cached flush mount spec.
 * It is then grown with pages that reuse that photo's image. The test reads the picker intent the
 * adder starts, then watches the adder's page-limit check as the count nears 300. The fixture
 * records each started intent and is stopped after each test.
 */
package com.minoto.appbase.print.fmp.activity;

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

import java.util.Collections;

/**
 * A flush mount project holds at most 300 pages; adding photos saves the project first and
 * offers only the pages left.
 */
@RunWith(RobolectricTestRunner.class)
public class FmpPhotoCapTest {

    private ProductsFixture fixture;

    @Before
    public void setUp() throws Exception {
        // Gives the fixture the shared print spec under the flush mount type; the test reads it
        // back through SpecCache.getSpec.
        fixture = new ProductsFixture().spec(ProductType.FMP, PrintStartTest.SPEC);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void addingPhotosOffersOnlyThePagesLeftUpTo300() throws Exception {
        AsSpec spec = SpecCache.getSpec(ProductType.FMP);
        String photo = fixture.photo("tall", 600, 900);
        BasePrintProjectHolder holder = new PrintProjectHolderFactory(spec, ProductType.FMP)
                .createHolder(Collections.singletonList(photo));
        holder.setDefaultSummary(spec);
        holder.setDefaultPages(spec);
        Image image = ((Project) holder.project()).images.get(0);
        // Every added page reuses the one image, so only the page count changes what is left: 280
        // pages leave 300 - 280 = 20, the max_select_size asserted below.
        while (((Project) holder.project()).pages.size() < 280) {
            holder.addNewPage(spec, image);
        }
        // The adder gets the holder through a supplier that returns this same object, so it sees
        // pages added after it is built.
        PhotoAdder adder = new PhotoAdder(() -> holder);

        adder.addPhotos(fixture.activity);
        Intent picker = fixture.nextStarted();
        assertEquals(20, picker.getIntExtra("max_select_size", -1));
        // Only the photo already in the project is passed as disabled, so the picker will not
        // offer it again.
        assertEquals(Collections.singletonList(photo), picker.getStringArrayListExtra("disabled_images"));
        // The project was saved before the picker opened.
        assertTrue(holder.uidpk > 0);

        // At 299 pages one slot is left, so the limit is not yet reached; the 300th page reaches
        // it, which makes the check inclusive of the cap.
        while (((Project) holder.project()).pages.size() < 299) {
            holder.addNewPage(spec, image);
        }
        assertFalse(adder.isPageLimitReached());
        holder.addNewPage(spec, image);
        assertTrue(adder.isPageLimitReached());
    }
}
