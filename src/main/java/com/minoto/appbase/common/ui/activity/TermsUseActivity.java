/*
 * Displays the terms of use screen. start builds an explicit intent from any Context, and onCreate
 * sets the static activity_terms_use layout and the toolbar title. Nothing else is loaded or kept.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minoto.appbase.R;
import com.minoto.uilib.activity.ToolbarActivity;

public class TermsUseActivity extends ToolbarActivity {

  public static void start(Context context) {
    context.startActivity(new Intent(context, TermsUseActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_terms_use);
    setTitle(R.string.terms_of_use);
  }
}
