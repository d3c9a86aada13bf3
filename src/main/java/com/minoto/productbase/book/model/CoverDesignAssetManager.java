/*
 * Enum singleton that downloads a cover design list as JSON into the cache directory and flattens
 * it into CoverDesignEntry rows, one row per sticker. It then answers lookups by cover type, sheet
 * count and design id. The download is subscribed on the io scheduler and delivered on the main
 * thread. The no-argument variant re-parses the file when a result arrives, while
 * filterCoverDesignEntries parses lazily only if the list has never been created. All readers
 * share the one entry list in mCoverDesignEntries, and each parse clears and refills it. Only
 * designs with exactly four stickers contribute rows.
 */
package com.minoto.productbase.book.model;

import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.AppDirectories;
import com.minoto.common.utils.FileIo;
import com.minoto.common.utils.PathUtils;
import com.minoto.network.service.DownloadFile;
import com.minoto.network.util.HostConfig;
import com.minoto.productbase.model.LoggingObserver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public enum CoverDesignAssetManager {
    INSTANCE;

    /**
     * The same path serves as the download target and as the source both parsers read, so parsing
     * always sees whatever the last download wrote.
     */
    private final String FILE_NAME_COVER_DESIGN = PathUtils.join(new String[]{AppDirectories.getCacheDirectory(), "lbbCoverDesign.json"});
    /**
     * Null until the first parse; filterCoverDesignEntries takes null to mean "not parsed yet", so
     * once this list exists but is empty, it returns null without reading the file again.
     */
    private List<CoverDesignEntry> mCoverDesignEntries;

    public void downloadDesignData() {
        // Each emitted download result triggers parseCoverDesignData, which rebuilds the entry
        // list from the file just written.
        downloadDesignData(new LoggingObserver<DownloadFile.Result>() {
            @Override
            public void onNext(DownloadFile.Result result) {
                parseCoverDesignData();
            }
        });
    }

    /**
     * Callers that pass their own observer get the download only, and the entry list is not
     * refreshed by this call.
     */
    public void downloadDesignData(Observer<DownloadFile.Result> downloadFileResultObserver) {
        String url = HostConfig.getCdnHost() + "/web-api/coverDesign/lbbList";
        DownloadFile downloadFile = new DownloadFile(url, FILE_NAME_COVER_DESIGN);
        downloadFile.async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadFileResultObserver);
    }

    /**
     * Entries from an earlier parse are dropped before reading. If reading or mapping throws, the
     * exception is logged and the list keeps only the rows added before the failure.
     */
    private void parseCoverDesignData() {
        if (mCoverDesignEntries == null) {
            mCoverDesignEntries = new ArrayList<>();
        } else {
            mCoverDesignEntries.clear();
        }

        try {
            File file = new File(FILE_NAME_COVER_DESIGN);
            // With no cached file the list stays empty.
            if (FileIo.exists(FILE_NAME_COVER_DESIGN)) {
                JsonReader reader = new JsonReader(new FileReader(file));
                Type collectionType = new TypeToken<ArrayList<CoverDesign>>() {
                }.getType();
                List<CoverDesign> coverDesignList;
                try {
                    coverDesignList = new Gson().fromJson(reader, collectionType);
                } finally {
                    // Closing in finally releases the file even when Gson throws on malformed
                    // JSON.
                    reader.close();
                }
                if (coverDesignList != null && !coverDesignList.isEmpty()) {
                    for (CoverDesign designItem : coverDesignList) {
                        List<StickerData> stickerDataList = designItem.getStickers();
                        // A design whose sticker list is null or does not have exactly four items
                        // is skipped entirely. Otherwise each of its four stickers becomes a
                        // separate entry that shares the design fields and differs in the sticker
                        // fields.
                        if (stickerDataList != null && stickerDataList.size() == 4) {
                            for (StickerData sticker : stickerDataList) {
                                CoverDesignEntry coverDesignEntry = new CoverDesignEntry(designItem, sticker);
                                mCoverDesignEntries.add(coverDesignEntry);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Reads the file only while the list is empty, so a non-empty list is returned as it stands.
     * Unlike parseCoverDesignData, it never clears existing rows.
     */
    private List<CoverDesignEntry> getCoverDesignList() {
        if (mCoverDesignEntries == null) {
            mCoverDesignEntries = new ArrayList<>();
        }

        if (mCoverDesignEntries.isEmpty()) {
            try {
                File file = new File(FILE_NAME_COVER_DESIGN);
                if (file.exists()) {
                    JsonReader reader = new JsonReader(new FileReader(file));
                    Type collectionType = new TypeToken<ArrayList<CoverDesign>>() {}.getType();
                    List<CoverDesign> coverDesignList;
                    try {
                        coverDesignList = new Gson().fromJson(reader, collectionType);
                    } finally {
                        reader.close();
                    }
                    if (coverDesignList != null && !coverDesignList.isEmpty()) {
                        for (CoverDesign designItem : coverDesignList) {
                            List<StickerData> stickerDataList = designItem.getStickers();
                            if (stickerDataList != null && stickerDataList.size() == 4) {
                                for (StickerData sticker : stickerDataList) {
                                    CoverDesignEntry coverDesignEntry = new CoverDesignEntry(designItem, sticker);
                                    mCoverDesignEntries.add(coverDesignEntry);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        return mCoverDesignEntries;
    }

    /**
     * Appends the query parameters as given; for example, guid "abc" with targetImage 500 ends in
     * "?guid=abc&targetImage=500".
     */
    public String getCoverDesignUrl(String guid, int targetImage) {
        String url = HostConfig.getCdnHost() + "/web-api/coverDesign/locationS3";
        url += "?guid=" + guid;
        url += "&targetImage=" + targetImage;
        return url;
    }

    /**
     * Uses a targetImage value of 1000.
     */
    public String getCoverDesignUrl(String guid) {
        return getCoverDesignUrl(guid, 1000);
    }

    /**
     * Returns the first row of the filtered list whose designId equals the given id. It returns
     * null when nothing matches or when filterCoverDesignEntries returns null.
     */
    public CoverDesignEntry findCoverDesign(String coverType, String sheetCount, String designId) {
        List<CoverDesignEntry> coverDesignList = filterCoverDesignEntries(coverType, sheetCount);
        if (coverDesignList != null && coverDesignList.size() > 0) {
            for (CoverDesignEntry designItem : coverDesignList) {
                if (TextUtils.equals(designItem.designId, designId)) {
                    return designItem;
                }
            }
        }
        return null;
    }

    /**
     * Builds the key as "cover: " + coverType + " size: " + sheetCount; for example, "X" and "20"
     * give "cover: X size: 20". Each entry's stickerKey must match that key exactly. The method
     * returns null rather than an empty list when no entries are loaded, and a new list otherwise.
     */
    public List<CoverDesignEntry> filterCoverDesignEntries(String coverType, String sheetCount) {
        String stickerKey = "cover: " + coverType + " size: " + sheetCount;
        List<CoverDesignEntry> results = null;
        if (mCoverDesignEntries == null) {
            parseCoverDesignData();
        }

        if (mCoverDesignEntries == null || mCoverDesignEntries.isEmpty()) {
            return results;
        }

        results = new ArrayList<>();
        for (CoverDesignEntry entry :mCoverDesignEntries) {
            if (TextUtils.equals(stickerKey, entry.stickerKey)) {
                results.add(entry);
            }
        }
        return results;
    }

    public static CoverDesignAssetManager getInstance() {
        return INSTANCE;
    }
}
