/*
 * Shows one app-wide loading dialog over the current activity and keeps it across activity
 * switches. showDialog records the cancel listener and message resource, then queues work on
 * mHandler that dismisses any earlier dialog, creates a new one on AppContext's current activity
 * and registers a callback that dismisses it when that activity pauses. mShowDialog remembers that
 * a loading is still wanted, so resumeDialog, called by AppLifecycleHelper on each activity
 * resume, shows it again on the new activity. dismissDialog clears that flag.
 */
package com.minoto.uilib.model.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.minoto.common.AppContext;
import com.minoto.uilib.widget.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 所有耗时异步操作都需要展示loading时使用
 */
public enum ASLoadingDialogManager {
    INSTANCE;

    /**
     * Bound to the looper of the thread that first touches INSTANCE; show and dismiss work is
     * queued here, so it runs in the order it was posted.
     */
    private final Handler mHandler = new Handler();
    private int mMessageResId;
    /**
     * True from showDialog until dismissDialog or a user cancel; resumeDialog reads it to decide
     * whether to show the dialog again.
     */
    private boolean mShowDialog = false;
    private OnLoadingCancelListener mOnCancelListener;
    /**
     * Weak so this process-wide enum does not keep the dialog, and through it the activity,
     * reachable; doDismiss clears it after dismissing.
     */
    private WeakReference<Dialog> mLoadingDialog;

    public static ASLoadingDialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * 展示loading框
     *
     * @param onCancelListener onCancelListener
     * @param messageResId     messageResId
     */
    public void showDialog(OnLoadingCancelListener onCancelListener,
                           int messageResId) {
        // A new request replaces the current one: the old dialog is queued for dismissal before
        // the new one is queued for showing.
        if (mShowDialog) {
            dismissLoadingDialog();
        }
        mOnCancelListener = onCancelListener;
        mMessageResId = messageResId;
        showLoadingDialog();
        mShowDialog = true;
    }

    /**
     * Runs on every activity resume and shows the dialog on the activity that is now current, but
     * only while a loading is still pending.
     */
    public void resumeDialog() {
        if (mShowDialog) {
            showLoadingDialog();
        }
    }

    /**
     * 关闭loading框
     */
    public void dismissDialog() {
        dismissLoadingDialog();
        mShowDialog = false;
    }

    private void showLoadingDialog() {
        mHandler.post(new Runnable() {
            public void run() {

                // Read when the runnable runs, not when it was posted, so the dialog lands on
                // whatever activity is current at that moment.
                final Activity currentActivity = getActivity();
                LifecycleCallbacksAdapter callbacks = new LifecycleCallbacksAdapter() {
                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Only a pause of the activity hosting this dialog counts; the callback
                        // then removes itself, and mShowDialog stays true so the next resume shows
                        // the dialog again.
                        if (currentActivity == activity) {
                            // 释放
                            dismissLoadingDialog();
                            AppContext.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                };
                AppContext.getApplication().registerActivityLifecycleCallbacks(callbacks);
                // Clears any dialog still referenced so at most one exists before the new one is
                // created.
                doDismiss();
                // A finishing activity gets no dialog; the pause callback above is still
                // registered.
                if (currentActivity.isFinishing()) {
                    return;
                }
                Dialog dialog = LoadingDialog.show(currentActivity, mMessageResId);
                mLoadingDialog = new WeakReference<Dialog>(dialog);
                // Only a caller that passed a listener lets the user cancel; a cancel clears
                // mShowDialog so a later resume will not bring the dialog back.
                if (mOnCancelListener != null) {
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShowDialog = false;
                            mOnCancelListener.onCancelled();
                        }
                    });
                }
                // Shows the dialog only if LoadingDialog.show left it hidden.
                if (!mLoadingDialog.get().isShowing()) {
                    mLoadingDialog.get().show();
                }
            }
        });
    }

    private void dismissLoadingDialog() {
        mHandler.post(new Runnable() {
            public void run() {
                doDismiss();
            }
        });
    }

    /**
     * Does nothing when no dialog was created or the weak reference was already cleared.
     */
    private void doDismiss() {
        if (mLoadingDialog != null && mLoadingDialog.get() != null) {
            mLoadingDialog.get().dismiss();
            mLoadingDialog.clear();
        }
    }

    private Activity getActivity() {
        return AppContext.getActivity();
    }

    /**
     * Empty callbacks so the anonymous subclass in showLoadingDialog only has to supply
     * onActivityPaused.
     */
    private abstract class LifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }

    public interface OnLoadingCancelListener {
        void onCancelled();
    }
}
