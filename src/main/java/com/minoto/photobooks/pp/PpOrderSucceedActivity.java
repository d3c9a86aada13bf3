/*
 * Confirms a finished plan order: Done closes the screen, and the hook mark animates shortly after
 * it opens. It is started for a result by PpPlaceOrderActivity, which finishes itself as soon as
 * this screen returns.
 */
package com.minoto.photobooks.pp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minoto.photobooks.R;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.HookView;

public class PpOrderSucceedActivity extends BaseActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, PpOrderSucceedActivity.class);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pp_order_succeed);

    View viewById = findViewById(R.id.btn_done);
    viewById.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    // Posting through the button runs on the UI thread after a 500 ms pause, then the hook
    // animates for 800 ms.
    viewById.postDelayed(new Runnable() {
      @Override public void run() {
        ((HookView) findViewById(R.id.hookView)).startAnimation(800L);
      }
    }, 500L);
  }
}
