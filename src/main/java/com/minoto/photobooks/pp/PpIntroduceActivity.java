/*
 * Shows the plan introduction page without a toolbar and starts payment from subscribe, whose View
 * parameter fits a layout click handler. Payment runs with request 1000, and when
 * PpPlaceOrderActivity reports result 1000 after a finished order this page closes too.
 */
package com.minoto.photobooks.pp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.minoto.common.utils.StringResources;
import com.minoto.photobooks.R;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ZnoTextView;

public class PpIntroduceActivity extends ToolbarActivity {
  public static Intent createIntent(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, PpIntroduceActivity.class);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mp_introduce);
    getToolbarHelper().hide();

    ZnoTextView avaralForlbb = (ZnoTextView) findViewById(R.id.tv_averageForPurchaseLbb);
    avaralForlbb.setText(Html.fromHtml(StringResources.getString(R.string.maker_plan_lbb_count)));
  }

  public void subscribe(View view) {
    Intent intent = PpPlaceOrderActivity.createIntent(this);
    startActivityForResult(intent, 1000);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a completed order yields result 1000, so cancelling payment returns the user here.
    if (requestCode == 1000
        && resultCode == 1000) {
      this.finish();
    }
  }
}
