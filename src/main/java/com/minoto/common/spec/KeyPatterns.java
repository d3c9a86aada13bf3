/*
 * Matches dash-separated keys against patterns, and builds keys from patterns by looking up names;
 * both methods split on '-' and work segment by segment.
 */
package com.minoto.common.spec;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class KeyPatterns
{
    /**
     *
     * @param keyPattern example: page-*-*-itemKey or page-item
     * @param key         example: page-0-0-itemKey
     * @return whether the key matches the pattern
     */
    public static boolean matchesKeyPattern(String keyPattern, String key)
    {
        // Exactly '*' accepts every key.
        if(TextUtils.equals("*", keyPattern))
            return true;

        String[] patterns = keyPattern.split("-");
        String[] keys = key.split("-");

        if(patterns.length != keys.length)
            return false;

        for(int i = 0; i < patterns.length; i++)
        {
            String pattern = patterns[i];
            String aKey = keys[i];
            // A segment containing '*' anywhere accepts any value; one containing '[' loses its
            // first character and one containing ']' loses its last, so '[0,1]' becomes '0,1'.
            if(pattern.contains("*"))
                continue;
            if(pattern.contains("["))
                pattern = (String) pattern.subSequence(1, pattern.length());
            if(pattern.contains("]"))
                pattern = (String) pattern.subSequence(0, pattern.length() - 1);

            // A comma list matches when the key segment equals one listed value: pattern
            // 'page-[0,1]-*' accepts 'page-1-5' but rejects 'page-2-5'.
            if(pattern.contains(","))
            {
                List<String> colonsList = Arrays.asList(pattern.split(","));
                int colonIndex = colonsList.indexOf(aKey);
                if(colonIndex == -1)
                    return false;
            }
            else if(!TextUtils.equals(pattern, aKey))
               return false;
        }

        return true;
    }

    public static String resolveKeys(Map<String, String> additionalKeys, String keyPattern)
    {
        if(TextUtils.isEmpty(keyPattern) || additionalKeys==null || additionalKeys.isEmpty())
            return "";

        String[] keys = keyPattern.split("-");
        StringBuilder keyBuilder = new StringBuilder();

        // Names with a non-empty value are appended plus a dash, and the others are skipped:
        // 'page-item' with page=0 and item=3 gives '0-3', and without item it gives '0'.
        for(String aKey: keys)
        {
            String resolved = additionalKeys.get(aKey);
            if(!TextUtils.isEmpty(resolved))
            {
                keyBuilder.append(resolved);
                keyBuilder.append("-");
            }
        }
        // Drops the final dash.
        if( keyBuilder.length() > 1 )
        {
            keyBuilder.delete(keyBuilder.length()-1, keyBuilder.length());
        }

        return keyBuilder.toString();
    }
}
