/*
 * Tests OrderValidator.validateAndOrder with a recording OrderActions and a ProjectRef that
 * returns the test's holder under id 7. The ref reports isInCart from the local flag. Each test
 * builds pages with addBlock and runs the validator once. It then checks the recorded calls:
 * "openEditor", "confirm" with its listener kept for the test to press, or "order:<flag>" with the
 * holder and id captured. The spec-only base gives a package number of 3 keyed on the project's
 * "size" value, which setUp sets to "4X4".
 */
package com.minoto.matrix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.matrix.model.MatrixPage;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.matrix.model.MatrixSpecFactory;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.SpecOnlyProductBase;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.spec.SpecCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The matrix order rules: a set has at least the spec's package number of blocks, blank blocks are
 * confirmed before ordering, and a project still being previewed opens the editor instead.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderValidatorTest {

    /**
     * The packageNumber parameter is keyed on "size" with a "*" entry, so any size, 4X4 included,
     * needs at least three blocks.
     */
    private static final String SPEC = "<spec version=\"1\"><global><dpi>300</dpi><options/></global><parameters>"
            + "<p id=\"packageNumber\" keyPattern=\"size\"><e key=\"*\" value=\"3\"/></p>"
            + "</parameters></spec>";

    /**
     * An ordered log of the OrderActions callbacks; tests check its size to prove that no other
     * action ran.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Calling this listener stands in for the user accepting the blank-block dialog.
     */
    private View.OnClickListener confirmListener;
    private MatrixProjectHolder orderedHolder;
    private Long orderedId;
    private MatrixProjectHolder holder;
    /**
     * The value isInCart returns; only the preview test sets it to true.
     */
    private boolean local;
    private ProductBase previousBase;

    private final OrderValidator.OrderActions actions = new OrderValidator.OrderActions() {
        @Override
        public void openEditor() {
            calls.add("openEditor");
        }

        @Override
        public void showConfirmDialog(View.OnClickListener onClickListener) {
            calls.add("confirm");
            confirmListener = onClickListener;
        }

        @Override
        public void placeOrder(MatrixProjectHolder projectHolder, Long id, boolean isFiveInchBook) {
            // The flag is logged, so tests can see false passed for this 4X4 set.
            calls.add("order:" + isFiveInchBook);
            orderedHolder = projectHolder;
            orderedId = id;
        }
    };

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);

        ProductType.MATRIX_BLOCK.setServiceId("Matrix").setSpecFactoryClass(MatrixSpecFactory.class);
        previousBase = ProductBase.getInstance();
        ProductBase.setInstance(new SpecOnlyProductBase(SPEC));
        SpecCache.clearSpec(ProductType.MATRIX_BLOCK);

        // A fresh holder is made for each test; "size" must be set because the packageNumber
        // lookup is keyed on it.
        holder = new MatrixProjectHolder(ProductType.MATRIX_BLOCK);
        holder.project().defaultSpec().put("size", "4X4");
    }

    @After
    public void tearDown() {
        SpecCache.clearSpec(ProductType.MATRIX_BLOCK);
        ProductBase.setInstance(previousBase);
    }

    private OrderValidator validator() {
        // Only getProject and isInCart are overridden; 7 is the id placeOrder must later receive.
        ProjectRef<MatrixProjectHolder> ref = new ProjectRef<MatrixProjectHolder>(ProductType.MATRIX_BLOCK, 7L) {
            @Override
            public MatrixProjectHolder getProject() {
                return holder;
            }

            @Override
            public boolean isInCart() {
                return local;
            }
        };
        return new OrderValidator(actions, ref);
    }

    /**
     * Each block is a "Page" with one PhotoElement; image paths use the current page count, so
     * they stay distinct, for example /photos/0.jpg and then /photos/1.jpg.
     */
    private void addBlock(boolean withPhoto) {
        MatrixPage page = new MatrixPage();
        page.type = "Page";
        PhotoElement element = (PhotoElement) ElementFactory.createElement("PhotoElement");
        if (withPhoto) {
            Image image = holder.project().addImage("/photos/" + holder.project().pages.size() + ".jpg");
            element.setImage(image);
        }
        page.elements.add(element);
        holder.project().pages.add(page);
    }

    @Test
    public void projectInPreviewOpensTheEditorAndOrdersNothing() {
        // With isInCart true, the single block, though short of the package, leads only to
        // openEditor and no dialog.
        local = true;
        addBlock(true);

        validator().validateAndOrder();

        assertEquals(1, calls.size());
        assertEquals("openEditor", calls.get(0));
    }

    @Test
    public void fewerBlocksThanThePackageStopsTheOrderAndSaysHowManyAreMissing() {
        // Two blocks against a package of three: the validator shows its own AlertDialog and calls
        // no action.
        addBlock(true);
        addBlock(true);

        validator().validateAndOrder();

        assertTrue(calls.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The message is read through the shadow; 3 minus 2 leaves one missing block.
        String message = String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
        assertTrue(message, message.contains("Please add one more block."));
    }

    @Test
    public void blankBlockIsConfirmedBeforeTheOrder() {
        addBlock(true);
        // The set meets the count of three, but this middle block has no image.
        addBlock(false);
        addBlock(true);

        validator().validateAndOrder();

        assertEquals(1, calls.size());
        assertEquals("confirm", calls.get(0));
        // Nothing is ordered until the confirmation is given.
        assertNull(orderedHolder);

        // A null view is enough, since the test's actions never read it.
        confirmListener.onClick(null);

        assertEquals("order:false", calls.get(1));
        assertSame(holder, orderedHolder);
        assertEquals(Long.valueOf(7L), orderedId);
    }

    @Test
    public void fullSetIsOrderedWithoutAsking() {
        // Three blocks, each with a photo, meet the package, so the order goes through with no
        // dialog.
        addBlock(true);
        addBlock(true);
        addBlock(true);

        validator().validateAndOrder();

        assertEquals(1, calls.size());
        assertEquals("order:false", calls.get(0));
        assertSame(holder, orderedHolder);
    }

    /**
     * Serves the matrix spec above; nothing else of the product base is used by the validator.
     */
}
