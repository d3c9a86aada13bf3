/*
 * Declares two subscription kinds, NORMAL and FREE, and a string constant INTENT_SUBSCRIPTION_TYPE
 * whose value equals its name.
 */
package com.minoto.photobooks.pp;

public enum PpSubscriptionType {
  NORMAL,
  FREE;

  public static final String INTENT_SUBSCRIPTION_TYPE = "INTENT_SUBSCRIPTION_TYPE";
}
