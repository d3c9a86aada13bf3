/*
 * Edits a book's spine text. The caller starts this screen for a result, passing a TextElement, an
 * error text and a length limit. The user edits the trimmed text, and Done writes it into the
 * element and returns it with result code 273, which parseResult checks together with request code
 * 357.
 */
package com.minoto.book.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.minoto.book.R;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.ui.model.InputKeyListener;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ZnoTextView;

public class BookSpineTextActivity extends BaseActivity {
    private EditText editText;
    private TextElement element;
    private View errorLayout;

    public static void startForResult(Activity activity, TextElement textElement, String errorText, int maxLength) {
        // This request code must match the 357 that parseResult expects.
        activity.startActivityForResult(createIntent(activity, textElement, errorText, maxLength), 357);
    }

    public static Intent createIntent(Context context, TextElement textElement, String errorText, int maxLength) {
        Intent intent = new Intent(context, BookSpineTextActivity.class);
        intent.putExtra("INTENT_BASE_TEXT", textElement);
        intent.putExtra("INTENT_ERROR_TEXT", errorText);
        intent.putExtra("INTENT_LIMITED_TEXT_LENGTH", maxLength);
        return intent;
    }

    /**
     * Returns null unless both codes match and data is present; the close button finishes without
     * setting a result, which leaves the default cancelled code, so parseResult gives null there.
     */
    public static TextElement parseResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 357 || resultCode != 273 || intent == null) {
            return null;
        }
        return (TextElement) intent.getSerializableExtra("INTENT_EXTRA_VALUES");
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_book_spine_text);
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                BookSpineTextActivity.this.finish();
            }
        });
        this.element = (TextElement) getIntent().getSerializableExtra("INTENT_BASE_TEXT");
        // Defaults to 99 when the caller passes no limit; the error text below is used as a format
        // string with maxLength as its only argument.
        final int maxLength = getIntent().getIntExtra("INTENT_LIMITED_TEXT_LENGTH", 99);
        ((ZnoTextView) findViewById(R.id.tv_errorPrompt)).setText(String.format(getIntent().getStringExtra("INTENT_ERROR_TEXT"), new Object[]{Integer.valueOf(maxLength)}));
        this.errorLayout = findViewById(R.id.errorLayout);
        this.errorLayout.setVisibility(View.GONE);
        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                String inputText = BookSpineTextActivity.this.getInputText();
                // For example, with maxLength 20, "  Our Family Album Vol 2 " trims to 22
                // characters and is cut to "Our Family Album Vol". The element passed in is
                // changed and sent back.
                if (inputText.length() > maxLength) {
                    inputText = inputText.substring(0, maxLength);
                }
                Intent intent = new Intent();
                BookSpineTextActivity.this.element.setText(inputText);
                intent.putExtra("INTENT_EXTRA_VALUES", BookSpineTextActivity.this.element);
                BookSpineTextActivity.this.setResult(273, intent);
                BookSpineTextActivity.this.finish();
            }
        });
        this.editText = (EditText) findViewById(R.id.editTextInput);
        this.editText.setKeyListener(new InputKeyListener());
        // The current text is shown, and setSelection at the end of onCreate places the cursor
        // after it.
        this.editText.setText(this.element.getText());
        this.editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The error shows while the trimmed text is longer than maxLength; typing past the
                // limit is still allowed, and Done cuts the excess.
                if (BookSpineTextActivity.this.getInputText().length() > maxLength) {
                    BookSpineTextActivity.this.errorLayout.setVisibility(View.VISIBLE);
                } else {
                    BookSpineTextActivity.this.errorLayout.setVisibility(View.GONE);
                }
            }
        });
        this.editText.setSelection(getInputText().length());
    }

    /**
     * The text is trimmed, so leading and trailing spaces neither count toward the limit nor reach
     * the result.
     */
    private String getInputText() {
        return this.editText.getText().toString().trim();
    }
}
