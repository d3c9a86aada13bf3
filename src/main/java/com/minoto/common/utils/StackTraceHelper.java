/*
 * Builds a newline-separated text of the current thread's stack, leaving out this helper's own
 * frames and keeping only frames whose class name passes the two substring filters.
 */
package com.minoto.common.utils;

import android.text.TextUtils;

public class StackTraceHelper {

	public static String getStackTrace(String okFilters, String ignoreFilters) {
		return formatStackTrace(Thread.currentThread()
				.getStackTrace(), okFilters, ignoreFilters);
	}

	private static String formatStackTrace(
			StackTraceElement[] stackTraceElements, String okFilters, String ignoreFilters) {
		if (stackTraceElements == null || stackTraceElements.length == 0)
			return "";
		StringBuilder stackTrace = new StringBuilder();
		for (StackTraceElement stackTraceElement : stackTraceElements) {
			if (stackTraceElement.getClassName().contains(StackTraceHelper.class.getName()))
				continue;
			// Each filter is a single substring, not a list. An empty okFilters keeps every class
			// and an empty ignoreFilters drops none. With okFilters "com.minoto" and ignoreFilters
			// "utils", a frame in com.minoto.ui.Main is kept and one in com.minoto.common.utils.X
			// is dropped.
			if ((TextUtils.isEmpty(okFilters) || stackTraceElement.getClassName().contains(okFilters))
					&& (TextUtils.isEmpty(ignoreFilters) || !stackTraceElement.getClassName().contains(ignoreFilters))) {
				stackTrace.append(stackTraceElement.toString());
				stackTrace.append('\n');
			}
		}

		return stackTrace.toString();
	}

}
