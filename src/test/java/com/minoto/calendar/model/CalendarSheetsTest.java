/*
 * Checks Project.buildSheets and the CalendarSheet lookups on pages made by the page helper, and
 * the layout class CalendarLayoutFactory.getLayout returns for each product type. Sheets group
 * pages by month number alone, in the order each month first appears, and the cover page (month 0
 * here) ends up on a sheet of its own. Rebuilding drops the earlier sheets. A sheet's photo page
 * is its first page holding a PhotoElement, and both lookups give null when there is none.
 */
package com.minoto.calendar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minoto.common.ProductType;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * How a calendar's pages become month sheets, where a sheet's photo slot is found, and which
 * layout each calendar type is drawn with.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSheetsTest {

    /**
     * A bare page of the given type, year and month. With photoSlot it holds exactly one
     * PhotoElement; otherwise it has no elements.
     */
    private static Page page(String type, int year, int month, boolean photoSlot) {
        Page page = new Page();
        page.type = type;
        page.year = year;
        page.month = month;
        if (photoSlot) {
            page.elements.add(ElementFactory.createElement("PhotoElement"));
        }
        return page;
    }

    @Test
    public void pagesOfOneMonthShareASheetAndTheCoverHasItsOwn() {
        Project project = new Project();
        // The cover sits in month 0, ahead of January.
        Page cover = page("coverPage", 2025, 0, true);
        Page janTop = page("topPage", 2025, 1, true);
        Page janBottom = page("bottomPage", 2025, 1, false);
        Page febTop = page("topPage", 2025, 2, true);
        Page febBottom = page("bottomPage", 2025, 2, false);
        project.pages.add(cover);
        project.pages.add(janTop);
        project.pages.add(janBottom);
        project.pages.add(febTop);
        project.pages.add(febBottom);

        // Sheets are built from the pages as they stand now; sheets() reports the result of the
        // last build.
        project.buildSheets();

        List<CalendarSheet> sheets = project.sheets();
        assertEquals(3, sheets.size());
        // Five pages make three sheets: the cover alone, then January's top and bottom, then
        // February's, each in page order.
        assertEquals(1, sheets.get(0).pages.size());
        assertTrue(sheets.get(0).hasCoverPage());
        assertEquals(2, sheets.get(1).pages.size());
        assertSame(janTop, sheets.get(1).pages.get(0));
        assertSame(janBottom, sheets.get(1).pages.get(1));
        assertFalse(sheets.get(2).hasCoverPage());
    }

    @Test
    public void sheetsFollowTheFirstPageOfEachMonthAndAreKeyedByMonthAlone() {
        // A calendar starting in November runs into the next year; a page of the same month in
        // another year joins the existing sheet.
        Project project = new Project();
        Page nov = page("bottomPage", 2025, 11, false);
        Page dec = page("bottomPage", 2025, 12, false);
        Page jan = page("bottomPage", 2026, 1, false);
        // Same month number as nov, but in the next year.
        Page nextNov = page("bottomPage", 2026, 11, false);
        project.pages.add(nov);
        project.pages.add(dec);
        project.pages.add(jan);
        project.pages.add(nextNov);

        project.buildSheets();

        List<CalendarSheet> sheets = project.sheets();
        // Four pages make three sheets. November 2026 is keyed by month 11 and joins the first
        // sheet after the 2025 page, while December and January keep the order in which they first
        // appeared.
        assertEquals(3, sheets.size());
        assertSame(nov, sheets.get(0).pages.get(0));
        assertSame(nextNov, sheets.get(0).pages.get(1));
        assertSame(dec, sheets.get(1).pages.get(0));
        assertSame(jan, sheets.get(2).pages.get(0));
    }

    @Test
    public void sheetIsRebuiltFromScratchEachTime() {
        Project project = new Project();
        project.pages.add(page("topPage", 2025, 1, true));
        project.buildSheets();
        // Only the page list is replaced. The build below must reflect the new list alone, with no
        // sheet left from the January build.
        project.pages.clear();
        project.pages.add(page("topPage", 2025, 5, true));

        project.buildSheets();

        assertEquals(1, project.sheets().size());
        assertEquals(5, project.sheets().get(0).pages.get(0).month);
    }

    @Test
    public void photoSlotIsTheFirstPageOfTheSheetThatHoldsAPhotoElement() {
        // This sheet is filled by hand, without buildSheets.
        CalendarSheet sheet = new CalendarSheet();
        Page calendarOnly = page("bottomPage", 2025, 3, false);
        Page photoPage = page("topPage", 2025, 3, true);
        sheet.pages.add(calendarOnly);
        sheet.pages.add(photoPage);

        // The calendar-only page comes first, so the lookup must skip pages without a photo
        // element rather than take the first page.
        assertSame(photoPage, sheet.findPhotoPage());
        PhotoElement slot = sheet.findPhotoElement();
        // findPhotoElement returns the slot object itself from that page.
        assertSame(photoPage.elements.get(0), slot);

        CalendarSheet noSlot = new CalendarSheet();
        noSlot.pages.add(page("bottomPage", 2025, 4, false));
        // With no photo page, both lookups return null rather than throwing.
        assertNull(noSlot.findPhotoPage());
        assertNull(noSlot.findPhotoElement());
    }

    @Test
    public void eachCalendarTypeHasItsLayout() {
        assertTrue(CalendarLayoutFactory.getLayout(ProductType.LC) instanceof CrystalCalendarLayout);
        assertTrue(CalendarLayoutFactory.getLayout(ProductType.LC_GIFT_PACK) instanceof CrystalCalendarLayout);
        assertTrue(CalendarLayoutFactory.getLayout(ProductType.PC_LITTLE_MOMENTS) instanceof CrystalCalendarLayout);
        assertTrue(CalendarLayoutFactory.getLayout(ProductType.WC) instanceof WallCalendarLayout);
        assertTrue(CalendarLayoutFactory.getLayout(ProductType.DC) instanceof DeskCalendarLayout);
        assertTrue(CalendarLayoutFactory.getLayout(ProductType.PC) instanceof PosterCalendarLayout);
        // A poster calendar is one month, the others twelve.
        assertEquals(1, CalendarLayoutFactory.getLayout(ProductType.PC).getMonthCount());
        assertEquals(12, CalendarLayoutFactory.getLayout(ProductType.WC).getMonthCount());
    }

    @Test(expected = RuntimeException.class)
    public void aTypeThatIsNoCalendarHasNoLayout() {
        // MATRIX_BLOCK is not a calendar type, so getLayout must throw a RuntimeException rather
        // than return some layout.
        CalendarLayoutFactory.getLayout(ProductType.MATRIX_BLOCK);
    }
}
