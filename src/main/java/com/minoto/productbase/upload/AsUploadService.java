/*
 * Background service that drives an UploadSession while the network is usable. It watches network
 * changes and the cellular-data preference, and starts or stops the session through
 * refreshUploadState. The session calls back when its queue is empty, and the service then stops
 * itself, or when the user changes, and a sign-in screen opens. A new session is created only when
 * none is running or the last one was destroyed.
 */
package com.minoto.productbase.upload;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.minoto.common.data.UserSession;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.ASNetworkStateReceiver;
import com.minoto.productbase.ProductBase;

import java.util.List;

public class AsUploadService extends Service
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        ASNetworkStateReceiver.NetworkStateListener, UploadSession.UploadSessionListener
{
    private ASNetworkStateReceiver networkReceiver;
    private UploadPreferences uploadPreferences;
    /**
     * Created while the service is constructed on the main thread, so the callbacks posted through
     * it run there.
     */
    private final Handler handler = new Handler();
    private UploadSession uploadSession;
    /**
     * volatile so the value set in onDestroy is visible to any thread that reads it in
     * uploadPendingOrders.
     */
    private volatile boolean stopped = false;


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        // From Android O a started service must call startForeground promptly, so a minimal
        // notification on the upload channel is posted with id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Notification notification = new NotificationCompat.Builder(
                    this, NotificationChannels.createUploadChannel(this))
                    .build();
            startForeground(1, notification);
        }

        super.onCreate();

        networkReceiver = new ASNetworkStateReceiver(this);
        networkReceiver.setListener(this);
        networkReceiver.register();

        uploadPreferences = new UploadPreferences(this);
        uploadPreferences.registerListener(this);

        ErrorLogger.log("Upload", "upload service create...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A start command that arrives while a session is running does nothing beyond the default
        // handling. Otherwise the stopped flag is cleared before the new start.
        if (UploadServiceController.isNetworkAvailable(this) && !isUploadRunning())
        {
            stopped = false;
            startUpload();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy()
    {
        // Set before the session is destroyed so that uploadPendingOrders returns early from now
        // on.
        stopped = true;

        super.onDestroy();

        ErrorLogger.log("Upload", "upload service destroy...");

        stopUpload();

        if (networkReceiver != null)
        {
            networkReceiver.unregister();
        }

        if (uploadPreferences != null)
        {
            uploadPreferences.unregisterListener(this);
        }

    }


    @Override
    public void onQueueEmpty()
    {
        // Posted rather than called directly so that stopSelf runs on the handler's main thread.
        handler.post(this::stopSelf);
    }

    @Override public void onUserChanged()
    {

        handler.post(this::openSignInScreen);
    }

    private void openSignInScreen()
    {
        startActivity(ProductBase.getInstance().getCartNavigator().createSignInIntent(this, true));
    }


    private void uploadPendingOrders()
    {
        if (stopped) return;

        // Records with status 2 for the current user. Each record's order id is used for its
        // notification.
        final List<Long> recordIds = ImageRepository.listIdsByStatus(UserSession.currentUserId(), 2);
        for (long id : recordIds)
        {
            String orderId = ImageRepository.getOrderId(id);
            // Records with an empty order id get no notification update.
            if (!TextUtils.isEmpty(orderId))
            {
                UploadNotifier uploadNotifier = UploadNotifier.getInstance(this, orderId);
                uploadNotifier.updateNotification();
            }
        }
    }

    private boolean isUploadRunning()
    {
        // A destroyed session counts as not running. So after stopUpload, the next
        // refreshUploadState builds a fresh session instead of reusing the old one.
        return uploadSession != null && !uploadSession.isDestroyed();
    }

    private void startUpload()
    {
        if (UploadServiceController.isNetworkAvailable(this))
        {
            // Notifications for pending orders are refreshed before the new session starts.
            uploadPendingOrders();
            uploadSession = new UploadSession(this, this);
            uploadSession.start();
        }
    }

    private void stopUpload()
    {
        if (uploadSession != null)
        {
            // The reference is kept after destroy, and isUploadRunning relies on isDestroyed to
            // treat it as finished.
            uploadSession.destroy();
        }
    }

    @Override
    public void onNetworkChanged(ASNetworkStateReceiver.ASNetworkState networkState)
    {
        refreshUploadState();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the cellular-data key triggers a refresh. Other keys in the same preferences are
        // ignored.
        if (TextUtils.equals(key, UploadPreferences.KEY_SUPPORT_CELLULAR_DATA))
        {
            refreshUploadState();
        }
    }

    /**
     * Example: losing the network destroys the current session. When the network returns,
     * isUploadRunning is false because that session is destroyed, so a new one starts.
     */
    private void refreshUploadState()
    {
        if (UploadServiceController.isNetworkAvailable(this))
        {
            if (!isUploadRunning())
            {
                startUpload();
            }
        }
        else
        {
            stopUpload();
        }
    }
}
