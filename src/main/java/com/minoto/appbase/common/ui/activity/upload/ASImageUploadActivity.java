/*
 * Shows upload progress for the order whose id arrives in the "upload_order_id" extra, and sends
 * the user home when there is nothing left to upload. onCreate checks the id, draws the title and
 * bar, then registers an upload receiver and a network receiver. Both receivers end in
 * onNetworkStateChanged, which picks a bar drawable through setProgressDrawable, and that call
 * recounts progress in refreshUploadProgress. The static uploadFinished flag is rewritten by every
 * recount, and onCreate reads it to decide whether to start the upload service. onDestroy
 * unregisters whichever receivers were created.
 */
package com.minoto.appbase.common.ui.activity.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.R;
import com.minoto.appbase.common.model.cloudmessage.CloudMessageTracker;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.dao.impl.database.sqlite.SqliteVersionCheck;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.ASNetworkStateReceiver;
import com.minoto.network.util.NetworkUtils;
import com.minoto.productbase.upload.AsUploadReceiver;
import com.minoto.productbase.upload.UploadNotifier;
import com.minoto.productbase.upload.UploadPreferences;
import com.minoto.productbase.upload.UploadServiceController;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.AppLifecycleHelper;

import java.util.List;

public class ASImageUploadActivity extends BaseActivity {
    protected String orderId;
    private AsUploadReceiver uploadReceiver;
    protected ASNetworkStateReceiver networkStateReceiver;
    //true once every media file of the order has been uploaded
    protected static boolean uploadFinished = false;

