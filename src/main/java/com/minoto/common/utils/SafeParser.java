/*
 * Parses strings into int, double, float, boolean or long, returning the caller's default for null
 * or empty input and, after logging, for text the JDK parser rejects.
 */
package com.minoto.common.utils;

import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;

public final class SafeParser
{
  public static int parseIntOrDefault(String s, int defaultValue)
  {
    if (TextUtils.isEmpty(s))
    {
      return defaultValue;
    }
    int ret = defaultValue;
    try
    {
      // "12a" or "99999999999" throws NumberFormatException, which is logged and leaves the
      // default. Surrounding spaces are not trimmed, so " 5" also falls back to the default.
      ret = Integer.valueOf(s);
    }
    catch (Exception e)
    {
      ErrorLogger.logError(e);
    }
    return ret;
  }

  public static double parseDoubleOrDefault(String s, double defaultValue)
  {
    if (TextUtils.isEmpty(s))
    {
      return defaultValue;
    }
    double ret = defaultValue;
    try
    {
      ret = Double.valueOf(s);
    }
    catch (Exception e)
    {
      ErrorLogger.logError(e);
    }
    return ret;
  }

  public static float parseFloatOrDefault(String s, float defaultValue)
  {
    if (TextUtils.isEmpty(s))
    {
      return defaultValue;
    }

    float ret = defaultValue;
    try
    {
      ret = Float.valueOf(s);
    }
    catch (Exception e)
    {
      ErrorLogger.logError(e);
    }

    return ret;
  }

  public static boolean parseBooleanOrDefault(String s, boolean defaultValue)
  {
    if (TextUtils.isEmpty(s))
    {
      return defaultValue;
    }
    boolean ret = defaultValue;
    try
    {
      // Boolean.valueOf never throws. "true" in any case gives true, and every other non-empty
      // string, such as "yes" or "1", gives false rather than the default.
      ret = Boolean.valueOf(s);
    }
    catch (Exception e)
    {
      ErrorLogger.logError(e);
    }
    return ret;
  }

  public static long parseLongOrDefault(String s, long defaultValue)
  {
    if (TextUtils.isEmpty(s))
    {
      return defaultValue;
    }
    long ret = defaultValue;
    try
    {
      ret = Long.valueOf(s);
    }
    catch (Exception e)
    {
      ErrorLogger.logError(e);
    }
    return ret;
  }
}
