/*
 * Static helpers over Android SharedPreferences, grouped into nested classes that each fix one
 * private preferences file and its keys. Every public method opens its file by name through
 * getPrefs and reads or writes one key through the private typed helpers, which supply defaults
 * for missing keys (0 for numbers, false, or an empty string) and save with apply, so a write is
 * visible to later reads at once while reaching disk in the background. No state is held in the
 * classes themselves; all of it lives in the files.
 */
package com.minoto.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.minoto.common.Environment;

public final class Prefs {
	/**
	 * Every file is opened in MODE_PRIVATE, so it is readable only by this app.
	 */
	private static SharedPreferences getPrefs(Context context, String sharedPrefs) {
		return context.getSharedPreferences(sharedPrefs, Context.MODE_PRIVATE);
	}

	private static long getLong(SharedPreferences prefs, String key) {
		return prefs.getLong(key, 0);
	}

	private static void putLong(SharedPreferences prefs, String key, long value) {
		// apply updates memory at once and writes to disk asynchronously without reporting
		// failure; the same holds for every put helper below.
		prefs.edit().putLong(key, value).apply();
	}

	private static int getInt(SharedPreferences prefs, String key) {
		return getInt(prefs, key, 0);
	}

	private static int getInt(SharedPreferences prefs, String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	private static void putInt(SharedPreferences prefs, String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	private static boolean getBoolean(SharedPreferences prefs, String key) {
		return getBoolean(prefs, key, false);
	}

	private static boolean getBoolean(SharedPreferences prefs, String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	private static void putBoolean(SharedPreferences prefs, String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	private static String getString(SharedPreferences prefs, String key) {
		// A missing key yields "" rather than null, so string getters built on this need only an
		// emptiness check.
		return prefs.getString(key, "");
	}

	private static void putString(SharedPreferences prefs, String key, String value) {
		// A null value removes the key in SharedPreferences, so it later reads back as "" through
		// getString.
		prefs.edit().putString(key, value).apply();
	}

	/**
	 * Each nested group extends an empty PrefsBase class and carries only static methods, so no
	 * instance is needed to use it.
	 */
	public static final class CookiesPrefs extends PrefsBase.CookiesBase {

		public static void putCookie(Context context, String key,
				String value) {
			// The key parameter is used as the key inside the fixed CookiesConfig file,
			// not as a file name.
			Prefs.putString(Prefs.getPrefs(context, "CookiesConfig"), key, value);
		}
	}

	public static final class RemoteSpecPrefs extends PrefsBase.RemoteSpecBase {

		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "RemoteSpecConfig");
		}

		/**
		 * The flag shares RemoteSpecConfig with the caller-chosen keys of setValue and
		 * setStoredValue, so a caller key equal to "is_visit_remote_spec_success" would overwrite
		 * it with a string.
		 */
		public static void setVisitSuccess(Context context, boolean value) {
			Prefs.putBoolean(prefs(context), "is_visit_remote_spec_success", value);
		}

		public static String getValue(Context context,
				String key) {
			return Prefs.getString(prefs(context), key);
		}

		public static void setValue(Context context,
				String key, String value) {
			Prefs.putString(prefs(context), key, value);
		}

		/**
		 * Identical to getValue: same file, same key, same "" default, so values written by
		 * setValue and setStoredValue are interchangeable.
		 */
		public static String getStoredValue(Context context, String key) {
			return Prefs.getString(prefs(context), key);
		}

		public static void setStoredValue(Context context, String key, String value) {
			Prefs.putString(prefs(context), key, value);
		}
	}

	public static final class MakerPlanPrefs extends PrefsBase.MakerPlanBase {
		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "MakerPlan");
		}

		public static boolean isMakerPlan(Context context) {
			// Reads false when the flag was never written.
			return getBoolean(prefs(context), "is_maker_plan", false);
		}

		public static void setMakerPlan(Context context, boolean isMakerPlan) {
			putBoolean(prefs(context), "is_maker_plan", isMakerPlan);
		}
	}

