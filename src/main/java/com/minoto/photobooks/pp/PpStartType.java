/*
 * Declares two start kinds, HOME and CART, and a string constant INTENT_START_TYPE whose value
 * equals its name.
 */
package com.minoto.photobooks.pp;

public enum PpStartType {
  HOME, CART;
  public static final String INTENT_START_TYPE = "INTENT_START_TYPE";
}
