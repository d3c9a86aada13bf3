/*
 * Works out the app locale once and caches it in a static field. It starts from the device's first
 * locale and is replaced by a language and country stored in the user info preferences when those
 * parse. Later calls reuse the cached value until setAppLocale, or updateContextLocale with a
 * non-null locale, replaces it. applyLocale passes the locale's country and language to AppConfig,
 * and updateContextLocale applies the locale to a context's resources.
 */
package com.minoto.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.minoto.common.AppConfig;

import java.util.Locale;

import org.json.JSONObject;

public class LocaleHelper {

	public static Locale currentLocale;

	public static Locale getDeviceLocale() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
			return LocaleList.getDefault().get(0);
		} else {
			return Locale.getDefault();
		}
	}

	/**
	 * Lazily initialised, and isLocaleChanged and isLanguageChanged both go through here, so they
	 * compare against the cached value.
	 */
	public static Locale getAppLocale(Context context) {
		if (currentLocale == null) {
			currentLocale = getDeviceLocale();

			String localeConfigJson = com.minoto.common.model.Prefs.CommonPrefs
					.getUserInfoJson(context);
			// The stored JSON needs a hyphenated "languageCode" and a "countryCode":
			// {"languageCode":"en-GB","countryCode":"GB"} gives en_GB. A missing key or malformed
			// JSON throws inside the try and is swallowed, keeping the device locale. A
			// languageCode without a hyphen, such as "en", also keeps it.
			if (!TextUtils.isEmpty(localeConfigJson)) {
				try {
					JSONObject localeObject = new JSONObject(localeConfigJson);

					String language = localeObject.getString("languageCode");

					String countryId = localeObject.getString("countryCode");

					if (getLanguagePart(language) != null) {
						currentLocale = new Locale(getLanguagePart(language),
								countryId);
					}
				} catch (Exception ea) {
				}
			}
		}

    // Runs on every call, not only the first, so any cached or set locale whose language is
    // Chinese is replaced with Locale.US before it is returned.
    if (currentLocale.getLanguage().equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage()))
      currentLocale = Locale.US;

		return currentLocale;
	}

	public static void applyLocale(Context context) {
		Locale locale = getAppLocale(context);

		AppConfig.setApiHost(locale.getCountry());

		AppConfig.setWebHost(locale.getLanguage());
	}

	/**
	 * Returns null unless the tag has at least two hyphen-separated parts: "pt-BR" gives
	 * ["pt","BR"], but "pt" gives null.
	 */
	private static String[] splitLocaleTag(String tag) {
		String[] parts = tag.split("-");
		if (parts == null || parts.length < 2) {
			return null;
		}

		return parts;
	}

	public static String getLanguagePart(String tag) {
		String[] parts = splitLocaleTag(tag);
		if (parts == null) {
			return null;
		}
		return parts[0];
	}

	public static void setAppLocale(Locale locale) {
		currentLocale = locale;
	}

	public static boolean isLocaleChanged(Context context, Locale newLocale) {
		Locale locale = getAppLocale(context);

		return !newLocale.toLanguageTag().equalsIgnoreCase(
				locale.toLanguageTag());
	}

	public static boolean isLanguageChanged(Context context, Locale newLocale) {
		Locale locale = getAppLocale(context);

		return !newLocale.getLanguage().equalsIgnoreCase(locale.getLanguage());
	}

	public static Context updateContextLocale(Context base, Locale newLocale) {
		Resources res = base.getResources();

		Locale locale = newLocale;
		if (locale == null) {
			locale = getAppLocale(base);
		} else {
			setAppLocale(locale);
		}

		Configuration configuration = res.getConfiguration();

		Configuration newConfig = new Configuration(configuration);

		newConfig.setLocale(locale);
		// On N and above the returned context is a new configuration context, while below N the
		// original context is returned. In both cases the resources of the passed-in context are
		// also updated in place.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			newConfig.setLocales(new LocaleList(locale));
			base = base.createConfigurationContext(newConfig);
		}

		res.updateConfiguration(newConfig, res.getDisplayMetrics());

		return base;
	}

	public static Context updateContextLocaleDefault(Context base) {
		return updateContextLocale(base, null);
	}
}