	public static final class RatingPrefs extends PrefsBase.RatingBase {

		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "rating");
		}

		/**
		 * The rating state is a small int: 0, also the default when unset, means due;
		 * requestRating sets 1 and setRatingShown sets 2, and at 2 both isRatingDue and
		 * isRatingRequested return false.
		 */
		public static int getState(Context context) {
			return getInt(prefs(context), "state", 0);
		}

		public static void setState(Context context, int state) {
			putInt(prefs(context), "state", state);
		}

		public static boolean isRatingDue(Context context) {
			return getState(context) == 0;
		}

		public static boolean isRatingRequested(Context context) {
			return getState(context) == 1;
		}

		public static void requestRating(Context context) {
			setState(context, 1);
		}

		public static void setRatingShown(Context context) {
			setState(context, 2);
		}
	}

	public static final class AbTestPrefs extends PrefsBase.AbTestBase {

		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "ab_test");
		}

		public static int getBucket(Context context) {
			// -1 marks a bucket never assigned, kept apart from a real bucket 0.
			return getInt(prefs(context), "number", -1);
		}

		public static void setBucket(Context context, int number) {
			putInt(prefs(context), "number", number);
		}
	}

	public static final class InstagramPrefs extends PrefsBase.InstagramBase {

		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "instagram");
		}

		public static String getCookies(Context context) {
			return getString(prefs(context), "cookies");
		}

		public static void setCookies(Context context, String cookies) {
			putString(prefs(context), "cookies", cookies);
		}
	}

	public static final class BookPrefs extends PrefsBase.BookBase {

		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "book");
		}

		public static boolean isHideUsed(Context context) {
			return getBoolean(prefs(context), "photos_hide_used", false);
		}

		public static void setHideUsed(Context context, boolean hide) {
			putBoolean(prefs(context), "photos_hide_used", hide);
		}
	}

	public static final class LbbPrefs extends PrefsBase.LbbBase {
		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "Lbb");
		}

		/**
		 * All four flags in this file default to false, so isFirstMake reads false until
		 * setFirstMake(context, true) is called.
		 */
		public static boolean isFirstMake(Context context) {
			return getBoolean(prefs(context), "is_first_make", false);
		}

		public static boolean isFirstEditCover(Context context) {
			return getBoolean(prefs(context), "is_first_edit_cover", false);
		}

		public static void setFirstMake(Context context, boolean isFirstMake) {
			putBoolean(prefs(context), "is_first_make", isFirstMake);
		}

		public static void setFirstEditCover(Context context, boolean isFirstEditCover) {
			putBoolean(prefs(context), "is_first_edit_cover", isFirstEditCover);
		}

		public static void setShowAutoSelectTip(Context context, boolean isShow) {
			putBoolean(prefs(context), "show_lbb_auto_select_tip", isShow);
		}

		public static boolean isShowAutoSelectTip(Context context) {
			return getBoolean(prefs(context), "show_lbb_auto_select_tip", false);
		}

		public static void setCancelAutoSelectTipShown(Context context, boolean isShow) {
			putBoolean(prefs(context), "show_lbb_cancel_auto_select_tip", isShow);
		}

		public static boolean isCancelAutoSelectTipShown(Context context) {
			return getBoolean(prefs(context), "show_lbb_cancel_auto_select_tip", false);
		}
	}

	public static final class ArchivePrefs extends PrefsBase.ArchiveBase {

		public static SharedPreferences prefs(Context context, long id) {
			// id -1 selects the shared file "archive"; any other id gets its own file, e.g. id 7
			// opens "archive_7", keeping volume names of different archives apart.
			return getPrefs(context, id == -1 ? "archive" : "archive_" + id);
		}

		public static String getVolumeName(Context context, long id, String volumeId) {
			// Keys are "volume_name_" plus volumeId, so volume "a1" uses "volume_name_a1"; a null
			// volumeId becomes "volume_name_null" through string concatenation.
			return getString(prefs(context, id), "volume_name_" + volumeId);
		}

		public static void setVolumeName(Context context, long id, String volumeId, String volumeName) {
			putString(prefs(context, id), "volume_name_" + volumeId, volumeName);
		}
	}

	public static final class MinoToConfigPrefs extends PrefsBase.MinoToConfigBase {
		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "artisan_state_config");
		}

		public static String getRetryUploadCodes(Context context) {
			// The list is kept as a single string under one key; this class neither splits nor
			// validates it.
			return getString(prefs(context), "forbidden_retry_upload_code_list");
		}

		public static void setRetryUploadCodes(Context context, String retryUploadCodeList) {
			putString(prefs(context), "forbidden_retry_upload_code_list", retryUploadCodeList);
		}
	}

	public static final class AlbumPrefs extends PrefsBase.AlbumBase {
		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "artisan_state_album");
		}

		public static String getLastAlbum(Context context) {
			return getString(prefs(context), "last_album");
		}

		public static void setLastAlbum(Context context, String id) {
			putString(prefs(context), "last_album", id);
		}

		public static String getLastGoogleAccount(Context context) {
			return getString(prefs(context), "last_google_account");
		}

		public static void setLastGoogleAccount(Context context, String id) {
			putString(prefs(context), "last_google_account", id);
		}
	}

	public static final class CommonPrefs extends PrefsBase.CommonBase {
		public static SharedPreferences prefs(Context context) {
			return getPrefs(context, "artisan_state_common");
		}

		public static long getLastActivityTime(Context context) {
			// Returns 0 when no time was ever stored.
			return getLong(prefs(context), "open_record_time");
		}

		public static void setLastActivityTime(Context context, long openRecordTime) {
			putLong(prefs(context), "open_record_time", openRecordTime);
		}

		public static boolean isDownloadRecorded(Context context) {
			return getBoolean(prefs(context), "download_record");
		}

		public static void setDownloadRecorded(Context context, boolean downloadRecord) {
			putBoolean(prefs(context), "download_record", downloadRecord);
		}

		public static void setPhone(Context context, String phone) {
			putString(prefs(context), "phone", phone);
		}

		public static Environment getEnvironment(Context context) {
			// An unset key reads as 0, which like 1 and every other unknown number falls through
			// to PRO.
			int environmentId = getInt(prefs(context), "runtime_environment");
			Environment environment;
			if (environmentId == 2) {
				environment = Environment.TEST;
			} else if (environmentId == 3) {
				environment = Environment.DEV;
			} else if (environmentId == 4) {
				environment = Environment.STAGE;
			} else {
				environment = Environment.PRO;
			}
			return environment;
		}

		/**
		 * Must stay the inverse of getEnvironment's numbers: TEST 2, DEV 3, STAGE 4, and 1 for
		 * PRO, null or anything else, so a stored environment reads back as the same constant.
		 */
		public static void setEnvironment(Context context, Environment environment) {
			int environmentId;
			if (environment == Environment.TEST) {
				environmentId = 2;
			} else if (environment == Environment.DEV) {
				environmentId = 3;
			} else if (environment == Environment.STAGE) {
				environmentId = 4;
			} else {
				environmentId = 1;
			}
			putInt(prefs(context), "runtime_environment", environmentId);
		}

		public static String getTestHostSuffix(Context context) {
			return getString(prefs(context), "test_host_suffix");
		}

		public static void setTestHostSuffix(Context context, String testHostSuffix) {
			putString(prefs(context), "test_host_suffix", testHostSuffix);
		}

		public static String getCampaignsData(Context context) {
			return getString(prefs(context), "CampaignsData");
		}

		public static void setCampaignsData(Context context, String s) {
			putString(prefs(context), "CampaignsData", s);
		}

		/**
		 * Stored under the key "UserCountryInfo"; changing that key would leave values already
		 * saved under the old one unread.
		 */
		public static String getUserInfoJson(Context context) {
			return getString(prefs(context), "UserCountryInfo");
		}

		public static void setUserInfoJson(Context context, String countryInfo) {
			putString(prefs(context), "UserCountryInfo", countryInfo);
		}
	}
}
