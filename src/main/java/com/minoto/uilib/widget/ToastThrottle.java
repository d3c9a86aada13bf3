package com.minoto.uilib.widget;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Counts down a number of ticks that must follow each other within a time interval,
 * and shows toast messages, replacing any toast it showed before.
 */
public class ToastThrottle {

  private final int totalCount;
  private final long intervalMillis;

  private int remaining;
  private long lastTime;

  /**
   * Use default interval of 2 seconds between ticks.
   */
  public ToastThrottle(int pCount) {
    this(pCount, 2000);
  }

  /**
   * Custom interval.
   *
   * @param pCount number of ticks before triggering.
   * @param intervalMillis interval time between ticks before reseting clock.
   */
  public ToastThrottle(int pCount, long intervalMillis) throws IllegalArgumentException {
    if (pCount <= 0) {
      throw new IllegalArgumentException("Total count cannot be less than 1.");
    }
    totalCount = pCount;
    this.intervalMillis = intervalMillis;
    reset();
  }

  /**
   * Reset counts to require {@link #totalCount} ticks before trigger.
   *
   * @return this for chaining.
   */
  public ToastThrottle reset() {
    remaining = totalCount;
    return this;
  }

  /**
   * Register a tick and decrement the remaining count; if the previous tick is at least
   * {@link #intervalMillis} ago, counting starts over first.
   *
   * @return current count of remaining ticks before trigger; a return of 0 indicates that
   * the trigger has been met.
   */
  public int tick() {
    long lt = lastTime;
    lastTime = SystemClock.uptimeMillis();
    // A negative interval turns the time reset off, so only reset() restores the count. The first
    // tick compares against 0, so it resets unless uptime is below the interval.
    if (intervalMillis >= 0 && lastTime - lt >= intervalMillis) {
      remaining = totalCount;
    }
    // For example, with count 3 and interval 2000, ticks at 0, 500 and 900 ms return 2, 1 and 0.
    // Further quick ticks keep returning 0 while remaining goes negative.
    return Math.max(--remaining, 0);
  }

  /**
   * Show a toast message based on a string resource.
   *
   * @param context context to get resource from.
   * @param msgRes ID of string resource for message.
   */
  public void showResource(Context context, int msgRes) {
    showText(context, context.getString(msgRes));
  }

  /**
   * Show a toast message.
   *
   * @param context maybe application context.
   * @param msg message to toast.
   */
  public void showText(Context context, String msg) {
    showTextForDuration(context, msg, Toast.LENGTH_SHORT);
  }

  /**
   * Only the last toast shown is kept, so each new one cancels the previous.
   */
  private Toast toast;

  /**
   * Implementation of showing a toast message.
   *
   * @param context maybe application context.
   * @param msg message to toast.
   * @param duration duration of toast.
   * @see Toast#makeText(Context, CharSequence, int)
   */
  public void showTextForDuration(Context context, String msg, int duration) {
    cancelToast();
    toast = Toast.makeText(context, msg, duration);
    toast.show();
  }

  /**
   * Cancel any visible toast message.
   */
  public void cancelToast() {
    if (toast != null) {
      toast.cancel();
      // Cleared so that repeated calls do nothing.
      toast = null;
    }
  }
}
