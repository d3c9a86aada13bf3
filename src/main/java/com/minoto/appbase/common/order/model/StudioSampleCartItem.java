/*
 * Pairs a CartItem with a mutable checked flag that starts false; the pair is Serializable.
 */
package com.minoto.appbase.common.order.model;

import java.io.Serializable;

public class StudioSampleCartItem implements Serializable {
  private static final long serialVersionUID = -822821602837054118L;
  public CartItem item;

  public boolean checked;

  public StudioSampleCartItem(CartItem item) {
    this.item = item;
  }
}
