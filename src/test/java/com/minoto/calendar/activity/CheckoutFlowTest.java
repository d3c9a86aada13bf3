/*
 * Feeds CheckoutFlow.checkAndProceed a wall calendar holder wrapped in an anonymous ProjectRef and
 * records each callback as a string in calls. A test can then assert both which path was taken and
 * that it was the only one. The ref's isInCart answers from the local flag, its project is the
 * holder the test filled, and its spec is null. addPhotoPage adds month pages of one photo slot
 * each, filled or left empty, to the holder's project.
 */
package com.minoto.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.Page;
import com.minoto.calendar.model.WallCalendarProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar's checkout rule: a calendar with empty photo slots, or with no photos at all, is
 * confirmed first and told how many slots there are and how many are empty; a full one goes on;
 * a project still being previewed never reaches the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFlowTest {

    /**
     * The callbacks in the order they fired. For example, "missing:4/2" means four slots of which
     * two are empty.
     */
    private final List<String> calls = new ArrayList<>();
    private BaseCalendarProjectHolder proceeded;
    private BaseCalendarProjectHolder holder;
    /**
     * Returned by the ref's isInCart. True stands for a project still being previewed, which must
     * end in onCancel.
     */
    private boolean local;

    private final CheckoutFlow.CheckoutCallback callback = new CheckoutFlow.CheckoutCallback() {
        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onProceed(BaseCalendarProjectHolder project, AsSpec costSpec) {
            calls.add("proceed");
            proceeded = project;
        }

        @Override
        public void onMissingImages(BaseCalendarProjectHolder holder, AsSpec costSpec, int imageCount, int spaceCount) {
            calls.add("missing:" + imageCount + "/" + spaceCount);
        }
    };

    @Before
    public void setUp() {
        holder = new WallCalendarProjectHolder(ProductType.WC);
    }

    private CheckoutFlow flow() {
        ProjectRef<BaseCalendarProjectHolder> ref = new ProjectRef<BaseCalendarProjectHolder>(ProductType.WC, 3L) {
            @Override
            public BaseCalendarProjectHolder getProject() {
                return holder;
            }

            @Override
            public boolean isInCart() {
                return local;
            }

            @Override
            public AsSpec getSpec() {
                return null;
            }
        };
        // The ref reads holder and local through the test instance on each call, so their values
        // at the moment checkAndProceed runs are what count.
        return new CheckoutFlow(callback, ref);
    }

    /** Adds a month page with one photo slot, filled or empty. */
    private void addPhotoPage(int month, boolean filled) {
        Page page = new Page();
        page.type = "topPage";
        page.month = month;
        // Created by its type name through ElementFactory. If no image is set, it counts as an
        // empty slot.
        PhotoElement slot = (PhotoElement) ElementFactory.createElement("PhotoElement");
        if (filled) {
            // The image is first added to the project, then put into the slot.
            Image image = holder.project().addImage("/photos/" + month + ".jpg");
            slot.setImage(image);
        }
        page.elements.add(slot);
        holder.project().pages.add(page);
    }

    @Test
    public void previewedProjectTakesTheCancelPath() {
        local = true;
        addPhotoPage(1, true);

        // With a full page the flow would otherwise proceed, so this shows that the local flag
        // alone leads to cancel.
        flow().checkAndProceed();

        assertEquals(1, calls.size());
        assertEquals("cancel", calls.get(0));
    }

    @Test
    public void emptySlotsAreReportedWithAllSlotsAndTheEmptyOnes() {
        addPhotoPage(1, true);
        addPhotoPage(2, false);
        addPhotoPage(3, true);
        addPhotoPage(4, false);

        flow().checkAndProceed();

        assertEquals(1, calls.size());
        // Months 1 and 3 are filled and 2 and 4 are empty. That makes four slots in all with two
        // empty, recorded as imageCount/spaceCount.
        assertEquals("missing:4/2", calls.get(0));
    }

    @Test
    public void calendarWithoutAnyPhotoIsConfirmedEvenWithoutSlots() {
        Page page = new Page();
        page.type = "bottomPage";
        page.month = 1;
        holder.project().pages.add(page);

        flow().checkAndProceed();

        // A page without any photo element gives zero slots and zero empty ones, yet still takes
        // the missing path instead of proceeding.
        assertEquals("missing:0/0", calls.get(0));
    }

    @Test
    public void fullCalendarProceeds() {
        addPhotoPage(1, true);
        addPhotoPage(2, true);

        flow().checkAndProceed();

        assertEquals(1, calls.size());
        assertEquals("proceed", calls.get(0));
        // onProceed must get the very holder the ref returned.
        assertSame(holder, proceeded);
    }
}
