/*
 * Adapter-style serializable contract for a list of size items: it reports a count, returns items
 * by position, and binds a row view using discount lookups.
 */
package com.minoto.productbase.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.productbase.model.price.discount.DiscountLookup;

import java.io.Serializable;

public interface ISelectSizeBinderView<T> extends Serializable {
    View onBindView(Context context,ViewGroup parent, View convertView, int position, DiscountLookup discountLookup);
    int getCount();
    T getItem(int position);
}
