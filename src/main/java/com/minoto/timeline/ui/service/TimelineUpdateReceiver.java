/*
 * Carries "timeline updated" broadcasts from a sender to the listener registered for one user. The
 * static send methods build an intent holding the custom action, the user id, the image flag and
 * optionally the token flag. An instance, once register() has been called, filters incoming
 * broadcasts by action and by the user id given to its constructor. It then hands the two flags to
 * its UpdateListener. Each register call needs a matching unregister on the same context.
 */
package com.minoto.timeline.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class TimelineUpdateReceiver extends BroadcastReceiver {
	/**
	 * Built from the class name, so the action string is specific to this receiver.
	 */
	private static final String ACTION_UPDATE = TimelineUpdateReceiver.class
			.getName() + ".update";

	private UpdateListener listener;
	private String userId;

	public TimelineUpdateReceiver(String userId) {
		this.userId = userId;
	}

	public static void sendUpdate(Context context, String userId,
			boolean hasImage) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_NEW_IMAGE", hasImage);
		TimelineUpdateReceiver.send(context, intent, userId);
	}

	public static void sendUpdateWithToken(Context context, String userId,
			boolean hasImage, boolean invalidToken) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_NEW_IMAGE", hasImage);
		intent.putExtra("INTENT_INVALID_TOKEN", invalidToken);
		TimelineUpdateReceiver.send(context, intent, userId);
	}

	/**
	 * Common tail of both senders: tags the intent with the user id and the action, then
	 * broadcasts it.
	 */
	private static void send(Context context, Intent intent, String userId) {
		if (intent == null) {
			throw new NullPointerException("The intent can't be null!");
		}
		intent.putExtra("EXTRA_TIMELINE_USER_ID", userId);
		intent.setAction(ACTION_UPDATE);
		context.sendBroadcast(intent);
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE);
		context.registerReceiver(this, filter);
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!TextUtils.equals(ACTION_UPDATE, action)) {
			return;
		}
		String userId = intent
				.getStringExtra("EXTRA_TIMELINE_USER_ID");
		// A missing image extra reads as true and a missing token extra as false. An intent from
		// sendUpdate therefore always arrives with invalidToken false.
		boolean hasImage = intent.getBooleanExtra("INTENT_NEW_IMAGE",
				true);
		boolean invalidToken = intent.getBooleanExtra("INTENT_INVALID_TOKEN", false);
		// Broadcasts with no user id, or for another user, are ignored. A match with no listener
		// set is dropped as well.
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		if (TextUtils.equals(userId, this.userId)) {
			if (listener != null) {
				listener.onUpdate(invalidToken, hasImage);
			}
		}
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public interface UpdateListener {
		void onUpdate(boolean invalidToken, boolean hasImage);
	}
}
