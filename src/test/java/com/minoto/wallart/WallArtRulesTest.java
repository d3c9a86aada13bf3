package com.minoto.wallart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.Bleed;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.CanvasBorder;
import com.minoto.wallart.model.LURBSize;
import com.minoto.wallart.model.MatteLayer;
import com.minoto.wallart.model.Page;
import com.minoto.wallart.model.spec.ArtSpecFactory;
import com.minoto.wallart.model.spec.CanvasBorderType;

import org.dom4j.DocumentHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the wall art editor rests on: how a page is fitted into the preview area, when a matte
 * is drawn, which canvas border a page gets, and the spec names a saved page repeats its borders
 * under.
 */
@RunWith(RobolectricTestRunner.class)
public class WallArtRulesTest {

    private static final double DELTA = 1e-9;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        // The service ids the product registry gives these types; the remote-spec check reads them.
        ProductType.WA_CANVASPRINT.setServiceId("WA_CANVASPRINT");
        ProductType.WALL_ART_CANVAS.setServiceId("canvas");
        ProductType.WALL_ART_FRAME_CANVAS.setServiceId("frameCanvas");
    }

    private static AsSpec spec(ProductType type, String body) throws Exception {
        AsSpec spec = new AsSpec(new ArtSpecFactory(type));
        spec.fromXml(DocumentHelper.parseText(
                "<spec version=\"1\"><global><dpi>300</dpi><options/></global>" + body + "</spec>"));
        return spec;
    }

    private static Page page(String size) {
        Page page = new Page();
        page.spec.put("size", size);
        page.bleed = new Bleed();
        page.borderInFrame = new LURBSize();
        return page;
    }

    private double dp(float value) {
        return DensityUtils.dpToPx(app, value);
    }

    // --- page fit -------------------------------------------------------------------------------

    @Test
    public void frameCanvasFitsItsBaseSizeInsideTheMarginsTakingTheSmallerRatio() throws Exception {
        // 8 x 10 in at 300 dpi is a 2400 x 3000 base.
        AsSpec spec = spec(ProductType.WALL_ART_FRAME_CANVAS, "<parameters>"
                + "<p id=\"frameBaseSize\" keyPattern=\"size\"><e key=\"8X10\" widthInInch=\"8\" heightInInch=\"10\"/></p>"
                + "</parameters>");
        ArtsProjectHolder holder = new ArtsProjectHolder(ProductType.WALL_ART_FRAME_CANVAS);
        Page page = page("8X10");

        // 72dp across and 48dp down stay free. Width-bound: 1200 / 2400 beats 6000 / 3000.
        assertEquals(0.5, PageFitCalculator.fitScale(holder, spec, page, dp(72) + 1200, dp(48) + 6000), DELTA);
        // Height-bound: 1500 / 3000 beats 4800 / 2400.
        assertEquals(0.5, PageFitCalculator.fitScale(holder, spec, page, dp(72) + 4800, dp(48) + 1500), DELTA);
    }

    private static final String CANVAS_PRINT = "<parameters>"
            + "<p id=\"frameBaseSize\" keyPattern=\"size\"><e key=\"8X10\" width=\"2400\" height=\"3000\"/></p>"
            + "</parameters><variables>"
            + "<v id=\"frameForegroundAssets\" keyPattern=\"size\"><e key=\"*\" image=\"f.png\" width=\"1000\" height=\"1000\""
            + " x1=\"100\" x2=\"900\" y1=\"100\" y2=\"900\" x3=\"%s\"/></v>"
            + "</variables>";

    @Test
    public void pageCoversTheAssetWindowOfTheFittedForeground() throws Exception {
        AsSpec spec = spec(ProductType.WA_CANVASPRINT, String.format(CANVAS_PRINT, "50"));
        ArtsProjectHolder holder = new ArtsProjectHolder(ProductType.WA_CANVASPRINT);
        Page page = page("8X10");
        page.bleed.left = page.bleed.right = page.bleed.top = page.bleed.bottom = 100;
        page.borderInFrame.left = page.borderInFrame.right = page.borderInFrame.top = page.borderInFrame.bottom = 50;

        // The 1000 x 1000 asset fits a 1000 x 500 area at 0.5, so its 800 x 800 window is 400 px.
        // The content is the base minus bleed and border: 2100 x 2700. The larger ratio wins so the
        // page covers the window both ways.
        double scale = PageFitCalculator.fitScale(holder, spec, page, 1000, 500);

        assertEquals(400.0 / 2100, scale, DELTA);
    }

    @Test
    public void narrowFrameAssetLeaves36dpOfTheWidth() throws Exception {
        // x3 below 40 marks a frame without its own margin.
        AsSpec spec = spec(ProductType.WA_CANVASPRINT, String.format(CANVAS_PRINT, "20"));
        ArtsProjectHolder holder = new ArtsProjectHolder(ProductType.WA_CANVASPRINT);
        Page page = page("8X10");

        // (1000 + 36dp - 36dp) / 1000 = 1 against 2000 / 1000 = 2: the asset is fitted at 1, its
        // window is 800 px and covers the 2400 x 3000 content at 800 / 2400.
        double scale = PageFitCalculator.fitScale(holder, spec, page, 1000 + dp(36), 2000);

        assertEquals(800.0 / 2400, scale, DELTA);
    }

    // --- matte and border -----------------------------------------------------------------------

    @Test
    public void matteIsDrawnUnlessTheSpecTurnsItOff() {
        ArtsProjectHolder holder = new ArtsProjectHolder(ProductType.WALL_ART_CANVAS);
        Page page = page("8X10");

        assertTrue("no matte keys", holder.isUseMatte(page));

        page.spec.put("matte", "NONE");
        assertFalse("matte none, in any case", holder.isUseMatte(page));

        page.spec.put("matte", "white");
        page.spec.put("matting", "NO_MATTING");
        assertFalse("remote spec without matting", holder.isUseMatte(page));

        page.spec.put("matting", "no_matting");
        assertTrue("NO_MATTING is matched exactly", holder.isUseMatte(page));
    }

    @Test
    public void canvasBorderComesFromTheKeyOfTheSpecKind() {
        ArtsProjectHolder local = new ArtsProjectHolder(ProductType.WALL_ART_CANVAS);
        ArtsProjectHolder remote = new ArtsProjectHolder(ProductType.WA_CANVASPRINT);
        Page page = page("8X10");

        // Without a value a local spec wraps a mirror, a remote spec has no wrap.
        assertEquals(CanvasBorderType.MIRROR, local.getBorderType(page));
        assertEquals(CanvasBorderType.NONE, remote.getBorderType(page));

        page.spec.put("canvasBorder", "color");
        page.spec.put("canvas_wrap_option", "IMAGE_WRAP");
        assertEquals(CanvasBorderType.COLOR, local.getBorderType(page));
        assertEquals(CanvasBorderType.IMAGE_WRAP, remote.getBorderType(page));
    }

    @Test
    public void savedPageRepeatsItsInsetsUnderTheSpecParameterNames() throws Exception {
        Page page = page("8X10");
        page.frameBorder = new LURBSize();
        page.frameBorder.left = 12;
        page.matteLayer = new MatteLayer();
        page.matteLayer.left = 30;
        page.matteLayer.bottom = 40;
        page.canvasBorder = new CanvasBorder();
        page.canvasBorder.top = 225;
        page.canvasBorder.right = 220;
        page.canvasBorder.color = "0";

        JSONObject json = page.serialize();

        assertEquals(12, json.getJSONObject("frameBorderThickness").getDouble("left"), DELTA);
        assertEquals(30, json.getJSONObject("matteSize").getDouble("left"), DELTA);
        assertEquals(40, json.getJSONObject("matteSize").getDouble("bottom"), DELTA);
        assertEquals(225, json.getJSONObject("canvasBorderThickness").getDouble("top"), DELTA);
        assertEquals(220, json.getJSONObject("canvasBorderThickness").getDouble("right"), DELTA);
        // A page read back keeps the object keys only.
        Page read = new Page();
        read.deserialize(json);
        assertEquals(225, read.canvasBorder.top, DELTA);
        assertEquals(30, read.matteLayer.left, DELTA);
    }
}
