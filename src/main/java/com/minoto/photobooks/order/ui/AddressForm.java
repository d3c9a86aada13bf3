/*
 * Lays out ten AddressField rows and keeps them in step with one AddressData held by the form.
 * When the form is attached it loads the country list; the load callback applies the current
 * country and state and only then enables the country and state pickers. Choosing a country
 * changes which rows are required or visible and resets the state. fillAddressData copies an
 * address in and shows it, collectAddressData reads the rows back into the same object, and
 * isFormValid, getFirstEmptyFieldMessage and getFirstInvalidFieldMessage give the checks a caller
 * runs before saving.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.minoto.appbase.common.order.model.AddressData;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.network.service.GetAllCountry;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.checkout.AddressCountryCache;
import com.minoto.productbase.ui.ASBottomSheetListSelectorFragment;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressForm extends ZnoLinearLayout {

    AddressField fullNameField;
    AddressField addressLine1Field;
    AddressField addressLine2Field;
    AddressField cityField;
    AddressField stateField;
    AddressField zipField;
    AddressField countryField;
    AddressField phoneField;
    AddressField emailField;
    AddressField certIdField;

    /**
     * Null until loaded. setCountry and setSubCountry store codes before then but only update the
     * shown values once this is set.
     */
    private List<GetAllCountry.Details> countries;
    /**
     * Per-country lists of states or regions, looked up by findCities.
     */
    private List<GetAllCountry.SubCountry> subCountries;
    private FragmentActivity activity;
    /**
     * The form's own address, read and changed by every setter here and returned by
     * collectAddressData.
     */
    private AddressData addressData = new AddressData();

    public AddressForm(Context context) {
        super(context);
        init(context, null);
    }

    public AddressForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AddressForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.comp_address_form, this);
        fullNameField = view.findViewById(R.id.address_full_name);
        addressLine1Field = view.findViewById(R.id.address_address_line1);
        addressLine2Field = view.findViewById(R.id.address_address_line2);
        cityField = view.findViewById(R.id.address_city);
        stateField = view.findViewById(R.id.address_state);
        zipField = view.findViewById(R.id.address_zip);
        countryField = view.findViewById(R.id.address_country);
        phoneField = view.findViewById(R.id.address_phone);
        emailField = view.findViewById(R.id.address_email);
        certIdField = view.findViewById(R.id.address_cert_id);

        // The phone row gets a Done keyboard action. The country row is read-only, so it can be
        // set only through the picker.
        phoneField.setupImeAction();
        countryField.setEditable(false);

        // Starts with the app locale's country code, so a new address has a country before any
        // data is filled in.
        final Locale defaultLocale = LocaleHelper.getAppLocale(context);
        addressData.country = defaultLocale.getCountry();

    }

    /**
     * Loading runs on each attach. The activity is kept only when the context is a
     * FragmentActivity; without it the pickers build their sheet but never add it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof FragmentActivity) {
            activity = (FragmentActivity) getContext();
        }
        loadCountries();
    }

    private void loadCountries() {
        AddressCountryCache cache = new AddressCountryCache();
        cache.loadCountries(new AddressCountryCache.AddressCountryCallback() {
            @Override
            public void onCountriesLoaded(GetAllCountry.Result result) {
                // The stored codes may have been set before loading by init or fillAddressData.
                // Applying them here shows their names and sets the required rows.
                countries = result.data.country;
                subCountries = result.data.subCountry;
                if (!TextUtils.isEmpty(addressData.country)) {
                    setCountry(addressData.country);
                }
                setSubCountry(addressData.subCountry);
                // Picker listeners are installed only after loading, so showCountryPicker never
                // runs while countries is still null.
                countryField.setValueClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCountryPicker();
                    }
                });
                stateField.setValueClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubCountryPicker();
                    }
                });
            }

            @Override
            public void onLoadFailed(String errorMessage) {
                // Builds an alert with the error and an OK button that has no handler. The pickers
                // stay without listeners after a failed load.
                new AlertDialogBuilder(getContext()).setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
            }
        });
    }

    /**
     * Stores the code even before the list is loaded and then returns early; the load callback
     * calls this again. The country name is looked up by exact code, while the rules below ignore
     * case.
     */
    private void setCountry(String countryCode) {
        addressData.country = countryCode;
        if(countries == null){
            return;
        }
        GetAllCountry.Details country = findCountry(countryCode);
        if (country != null) {
            countryField.setValue(country.name);
        }

        // "DE" makes email visible and required and phone optional; any other code hides email and
        // requires phone.
        if ("DE".equalsIgnoreCase(countryCode)) {
            emailField.setVisibility(VISIBLE);
            emailField.setRequired(true);
            phoneField.setRequired(false);
        } else {
            emailField.setVisibility(GONE);
            emailField.setRequired(false);
            phoneField.setRequired(true);
        }
        // The cert ID row is shown and required only for "TR", "ID" and "QA".
        if ("TR".equalsIgnoreCase(countryCode) || "ID".equalsIgnoreCase(countryCode) || "QA".equalsIgnoreCase(countryCode)) {
            certIdField.setVisibility(VISIBLE);
            certIdField.setRequired(true);
        } else {
            certIdField.setVisibility(GONE);
            certIdField.setRequired(false);
        }

    }

    public void resetSubCountry() {
        setSubCountry("");
    }

    /**
     * When the current country has no list, the state row becomes free text and shows the code
     * itself. When it has a list, the row turns read-only and shows the name of the matching
     * selectable entry: for code "CA" and an entry with code "CA" and name "California", it shows
     * "California". An empty code clears the row once a selectable entry is seen. An unmatched
     * code leaves the old text but is still stored.
     */
    public void setSubCountry(String subCountryCode) {
        addressData.subCountry = subCountryCode;
        if(countries == null){
            return;
        }
        List<GetAllCountry.Details> subCountries = findCities(addressData.country);
        if (subCountries == null || subCountries.isEmpty()) {
            setSubCountryValue(subCountryCode, subCountryCode);
            stateField.setEditable(true);
            return;
        }
        for (GetAllCountry.Details subCountry : subCountries) {
            if (isSelectableCountry(subCountry)) {
                if (TextUtils.isEmpty(subCountryCode)) {
                    setSubCountryValue("", "");
                    break;
                } else if (TextUtils.equals(subCountry.code, subCountryCode)) {
                    setSubCountryValue(subCountry.code, subCountry.name);
                    break;
                }
            }
        }
        stateField.setEditable(false);
    }

    /**
     * Returns null when the list is not loaded or has no entry with exactly this code.
     */
    @Nullable
    private GetAllCountry.Details findCountry(String countryCode) {
        if (countries != null) {
            for (GetAllCountry.Details country : countries) {
                if (TextUtils.equals(country.code, countryCode)) {
                    return country;
                }
            }
        }
        return null;
    }

    // Entries without code or name, or framed by "--", are not selectable
    private boolean isSelectableCountry(GetAllCountry.Details country) {
        return country != null
                && !TextUtils.isEmpty(country.code)
                && !TextUtils.isEmpty(country.name)
                && !(country.name.startsWith("--") && country.name.endsWith("--"));
    }

    /**
     * Every country becomes a sheet item, checked when its code matches the current one and
     * disabled when it is not selectable.
     */
    private void showCountryPicker() {
        final ArrayList<ASBottomSheetListSelectorFragment.SheetItem> countryItems = new ArrayList<>();

        for (GetAllCountry.Details country : countries) {
            boolean checked = TextUtils.equals(country.code, addressData.country);
            boolean enabled = isSelectableCountry(country);
            countryItems.add(new ASBottomSheetListSelectorFragment.SheetItem(country.code, country.name, checked, enabled));
        }

        ASBottomSheetListSelectorFragment fragment = ASBottomSheetListSelectorFragment.newInstance(countryItems, new ASBottomSheetListSelectorFragment.SelectionListener() {
            @Override
            public void onItemSelected(ASBottomSheetListSelectorFragment.SheetItem selectedItem) {
                // A new country clears the state, since the old one belongs to another country's
                // list.
                setCountry(selectedItem.key);
                setSubCountry("");
            }
        });

        if (activity != null) {
            FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
            beginTransaction.add(fragment, "BottomActionSheet");
            // State loss is allowed so that a commit after the activity has saved its state does
            // not throw.
            beginTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns without a sheet when the current country has no list; in that case the state row is
     * typed in directly.
     */
    private void showSubCountryPicker() {
        final ArrayList<ASBottomSheetListSelectorFragment.SheetItem> subCountryItems = new ArrayList<>();

        List<GetAllCountry.Details> subCountries = findCities(addressData.country);
        if (subCountries != null) {
            for (GetAllCountry.Details subCountry : subCountries) {
                boolean checked = TextUtils.equals(subCountry.code, addressData.subCountry);
                boolean enabled = isSelectableCountry(subCountry);
                subCountryItems.add(new ASBottomSheetListSelectorFragment.SheetItem(subCountry.code, subCountry.name, checked, enabled));
            }
        } else {
            return;
        }

        ASBottomSheetListSelectorFragment fragment = ASBottomSheetListSelectorFragment.newInstance(subCountryItems, new ASBottomSheetListSelectorFragment.SelectionListener() {
            @Override
            public void onItemSelected(ASBottomSheetListSelectorFragment.SheetItem selectedItem) {
                // Stores the chosen code and shows its title.
                setSubCountryValue(selectedItem.key, selectedItem.title);
            }
        });

        if (activity != null) {
            FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
            beginTransaction.add(fragment, "BottomActionSheet");
            beginTransaction.commitAllowingStateLoss();
        }
    }

    private void setSubCountryValue(String key, String value) {
        addressData.subCountry = key;
        stateField.setValue(value);
    }

    /**
     * Finds the sub-country group whose code equals the country code and returns its entries.
     * Returns null if none match or nothing is loaded.
     */
    @Nullable
    private List<GetAllCountry.Details> findCities(String countryCode) {
        if (subCountries != null) {
            for (GetAllCountry.SubCountry item : subCountries) {
                if (TextUtils.equals(countryCode, item.code)) {
                    return item.city;
                }
            }
        }
        return null;
    }

    /**
     * Every field's isValid is called, because each call stands on the left of its &&. The result
     * is true only if all ten rows pass. Hidden email and cert ID rows pass because setCountry
     * makes them not required.
     */
    public boolean isFormValid() {
        boolean isPhoneValid = phoneField.isValid();
        boolean isCountryValid = countryField.isValid() && isPhoneValid;
        boolean isZipValid = zipField.isValid() && isCountryValid;
        boolean isStateValid = stateField.isValid() && isZipValid;
        boolean isCityValid = cityField.isValid() && isStateValid;
        boolean isAddressLine2Valid = addressLine2Field.isValid() && isCityValid;
        boolean isAddressLine1Valid = addressLine1Field.isValid() && isAddressLine2Valid;
        boolean isFullNameValid = fullNameField.isValid() && isAddressLine1Valid;
        boolean isEmailValid = emailField.isValid() && isFullNameValid;
        boolean isCertIdValid = certIdField.isValid() && isEmailValid;

        return isCertIdValid;
    }

    @Nullable
    public String getFirstEmptyFieldMessage() {
        if (!fullNameField.isValid()) {
            return fullNameField.getTitle();
        } else if (!addressLine1Field.isValid()) {
            return addressLine1Field.getTitle();
        } else if (!cityField.isValid()) {
            return cityField.getTitle();
        } else if (!stateField.isValid()) {
            return stateField.getTitle();
        } else if (!zipField.isValid()) {
            return zipField.getTitle();
        } else if (!countryField.isValid()) {
            return countryField.getTitle();
        } else if (!phoneField.isValid()) {
            return phoneField.getTitle();
        } else if (!emailField.isValid()) {
            return emailField.getTitle();
        } else if (!certIdField.isValid()) {
            return certIdField.getTitle();
        } else {
            return null;
        }
    }

    /**
     * Returns the title of the first row with characters outside the allowed set, or of the email
     * row when email is required and fails the format check. Country and phone are not checked
     * here.
     */
    @Nullable
    public String getFirstInvalidFieldMessage() {
        if (fullNameField.hasIllegalCharacters()) {
            return fullNameField.getTitle();
        } else if (addressLine1Field.hasIllegalCharacters()) {
            return addressLine1Field.getTitle();
        } else if (addressLine2Field.hasIllegalCharacters()) {
            return addressLine2Field.getTitle();
        } else if (cityField.hasIllegalCharacters()) {
            return cityField.getTitle();
        } else if (stateField.hasIllegalCharacters()) {
            return stateField.getTitle();
        } else if (zipField.hasIllegalCharacters()) {
            return zipField.getTitle();
        } else if (!emailField.isEmailValid()) {
            return emailField.getTitle();
        } else if (certIdField.hasIllegalCharacters()) {
            return certIdField.getTitle();
        } else {
            return null;
        }
    }

    /**
     * The text rows are set first. setCountry then fixes the required flags and visibility for the
     * filled country, and setSubCountry rebuilds the state row for it.
     */
    private void populateFields() {
        fullNameField.setValue(joinFullName(addressData.firstName, addressData.lastName));
        phoneField.setValue(addressData.phoneNumber);
        addressLine1Field.setValue(addressData.street1);
        addressLine2Field.setValue(addressData.street2);
        cityField.setValue(addressData.city);
        zipField.setValue(addressData.zipOrPostalCode);
        emailField.setValue(addressData.email);
        certIdField.setValue(addressData.certId);

        setCountry(addressData.country);
        setSubCountry(addressData.subCountry);
    }

    /**
     * Joins the parts with one space, or returns whichever part is present; when both are empty it
     * returns firstName unchanged.
     */
    private String joinFullName(String firstName, String lastName) {
        if (TextUtils.isEmpty(lastName)) {
            return firstName;
        }
        if (TextUtils.isEmpty(firstName)) {
            return lastName;
        }
        return firstName + " " + lastName;
    }

    /**
     * Periods count as spaces, and the name splits at the first space: "J. R. Smith" becomes "J  R
     * Smith", giving first name "J" and last name "R  Smith", with the inner double space kept. A
     * single word becomes the first name, with an empty last name.
     */
    private String[] splitFullName() {
        String[] result = new String[2];
        String value = fullNameField.getValue().trim();
        if (TextUtils.isEmpty(value)) {
            result[0] = "";
            result[1] = "";
            return result;
        }

        value = value.replaceAll("\\.", " ");
        int index = value.indexOf(" ");
        if (index == -1) {
            result[0] = value;
            result[1] = "";
        } else {
            result[0] = value.substring(0, index);
            result[1] = value.substring(index).trim();
        }
        return result;
    }

    public AddressData collectAddressData() {
        String[] names = splitFullName();
        addressData.firstName = names[0];
        addressData.lastName = names[1];
        // Hidden rows give empty strings, so a value typed into a row that a country change has
        // since hidden is not sent.
        addressData.phoneNumber = phoneField.getVisibility() == VISIBLE ? phoneField.getValue() : "";
        addressData.street1 = addressLine1Field.getValue();
        addressData.street2 = addressLine2Field.getValue();
        addressData.city = cityField.getValue();
        addressData.zipOrPostalCode = zipField.getValue();
        addressData.email = emailField.getVisibility() == VISIBLE ? emailField.getValue() : "";
        addressData.certId = certIdField.getVisibility() == VISIBLE ? certIdField.getValue() : "";

        // The state text is used when no code was picked, or when countries are loaded and the
        // country has no list, which is the free-text case from setSubCountry.
        List<GetAllCountry.Details> stateList = findCities(addressData.country);
        if (TextUtils.isEmpty(addressData.subCountry)
                || (countries != null && (stateList == null || stateList.isEmpty()))) {
            addressData.subCountry = stateField.getValue();
        }
        return addressData;
    }

    /**
     * Copies field by field into the form's own object, including the id so that an edit keeps its
     * record. The object passed in is not held.
     */
    public void fillAddressData(AddressData addressData) {
        this.addressData.id = addressData.id;
        this.addressData.firstName = addressData.firstName;
        this.addressData.lastName = addressData.lastName;
        this.addressData.phoneNumber = addressData.phoneNumber;
        this.addressData.street1 = addressData.street1;
        this.addressData.street2 = addressData.street2;
        this.addressData.city = addressData.city;
        this.addressData.zipOrPostalCode = addressData.zipOrPostalCode;
        this.addressData.country = addressData.country;
        this.addressData.subCountry = addressData.subCountry;
        this.addressData.email = addressData.email;
        this.addressData.certId = addressData.certId;

        populateFields();
    }
}
