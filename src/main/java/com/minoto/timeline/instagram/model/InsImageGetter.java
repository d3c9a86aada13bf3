package com.minoto.timeline.instagram.model;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.StreamUtils;
import com.minoto.network.exception.InstagramTokenInvalidException;
import com.minoto.timeline.instagram.InstagramMediaConverter;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.albums.ThirdPartyImageUploader;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.widget.PreparingProgressListener;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Imports the signed-in user's Instagram photos: reads the user's timeline media page by page from
 * Instagram's web graphql endpoint (with the session cookies), converts them, and stores the new
 * ones under the user's id, re-splits the volumes and hands their urls to the backend. The fetch
 * blocks, so subscribe off the main thread. A refused session (401 or 403) fails with
 * InstagramTokenInvalidException.
 */
public class InsImageGetter {

    /**
     * Instagram's id of the graphql query that lists a user's timeline media.
     */
    private static final String MEDIA_QUERY_HASH = "YOUR_TIMELINE_MEDIA_QUERY_HASH";
    private static final int PAGE_SIZE = 50;

    private PreparingProgressListener progressListener;

    public InsImageGetter setImagesProgress(PreparingProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /**
     * Imports all the user's photos and emits every stored photo of the user afterwards.
     */
    public Observable<List<ImageEntry>> imageDataObservable() {
        return Observable.fromCallable(() -> {
            String userId = requireUserId();
            importImages(userId, null);
            return new ImageRepository(userId).getImages();
        });
    }

    /**
     * Imports the photos taken after the latest stored one and emits only the photos that were new.
     */
    public Observable<List<ImageEntry>> updateDataObservable() {
        return Observable.fromCallable(() -> {
            String userId = requireUserId();
            ImageEntry latest = new ImageRepository(userId).getLatestImage();
            return importImages(userId, latest == null ? null : latest.shotDate);
        });
    }

    private String requireUserId() throws InstagramTokenInvalidException {
        InsAccessToken.InsUser user = new InsSession().get();
        if (user == null) {
            throw new InstagramTokenInvalidException();
        }
        return user.id;
    }

    private List<ImageEntry> importImages(String userId, Date since) throws Exception {
        List<InsMediaData.Edge> edges = fetchMedia(userId, since);
        List<ImageEntry> entries = new InstagramMediaConverter(progressListener).toTimelineEntries(edges, since);

        ImageRepository repository = new ImageRepository(userId);
        Set<String> stored = repository.getImageIds();
        List<ImageEntry> added = new ArrayList<>();
        for (ImageEntry entry : entries) {
            if (!stored.contains(entry.filename)) {
                added.add(entry);
            }
        }
        if (!added.isEmpty()) {
            repository.addImages(added);
            new VolumeRepository(userId).syncVolumes(ProductType.INS_BOOK);
            new ThirdPartyImageUploader().uploadImages(2, added);
        }
        return added;
    }

    /**
     * Follows the pages while there are more, and with a since date stops after the first page
     * that reaches a photo taken at or before it. The listener's max is twice the media count: the
     * fetch reports the first half, the conversion the second.
     */
    private List<InsMediaData.Edge> fetchMedia(String userId, Date since) throws Exception {
        List<InsMediaData.Edge> edges = new ArrayList<>();
        String cursor = null;
        boolean more = true;
        while (more) {
            InsMediaData.MediaEdges page = fetchPage(userId, cursor);
            if (page == null || page.edges == null) {
                break;
            }
            if (cursor == null && progressListener != null) {
                progressListener.setMax(page.count * 2);
            }
            boolean reachedOld = false;
            for (InsMediaData.Edge edge : page.edges) {
                edges.add(edge);
                Date taken = edge.getTakenDate();
                if (since != null && taken != null && !taken.after(since)) {
                    reachedOld = true;
                }
            }
            if (progressListener != null) {
                progressListener.setProgress(edges.size());
            }
            more = !reachedOld && page.page_info != null && page.page_info.has_next_page;
            cursor = more ? page.page_info.end_cursor : null;
        }
        return edges;
    }

    private InsMediaData.MediaEdges fetchPage(String userId, String cursor) throws Exception {
        String variables = "{\"id\":\"" + userId + "\",\"first\":" + PAGE_SIZE
                + (cursor == null ? "" : ",\"after\":\"" + cursor + "\"") + "}";
        URL url = new URL(PhotoSourceHosts.instagram() + "/graphql/query/?query_hash=" + MEDIA_QUERY_HASH
                + "&variables=" + URLEncoder.encode(variables, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            String cookies = Prefs.InstagramPrefs.getCookies(AppContext.getApplication());
            if (cookies != null && !cookies.isEmpty()) {
                connection.setRequestProperty("Cookie", cookies);
            }
            int status = connection.getResponseCode();
            if (status == 401 || status == 403) {
                throw new InstagramTokenInvalidException();
            }
            if (status >= 400) {
                throw new IOException("Instagram media request failed: HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                InsMediaData.TimelinePage result = new Gson().fromJson(StreamUtils.read(in), InsMediaData.TimelinePage.class);
                if (result == null || result.data == null || result.data.user == null) {
                    return null;
                }
                return result.data.user.edge_owner_to_timeline_media;
            } finally {
                StreamUtils.closeQuietly(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
