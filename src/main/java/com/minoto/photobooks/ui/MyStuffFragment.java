/*
 * Shows the account menu: rows for cart, orders, store credits, contact, sign-in and sign-out,
 * terms, privacy and app version, each routed through one click handler to a screen, dialog or
 * analytics action. bindViews wires every row to onClick and fills in the sign-in rows, version
 * text and cart badge once. onResume refreshes those again, plus the currency flag, so they
 * reflect changes made on other screens. The cart badge is fetched on an IO thread and applied on
 * the main thread, and its subscription is held in a shared CompositeDisposable that is cleared in
 * onDestroy. Cart, orders and store credits send signed-out users to login, and orders and store
 * credits first check connectivity.
 */
package com.minoto.photobooks.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.analytics.AnalyticsUploadService;
import com.minoto.analytics.EventBuilder;
import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.account.session.SignOutHandler;
import com.minoto.appbase.common.order.ui.MyOrdersActivity;
import com.minoto.appbase.common.order.ui.MyStoreCreditsActivity;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.activity.PrivacyActivity;
import com.minoto.appbase.common.ui.activity.TermsUseActivity;
import com.minoto.appbase.common.ui.helper.dialog.ContactUsDialog;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetAppUserInfo;
import com.minoto.network.util.HostConfig;
import com.minoto.network.util.NetworkUtils;
import com.minoto.photobooks.R;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.uilib.activity.BaseFragment;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class MyStuffFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity captured in onAttach; it is the Context for dialogs, intents and the package
     * lookup, so the click handlers assume the fragment is attached.
     */
    private Activity activity;

    private LinearLayout cartLayout;
    private LinearLayout ordersLayout;
    private LinearLayout storeCreditsLayout;
    private LinearLayout contactUsLayout;
    private LinearLayout signInLayout;
    private LinearLayout signOutLayout;
    private LinearLayout termsOfUseLayout;
    private LinearLayout privacyPolicyLayout;
    private LinearLayout appVersionLayout;
    /**
     * Set in onViewCreated; loadCurrencyFlag returns early while it is null, and the cart badge
     * callback reads it whenever the response arrives.
     */
    private View rootView;

    /**
     * Holds the cart-count observer so that clearing it in onDestroy disposes any pending request
     * before its callback can touch views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host Context to be an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_stuff, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before bindViews so that later refreshes in onResume and the asynchronous badge
        // callback can find child views.
        rootView = view;
        bindViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume so that sign-in state, version, currency flag and cart count
        // reflect changes made elsewhere, such as signing in or adding to the cart.
        updateSignInState(rootView);
        showAppVersion(rootView);
        loadCurrencyFlag();
        loadCartCount();
    }

    /**
     * Looks up each row, registers this fragment as its click listener, then fills the rows that
     * depend on session and package data.
     */
    private void bindViews(View rootView) {
        cartLayout = rootView.findViewById(R.id.ll_cart);
        cartLayout.setOnClickListener(this);

        ordersLayout = rootView.findViewById(R.id.ll_orders);
        ordersLayout.setOnClickListener(this);

        storeCreditsLayout = rootView.findViewById(R.id.ll_store_credits);
        storeCreditsLayout.setOnClickListener(this);

        contactUsLayout = rootView.findViewById(R.id.ll_contact_us);
        contactUsLayout.setOnClickListener(this);

        signInLayout = rootView.findViewById(R.id.ll_sign_in);
        signInLayout.setOnClickListener(this);

        signOutLayout = rootView.findViewById(R.id.ll_sign_out);
        signOutLayout.setOnClickListener(this);

        termsOfUseLayout = rootView.findViewById(R.id.ll_terms_of_use);
        termsOfUseLayout.setOnClickListener(this);

        privacyPolicyLayout = rootView.findViewById(R.id.ll_privacy_policy);
        privacyPolicyLayout.setOnClickListener(this);

        appVersionLayout = rootView.findViewById(R.id.ll_app_version);
        appVersionLayout.setOnClickListener(this);

        // Initial fill right after binding; onResume runs these same steps again when the fragment
        // resumes.
        updateSignInState(rootView);
        showAppVersion(rootView);
        loadCartCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_cart) {
            onCartClick();
        } else if (v.getId() == R.id.ll_orders) {
            onOrdersClick();
        } else if (v.getId() == R.id.ll_store_credits) {
            onStoreCreditsClick();
        } else if (v.getId() == R.id.ll_contact_us) {
            onContactClick();
        } else if (v.getId() == R.id.ll_sign_in) {
            onSignInClick();
        } else if (v.getId() == R.id.ll_sign_out) {
            onSignOutClick();
        } else if (v.getId() == R.id.ll_terms_of_use) {
            onTermsClick();
        } else if (v.getId() == R.id.ll_privacy_policy) {
            onPrivacyClick();
        } else if (v.getId() == R.id.ll_app_version) {
            onAppVersionClick();
        }
    }

    private void updateSignInState(View rootView) {
        // Switches which of the sign-in and sign-out rows is visible; the account text is set only
        // when signed in and is otherwise left as it was.
        if (UserSession.isSignedIn()) {
            rootView.findViewById(R.id.ll_sign_in).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_sign_out).setVisibility(View.VISIBLE);
            TextView accountView = rootView.findViewById(R.id.tv_display_account);
            accountView.setText(UserSession.getDisplayAccount());
        } else {
            rootView.findViewById(R.id.ll_sign_in).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_sign_out).setVisibility(View.GONE);
        }
    }

    /**
     * Requests user info on an IO thread and applies the result to the cart badge on the main
     * thread.
     */
    private void loadCartCount() {
        LoggingObserver<GetAppUserInfo.Result> observer = new LoggingObserver<GetAppUserInfo.Result>() {
            @Override
            public void onNext(GetAppUserInfo.Result result) {
                showCartCount(result);
            }

            private void showCartCount(GetAppUserInfo.Result result) {
                // Updates only for a successful result with a non-empty language code; in any
                // other case the badge keeps its previous state.
                if (result.isSuccessful() && !TextUtils.isEmpty(result.data.languageCode)) {
                    TextView cartCountView = rootView.findViewById(R.id.tv_cart_count);
                    int count = result.data.appCartItemCount;
                    // Hidden at zero and capped above 99, so a count of 150 shows "99+" and 42
                    // shows "42".
                    cartCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                    String countText = count > 99 ? "99+" : count + "";
                    cartCountView.setText(countText);
                }
            }
        };

        // Registered before subscribing so that onDestroy can dispose it even while the response
        // is still pending.
        disposables.add(observer);
        new GetAppUserInfo()
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes the held observers and leaves the same container usable for later
        // additions.
        disposables.clear();
    }



    /**
     * Loads the flag image for the current currency from the CDN: the URL is the CDN host, then
     * the flags path, then the currency code, then ".jpg".
     */
    public void loadCurrencyFlag() {
        // Guards calls made before onViewCreated has set the root view.
        if (rootView == null) {
            return;
        }
        String url = HostConfig.getCdnHost() + "/clientassets/portal/v2/images/flags/";
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_currency_icon);
        Glide.with(getContext())
                .asBitmap()
                .load(url + new PriceFormatter().getCurrencyCode() + ".jpg")
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    private void showAppVersion(View rootView) {
        // Starts empty so that a failed package lookup still produces the formatted version text,
        // with an empty version.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().
                    getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionView = rootView.findViewById(R.id.tv_app_version);
        versionView.setText(StringResources.getFormattedString(R.string.version, versionName));
    }

    private void onSignInClick() {
        Analytics.logEvent("SignIn");
        startLoginActivity();
    }

    private void onSignOutClick() {
        AnalyticsTracker.track(new EventBuilder().setEventName("My_Stuff_Click_Sign_Out"));
        Analytics.logEvent("ClickSignOut", UserSession.getAccountId());
        // The sign-out runs against the host activity; this screen's sign-in rows are recomputed
        // on the next onResume.
        new SignOutHandler().signOut(activity);

    }

    private void onContactClick() {
        AnalyticsTracker.track(new EventBuilder().setEventName("My_Stuff_Click_Contact"));
        new ContactUsDialog(activity).show();

    }

    private void onCartClick() {
        AnalyticsTracker.track(new EventBuilder().setEventName("My_Stuff_Click_Cart"));
        // Signed-out users go to login instead of the cart; the tracking event is sent in both
        // cases.
        if (!UserSession.isSignedIn()) {
            startLoginActivity();
        } else {
            ShoppingCartActivity.start(getContext());
        }
    }

    private void onOrdersClick() {
        AnalyticsTracker.track(new EventBuilder().setEventName("My_Stuff_Click_Orders"));

        // Connectivity is checked before sign-in, so a user who is both offline and signed out
        // takes the offline branch rather than login.
        if (!NetworkUtils.isConnected(activity)) {
            showOfflineError(activity);
        } else if (!UserSession.isSignedIn()) {
            startLoginActivity();
        } else {
            Analytics.logEvent("CheckOrderStatus");
            Intent intent = new Intent(activity, MyOrdersActivity.class);
            activity.startActivity(intent);
        }
    }

    private void onStoreCreditsClick() {
        AnalyticsTracker.track(new EventBuilder().setEventName("My_Stuff_Click_Store_Credit"));

        if (!NetworkUtils.isConnected(activity)) {
            showOfflineError(activity);
        } else if (!UserSession.isSignedIn()) {
            startLoginActivity();
        } else {
            MyStoreCreditsActivity.start();
        }
    }

    /**
     * Builds an alert with the offline message and an OK button that has no click listener;
     * returns without building anything when the context is null.
     */
    private void showOfflineError(Context context) {
        if (context == null) {
            return;
        }
        new AlertDialogBuilder(context)
                .setMessage(StringResources.getString(R.string.offline_error_message))
                .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();

    }

    private void onPrivacyClick() {
        AnalyticsTracker.track(new EventBuilder().setEventName("My_Stuff_Click_Privacy"));
        PrivacyActivity.start(activity);
    }

    private void onTermsClick() {
        AnalyticsTracker.track(new EventBuilder().setEventName("My_Stuff_Click_Terms"));
        TermsUseActivity.start(activity);
    }

    private void onAppVersionClick() {
        // Requests an immediate analytics upload, using the app's current activity rather than
        // this fragment's host.
        AnalyticsUploadService.scheduleImmediateUpload(AppContext.getActivity());
    }

    /**
     * Builds the login intent through the app router's account navigator, passing false as its
     * flag, and starts it from the host activity.
     */
    private void startLoginActivity() {
        Intent intent = AppRouter.getInstance().getAccountNavigator().createLoginIntent(activity, false);
        activity.startActivity(intent);
    }

}