    /**
     * The extra key must match the one read in onCreate; a null or empty id makes the screen go
     * straight home.
     */
    public static Intent createIntent(Context context, String orderId){
        Intent intent = new Intent(context, ASImageUploadActivity.class)
                .putExtra("upload_order_id", orderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // Only layout inflation happens before this check, so an empty id leaves nothing
        // registered that onDestroy would have to undo.
        orderId = getIntent().getStringExtra("upload_order_id");
        if(TextUtils.isEmpty(orderId)){
            returnToHome();
            return;
        }

        // setupOrderViews already recounts through setProgressDrawable, and that recount calls
        // returnToHome when the order has no images.
        setupOrderViews();
        // Repeats the empty check so that, after refreshUploadProgress has sent the user home, no
        // receivers are registered and no service is started.
        if(ImageRepository.listIdsByOrderId(UserSession.getCurrentUserId(), orderId).size() <= 0){
            return;
        }
        setupBackButton();

        Analytics.logEvent("PageImageUploading", orderId, System.currentTimeMillis() + "");

        // Called by hand so the launching intent is passed to CloudMessageTracker just like later
        // intents.
        onNewIntent(getIntent());
        startUploadReceiver();
        // Must run before the next line, which dereferences networkStateReceiver.
        startNetworkMonitor();

        onNetworkStateChanged(networkStateReceiver.currentNetworkState());
        // The recount at the previous line has just set uploadFinished, so this reflects the
        // current database state.
        if(!uploadFinished) {
            UploadNotifier.getInstance(this, orderId).updateNotification();
            UploadServiceController.startUploadService(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CloudMessageTracker.trackIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void setupBackButton() {
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReturnHomeClicked();
            }
        });
    }

    public int getLayoutResId(){
        return R.layout.activity_image_upload;
    }

    public void setupOrderViews(){
        TextView orderTextView = findViewById(R.id.orderTextView);
        orderTextView.setText(getString(R.string.upload_order_title, orderId));

        // Sets the normal bar before any network state is known; onCreate replaces it once the
        // state is read.
        setProgressDrawable(R.drawable.bg_uploading_bar2);
    }

    /**
     * Every drawable change is followed by a full recount, so callers use this both to restyle and
     * to refresh the bar.
     */
    public void setProgressDrawable(int drawableResId) {
        ProgressBar progressbar = findViewById(R.id.uploadingBar);
        progressbar.setProgressDrawable(ContextCompat.getDrawable(this, drawableResId));
        refreshUploadProgress();
    }

    private void refreshUploadProgress(){
        //Do a check to see if all project items are deleted and no need to continue upload anymore
        List<Long> imageIds = ImageRepository.listIdsByOrderId(UserSession.getCurrentUserId(), orderId);
        // An empty list also ends the screen when this runs from a receiver callback, not only
        // during onCreate.
        if(imageIds.size() <= 0){
            returnToHome();
            return;
        }

        MediaManager mManager = new MediaManager();
        List<Integer> types = mManager.listTypes(orderId);

        // Progress counts media types. Each entry passing isUploaded counts as uploaded.
        int totalMediaFiles = types.size();
        int uploadedCount = 0;
        for(Integer type : types) {
            if (SqliteVersionCheck.isUploaded(type)) {
                uploadedCount += 1;
            }
        }

        ProgressBar progressbar = findViewById(R.id.uploadingBar);
        // Example: three listed types with two passing isUploaded give max 3, progress 2, and
        // uploading_progress formatted with (2, 3).
        progressbar.setMax(totalMediaFiles);
        progressbar.setProgress(uploadedCount);

        TextView progressTextView = (TextView) findViewById(R.id.uploadingTextView);
        progressTextView.setText(getString(R.string.uploading_progress, uploadedCount, totalMediaFiles));

        // A list with no types gives 0 == 0 and counts as finished.
        if(uploadedCount == totalMediaFiles){
            // The success screen is opened from here only while the app is not in the foreground;
            // otherwise only the flag is set.
            if(!AppLifecycleHelper.isInForeground()){
                showOrderSucceed();
            }
            uploadFinished = true;
        }else{
            uploadFinished = false;
        }
    }

    public void showOrderSucceed() {
        navigateToOrderSucceed();
    }

    /**
     * runOnUiThread runs the start at once on the main thread and posts it from any other thread.
     */
    private void navigateToOrderSucceed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ASOrderSucceedActivity.start(ASImageUploadActivity.this, orderId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both receivers stay null when onCreate returned early, so each is checked before
        // unregistering.
        if(uploadReceiver != null){
            uploadReceiver.unregister();
        }

        if(networkStateReceiver != null){
            networkStateReceiver.unregister();
        }

        super.onDestroy();
    }

    //-------------------------------------------------------------------------------------------------
    //
    //  Listeners
    //
    //-------------------------------------------------------------------------------------------------

    private void startUploadReceiver() {
        uploadReceiver = new AsUploadReceiver(this, orderId);
        uploadReceiver.register();
        uploadReceiver.setOnUploadingListener(() -> checkUploadStatus());
    }

    /**
     * Runs on every upload callback: a draft image ends the screen, otherwise the bar is restyled
     * and recounted for the current network.
     */
    private void checkUploadStatus() {
        List<Long> imageIds = ImageRepository.listIdsByOrderId(UserSession.getCurrentUserId(), orderId);
        for(Long imageId : imageIds){
            // A single image matching isDraft ends the screen.
            if(ImageRepository.isDraft(imageId)){
                returnToHome();
                return;
            }
        }

        onNetworkStateChanged(networkStateReceiver.currentNetworkState());
    }

    public void startNetworkMonitor() {
        networkStateReceiver = new ASNetworkStateReceiver(this);
        networkStateReceiver.register();
        // Set up network state change listener to update UI
        networkStateReceiver.setListener(new ASNetworkStateReceiver.NetworkStateListener() {
            @Override
            public void onNetworkChanged(ASNetworkStateReceiver.ASNetworkState state) {
                onNetworkStateChanged(state);
            }
        });
    }

    private void onNetworkStateChanged(ASNetworkStateReceiver.ASNetworkState state) {
        // Wi-Fi, or mobile data when UploadPreferences allows it, keeps the normal bar. Any other
        // state logs UploadStopped and shows bar3. Every branch also recounts progress through
        // setProgressDrawable.
        if(ASNetworkStateReceiver.ASNetworkState.WIFI == state){
            setProgressDrawable(R.drawable.bg_uploading_bar2);
        }else if(ASNetworkStateReceiver.ASNetworkState.MOBILE == state &&
                (new UploadPreferences(this).isSupportCellularData())){
            setProgressDrawable(R.drawable.bg_uploading_bar2);
        }else{
            Analytics.logEvent("UploadStopped", orderId,
                    NetworkUtils.getActiveNetworkName(this), System.currentTimeMillis() + "");
            setProgressDrawable(R.drawable.bg_uploading_bar3);
        }
    }

    private void onReturnHomeClicked() {
        Analytics.logEvent("ClickReturnToHome", orderId, System.currentTimeMillis() + "");
        returnToHome();
    }

    /**
     * Unlike the on-screen back button, system back returns home without logging
     * ClickReturnToHome.
     */
    @Override
    public void onBackPressed() {
        returnToHome();
    }
}
