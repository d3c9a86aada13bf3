/*
 * Screen shown when the cart has no items. Its single action sends the user to the first home tab
 * of the hosting activity.
 */
package com.minoto.appbase.common.order.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.appbase.R;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.activity.BaseFragment;

public class ShoppingCartEmptyFragment extends BaseFragment {
    public static ShoppingCartEmptyFragment create() {
        return new ShoppingCartEmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_shopping_cart_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.createNewProjectView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after detachment, when getActivity is null. The cast
                // assumes the host is a BaseActivity.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openHomeTab(0);
                }
            }
        });
    }
}
