/*
 * Shows the completion screen for an order after its upload has finished. onCreate reads
 * "order_number", shows it in the message, logs the page, clears the order's project and starts
 * the hook animation after a delay. When a rating is due, it asks the server through NeedRating
 * and requests a rating if the reply says so. The rating observer is held in a CompositeDisposable
 * that onDestroy disposes.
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
import com.minoto.common.model.Prefs;
import com.minoto.network.service.NeedRating;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.model.storage.ProjectDeleter;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.HookView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ASOrderSucceedActivity extends BaseActivity {

    private String orderNumber;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Builds the same intent as createIntent and starts it from the given context.
     */
    public static void start(Context context, String orderId){
        context.startActivity(createIntent(context, orderId));
    }

    public static Intent createIntent(Context context, String orderId){
        Intent intent = new Intent(context, ASOrderSucceedActivity.class)
                .putExtra("order_number", orderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_succeed);

        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeClicked();
            }
        });

        orderNumber = getIntent().getStringExtra("order_number");

        TextView tv = findViewById(R.id.messageView);
        tv.setText(getString(R.string.upload_completed_message, orderNumber));

        onNewIntent(getIntent());
        Analytics.logEvent("PageOrderCompleted", orderNumber, System.currentTimeMillis() + "");
        // Runs on every creation of this screen, so each launch clears the project for that order
        // number.
        ProjectDeleter.clearProject(orderNumber);
        // The runnable is posted on backView and fires after 500 ms; the hook animation then runs
        // with 800 ms passed to startAnimation.
        findViewById(R.id.backView).postDelayed(new Runnable() {
            @Override
            public void run() {
                HookView pathView = findViewById(R.id.hookView);
                pathView.startAnimation(800L);
            }
        }, 500);

        //Check rating
        checkRating();
    }

    private void checkRating(){
        // No request is made unless RatingPrefs reports a rating is due.
        if(Prefs.RatingPrefs.isRatingDue(this)) {
            LoggingObserver<NeedRating.Result> ratingObserver = new LoggingObserver<NeedRating.Result>() {
                @Override
                public void onNext(NeedRating.Result o) {
                    handleResult(o);
                }
                public void handleResult(NeedRating.Result result){
                    // A rating is only requested when the server's data.needRating is true;
                    // otherwise the reply is ignored.
                    if(result.data.needRating){
                        Prefs.RatingPrefs.requestRating(ASOrderSucceedActivity.this);
                    }
                }
            };
            // Registered so that disposing the composite in onDestroy also disposes this observer.
            disposables.add(ratingObserver);

            // The request runs on the io scheduler and results are observed on the main thread, so
            // requestRating runs on the main thread.
            new NeedRating().async()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TokenRedirectObserver(ratingObserver));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CloudMessageTracker.trackIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the held rating observer once the activity is destroyed.
        disposables.dispose();
    }

    //-------------------------------------------------------------------------------------------------
    //
    //  Listeners
    //
    //-------------------------------------------------------------------------------------------------

    public void onHomeClicked() {
        Analytics.logEvent("ClickReturnToHome", orderNumber, System.currentTimeMillis() + "");
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        returnToHome();
    }
}
