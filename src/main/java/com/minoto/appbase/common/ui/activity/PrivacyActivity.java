/*
 * Displays the privacy policy screen. start builds an explicit intent from any Context, and
 * onCreate sets the static activity_privacy layout and the toolbar title. Nothing else is loaded
 * or kept.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minoto.appbase.R;
import com.minoto.uilib.activity.ToolbarActivity;

public class PrivacyActivity extends ToolbarActivity {

  public static void start(Context context) {
    context.startActivity(new Intent(context, PrivacyActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_privacy);
    setTitle(R.string.privacy_policy);
  }
}
