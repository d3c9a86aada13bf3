/*
 * Provides a country selector inside address forms. On each attach it loads the country list
 * through CurrencyCountryCache, sorts it by name, moves US and CA to the front, and selects the
 * country of the app locale; only then does tapping the value open a bottom-sheet list. Picking a
 * different country stores its code, switches AppConfig's API and web hosts, and notifies the
 * CountryChangeListener. A Glide-loaded flag from the CDN host accompanies the name. An edit text
 * and a read-only text view swap on screen according to focus and the enabled state, and the
 * loading subscription is disposed on detach.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.minoto.common.AppConfig;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.network.service.GetCountryList;
import com.minoto.network.util.HostConfig;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.checkout.CurrencyCountryCache;
import com.minoto.productbase.ui.ASBottomSheetListSelectorFragment;
import com.minoto.uilib.widget.ZnoEditText;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryField extends ZnoLinearLayout {
    TextView titleView;
    ZnoEditText editText;
    TextView valueTextView;
    ImageView iconView;
    View notNullIndicator;
    View valueContainer;

    /**
     * Set on attach; a load failure shows its dialog only when this is true.
     */
    private boolean attached;
    /**
     * Stays null if the view's context is not a FragmentActivity; showCountryPicker adds its sheet
     * through this activity.
     */
    private FragmentActivity activity;

    /**
     * Null until a non-empty country list has loaded; selectCountry and findCountry do nothing or
     * return null until then.
     */
    private List<GetCountryList.CountryData> countries;
    private CountryChangeListener listener;
    private Disposable subscription;

    private Boolean required;
    private String hint;

    private ImageView flagIcon;
    /**
     * Starts as the app locale's country and is replaced only when selectCountry finds a matching
     * country with a different code.
     */
    private String countryCode;
    private boolean enabled;
    private boolean focused;

    public CountryField(Context context) {
        super(context);
        init(context, null);
    }

    public CountryField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CountryField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.comp_country_field, this);
        // Taken before any list exists, so the first successful load can select the locale
        // country, for example "US".
        countryCode = LocaleHelper.getAppLocale(context).getCountry();

        notNullIndicator = rootView.findViewById(R.id.address_field_not_null_indicator);
        titleView = (TextView) rootView.findViewById(R.id.address_field_title);
        editText = (ZnoEditText) rootView.findViewById(R.id.address_field_edit_text);
        valueTextView = (TextView) rootView.findViewById(R.id.address_field_text_view);
        iconView = (ImageView) rootView.findViewById(R.id.address_field_icon);
        valueContainer = rootView.findViewById(R.id.address_field_value_container);
        flagIcon = (ImageView) rootView.findViewById(R.id.ziv_countryIcon);

        // Attributes are read first so that the hint is known when updateHint runs.
        applyAttributes(context, attrs);
        updateHint();

        // Starts enabled and unfocused, which shows the value text view and clears the edit text.
        enabled = true;
        focused = false;
        updateViewState();

        // Tracks focus and swaps the edit text and value view through updateViewState on each
        // change.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    focused = false;
                } else {
                    focused = true;
                }
                updateViewState();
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
                // updateViewState writes an empty string into the edit text when focus is lost;
                // because focused is already false then, that clear does not wipe the shown value.
                if (focused) {
                    valueTextView.setText(s);
                    updateHint();
                }
            }
        });
    }

    // Attribute indices of the AddressField styleable
    private void applyAttributes(Context context, AttributeSet attrs) {
        // Index 6 gives the title, 1 the hint, 5 the required marker, 2 the icon, 4 a maximum
        // length, 0 the input type and 3 the line count.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddressField);
        String title = typedArray.getString(6);
        titleView.setText(title);
        hint = typedArray.getString(1);

        required = typedArray.getBoolean(5, false);
        notNullIndicator.setVisibility(required ? View.VISIBLE : View.GONE);

        Drawable icon = typedArray.getDrawable(2);
        if (icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        }

        if (typedArray.hasValue(4)) {
            // Replaces any input filters on the edit text with a single length filter.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(typedArray.getInt(4, 0));
            editText.setFilters(filters);
        }

        if (typedArray.hasValue(0)) {
            editText.setInputType(typedArray.getInt(0, 0));
        }

        if (typedArray.hasValue(3)) {
            int lines = typedArray.getInt(3, 1);
            editText.setLines(lines);
            valueTextView.setLines(lines);
            // With more than one line, for example 3, the multi-line flag is added to whatever
            // input type was already set.
            if (lines > 1) {
                int inputType = editText.getInputType();
                editText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
        }

        // The value view drops single-line mode whenever the edit text allows more than one line.
        if (editText.getMaxLines() > 1) {
            valueTextView.setSingleLine(false);
        }

        typedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (getContext() instanceof FragmentActivity) {
            activity = (FragmentActivity) getContext();
        }
        // A new cache and subscription are created on every attach, not only the first.
        loadCountries();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending country load when the view leaves the window.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    private void loadCountries() {
        CurrencyCountryCache countryCache = new CurrencyCountryCache();
        subscription = countryCache.loadCountries(new CurrencyCountryCache.CurrencyCountryCallback() {
            @Override
            public void onCountriesLoaded(GetCountryList.Result result) {
                // A null or empty result leaves countries unchanged, so on first load no selection
                // happens and the picker stays unbound.
                if (result == null || result.data == null || result.data.size() == 0) {
                    return;
                }
                countries = new ArrayList<>();
                List<GetCountryList.CountryData> countryList = new ArrayList<>();

                for (GetCountryList.AreaData area : result.data) {
                    countryList.addAll(area.countryDataDtoList);
                }

                Collections.sort(countryList, new Comparator<GetCountryList.CountryData>() {
                    @Override
                    public int compare(GetCountryList.CountryData lhs, GetCountryList.CountryData rhs) {
                        return compareCountries(lhs, rhs);
                    }

                    public int compareCountries(GetCountryList.CountryData lhs, GetCountryList.CountryData rhs) {
                        // Names are compared trimmed, without spaces and lower-cased, one
                        // character at a time; when one is a prefix of the other the shorter sorts
                        // first, for example "Niger" before "Nigeria".
                        String lhsStr = lhs.countryName.trim().replace(" ", "").toLowerCase();
                        String rhsStr = rhs.countryName.trim().replace(" ", "").toLowerCase();
                        int lhsL = lhsStr.length();
                        int rhsL = rhsStr.length();

                        int min = lhsL > rhsL ? rhsL : lhsL;
                        int status = 0;
                        for (int index = 0; index < min; index++) {
                            char lhsChar = lhsStr.charAt(index);
                            char rhsChar = rhsStr.charAt(index);
                            if (lhsChar != rhsChar) {
                                status = lhsChar - rhsChar > 0 ? 1 : -1;
                                break;
                            }
                        }
                        if (status == 0) {
                            status = lhsL < rhsL ? -1 : lhsL == rhsL ? 0 : 1;
                        }
                        return status;
                    }
                });

                // Each of US and CA is inserted at index 0, so whichever comes later in the sorted
                // list ends up first; if Canada sorts before United States the order starts US,
                // CA.
                for (GetCountryList.CountryData country : countryList) {
                    if ("US".equals(country.countryCode)) {
                        countries.add(0, country);
                    } else if ("CA".equals(country.countryCode)) {
                        countries.add(0, country);
                    } else {
                        countries.add(country);
                    }
                }

                // The locale country is selected and the tap listener attached only after a list
                // exists, so the picker never opens on an empty list.
                selectCountry(countryCode);
                setValueClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCountryPicker();
                    }
                });
            }

            @Override
            public void onLoadFailed(String error) {
                // The failure dialog appears only once the view has been attached and there is a
                // non-empty message.
                if (attached && !TextUtils.isEmpty(error)) {
                    new AlertDialogs.AlertDialogBuilder(getContext())
                            .setMessage(error)
                            .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                            .create();
                }
            }
        });
    }

    private void showCountryPicker() {
        ArrayList<ASBottomSheetListSelectorFragment.SheetItem> countryItems = new ArrayList<>();
        for (GetCountryList.CountryData country : countries) {
            // The current code is marked as selected, and each item is keyed by its country code
            // so the chosen key can go straight to selectCountry.
            boolean isSelected = TextUtils.equals(country.countryCode, countryCode);
            countryItems.add(new ASBottomSheetListSelectorFragment.SheetItem(country.countryCode, country.countryName,
                    isSelected, true));
        }
        ASBottomSheetListSelectorFragment fragment =
                ASBottomSheetListSelectorFragment.newInstance(countryItems,
                        new ASBottomSheetListSelectorFragment.SelectionListener() {
                            @Override
                            public void onItemSelected(ASBottomSheetListSelectorFragment.SheetItem item) {
                                selectCountry(item.key);
                            }
                        });
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "BottomActionSheet");
        // Allows the sheet to be added even after the activity state has been saved.
        transaction.commitAllowingStateLoss();
    }

    private void selectCountry(String countryCode) {
        if (countries == null) {
            return;
        }
        GetCountryList.CountryData country = findCountry(countryCode);
        // The flag URL is built from the requested code but used only when that code is in the
        // list.
        String flagPath = HostConfig.getCdnHost() + "/clientassets/portal/v2/images/flags/" + countryCode + ".jpg";
        if (country != null) {
            setValue(country.countryName, flagPath);
            // Hosts and listener change only on a real change: with locale "US", selecting "US"
            // just refreshes the name and flag, while selecting "CA" sets both hosts and reports
            // the language part of CA's language code with "CA".
            if (!TextUtils.equals(countryCode, this.countryCode)) {
                this.countryCode = countryCode;
                AppConfig.setApiHost(countryCode);
                AppConfig.setWebHost(country.languageCode);
                if (listener != null) {
                    listener.onCountryChanged(LocaleHelper.getLanguagePart(country.languageCode), country.countryCode);
                }
            }
        }
    }

    /**
     * Linear search that returns the first entry with an equal code, or null before the list has
     * loaded.
     */
    private GetCountryList.CountryData findCountry(String countryCode) {
        if (countries != null) {
            for (GetCountryList.CountryData country : countries) {
                if (TextUtils.equals(country.countryCode, countryCode)) {
                    return country;
                }
            }
        }
        return null;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setListener(CountryChangeListener listener) {
        this.listener = listener;
    }

    public void setValueClickListener(OnClickListener listener) {
        valueContainer.setOnClickListener(listener);
    }

    public String getText() {
        return valueTextView.getText().toString();
    }

    /**
     * Shows the name, updates the hint for the new text and loads the flag.
     */
    public void setValue(CharSequence text, CharSequence path) {
        valueTextView.setText(text);
        updateHint();
        loadFlag(path);
    }

    private void loadFlag(CharSequence path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Loads the flag as a bitmap and sets it on flagIcon once it arrives.
        Glide.with(getContext()).asBitmap().load(path).into(new BitmapImageViewTarget(flagIcon) {
            @Override
            protected void setResource(Bitmap resource) {
                flagIcon.setImageBitmap(resource);
            }
        });
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        updateViewState();
    }

    /**
     * Enabled and focused shows the edit text with a copy of the value; enabled and unfocused
     * clears the edit text and shows the value view; disabled shows both views and the icon and
     * blocks editing.
     */
    private void updateViewState() {
        if (enabled) {
            editText.setVisibility(View.VISIBLE);
            editText.setEnabled(true);
            editText.setClickable(true);
            editText.setLongClickable(true);
            iconView.setVisibility(View.GONE);
            if (focused) {
                editText.setText(valueTextView.getText());
                valueTextView.setVisibility(View.GONE);
            } else {
                editText.setText("");
                valueTextView.setVisibility(View.VISIBLE);
            }
        } else {
            editText.setVisibility(View.VISIBLE);
            editText.setEnabled(false);
            editText.setClickable(false);
            editText.setLongClickable(false);
            valueTextView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    private void updateHint() {
        // The hint shows only while the value text is empty, so it never overlaps a chosen
        // country.
        if (TextUtils.isEmpty(getText())) {
            editText.setHint(hint);
        } else {
            editText.setHint(null);
        }
    }

    /**
     * Receives the language part of the chosen country's language code and its country code
     * whenever the selection changes.
     */
    public interface CountryChangeListener {
        void onCountryChanged(String language, String countryCode);
    }
}
