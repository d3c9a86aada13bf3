/*
 * Looks up string resources through the application context and fills "<%=name%>" placeholders in
 * them from a map or a JSON object.
 */
package com.minoto.common.utils;

import android.text.TextUtils;

import com.minoto.common.AppContext;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringResources {
  /**
   * Falls back to the Resources lookup when the Context lookup yields an empty string.
   */
  public static String getString2(int resId) {
    String text = AppContext.getApplication().getString(resId);
    if (TextUtils.isEmpty(text))
      text = AppContext.getApplication().getResources().getString(resId);

    return text;
  }

  public static String getString(int resId) {
    return getString2(resId);
  }

  public static String getFormattedString(int resId, Object ... args) {
    String text = AppContext.getApplication().getString(resId, args);
    if (TextUtils.isEmpty(text))
      text = AppContext.getApplication().getResources().getString(resId, args);

    return text;
  }

  public static String fillTemplate(int format, Map<String, String> data)
  {
    // replaces <%=name%> placeholders with the map value of the same key
    String value = StringResources.getString2(format);

    if (data != null && data.size() > 0) {
      final Pattern pattern = Pattern.compile("(<%=(\\w+)%>)");
      Matcher matcher = pattern.matcher(value);

      // The matcher scans the original resource text, so replacements made in value never change
      // what is found. Keys match case-insensitively and replace swaps every occurrence: "Hi
      // <%=name%>, <%=NAME%>" with key "name" mapped to "Ann" gives "Hi Ann, Ann". Placeholders
      // with no matching key stay as they are.
      while (matcher.find()) {
        String group = matcher.group(2);

        for (String key : data.keySet()) {
          if (group.equalsIgnoreCase(key)) {
            value = value.replace(matcher.group(), data.get(key));
          }
        }
      }
    }

    return value;
  }

  public static String fillTemplateFromJson(int res, JSONObject json) {
    String result = StringResources.getString2(res);

    if (json == null)
      return result;

    try {
      final Pattern pattern = Pattern.compile("(<%=(\\w+)%>)");
      Matcher m = pattern.matcher(result);

      // Unlike fillTemplate, keys are matched exactly here. A placeholder whose key is absent or
      // null in the JSON is left in the text. A JSONException stops further filling, but what was
      // filled so far is still returned.
      while (m.find()) {
        String key= m.group(2);
        if (!json.isNull(key)) {
          String value = json.getString(key);

          result = result.replace(m.group(), value);
        }
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;

  }
}
