package com.minoto.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.minoto.book.activity.BookMainActivity;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.uilib.model.common.ProductLaunchParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * J26: the photos picked for a new layflat book are auto-filled into a saved book, its pages and
 * its photo cover (by a cover template), and the book editor opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStartTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = BookFixture.setUp();
    }

    @After
    public void tearDown() {
        BookFixture.tearDown();
    }

    @Test
    public void pickedPhotosBecomeAFilledBookAndTheEditorOpens() throws Exception {
        File dir = BookFixture.tempDir();
        List<AlbumImageVO> picked = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            picked.add(new AlbumImageVO("local", BookFixture.photo(dir, "p" + i, i % 2 == 0 ? 1600 : 1200, i % 2 == 0 ? 1200 : 1600), new Date(i)));
        }
        HashMap<String, String> options = new HashMap<>();
        options.put("product", "LF");
        options.put("cover", "LFHC");
        options.put("size", "8X8");

        new BookOnSelectPhotosAction(ProductType.PB_LF).onSelectPhotos(picked, options);

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BookMainActivity.class.getName(), started.getComponent().getClassName());
        long uid = new ProductLaunchParams(started).projectUid;
        BookProjectHolder book = (BookProjectHolder) ProjectHolderFactory.getProjectHolder(uid, ProductType.PB_LF);
        assertNotNull(book);

        // Six photos fill fewer sheets than the minimum of 10, so the book has the minimum 20 pages.
        assertEquals(20, book.project().pages.size());
        Set<String> onPages = new HashSet<>();
        for (Page page : book.project().pages) {
            for (PhotoElement photo : page.findPhotoElements()) {
                if (photo.isExistImage()) {
                    onPages.add(photo.image().imageUrl);
                }
            }
        }
        assertEquals(6, onPages.size());

        // The photo cover takes a two-photo cover template from the shipped template data.
        Container cover = book.designContainer();
        assertTrue(cover.template.tplGuid, cover.template.tplGuid.startsWith("FULL-2"));
        int filled = 0;
        for (BaseElement element : cover.elements) {
            if (element.isPhotoElement() && ((PhotoElement) element).isExistImage()) {
                filled++;
            }
        }
        assertEquals(2, filled);
    }
}
