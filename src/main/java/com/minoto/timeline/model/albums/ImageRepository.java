/*
 * Stores and reads one user's timeline images in a shared database table, converting rows to and
 * from ImageEntry, and keeps a creation timestamp in the user's create_data.txt file beside them.
 * addImages writes that timestamp when no readable one is stored. clearIfExpired compares it with
 * the clock and wipes both the rows and the file once ten days have passed. Every public query or
 * write except getImageIds and clearIfExpired takes the class-wide lock itself; those two reach it
 * through the methods they call.
 */
package com.minoto.timeline.model.albums;

import com.minoto.common.data.DataManager;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASTimelineImageEntityDao;
import com.minoto.common.data.model.ASTimelineImageEntity;
import com.minoto.common.utils.FileIo;
import com.minoto.common.utils.SafeParser;
import com.minoto.timeline.model.ImageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Images are kept per user id in the userId column. Methods that take the lock hold it for the
 * whole query or write.
 */
public class ImageRepository {
    private String userId;

    /**
     * Static, so every repository instance shares this one monitor across all users.
     */
    private final static Object lock = new Object();

    public ImageRepository(String userId) {
        this.userId = userId;
    }

    public final List<ImageEntry> getImages() {
        synchronized (lock) {
            // Rows come back in ascending row id order, and each one is copied into a new
            // ImageEntry.
            List<ASTimelineImageEntity> result = getImageDao().queryBuilder()
                    .where(ASTimelineImageEntityDao.Properties.userId.eq(userId))
                    .orderAsc(ASTimelineImageEntityDao.Properties.id).list();

            List<ImageEntry> images = new ArrayList<>();

            for (ASTimelineImageEntity entity : result) {
                ImageEntry imageEntry = new ImageEntry();
                imageEntry.fromDataModel(entity);
                images.add(imageEntry);
            }

            return images;
        }
    }

    /**
     * Returns only rows of this user whose imageUrl equals group.
     */
    public final List<ImageEntry> getImagesByGroup(String group) {
        synchronized (lock) {
            List<ASTimelineImageEntity> result = getImageDao().queryBuilder()
                    .where(ASTimelineImageEntityDao.Properties.userId.eq(userId),
                            ASTimelineImageEntityDao.Properties.imageUrl.eq(group))
                    .orderAsc(ASTimelineImageEntityDao.Properties.id).list();

            List<ImageEntry> images = new ArrayList<>();

            for (ASTimelineImageEntity entity : result) {
                ImageEntry imageEntry = new ImageEntry();
                imageEntry.fromDataModel(entity);
                images.add(imageEntry);
            }

            return images;
        }
    }

    public final long countImages() {
        synchronized (lock) {
            // Unlike getImages, rows flagged isExclude are left out of this count, so it can be
            // smaller than getImages().size().
            return getImageDao().queryBuilder().where(ASTimelineImageEntityDao.Properties.userId.eq(userId),
                    ASTimelineImageEntityDao.Properties.isExclude.eq(false)).count();
        }
    }

