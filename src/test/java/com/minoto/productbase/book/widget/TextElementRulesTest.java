/*
 * Drives TextElementBinder against one shared TextElementNativeRenderer and checks what the
 * renderer ends up showing. Each test builds a text element with fixed geometry and binds it
 * through a sheet context. That context takes its render flags and click listener from the test's
 * fields and fixes the zoom at 2. The test then reads visibility, background, position, size, text
 * size and gravity off the renderer. The renderer and flags are reused across binds within a test,
 * so a later bind shows that rebinding replaces what an earlier bind set.
 */
package com.minoto.productbase.book.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minoto.common.AppContext;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.R;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.ui.model.TextElementClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules a book page's text elements are drawn by: hidden when the sheet turns texts off or
 * when an empty text should be hidden, a white slot for an empty text, and the element's alignment
 * and size in page units times the zoom.
 */
@RunWith(RobolectricTestRunner.class)
public class TextElementRulesTest {

    /**
     * One renderer serves every bind in a test, so assertions after a later bind check that the
     * new bind overrides the earlier one.
     */
    private TextElementNativeRenderer renderer;
    /**
     * Shared with the sheet context built in bind; a test changes a flag and rebinds to see its
     * effect.
     */
    private RenderFlags flags;
    /**
     * Null until a test assigns it; the sheet context returns the field's current value, so a test
     * sets it before binding.
     */
    private TextElementClickListener textClickListener;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        renderer = new TextElementNativeRenderer(RuntimeEnvironment.getApplication());
        // Fresh flags for each test; the first bind in each test expects the defaults to show
        // texts and keep empty ones.
        flags = new RenderFlags();
    }

    /**
     * Geometry the placement test checks against: origin 10,20, size 100 by 40 page units, font
     * size 0.1 of ph 0.5, aligned right and bottom.
     */
    private TextElement text(String content) {
        TextElement element = TextElement.defaultElement();
        element.setText(content);
        element.setFontColor("#000000");
        element.x = 10;
        element.y = 20;
        element.width = 100;
        element.height = 40;
        element.ph = 0.5;
        element.fontSize = 0.1;
        element.textAlign = "right";
        element.textVAlign = "bottom";
        return element;
    }

    private void bind(TextElement element) {
        // Both state getters return the same shared flags, zoom is fixed at 2, and the page,
        // holder and spec lookups return null.
        ElementContext sheet = new EmptyElementContext() {
            @Override
            public RenderFlags getState() {
                return flags;
            }

            @Override
            public double getZoom() {
                return 2;
            }

            @Override
            public TextElementClickListener getTextElementClickListener() {
                return textClickListener;
            }

            @Override
            public Page getFrontPage() {
                return null;
            }

            @Override
            public RenderFlags getSheetState() {
                return flags;
            }

            @Override
            public Page getBackPage() {
                return null;
            }

            @Override
            public BaseBookHolder getHolder() {
                return null;
            }

            @Override
            public AsSpec getSpec() {
                return null;
            }
        };
        // A new TextElementContextImpl each call, so each bind sees the flags and listener as they
        // are at that moment.
        new TextElementBinder(new TextElementContextImpl(sheet, element), renderer).bind();
    }

    @Test
    public void textsShowUnlessTheSheetTurnsThemOff() {
        bind(text("Summer"));
        assertEquals(View.VISIBLE, renderer.getVisibility());

        // With showText off on the same flags, the next bind hides the renderer as GONE rather
        // than INVISIBLE.
        flags.showText = false;
        bind(text("Summer"));
        assertEquals(View.GONE, renderer.getVisibility());
    }

    @Test
    public void emptyTextKeepsAWhiteSlotUnlessEmptyTextsAreHidden() {
        bind(text(""));
        assertEquals(View.VISIBLE, renderer.getVisibility());
        // The shadow reports the resource the background drawable came from, here the white
        // rectangle kept for an empty text.
        assertEquals(R.drawable.bg_rect_white, Shadows.shadowOf(renderer.getBackground()).getCreatedFromResId());

        flags.hideEmpty = true;
        bind(text(""));
        assertEquals(View.GONE, renderer.getVisibility());

        // A text with content stays, on a clear background.
        bind(text("Hi"));
        assertEquals(View.VISIBLE, renderer.getVisibility());
        // A clear background is a ColorDrawable of colour 0, so content replaces the white slot
        // even while hideEmpty is still true.
        assertEquals(0, ((ColorDrawable) renderer.getBackground()).getColor());
    }

    @Test
    public void placementAndSizeFollowTheZoom() {
        bind(text("Hi"));
        // Page units times the zoom of 2: x 10 becomes 20, y 20 becomes 40, and the 100 by 40 size
        // becomes 200 by 80.
        assertEquals(20f, renderer.getX(), 0.001f);
        assertEquals(40f, renderer.getY(), 0.001f);
        assertEquals(200, renderer.getLayoutParams().width);
        assertEquals(80, renderer.getLayoutParams().height);

        TextView view = (TextView) renderer.getChildAt(0);
        // fontSize 0.1 of ph 0.5 over a height of 40 is 8 page units, 16 pixels at zoom 2.
        assertEquals(16f, view.getTextSize(), 0.001f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Alignment sits on the child TextView's FrameLayout params: right maps to END and bottom
        // to BOTTOM.
        assertEquals(Gravity.END | Gravity.BOTTOM, params.gravity);
    }

    @Test
    public void aTapReachesTheSheetsTextHandlerOnlyWhenOneIsSet() {
        bind(text("Hi"));
        // With no listener in the context, binding attaches no click listener at all.
        assertFalse(renderer.hasOnClickListeners());

        final List<TextElement> tapped = new ArrayList<>();
        textClickListener = tapped::add;
        TextElement element = text("Hi");
        bind(element);
        renderer.performClick();
        assertEquals(1, tapped.size());
        // assertSame checks that the listener receives the very element that was bound.
        assertSame(element, tapped.get(0));
    }
}
