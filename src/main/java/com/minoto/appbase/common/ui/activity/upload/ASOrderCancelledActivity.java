/*
 * Shows the cancellation message for an order and removes that order's project when the user
 * leaves. The order number and message come from the extras that createIntent writes. Both the
 * on-screen back view and system back reach onBackPressed, which deletes the project and then
 * returns home.
 */
package com.minoto.appbase.common.ui.activity.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.R;
import com.minoto.appbase.common.model.cloudmessage.CloudMessageTracker;
import com.minoto.productbase.model.storage.ProjectDeleter;
import com.minoto.uilib.activity.BaseActivity;

public class ASOrderCancelledActivity extends BaseActivity {

    private String orderNumber;

    /**
     * The keys must match those read in bindIntentExtras.
     */
    public static Intent createIntent(Context context, String orderNumber, String message){
        Intent intent = new Intent(context, ASOrderCancelledActivity.class)
                .putExtra("order_number", orderNumber)
                .putExtra("message", message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_canceled);

        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });

        // Must precede the analytics call below, since it assigns orderNumber.
        bindIntentExtras();
        onNewIntent(getIntent());

        Analytics.logEvent("PageOrderCancelled", orderNumber, System.currentTimeMillis() + "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CloudMessageTracker.trackIntent(intent);
    }

    private void bindIntentExtras(){
        orderNumber = getIntent().getStringExtra("order_number");
        String message = getIntent().getStringExtra("message");

        TextView tvMessage = findViewById(R.id.tv_cancelled_message);
        tvMessage.setText(message);
    }

    /**
     * Logs the click, then delegates to onBackPressed so that this path also deletes the project.
     */
    private void onBackButtonClicked(View view){
        Analytics.logEvent("ClickReturnToHome", orderNumber, System.currentTimeMillis() + "");
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The project is deleted before navigation, on every exit, whether the user taps the back
        // view or uses system back.
        ProjectDeleter.deleteProject(orderNumber);
        returnToHome();
    }

}
