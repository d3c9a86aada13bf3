/*
 * Reads the cellular-data upload setting from the shared CommonPrefs store and registers change
 * listeners on that same store. The setting defaults to true when unset.
 */
package com.minoto.productbase.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.minoto.common.model.Prefs;

public class UploadPreferences
{
    public static final String KEY_SUPPORT_CELLULAR_DATA = "SupportCellularData";

    protected Context context;

    public UploadPreferences(Context context)
    {
        this.context = context;
    }

    public boolean isSupportCellularData()
    {
        return Prefs.CommonPrefs.prefs(context).getBoolean(KEY_SUPPORT_CELLULAR_DATA, true);
    }


    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        // SharedPreferences keeps listeners only weakly, so the caller must hold its own
        // reference. AsUploadService passes itself and unregisters in onDestroy.
        Prefs.CommonPrefs.prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        Prefs.CommonPrefs.prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }



}
