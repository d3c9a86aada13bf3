/*
 * Checks how TimelineBookBuilder.applyOptionsToPage writes the text beside each photo from post
 * entries, and how OptionsRepository and OptionsStore keep the per-product option flags. setUp
 * builds one page of photo and text elements that pair up by group id, plus a text element with no
 * group, and two entries of 10 August 2018. The first entry has every part filled in and the
 * second has an empty place and caption. Each test starts from TimelineTestSupport.freshDatabase,
 * so it sees only the options it stores itself.
 */
package com.minoto.timeline.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.book.Page;
import com.minoto.timeline.TimelineTestSupport;
import com.minoto.timeline.model.albums.OptionsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** The book options: which of a photo's date, location, caption and likes are printed beside it. */
@RunWith(RobolectricTestRunner.class)
public class BookOptionsTest {

    /**
     * The page setUp builds, in order: photo g1, text g1, photo g2, text g2, then the ungrouped
     * text.
     */
    private Page page;
    /**
     * Text element of group g1; the tests expect it to get the first entry's text.
     */
    private TextElement firstText;
    private TextElement secondText;
    /**
     * Text element with a null group; the tests expect its "keep" text to stay as it is.
     */
    private TextElement looseText;
    private List<ImageEntry> entries;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; aProductWithoutStoredOptionsPrintsEverything relies on no option
        // being stored for InstagramBook at this point.
        TimelineTestSupport.freshDatabase();
        page = new Page();
        page.elements.add(photo("g1"));
        firstText = text("g1");
        page.elements.add(firstText);
        page.elements.add(photo("g2"));
        secondText = text("g2");
        page.elements.add(secondText);
        // A null group pairs this text with no photo, and
        // everyFlagOnPrintsDateAndPlaceThenCaptionThenLikes expects it untouched.
        looseText = text(null);
        looseText.setText("keep");
        page.elements.add(looseText);

        Calendar august = Calendar.getInstance();
        august.set(2018, Calendar.AUGUST, 10, 12, 0, 0);
        // Two entries from the same start time; only the day reaches the printed date, so both
        // print as Aug 10th 2018.
        entries = TimelineTestSupport.posts("p", 2, august.getTimeInMillis());
        entries.get(0).location = "California";
        entries.get(0).caption = "Beach day";
        entries.get(0).likeCount = 24;
        // Empty place and caption on the second entry test that empty parts are dropped together
        // with their separators.
        entries.get(1).location = "";
        entries.get(1).caption = "";
        // A count of 1 checks the singular "like" against the first entry's "24 likes".
        entries.get(1).likeCount = 1;
    }

    private static PhotoElement photo(String group) {
        PhotoElement element = (PhotoElement) ElementFactory.createElement("PhotoElement");
        element.groupId = group;
        return element;
    }

    private static TextElement text(String group) {
        TextElement element = (TextElement) ElementFactory.createElement("TextElement");
        element.groupId = group;
        return element;
    }

    /**
     * Every option built here is for "InstagramBook", so storing one replaces any earlier option
     * for that product.
     */
    private static Options.Option option(boolean date, boolean location, boolean caption, boolean likes) {
        Options.Option option = new Options.Option("InstagramBook");
        option.date = date;
        option.location = location;
        option.caption = caption;
        option.likes = likes;
        return option;
    }

    @Test
    public void everyFlagOnPrintsDateAndPlaceThenCaptionThenLikes() {
        TimelineBookBuilder.applyOptionsToPage(option(true, true, true, true), page, entries);

        // Date and place share the first line, joined by " | ", and the caption and likes follow
        // on their own lines.
        assertEquals("Aug 10th 2018 | California\nBeach day\n24 likes", firstText.getText());
        // The second entry has no place or caption, so neither " | " nor an empty line is left
        // behind.
        assertEquals("Aug 10th 2018\n1 like", secondText.getText());
        assertEquals("keep", looseText.getText());
    }

    @Test
    public void eachFlagLeavesOutItsOwnPart() {
        // Each call rewrites the text from scratch, so the results of the earlier calls don't add
        // up.
        TimelineBookBuilder.applyOptionsToPage(option(false, true, true, true), page, entries);
        assertEquals("California\nBeach day\n24 likes", firstText.getText());

        TimelineBookBuilder.applyOptionsToPage(option(true, false, true, true), page, entries);
        assertEquals("Aug 10th 2018\nBeach day\n24 likes", firstText.getText());

        TimelineBookBuilder.applyOptionsToPage(option(true, true, false, true), page, entries);
        assertEquals("Aug 10th 2018 | California\n24 likes", firstText.getText());

        TimelineBookBuilder.applyOptionsToPage(option(true, true, true, false), page, entries);
        assertEquals("Aug 10th 2018 | California\nBeach day", firstText.getText());

        TimelineBookBuilder.applyOptionsToPage(option(false, false, false, false), page, entries);
        // With every flag off the text becomes an empty string instead of keeping its old value.
        assertEquals("", firstText.getText());
    }

    @Test
    public void photosBeyondTheEntriesGetNoText() {
        secondText.setText("old");
        // Only one entry is passed for two photos; the second photo has no entry to take text
        // from.
        TimelineBookBuilder.applyOptionsToPage(option(true, true, true, true), page, entries.subList(0, 1));

        // Its old text stays, so a photo without an entry is skipped rather than cleared.
        assertEquals("old", secondText.getText());
    }

    @Test
    public void aProductWithoutStoredOptionsPrintsEverything() {
        // No option is stored after freshDatabase, so getOption falls back to defaults that have
        // every flag on.
        Options.Option option = OptionsRepository.getOption("InstagramBook");

        assertTrue(option.date && option.location && option.caption && option.likes);
    }

    @Test
    public void storedOptionsAreFoundIgnoringCaseAndUpdatedInPlace() {
        OptionsStore store = new OptionsStore();
        // Stores InstagramBook with only location and likes on, next to a FacebookBook option
        // stored just after.
        store.updateOption(option(false, true, false, true));
        Options.Option facebook = option(true, true, true, true);
        facebook.productId = "FacebookBook";
        store.updateOption(facebook);

        // The lower-case id still finds the InstagramBook option.
        Options.Option stored = OptionsRepository.getOption("instagrambook");
        assertFalse(stored.date);
        assertTrue(stored.location);
        assertFalse(stored.caption);
        assertTrue(stored.likes);

        store.updateOption(option(true, false, true, false));
        // Storing InstagramBook a second time replaces its entry, so only the two products are
        // kept.
        assertEquals(2, store.loadOptions().options.size());
        Options.Option updated = OptionsRepository.getOption("InstagramBook");
        assertTrue(updated.date);
        assertFalse(updated.location);
        // findOption returns null for a product that was never stored, where getOption returns
        // defaults.
        assertNull(store.findOption("LBB"));
    }

}
