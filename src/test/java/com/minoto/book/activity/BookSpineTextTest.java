/*
 * Runs the spine text editor from an intent made by its own createIntent, which holds a
 * TextElement reading Summer, an error format and a limit of 10, then checks the views and the
 * result the activity sets. setUp builds a new activity for each test, and results are read back
 * through parseResult the way a calling screen would read them.
 */
package com.minoto.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minoto.book.R;
import com.minoto.common.AppContext;
import com.minoto.common.project.element.TextElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Spine text rules of the spine text editor: the limit is shown in the error line, which appears
 * only while the trimmed text is over the limit; Done cuts the text to the limit and returns the
 * element; closing returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSpineTextTest {

    private BookSpineTextActivity activity;

    @Before
    public void setUp() {
        // The application context is registered before the element and the activity are created.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        TextElement spine = new TextElement();
        spine.setText("Summer");
        // The format's %d is filled with the limit, giving the prompt At most 10 characters that
        // the first test checks.
        Intent intent = BookSpineTextActivity.createIntent(RuntimeEnvironment.getApplication(), spine,
                "At most %d characters", 10);
        ActivityController<BookSpineTextActivity> controller = Robolectric.buildActivity(BookSpineTextActivity.class, intent).setup();
        activity = controller.get();
    }

    private EditText input() {
        return activity.findViewById(R.id.editTextInput);
    }

    private View error() {
        return activity.findViewById(R.id.errorLayout);
    }

    @Test
    public void theErrorShowsOnlyWhileTheTrimmedTextIsOverTheLimit() {
        assertEquals("Summer", input().getText().toString());
        assertEquals("At most 10 characters", ((TextView) activity.findViewById(R.id.tv_errorPrompt)).getText().toString());
        assertEquals(View.GONE, error().getVisibility());

        // Summer 2024! is 12 characters, over the limit of 10, so the error line shows as soon as
        // the text changes.
        input().setText("Summer 2024!");
        assertEquals(View.VISIBLE, error().getVisibility());

        // Spaces around the text do not count.
        input().setText("   Summer 24    ");
        // Trimmed, this is Summer 24, which is 9 characters and within the limit of 10.
        assertEquals(View.GONE, error().getVisibility());
    }

    @Test
    public void doneCutsTheTextToTheLimitAndReturnsTheElement() {
        input().setText("Summer 2024!");
        activity.findViewById(R.id.doneButton).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Done sets result code 273, and parseResult accepts that code only with request code 357.
        assertEquals(273, shadow.getResultCode());
        TextElement result = BookSpineTextActivity.parseResult(357, shadow.getResultCode(), shadow.getResultIntent());
        // The first 10 of the 12 characters are kept, so Summer 2024! becomes Summer 202.
        assertEquals("Summer 202", result.getText());
        // Only the spine editor's own request code is read.
        assertNull(BookSpineTextActivity.parseResult(30, shadow.getResultCode(), shadow.getResultIntent()));
    }

    @Test
    public void closingReturnsNoText() {
        input().setText("Winter");
        activity.findViewById(R.id.closeButton).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // A cancelled result gives null even with the editor's own request code 357.
        assertNull(BookSpineTextActivity.parseResult(357, shadow.getResultCode(), shadow.getResultIntent()));
    }
}
