/*
 * Subscribing in open runs collectRecords. For each non-empty project guid it loads the stored
 * project record and skips those whose path is in skipIds. It turns each remaining project's local
 * images into MediaItem records and saves them all in one batch. The observer then hides the
 * loading indicator and either starts the upload service or opens a screen: the upload screen if
 * records were built, the order-succeeded screen if none were.
 */
package com.minoto.productbase.upload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.MediaItem;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.project.ProjectHolderFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and saves the upload records of the given projects, then starts the
 * upload service or opens the matching upload screen.
 */
public class UploadLauncher
{
    private final Context context;
    private final String orderId;
    private final List<String> projectGuids;
    private final ArrayList<String> skipIds;

    public UploadLauncher(Context context, String orderId, List<String> projectGuids, ArrayList<String> skipIds)
    {
        this.context = context;
        this.orderId = orderId;
        this.projectGuids = projectGuids;
        this.skipIds = skipIds;
    }

    public void open(boolean startUpload)
    {
        ProductBase.getInstance().getUiHelper().showLoading();
        // No scheduler is set, so collectRecords and the observer run on the calling thread before
        // open returns.
        Observable.defer(this::collectRecords)
                .subscribe(new LoggingObserver<List<MediaItem>>()
                {
                    @Override
                    public void onNext(List<MediaItem> mediaItems)
                    {
                        onRecordsLoaded(mediaItems);
                    }

                    public void onRecordsLoaded(List<MediaItem> mediaItems)
                    {
                        // LoggingObserver's own onNext handling runs before the UI steps.
                        super.onNext(mediaItems);

                        ProductBase.getInstance().getUiHelper().hideLoading();
                        // With startUpload set, the service is started even when no records were
                        // built.
                        if (startUpload)
                        {
                            UploadServiceController.startUploadService(context);
                        }
                        else
                        {
                            if (!mediaItems.isEmpty())
                            {
                                Intent intent = ProductBase.getInstance().getCartNavigator().createUploadIntent(context, orderId);
                                context.startActivity(intent);
                            }
                            else
                            {
                                Intent intent = ProductBase.getInstance().getCartNavigator().createOrderSucceedIntent(context, orderId);
                                context.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ProductBase.getInstance().getUiHelper().hideLoading();
                        super.onError(e);
                    }
                });
    }

    private ObservableSource<List<MediaItem>> collectRecords() throws Exception
    {
        List<MediaItem> allRecords = new ArrayList<>();

        for (String guid : projectGuids)
        {
            // Empty guids are skipped, and guids with no stored record are skipped silently.
            if (TextUtils.isEmpty(guid)) continue;

            ASProjectEntity record = ImageRepository.findRecordByProjectGuid(guid);
            if (record != null)
            {
                // A failure on one project is logged and that project is dropped, so the other
                // projects are still collected.
                try
                {
                    if (skipIds != null && skipIds.contains(record.getPath()))
                    {
                        continue;
                    }

                    final List<MediaItem> recs = recordsFromProject(record);
                    allRecords.addAll(recs);
                }
                catch (Exception ex)
                {
                    ErrorLogger.logError(ex);
                }
            }
        }
        // Saving is skipped for an empty list, but the empty list is still emitted so the
        // order-succeeded screen can open.
        if (!allRecords.isEmpty())
        {
            MediaManager mgr = new MediaManager();
            mgr.saveAll(allRecords);
        }
        return Observable.just(allRecords);
    }

    /**
     * Builds upload records for the local images of the given project.
     * FB_BOOK and INS_BOOK projects yield no records.
     *
     * @param projectRecord the stored project record
     */
    private @NonNull List<MediaItem> recordsFromProject(ASProjectEntity projectRecord) throws Exception
    {
        // The type comes from the record's hash and the serialized project from its title. The
        // record's name is passed on as the order id and its parent id as the user id.
        ProductType type = ProductType.transformType(projectRecord.getHash());
        if (ProductType.FB_BOOK == type || ProductType.INS_BOOK == type)
        {
            return new ArrayList<>();
        }

        BaseProjectHolder holder = ProjectHolderFactory.createProjectHolder(type);
        String data = projectRecord.getTitle();
        // A failure here propagates to collectRecords, which catches it per project.
        holder.deserialize(data);
        List<Image> images = holder.project().images;

        return buildRecords(projectRecord.getName(), projectRecord.getId(), projectRecord.getParentId(), images);
    }

    private @NonNull List<MediaItem> buildRecords(@NonNull String orderId, long projectId, long userId,
                                                  List<Image> images)
    {
        List<MediaItem> allRecords = new ArrayList<>();
        for (Image im : images)
        {
            // Only local images become records, the same filter UploadImageCache applies.
            if (URLUtil.isNetworkUrl(im.imageUrl))
            {
                continue;
            }

            MediaItem item = new MediaItem();
            // Field mapping: templateId holds the user id, filePath the image id, md5 the original
            // url, and thumbPath that url's file name (url /x/p.jpg gives p.jpg). sourcePath
            // points to the order's cached copy when that file exists, and to the original url
            // otherwise.
            item.setTemplateId(userId);
            item.setProjectId(projectId);
            item.setFilePath(im.id);
            // getOrderImageFile does not depend on the instance's dir, but each new instance still
            // runs ensureUploadDir.
            File cache = new UploadImageCache().getOrderImageFile(orderId, im);
            String imagePath = cache.exists() ? cache.getAbsolutePath() : im.imageUrl;
            item.setSourcePath(imagePath);
            item.setMd5(im.imageUrl);
            item.setThumbPath(new File(im.imageUrl).getName());
            item.setRotation(0);
            allRecords.add(item);
        }
        return allRecords;
    }
}
