/*
 * Runs upload tasks in batches until nothing is pending or the session is destroyed. start
 * launches a runner thread. The runner loads pending tasks from the database, picks up to five
 * spread across orders, runs them on a fixed thread pool and waits on a CountDownLatch that each
 * task's onFinished counts down. It then launches a new runner thread for the next batch. When a
 * batch comes up empty, the session destroys itself and reports onQueueEmpty.
 */
package com.minoto.productbase.upload;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.dao.impl.database.sqlite.SqliteVersionCheck;
import com.minoto.common.data.model.MediaItem;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.data.model.ProjectRecord;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.AppDirectories;
import com.minoto.network.service.UploadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * <p>
 * 上传Session，用于执行一批上传任务。
 * </p>
 */

class UploadSession {

    private Context context;
    /**
     * A new pool is created for each batch, and destroy reaches only the most recent one.
     */
    private ExecutorService executor;
    /**
     * Volatile because runner threads read it while destroy may be called from another thread.
     */
    private volatile boolean destroyed = false;
    private UploadSessionListener sessionListener;

    UploadSession(Context context, UploadSessionListener sessionListener) {
        this.context = context;
        this.sessionListener = sessionListener;
        ErrorLogger.logInfo("Upload", "onCreate upload session");
    }

    /**
     * 开始执行上传任务（连续上传，不间断）。
     */
    void start() {
        // Clearing the flag lets a destroyed session be started again.
        destroyed = false;
        launchThread();
    }

