/*
 * Runs the social login for the product type passed in the intent and hands the work to
 * LoginPresenter. Facebook login starts at once. Instagram goes through the presenter, which may
 * call onInstagramLoginRequired to start the sign-in screen for request code 1. onActivityResult
 * forwards the result for the matching type and then closes this screen. A user returned through
 * onUserReady opens the volume list, and an error closes the screen.
 */
package com.minoto.timeline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.minoto.common.ProductType;
import com.minoto.timeline.R;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.ui.presenter.LoginPresenter;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

public class TimelineLoginActivity extends BaseActivity implements LoginPresenter.LoginView {

  public static Intent createIntent(Context context, ProductType productType) {
    Intent intent = new Intent();
    intent.setClass(context, TimelineLoginActivity.class);
    intent.putExtra("ThirdPartyLoginActivity.EXTRA_PRODUCT_TYPE", productType);
    return intent;
    }

  private ProductType productType;

  private LoginPresenter loginPresenter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    ApplicationInfo appInfo = getApplicationInfo();
    // The portrait lock applies only to apps targeting an SDK below O_MR1, and it is set before
    // super.onCreate.
    if (appInfo.targetSdkVersion < Build.VERSION_CODES.O_MR1) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    super.onCreate(savedInstanceState);
    productType = (ProductType) getIntent().getSerializableExtra("ThirdPartyLoginActivity.EXTRA_PRODUCT_TYPE");
    loginPresenter = new LoginPresenter(this);

    // Any other product type starts no login, so the screen waits for a result or callback.
    if (productType == ProductType.FB_BOOK) {
      loginPresenter.loginWithFacebook();
    } else if (productType == ProductType.INS_BOOK) {
      loginPresenter.startInstagramLogin(productType);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (productType == ProductType.FB_BOOK) {
      loginPresenter.onActivityResult(requestCode, resultCode, data);
    } else if (productType == ProductType.INS_BOOK) {
      // Request code 1 matches the one used in onInstagramLoginRequired.
      if (requestCode == 1) {
        loginPresenter.restoreInstagramSession();
      }
    }
    // The screen finishes after every result, whatever the type, request code or result code.
    finish();
  }

  @Override public void onUserReady(TimelineUser timelineUser) {
    VolumeListActivity.start(this, timelineUser);
    finish();
  }

  @Override public void showError(String message) {
    new AlertDialogBuilder(this)
                             .setMessage(message)
                             .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                             .create();
    finish();
  }

  @Override
  public void onInstagramLoginRequired(ProductType productType) {
    Intent intent = InstagramSignInActivity.createIntent(this, productType.getId());
    // The result comes back through onActivityResult with request code 1.
    startActivityForResult(intent, 1);
  }

  @Override public Context getContext() {
    return this;
  }
}
