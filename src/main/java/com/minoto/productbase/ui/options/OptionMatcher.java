/*
 * Filters keyed config entries against the shared values map: an entry with no key pattern or no
 * key always passes, otherwise its pattern is resolved against the current values and compared
 * with its key.
 */
package com.minoto.productbase.ui.options;

import android.text.TextUtils;

import com.minoto.common.spec.KeyPatterns;

import java.util.Map;

public class OptionMatcher {
	private Map<String, String> values;

	public interface KeyedOption {
		String getKeyPattern();

		String getKey();
	}

	public OptionMatcher(Map<String, String> values) {
		this.values = values;
	}

	public boolean matches(KeyedOption source) {
		String keyPattern = source.getKeyPattern();
		String key = source.getKey();
		if (TextUtils.isEmpty(keyPattern) || TextUtils.isEmpty(key)) {
			return true;
		}
		return KeyPatterns.matchesKeyPattern(key, KeyPatterns.resolveKeys(values, keyPattern));
	}
}