    /**
     * Each batch runs on its own new thread. The previous runner thread ends right after launching
     * it.
     */
    private void launchThread() {
        if (destroyed) {
            return;
        }
        UploadSessionRunner session = new UploadSessionRunner();
        Thread thread = new Thread(session);
        thread.start();
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts running tasks. A task sleeping between retries then reports
            // failure and still calls onFinished.
            executor.shutdownNow();
        }
        destroyed = true;
        ErrorLogger.logInfo("Upload", "onDestroy session");
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private class UploadSessionRunner implements Runnable {

        @Override
        public void run() {
            if (destroyed) {
                return;
            }

            String[] perms = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // The copy to external storage runs only when both storage permissions are granted.
            // Otherwise uploads go ahead without it.
            if (EasyPermissions.hasPermissions(context, perms)) {
                // Must check permissions before touching the upload directory
                String src = UploadImageCache.getUploadRootPath();
                AppDirectories.copyToExternalStorage(src);
            }

            int fetchCount = 5;
            List<AsUploadInfo> uploadInfos = loadPendingUploads(-1);
            List<AsUploadInfo> pendingList = selectBalancedBatch(uploadInfos, fetchCount);
            // An empty batch ends the loop. The session marks itself destroyed before the listener
            // hears that the queue is empty.
            if (pendingList.size() == 0) {
                UploadSession.this.destroy();
                sessionListener.onQueueEmpty();
                return;
            }
            //更新禁止重试上传的错误码配置项
            AsUploadForbiddenRetryCodeList.instance().updateConfigValue();

            List<String> retryBanList = AsUploadForbiddenRetryCodeList.instance().getForbiddenRetryUploadCodeList();

            // There is one count per task, and tasks count down only through onFinished, which they
            // call on every terminal outcome.
            CountDownLatch latch = new CountDownLatch(pendingList.size());
            // The pool is sized to the processor count. With at most five tasks, threads are
            // created only as tasks arrive.
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            try {
                for (AsUploadInfo task : pendingList) {
                    ImageUploadTask imageUploadTask = new ImageUploadTask(context, task, retryBanList, new LatchUploadListener(latch));
                    executor.execute(imageUploadTask);
                }
                // shutdown lets the submitted tasks finish but accepts no more. The latch, not
                // pool termination, decides when the batch is over.
                executor.shutdown();
                latch.await();
                launchThread();
            } catch (InterruptedException ex) {
            }
        }

        /**
         * Example with fetchCount 5, where order A has a1, a2, a3, B has b1, and C has c1, c2. The
         * first round picks a1, b1, c1. The second picks a2, finds nothing new in B, and picks c2.
         * The size check then stops the loop with a1, b1, c1, a2, c2.
         */
        private List<AsUploadInfo> selectBalancedBatch(List<AsUploadInfo> pendingUploads, int fetchCount) {

            // Group uploads by their order id. This ensures we spread
            // uploads across all orders and not
            // stack everything up on the first few orders in the list.

            Map<String, List<AsUploadInfo>> groups = new LinkedHashMap<>();
            for (AsUploadInfo task : pendingUploads) {
                List<AsUploadInfo> list = groups.get(task.getOrderId());
                if (list == null) {
                    list = new LinkedList<>();
                    groups.put(task.getOrderId(), list);
                }
                list.add(task);
            }

            // Return up to fetchCount number of uploads by selecting an
            // upload from each order (cycling through each order in round
            // robin).

            List<AsUploadInfo> selectedInfos = new LinkedList<>();
            Set<String> keys = groups.keySet();

            outer:
            for (int i = 0; i < fetchCount; i++) {
                for (String orderId : keys) {
                    if (selectedInfos.size() >= fetchCount) {
                        break outer;
                    }
                    List<AsUploadInfo> list = groups.get(orderId);
                    for (AsUploadInfo thisInfo : list) {
                        boolean ignore = selectedInfos.contains(thisInfo);
                        if (ignore) {
                            continue;
                        }
                        selectedInfos.add(thisInfo);
                        break;
                    }
                }
            }

            return selectedInfos;
        }

        /**
         * Reads the task ids listed for the given state and turns each into an AsUploadInfo. Ids
         * whose record can no longer be found are skipped.
         */
        private List<AsUploadInfo> loadPendingUploads(int status) {
            MediaManager model = new MediaManager();
            List<Long> ids = model.listIdsByState(status);
            List<AsUploadInfo> pendingUploads = new ArrayList<>();
            List<String> uploaderRetryExcCodeList = AsUploadForbiddenRetryCodeList.instance().getForbiddenRetryUploadCodeList();
            for (long taskUidpk : ids) {
                MediaItem task = model.findById(taskUidpk);
                if (task != null) {
                    // Tasks already uploaded, or whose stored result code is forbidden
                    // from retry, are never reloaded.
                    if (SqliteVersionCheck.isUploaded(task.getRotation()) || (task.getSortIndex() != null && UploadImage.forbiddenRetryUpload(task.getSortIndex(), uploaderRetryExcCodeList))) {
                        continue;
                    }
                    // buildUploadInfo returns null, and the task is skipped, when its project is
                    // missing or has an empty upload key.
                    AsUploadInfo pendingUpload = buildUploadInfo(task.getProjectId(), taskUidpk);
                    if (pendingUpload != null) {
                        pendingUploads.add(pendingUpload);
                    }
                }
            }
            return pendingUploads;
        }

        /**
         * Copies one task record and its project into an AsUploadInfo. The project's remark
         * becomes the order id that groups the batch and names the notification.
         */
        private AsUploadInfo buildUploadInfo(long projectId, long taskUidpk) {
            AsUploadInfo info = new AsUploadInfo();
            info.setTaskUidpk(taskUidpk);
            MediaManager model = new MediaManager();
            MediaItem task = model.findById(taskUidpk);
            AsUploadImage uploadImage = new AsUploadImage();
            uploadImage.setImageId(task.getFilePath());
            File file = new File(task.getSourcePath());
            // A resized copy path stored by updateTaskImage is used while that file exists.
            // Otherwise the path comes from getMd5.
            if (file.exists()) {
                uploadImage.setImage(task.getSourcePath());
            } else {
                uploadImage.setImage(task.getMd5());
            }
            uploadImage.setImageName(task.getThumbPath());
            info.setImageInfo(uploadImage);
            info.setLastTaskStatus(task.getRotation());

            ProjectRecord project = ImageRepository.findRecord(projectId);
            if (project == null) {
                return null;
            }
            String uploadKey = project.getRemark();
            if (TextUtils.isEmpty(uploadKey)) {
                return null;
            }
            AsUploadAlbum albumInfo = new AsUploadAlbum();
            albumInfo.setId(project.getTag());
            albumInfo.setName(project.getAuthor());
            info.setAlbumInfo(albumInfo);
            info.setProjectUidpk(projectId);
            info.setProjectId(project.getPath());
            info.setOrderId(uploadKey);
            info.setUserUidpk(task.getTemplateId());
            info.setUploadModule(project.getHash());
            return info;
        }
    }

    private class LatchUploadListener implements ImageUploadTask.UploadListener {

        private CountDownLatch latch;

        private LatchUploadListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSignInRequired(AsUploadInfo uploadInfo) {
            // This does not touch the latch. Only onFinished counts down.
            if (TextUtils.equals(uploadInfo.getUser().getSize(), UserSession.getCurrentUser().getSize())) {
                if (sessionListener != null) {
                    sessionListener.onUserChanged();
                }
            }
        }

        @Override
        public void onFinished(AsUploadInfo uploadInfo) {
            latch.countDown();
        }

    }

    interface UploadSessionListener {
        void onQueueEmpty();

        void onUserChanged();
    }

}
