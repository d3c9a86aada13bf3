/*
 * Network error screen for the cart. Its try-again button calls back to whatever listener the host
 * activity registered, which in the cart activity re-runs the cart refresh.
 */
package com.minoto.appbase.common.order.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.appbase.R;
import com.minoto.uilib.activity.BaseFragment;

public class ShoppingCartErrorFragment extends BaseFragment {

    /**
     * Set by the host after create; while it is unset, taps on try again do nothing.
     */
    private TryAgainListener tryAgainListener;

    interface TryAgainListener {
        void onTryAgain();
    }

    public static ShoppingCartErrorFragment create() {
        return new ShoppingCartErrorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_network_error, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tryAgainView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the view be clicked before a listener is registered without
                // crashing.
                if (tryAgainListener != null) {
                    tryAgainListener.onTryAgain();
                }
            }
        });
    }

    public void setTryAgainListener(TryAgainListener tryAgainListener) {
        this.tryAgainListener = tryAgainListener;
    }
}
