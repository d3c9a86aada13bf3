/*
 * Exercises three archive pieces directly, using small recording doubles. The volume name screen
 * is started through its static start with the Named callback class, then built from the recorded
 * intent. The test checks the toolbar button's enabled state, the stored title and the callback
 * count. SizeUpgradeController runs against an in-memory book, and the order of its listener calls
 * is recorded as tags. BookSubmitter runs on books with filled and empty photo slots to see
 * whether a warning dialog comes before onPrepare.
 */
package com.minoto.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.archive.ArchiveTitleStore;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.uilib.TestViews;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ToolbarButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the archive books rest on: naming a volume, its size upgrade and the blank-page warning. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveRulesTest {

    private ProductBaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        fixture.startActivity();
        // The count is static and shared by every test in the run, so it is reset before each one.
        Named.calls = 0;
    }

    @After
    public void tearDown() {
        fixture.backend.stop();
    }

    /** Counts the volumes named. */
    public static class Named implements ArchiveVolumeNameActivity.NameCallback {
        /**
         * The screen is handed Named.class rather than an instance, so the count is kept in a
         * static field the test can read.
         */
        static int calls;

        @Override
        public void onNamed(Context context, UIProduct product) {
            calls++;
        }
    }

    private static UIProduct artBook() {
        UIProduct product = new UIProduct();
        product.productType = ProductType.ART_BOOK;
        return product;
    }

    private ArchiveVolumeNameActivity nameScreen() {
        // Under Robolectric the start call only records the intent on the fixture's activity. The
        // screen is then built from that intent, so its title, label and callback class arrive as
        // extras.
        ArchiveVolumeNameActivity.start(fixture.activity, artBook(), "Name this volume", "Artist's name", Named.class);
        Intent intent = shadowOf(fixture.activity).getNextStartedActivity();
        ActivityController<ArchiveVolumeNameActivity> controller = Robolectric.buildActivity(ArchiveVolumeNameActivity.class, intent);
        // The theme is set before setup so onCreate inflates with it.
        controller.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        return controller.setup().get();
    }

    @Test
    public void aVolumeNameIsStoredPerProductAndCutToTwentyTwoCharacters() {
        ArchiveVolumeNameActivity screen = nameScreen();
        EditText input = screen.findViewById(R.id.etInputText);
        ToolbarButton next = TestViews.find(screen.findViewById(R.id.toolbar), ToolbarButton.class);

        // Empty text disables the toolbar button, so an empty name cannot be submitted.
        input.setText("");
        assertFalse(next.isEnabled());

        input.setText("The Collected Works of Pat Lee");
        assertTrue(next.isEnabled());
        next.performClick();

        // The 30-character input keeps only its first 22 characters, "The Collected Works of",
        // stored under the art book type. The callback ran exactly once.
        assertEquals("The Collected Works of", ArchiveTitleStore.getArchiveTitle(ProductType.ART_BOOK));
        assertEquals(1, Named.calls);
        // The baby book type is given an id so the store can look it up; nothing was saved for it,
        // so its title is empty, which shows titles are kept per product.
        ProductType.BABY_BOOK.setId("BabyBook");
        assertTrue(TextUtils.isEmpty(ArchiveTitleStore.getArchiveTitle(ProductType.BABY_BOOK)));
    }

    @Test
    public void aStoredNameIsOfferedAgain() {
        // A saved title is put into the input when the screen opens, and the button starts enabled
        // because the text is not empty.
        ArchiveTitleStore.saveArchiveTitle(ProductType.ART_BOOK, "Sketches");
        ArchiveVolumeNameActivity screen = nameScreen();

        assertEquals("Sketches", ((EditText) screen.findViewById(R.id.etInputText)).getText().toString());
        assertTrue(TestViews.find(screen.findViewById(R.id.toolbar), ToolbarButton.class).isEnabled());
    }

    /** Records what the size upgrade asks of its screen. */
    static class UpgradeScreen implements SizeUpgradeController.SizeUpgradeListener {
        /**
         * Each callback appends a tag, so a whole call order can be compared as one string such as
         * "[lost, picker, ready]".
         */
        final List<String> calls = new ArrayList<>();
        List<ASProductSizeVo> sizes;
        String currentSize;
        UpgradeSizePicker.OnSizeSelectedListener picker;
        /**
         * Stays -1 until onLostImagesRemoved reports a count.
         */
        int lost = -1;

        @Override public void onNoHolder() { calls.add("noHolder"); }
        @Override public void onLostImagesRemoved(int count) { calls.add("lost"); lost = count; }
        @Override public void presentSizePicker(List<ASProductSizeVo> sizes, String currentSize, PriceLoader loader,
                                                Map<String, String> spec, UpgradeSizePicker.OnSizeSelectedListener listener) {
            calls.add("picker");
            this.sizes = sizes;
            this.currentSize = currentSize;
            this.picker = listener;
        }
        @Override public void onSizeChosen(String size) { calls.add("chosen " + size); }
        @Override public void onHolderReady(BaseBookHolder holder) { calls.add("ready"); }
    }

    /**
     * A minimal in-memory art book with an empty sorted spec map, the given size option and an
     * empty cover, which is enough for the upgrade and submit code below.
     */
    private static BaseBookHolder book(String size) {
        BaseBookHolder holder = new BaseBookHolder(ProductType.ART_BOOK);
        holder.project().spec = new java.util.TreeMap<>();
        holder.setSizeOption(size);
        holder.project().cover = new Cover();
        return holder;
    }

    @Test
    public void theUpgradeOffersTheTwoSizesAndDropsPhotosThatAreGone() throws Exception {
        BaseBookHolder holder = book("8X8");
        Image kept = new Image();
        kept.id = "kept";
        kept.imageUrl = "https://photos.example/kept.jpg";
        Image gone = new Image();
        gone.id = "gone";
        // A local path with no file behind it; the other photo has a remote URL, and the upgrade
        // is expected to drop only this one.
        gone.imageUrl = "/sdcard/DCIM/no-such-photo.jpg";
        holder.project().images.add(kept);
        holder.project().images.add(gone);
        UpgradeScreen screen = new UpgradeScreen();

        // 8X8 is the book's current size and 10X10 the upgrade; the picker offers both in that
        // order.
        new SizeUpgradeController("8X8", "10X10").start(screen, holder);

        // The lost images are reported before the picker is shown, and the holder is ready right
        // after, without waiting for a choice.
        assertEquals("[lost, picker, ready]", screen.calls.toString());
        assertEquals(1, screen.lost);
        assertEquals(1, holder.project().images.size());
        assertEquals("kept", holder.project().images.get(0).id);
        assertEquals(2, screen.sizes.size());
        assertEquals("8X8", screen.sizes.get(0).getId());
        assertEquals("10X10", screen.sizes.get(1).getId());
        // The picker gets the book's current size, 8X8, as its current selection.
        assertEquals("8X8", screen.currentSize);

        // A choice made through the captured listener is reported, and then the holder is reported
        // ready a second time.
        screen.picker.onSizeSelected("10X10");
        assertEquals("[lost, picker, ready, chosen 10X10, ready]", screen.calls.toString());
    }

    @Test
    public void anUpgradeWithoutABookOnlySaysSo() {
        UpgradeScreen screen = new UpgradeScreen();

        // With a null holder only onNoHolder fires; no picker and no ready follow.
        new SizeUpgradeController("8X8", "10X10").start(screen, null);

        assertEquals("[noHolder]", screen.calls.toString());
    }

    /** Records the submission steps. */
    static class Submission implements BookSubmitter.SubmitCallback {
        /**
         * Counts onPrepare calls, which show that the submission went ahead.
         */
        int prepared;

        @Override public void onPrepare() { prepared++; }
        @Override public void onComplete() { }
    }

    /**
     * Builds one page with filled + empty photo elements; only the first filled ones get an image,
     * which is also added to the project. A cover container of type Full is added too, and the
     * 2-and-0 case below shows it adds no blank.
     */
    private static BaseBookHolder bookWithPhotoSlots(int filled, int empty) {
        BaseBookHolder holder = book("8X8");
        Page page = new Page();
        for (int i = 0; i < filled + empty; i++) {
            PhotoElement photo = (PhotoElement) ElementFactory.createElement("PhotoElement");
            if (i < filled) {
                Image image = new Image();
                image.id = "image-" + i;
                image.imageUrl = "https://photos.example/" + i + ".jpg";
                holder.project().images.add(image);
                photo.setImage(image);
            }
            page.elements.add(photo);
        }
        holder.project().pages.add(page);
        Container full = new Container();
        full.type = "Full";
        holder.project().cover.containers.add(full);
        return holder;
    }

    @Test
    public void blankPhotoSlotsAreWarnedAboutBeforeTheBookGoesToTheCart() {
        Submission submission = new Submission();

        // Two filled and three empty slots: a warning dialog appears, and nothing is prepared
        // until the user answers it.
        new BookSubmitter(bookWithPhotoSlots(2, 3), submission).checkAndSubmit();

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);
        String message = shadowOf(warning).getMessage().toString();
        // The 3 in the message is the number of empty photo elements, all of them on one page
        // here.
        assertEquals("You have placed 2 photos, and 3 pages are still blank. Continue anyway?", message);
        assertEquals(0, submission.prepared);

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the click run before the prepare count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, submission.prepared);
    }

    @Test
    public void aBookWithoutBlankSlotsGoesStraightToTheCart() {
        Submission submission = new Submission();

        // With no empty slots no dialog is shown, and onPrepare runs at once.
        new BookSubmitter(bookWithPhotoSlots(2, 0), submission).checkAndSubmit();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, submission.prepared);
    }
}