    public void clearImages() {
        synchronized (lock) {
            // The rows go in one delete statement without detaching loaded entities, and the
            // create-time file is cleared in the same locked block.
            getImageDao().queryBuilder().where(ASTimelineImageEntityDao.Properties.userId.eq(userId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            new AppDataDir(userId, "create_data.txt").clear();
        }
    }

    public final boolean addImages(List<ImageEntry> images) {
        synchronized (lock) {
            // Null or empty input returns false before touching the database; any other list
            // returns true, even if every image was skipped as already stored.
            if (images == null || images.isEmpty()) return false;
            List<ASTimelineImageEntity> entities = new ArrayList<>();

            for (ImageEntry image : images) {
                // An image whose url is already stored for this user is skipped. This nested
                // lookup takes the same monitor again, which Java allows.
                if (!getImagesByGroup(image.image.url).isEmpty()) {
                    continue;
                }

                // Only stored rows are checked above, so two entries with the same url in one call
                // are both inserted.
                entities.add(image.toDataModel(userId));
            }

            // All new rows are inserted in one transaction, which may be empty when every image
            // was skipped.
            getImageDao().insertInTx(entities);

            // The timestamp is written only when none is readable, so expiry counts from the first
            // add after a clear, not from the latest add.
            if (getCreateTime() == 0) {
                writeCreateTime();
            }

            return true;
        }
    }

    public final boolean updateImages(List<ImageEntry> images) {
        synchronized (lock) {
            if (images == null || images.isEmpty()) return false;
            List<ASTimelineImageEntity> entities = new ArrayList<>();

            for (ImageEntry image : images) {
                entities.add(image.toDataModel(userId));
            }

            // All rows are written in one transaction; unlike addImages, there is no url check and
            // no timestamp change.
            getImageDao().updateInTx(entities);
            return true;
        }
    }

    public Set<String> getImageIds() {
        // Entries sharing a filename collapse to one id; the lock is taken inside getImages.
        Set<String> result = new HashSet<>();

        for (ImageEntry imageEntry : getImages()) {
            result.add(imageEntry.filename);
        }

        return result;
    }

    public boolean hasImages() {
        synchronized (lock) {
            // Fetching the single highest-id row is enough to tell whether this user has any row.
            ASTimelineImageEntity asTimelineImageEntity = findLatestRecord();
            return asTimelineImageEntity != null;
        }
    }

    /**
     * Latest means the highest row id. Returns null when the user has no rows.
     */
    public final ImageEntry getLatestImage() {
        synchronized (lock) {
            ImageEntry entry = null;
            ASTimelineImageEntity latestRecord = findLatestRecord();
            if (latestRecord != null) {
                entry = new ImageEntry();
                entry.fromDataModel(latestRecord);
            }
            return entry;
        }
    }

    /**
     * Called only from hasImages and getLatestImage, which already hold the lock; the query is
     * limited to one row in descending id order.
     */
    private final ASTimelineImageEntity findLatestRecord() {
        List<ASTimelineImageEntity> latestRecord = getImageDao().queryBuilder()
                .where(ASTimelineImageEntityDao.Properties.userId.eq(userId))
                .orderDesc(ASTimelineImageEntityDao.Properties.id).limit(1).list();

        if (latestRecord == null || latestRecord.isEmpty()) {
            return null;
        }
        return latestRecord.get(0);
    }

    public void clearIfExpired() {
        // When no timestamp was ever written, getCreateTime returns 0 and the age is measured from
        // epoch zero, so the images are cleared; the check and the clear take the lock separately.
        if (isExpired(getCreateTime())) {
            clearImages();
        }
    }

    /**
     * get the stored createTime of the cache, 0 if none was written
     */
    public final long getCreateTime() {
        synchronized (lock) {
            long createTime = 0;

            AppDataDir appDataDir = new AppDataDir(userId, "create_data.txt");
            File sourceBorder = appDataDir.getFile();

            if (sourceBorder.exists()) {
                String s = FileIo.readTextFile(sourceBorder);
                // Empty or unparseable file content also yields 0, which addImages and
                // clearIfExpired treat the same as a missing file.
                createTime = SafeParser.parseLongOrDefault(s, 0L);
            }

            return createTime;
        }
    }

    /**
     * write CreateData to workspace
     */
    public final void writeCreateTime() {
        synchronized (lock) {
            AppDataDir appDataDir = new AppDataDir(userId, "create_data.txt");
            // Stored as epoch milliseconds in decimal text, which getCreateTime parses back.
            String writeText = "" + new Date().getTime();
            File file = appDataDir.getFile();
            FileIo.writeTextFile(writeText, file);
        }
    }

    // days has pass since create_data modified
    private boolean isExpired(long createTime) {
        long expireDays = 10;
        long currentTime = new Date().getTime();
        long deltaTime = currentTime - createTime;
        // DAYS.convert truncates, so an age of 9 days 23 hours counts as 9 and is not expired,
        // while exactly 10 days is.
        return TimeUnit.DAYS.convert(deltaTime, TimeUnit.MILLISECONDS) >= expireDays;
    }

    private ASTimelineImageEntityDao getImageDao() {
        return DataManager.getInstance().getTimelineImageEntityDao();
    }
}
