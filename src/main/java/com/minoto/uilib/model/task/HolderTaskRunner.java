package com.minoto.uilib.model.task;

import android.util.Base64;

import com.minoto.common.data.UserSession;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.service.SaveJsonProject;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Saves a project to the server (SaveJsonProject). A SyncTask builds the save request from the
 * project; each further Task may add to the request before the save and gets the result after it:
 * ProductImageTask adds the product image, HolderRefreshTask stores the returned guid on the
 * project and passes the result on.
 */
public class HolderTaskRunner {

    /**
     * Builds the save request of a project.
     */
    public interface SyncTask {
        SaveRequest createRequest() throws Exception;
    }

    /**
     * A step around the save.
     */
    public interface Task {
        /**
         * Runs before the save, and may change the request.
         */
        void beforeSave(SaveRequest request);

        /**
         * Runs with the result of a successful save.
         */
        void afterSave(SaveJsonProject.Result result);

        /**
         * Runs when building the request or the save fails.
         */
        void onError(Throwable error);
    }

    /**
     * The five form fields of a save and where it goes: the user, the project type and, once the
     * server has given the project one, its guid.
     */
    public static class SaveRequest {
        public String userId;
        public String projectType;
        public String guid;
        public String title;
        public String requestKey;
        public String projectJson;
        public String skuJson;
        /** Base64 JPEG; empty when no task adds an image. */
        public String encodeImage = "";
        /** A cover the SyncTask gives instead of the project's thumbnail, or null. */
        public String coverImage;

        SaveJsonProject toService() {
            SaveJsonProject.Project project = new SaveJsonProject.Project(
                    nonNull(encodeImage), nonNull(requestKey), nonNull(title), nonNull(projectJson), nonNull(skuJson));
            return new SaveJsonProject(userId, projectType, project, guid);
        }

        private static String nonNull(String value) {
            return value == null ? "" : value;
        }
    }

    /**
     * Builds the request from a project holder: the holder's serialization as the project JSON, its
     * sku JSON, title and guid, and the local project id of its record as request key. Subclasses
     * change what is serialized (serializeOrderItem) or give their own cover (getCoverImage).
     */
    public static class OrderItemFactory implements SyncTask {
        protected final BaseProjectHolder holder;

        public OrderItemFactory(BaseProjectHolder holder) {
            this.holder = holder;
        }

        @Override
        public SaveRequest createRequest() throws Exception {
            SaveRequest request = new SaveRequest();
            // "null" when signed out, as the common params send uid: the server refuses that session.
            request.userId = String.valueOf(UserSession.getCustomerId());
            request.projectType = holder.productType.getId();
            request.guid = holder.project().guid;
            request.title = holder.project().title;
            request.requestKey = ImageRepository.getOrCreateLocalProjectId(holder.uidpk);
            request.projectJson = serializeOrderItem();
            if (request.guid != null && !request.guid.isEmpty()
                    && (request.projectJson == null || request.projectJson.isEmpty())) {
                throw new IllegalStateException("Project could not be serialized");
            }
            request.skuJson = holder.skuJson();
            request.coverImage = getCoverImage();
            return request;
        }

        /**
         * The project JSON to save: the holder's serialization, or "" when it fails.
         */
        public String serializeOrderItem() {
            try {
                return holder.serialize();
            } catch (Exception e) {
                ErrorLogger.logError(e);
                return "";
            }
        }

        /**
         * A Base64 JPEG cover to save instead of the project's thumbnail; null for the thumbnail.
         */
        public String getCoverImage() {
            return null;
        }
    }

    /**
     * The request of the holder as it is stored: the holder is written to the local store first.
     */
    public static class HolderSyncTask extends OrderItemFactory {
        public HolderSyncTask(BaseProjectHolder holder) {
            super(holder);
        }

        @Override
        public SaveRequest createRequest() throws Exception {
            holder.update();
            return super.createRequest();
        }
    }

    /**
     * Adds the product image: the SyncTask's cover if it gives one, else the thumbnail stored for
     * the project, else none.
     */
    public static class ProductImageTask implements Task {
        private final BaseProjectHolder holder;

        public ProductImageTask(BaseProjectHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeSave(SaveRequest request) {
            if (request.coverImage != null) {
                request.encodeImage = request.coverImage;
                return;
            }
            byte[] thumbnail = ImageRepository.getImageBytes(holder.uidpk);
            if (thumbnail != null && thumbnail.length > 0) {
                request.encodeImage = Base64.encodeToString(thumbnail, Base64.NO_WRAP);
            }
        }

        @Override
        public void afterSave(SaveJsonProject.Result result) {
        }

        @Override
        public void onError(Throwable error) {
        }
    }

    /**
     * Stores the guid the server returns on the project and writes the holder to the local store,
     * then hands the result to the observer (which may be null).
     */
    public static class HolderRefreshTask implements Task {
        private final BaseProjectHolder holder;
        private final Observer<SaveJsonProject.Result> observer;

        public HolderRefreshTask(BaseProjectHolder holder, Observer<SaveJsonProject.Result> observer) {
            this.holder = holder;
            this.observer = observer;
        }

        @Override
        public void beforeSave(SaveRequest request) {
        }

        @Override
        public void afterSave(SaveJsonProject.Result result) {
            if (result.data != null && result.data.guid != null && !result.data.guid.isEmpty()) {
                holder.project().setGuid(result.data.guid);
                holder.update();
                ImageRepository.setProjectGuid(holder.uidpk, result.data.guid);
            }
            if (observer != null) {
                observer.onNext(result);
                observer.onComplete();
            }
        }

        @Override
        public void onError(Throwable error) {
            if (observer != null) {
                observer.onError(error);
            }
        }
    }

    /**
     * Builds the request, lets the tasks add to it and posts it, when subscribed.
     */
    private static Observable<SaveJsonProject.Result> post(final SyncTask sync, final Task... tasks) {
        return Observable.defer(() -> {
            SaveRequest request = sync.createRequest();
            for (Task task : tasks) {
                task.beforeSave(request);
            }
            return request.toService().async();
        });
    }

    private static void notifySaved(Task[] tasks, SaveJsonProject.Result result) {
        for (Task task : tasks) {
            task.afterSave(result);
        }
    }

    private static void notifyFailed(Task[] tasks, Throwable error) {
        for (Task task : tasks) {
            task.onError(error);
        }
    }

    /**
     * The save as a cold observable that emits the save result, after every task's afterSave.
     */
    public static Observable<SaveJsonProject.Result> saveProject(SyncTask sync, Task... tasks) {
        return post(sync, tasks)
                .doOnNext(result -> notifySaved(tasks, result))
                .doOnError(error -> notifyFailed(tasks, error));
    }

    public static Observable<SaveJsonProject.Result> runTasks(SyncTask sync, Task... tasks) {
        return saveProject(sync, tasks);
    }

    /**
     * Starts the save in the background; the tasks get the result on the main thread.
     */
    public static void run(SyncTask sync, Task... tasks) {
        post(sync, tasks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SaveJsonProject.Result>() {
                    @Override
                    public void onNext(SaveJsonProject.Result result) {
                        notifySaved(tasks, result);
                    }

                    @Override
                    public void onError(Throwable error) {
                        ErrorLogger.logError(error);
                        notifyFailed(tasks, error);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static void execute(SyncTask sync, Task... tasks) {
        run(sync, tasks);
    }
}
