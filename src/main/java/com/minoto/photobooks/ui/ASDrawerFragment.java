/*
 * Builds the side drawer menu and routes each tapped entry to its screen. onAttach keeps the host
 * activity and, if the host implements OnDrawerActionListener, a listener that closes the drawer.
 * bindViews sends every entry's click to onClick, which dispatches by view id. updateAccountState
 * and showVersion run at bind time and again on each resume, so the sign-in and sign-out groups
 * follow the current UserSession. The cart, orders, credits and projects entries send a signed-out
 * user to the login screen; otherwise they close the drawer first and then open their screen.
 */
package com.minoto.photobooks.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.account.session.SignOutHandler;
import com.minoto.appbase.common.order.ui.MyOrdersActivity;
import com.minoto.appbase.common.order.ui.MyStoreCreditsActivity;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.activity.ASWebViewActivity;
import com.minoto.appbase.common.ui.activity.MyProjectActivity;
import com.minoto.appbase.common.ui.activity.PrivacyActivity;
import com.minoto.appbase.common.ui.activity.TermsUseActivity;
import com.minoto.appbase.common.ui.helper.dialog.ContactUsDialog;
import com.minoto.common.data.UserSession;
import com.minoto.common.utils.StringResources;
import com.minoto.network.util.HostConfig;
import com.minoto.network.util.NetworkUtils;
import com.minoto.photobooks.R;
import com.minoto.uilib.activity.BaseFragment;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class ASDrawerFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Host activity captured in onAttach; used to start screens, read package info and build
   * dialogs.
   */
  private Activity activity;
  private ZnoTextView myOrdersText;
  private ZnoTextView myCreditsText;
  private ZnoTextView myProjectsText;
  private ZnoTextView subscriptionText;
  private ZnoTextView signInText;
  private ZnoTextView signOutText;
  private ZnoTextView contactUsText;
  private ZnoTextView cartText;
  private ZnoTextView currencyText;
  private ZnoButton termsOfUseButton;
  private ZnoButton privacyPolicyButton;
  /**
   * Stays null when the host does not implement OnDrawerActionListener, in which case closeDrawer
   * does nothing.
   */
  private OnDrawerActionListener listener;
  /**
   * Kept from onViewCreated so onResume can refresh the account and version views without a view
   * argument of its own.
   */
  private View rootView;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be an Activity, or this cast throws ClassCastException.
    activity = (Activity) context;
    if (context instanceof OnDrawerActionListener) {
      listener = (OnDrawerActionListener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_drawer, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    rootView = view;
    bindViews(view);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshing on every resume shows a sign-in or sign-out done on another screen once the user
    // comes back.
    updateAccountState(rootView);
    showVersion(rootView);
  }

  /**
   * Looks up each clickable entry and points it at this fragment's onClick; currencyText is looked
   * up but gets no listener.
   */
  private void bindViews(View view) {
    cartText = view.findViewById(R.id.drawer_cart);
    cartText.setOnClickListener(this);
    myOrdersText = view.findViewById(R.id.drawer_my_orders);
    myOrdersText.setOnClickListener(this);
    myCreditsText = view.findViewById(R.id.drawer_my_credits);
    myCreditsText.setOnClickListener(this);
    myProjectsText = view.findViewById(R.id.drawer_my_projects);
    myProjectsText.setOnClickListener(this);
    subscriptionText = view.findViewById(R.id.drawer_my_subscription);
    subscriptionText.setOnClickListener(this);
    contactUsText = view.findViewById(R.id.drawer_contact_us);
    contactUsText.setOnClickListener(this);
    signInText = view.findViewById(R.id.drawer_sign_in);
    signInText.setOnClickListener(this);
    signOutText = view.findViewById(R.id.drawer_sign_out);
    signOutText.setOnClickListener(this);
    termsOfUseButton = view.findViewById(R.id.drawer_terms_of_use);
    termsOfUseButton.setOnClickListener(this);
    privacyPolicyButton = view.findViewById(R.id.drawer_privacy_policy);
    privacyPolicyButton.setOnClickListener(this);
    currencyText = view.findViewById(R.id.ztv_currency);
    // Fills the account and version views once at bind time, before the first resume refreshes
    // them again.
    updateAccountState(view);
    showVersion(view);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.drawer_cart) {
      onCartClick();
    } else if (v.getId() == R.id.drawer_my_orders) {
      onMyOrdersClick();
    } else if (v.getId() == R.id.drawer_my_credits) {
      onMyCreditsClick();
    } else if (v.getId() == R.id.drawer_my_projects) {
      onMyProjectsClick();
    } else if (v.getId() == R.id.drawer_my_subscription) {
      onMySubscriptionClick();
    } else if (v.getId() == R.id.drawer_contact_us) {
      onContactUs();
    } else if (v.getId() == R.id.drawer_sign_in) {
      onSignIn();
    } else if (v.getId() == R.id.drawer_sign_out) {
      onSignOut();
    } else if (v.getId() == R.id.drawer_terms_of_use) {
      onTermsClick();
    } else if (v.getId() == R.id.drawer_privacy_policy) {
      onPrivacyClick();
    }
  }

  /**
   * Exactly one of the two groups is visible; the display account text is set only while signed
   * in.
   */
  private void updateAccountState(View view) {
    if (UserSession.isLoggedIn()) {
      view.findViewById(R.id.sign_in_group).setVisibility(View.GONE);
      view.findViewById(R.id.sign_out_group).setVisibility(View.VISIBLE);
      ((TextView) view.findViewById(R.id.drawer_display_account)).setText(UserSession.getDisplayAccount());
    } else {
      view.findViewById(R.id.sign_in_group).setVisibility(View.VISIBLE);
      view.findViewById(R.id.sign_out_group).setVisibility(View.GONE);
    }
  }

  private void showVersion(View view) {
    TextView versionText = view.findViewById(R.id.drawer_version);
    String versionName = "";

    // If the package lookup throws NameNotFoundException, the version text is still formatted
    // using the initial value of versionName.
    try {
      versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    versionText.setText(StringResources.getFormattedString(R.string.version, versionName));
  }

  private void onSignIn() {
    Analytics.logEvent("SignIn");
    startLoginActivity();
  }

  private void onSignOut() {
    // Logs the account id before signing out, while the session still holds it.
    Analytics.logEvent("ClickSignOut", UserSession.getAccountId());
    new SignOutHandler().signOut(activity);
  }

  private void onContactUs() {
    new ContactUsDialog(activity).show();
  }

  private void onCartClick() {
    // A signed-out user goes to login with the drawer left open; a signed-in user gets the drawer
    // closed before the cart opens.
    if (!UserSession.isLoggedIn()) {
      startLoginActivity();
    } else {
      closeDrawer();
      ShoppingCartActivity.start(getContext());
    }
  }

  private void onMyOrdersClick() {
    // The network check comes before the login check, so an offline user does not reach the login
    // screen from here.
    if (!NetworkUtils.isConnected(activity)) {
      showOfflineError(activity);
      return;
    }
    if (!UserSession.isLoggedIn()) {
      startLoginActivity();
    } else {
      Analytics.logEvent("CheckOrderStatus");
      closeDrawer();
      Intent intent = new Intent(activity, MyOrdersActivity.class);
      activity.startActivity(intent);
    }
  }

  private void onMyCreditsClick() {
    // Same order as the orders entry: network check first, then login, then close the drawer and
    // open the store credits screen.
    if (!NetworkUtils.isConnected(activity)) {
      showOfflineError(activity);
      return;
    }
    if (!UserSession.isLoggedIn()) {
      startLoginActivity();
    } else {
      closeDrawer();
      MyStoreCreditsActivity.start();
    }
  }

  private void showOfflineError(Context context) {
    if (context == null) {
      return;
    }
    new AlertDialogs.AlertDialogBuilder(context)
            .setMessage(StringResources.getString2(R.string.offline_error_message))
            .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
  }

  private void onMyProjectsClick() {
    // Sends the current epoch milliseconds as a string parameter with the event.
    Analytics.logEvent("ClickMyProjectInFoldedMenu", System.currentTimeMillis() + "");

    if (!UserSession.isLoggedIn()) {
      startLoginActivity();
    } else {
      closeDrawer();
      MyProjectActivity.start();
    }
  }

  private void onMySubscriptionClick() {
    // The URL is the CDN host plus "/my-subscription.html?clientId=mobile-android", opened in the
    // in-app web view with no login check.
    String url = HostConfig.getCdnHost() + "/my-subscription.html?clientId=mobile-android";
    startActivity(ASWebViewActivity.createIntent(activity, url, StringResources.getString2(R.string.my_subscription)));
  }

  private void onPrivacyClick() {
    PrivacyActivity.start(activity);
  }

  private void onTermsClick() {
    TermsUseActivity.start(activity);
  }

  private void closeDrawer() {
    if (listener != null) {
      listener.onCloseDrawer();
    }
  }

  /**
   * The login intent comes from the app-wide router's navigator, so this fragment never names the
   * login activity class.
   */
  private void startLoginActivity() {
    Intent intent = AppRouter.getInstance().getNavigator().createLoginIntent(activity, false);
    activity.startActivity(intent);
  }

  /**
   * Implemented by the host activity that owns the drawer, so entries can ask it to close before
   * another screen opens.
   */
  public interface OnDrawerActionListener {
    void onCloseDrawer();
  }
}
