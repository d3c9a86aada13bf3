/*
 * A form row with a title, a required marker and a value that is edited in place. The value lives
 * in valueView; editText holds a working copy only while it has focus. The focus listener and the
 * text watcher copy text between the two, and refreshState switches which one is visible. Layout
 * attributes set the title, hint, icon, line count, length limit, input type and required flag,
 * and the validation methods read the value from valueView only.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.minoto.common.AppContext;
import com.minoto.common.utils.KeyboardUtils;
import com.minoto.photobooks.R;
import com.minoto.uilib.widget.ZnoEditText;
import com.minoto.uilib.widget.ZnoLinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressField extends ZnoLinearLayout {

    View notNullIndicator;
    TextView titleView;
    ZnoEditText editText;
    TextView valueView;
    ImageView iconView;
    View valueContainer;

    /**
     * When false the row is read-only: editText is disabled and the value and icon are shown, so a
     * click listener on valueContainer can open a picker instead.
     */
    private boolean isEditable;
    /**
     * Mirrors editText focus and gates the text watcher, which copies into valueView only while
     * this is true.
     */
    private boolean isFocused;
    private String hint;
    /**
     * Boxed, so setRequired must not be given null: the value is unboxed at once there, and again
     * in isValid and isEmailValid.
     */
    private Boolean isRequired;

    public AddressField(Context context) {
        super(context);
        init(context, null);
    }

    public AddressField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AddressField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.comp_address_field, this);
        notNullIndicator = view.findViewById(R.id.address_field_not_null_indicator);
        titleView = view.findViewById(R.id.address_field_title);
        editText = view.findViewById(R.id.address_field_edit_text);
        valueView = view.findViewById(R.id.address_field_text_view);
        iconView = view.findViewById(R.id.address_field_icon);
        valueContainer = view.findViewById(R.id.address_field_value_container);

        applyAttributes(context, attrs);

        refreshHint();

        isEditable = true;
        this.isFocused = false;
        refreshState();

        // isFocused is updated before refreshState, and the order matters. On focus loss
        // refreshState clears editText; that change reaches the watcher with isFocused already
        // false, so valueView keeps the value. On focus gain refreshState copies valueView into
        // editText, and the watcher writes the same text back.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    isFocused = false;
                } else {
                    isFocused = true;
                }
                refreshState();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing while focused updates valueView at once, so getValue and the hint follow
                // each keystroke even before focus leaves.
                if (isFocused) {
                    valueView.setText(s);
                    refreshHint();
                }
            }
        });
    }

    // Indices into R.styleable.AddressField: 0 input type, 1 hint, 2 icon, 3 lines, 4 max length, 5 required, 6 title
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddressField);
        String title = typedArray.getString(6);
        titleView.setText(title);

        hint = typedArray.getString(1);

        isRequired = typedArray.getBoolean(5, false);
        notNullIndicator.setVisibility(isRequired ? VISIBLE : GONE);

        Drawable iconDrawable = typedArray.getDrawable(2);
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
            iconView.setVisibility(VISIBLE);
        }

        // Replaces any filters on editText with a single length limit taken from the attribute.
        if (typedArray.hasValue(4)) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(typedArray.getInt(4, 0));
            editText.setFilters(FilterArray);
        }

        if (typedArray.hasValue(0)) {
            int inputType = typedArray.getInt(0, 0);
            editText.setInputType(inputType);
        }

        // Runs after the input type is applied, so the multi-line flag is added on top of it
        // instead of being overwritten. A lines value of 3 sets both views to three lines and
        // makes editText multi-line.
        if (typedArray.hasValue(3)) {
            int value = typedArray.getInt(3, 1);
            editText.setLines(value);
            valueView.setLines(value);
            if (value > 1) {
                int inputType = editText.getInputType();
                inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                editText.setInputType(inputType);
            }
        }

        // Keeps valueView wrapping whenever editText can show more than one line.
        if (editText.getMaxLines() > 1) {
            valueView.setSingleLine(false);
        }

        typedArray.recycle();

    }

    /**
     * Makes the keyboard show Done and hides the keyboard when Done is pressed, returning true so
     * the action is consumed. Other actions return false and get the default handling.
     */
    public void setupImeAction() {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(AppContext.getActivity());
                    return true;
                }
                return false;
            }
        });
    }

    public void setValueClickListener(OnClickListener clickListener) {
        valueContainer.setOnClickListener(clickListener);
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
        refreshHint();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
        refreshState();
    }

    /**
     * A field that isn't required always passes. A required one needs at least one non-space
     * character: "   " fails because it trims to "".
     */
    public boolean isValid() {
        return !isRequired || (!TextUtils.isEmpty(getValue()) && !TextUtils.isEmpty(getValue().trim()));
    }

    /**
     * Empty values pass. Otherwise any character outside ASCII letters, digits, underscore, space
     * and the listed punctuation counts as illegal. So "12 Main St., #4" passes, while "O'Brien"
     * fails on the apostrophe, and a tab or a line break fails too.
     */
    public boolean hasIllegalCharacters() {
        String value = getValue();
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        Pattern pattern1 = Pattern.compile("[^\\w!@#$%&*()_+={}\\[\\]\\\\<>,.?/;:\\- ]");
        Matcher matcher1= pattern1.matcher(value);
        Pattern pattern2 = Pattern.compile("[\\u4E00-\\u9FA5[\\u0800-\\u4e00]]");
        Matcher matcher2= pattern2.matcher(value);
        return matcher1.find() || matcher2.find();
    }

    public boolean isEmailValid() {
        Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        if (isRequired) {
            return pattern.matcher(getValue()).matches();
        }
        return true;
    }

    /**
     * In the editable state the icon is hidden and exactly one of editText or valueView shows the
     * value, chosen by focus. In the read-only state editText stays visible but disabled, and
     * valueView and the icon are shown.
     */
    private void refreshState() {
        if (isEditable) {
            editText.setVisibility(VISIBLE);
            editText.setEnabled(true);
            editText.setClickable(true);
            editText.setLongClickable(true);
            iconView.setVisibility(GONE);

            if (isFocused) {
                editText.setText(valueView.getText());
                valueView.setVisibility(GONE);
            } else {
                editText.setText("");
                valueView.setVisibility(VISIBLE);
            }
        } else {
            editText.setVisibility(VISIBLE);
            editText.setEnabled(false);
            editText.setClickable(false);
            editText.setLongClickable(false);

            valueView.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
        }
    }

    /**
     * The hint sits on editText and is cleared whenever valueView holds text, so it shows only for
     * an empty value.
     */
    private void refreshHint() {
        if (TextUtils.isEmpty(getValue())) {
            editText.setHint(hint);
        } else {
            editText.setHint(null);
        }
    }

    public void setRequired(Boolean required) {
        isRequired = required;
        notNullIndicator.setVisibility(isRequired ? VISIBLE : GONE);
    }
}
