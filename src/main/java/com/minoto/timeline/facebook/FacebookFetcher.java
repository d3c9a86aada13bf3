/*
 * Reads the signed-in user's albums, album photos and photo posts from the Graph API and hands
 * them to callers through RxJava. loadAlbums and loadAlbumPhotos wrap blocking executeAndWait
 * calls in Observable.defer. They run on the io scheduler and deliver to the given observer on the
 * Android main thread. loadPosts returns an unsubscribed Observable, so the caller chooses
 * threads. Each request's callback fills a list captured from its enclosing method, and the
 * pagingResponse field links successive loadAlbumPhotos calls. Album photo paging therefore needs
 * a first call with newAlbum true, and one instance follows one album at a time.
 */
package com.minoto.timeline.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.productbase.album.AlbumDirectory;
import com.minoto.productbase.album.AlbumVO;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.albums.ThirdPartyImageUploader;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.widget.PreparingProgressListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFetcher {

    // Last photo page response, used to request the following page of an album.
    private GraphResponse pagingResponse;
    private FacebookPostParser postParser = new FacebookPostParser();
    /**
     * Parses album photo created_time values, whose offset the Z pattern reads in the +0000 form;
     * a value that does not match drops that photo.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Defer makes the token lookup and every network call happen only on subscription, on an io
     * thread; the emitted list holds albums from all pages of me/albums.
     */
    public void loadAlbums(final DisposableObserver<ArrayList<AlbumVO>> observer) {
        Observable.defer(new Callable<ObservableSource<? extends ArrayList<AlbumVO>>>() {
            @Override
            public ObservableSource<? extends ArrayList<AlbumVO>> call() throws Exception {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    // Returned as an error Observable rather than thrown, so the observer's
                    // onError receives it.
                    return Observable.error(new Throwable("Not signed in"));
                }
                try {
                    return Observable.just(fetchAlbums(accessToken));
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Emits the same album object with one more page of photos, at most 100, appended to
     * album.images. When newAlbum is true the photos come from the first page, and the album's
     * metadata is reloaded from the server.
     */
    public void loadAlbumPhotos(final AlbumVO album, final boolean newAlbum, final DisposableObserver<AlbumVO> observer) {
        Observable.defer(new Callable<ObservableSource<? extends AlbumVO>>() {
            @Override
            public ObservableSource<? extends AlbumVO> call() throws Exception {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    return Observable.error(new Throwable("Not signed in"));
                }
                try {
                    ArrayList<AlbumImageVO> images = fetchAlbumPhotos(accessToken, album, newAlbum);
                    if (newAlbum) {
                        // Runs after fetchAlbumPhotos has used album.id; it then overwrites id,
                        // name, type, imageCount and notes with the server's values.
                        refreshAlbum(accessToken, album);
                    }
                    // Appended to what album.images already holds, so repeated calls accumulate
                    // pages on the same album.
                    album.images.addAll(images);
                    return Observable.just(album);
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Takes the token as an argument instead of reading the current one. The listener may be null,
     * in which case no count or progress is reported.
     */
    public Observable<List<ImageEntry>> loadPosts(final AccessToken accessToken, final PreparingProgressListener listener) {
        return Observable.defer(new Callable<ObservableSource<? extends List<ImageEntry>>>() {
            @Override
            public ObservableSource<? extends List<ImageEntry>> call() throws Exception {
                if (accessToken == null) {
                    return Observable.error(new Throwable("Not signed in"));
                }
                try {
                    // Sets the listener's maximum before fetchPosts starts calling setProgress
                    // with the running post count.
                    fetchTotalCount(accessToken, listener);

                    return Observable.just(fetchPosts(accessToken, listener));
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Blocks until the album list arrives and then sets the listener's maximum to the countable
     * photo total. Only the first page of me/albums is read. An error response or a total of zero
     * leaves the maximum unchanged.
     */
    private void fetchTotalCount(final AccessToken accessToken, final PreparingProgressListener listener) {
        if(listener == null) return;
        final Bundle params = new Bundle();
        params.putString("fields", "count,name,type");
        GraphRequest request = new GraphRequest(
                accessToken,
                "me/albums",
                params,
                null,
                null
        );
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse pagingResp) {
                JSONObject pagingData = pagingResp.getJSONObject();
                if(pagingResp.getError() != null) {
                    return;
                }
                int count = countAlbumPhotos(pagingData);
                if(count == 0) return;
                listener.setMax(count);
            }
        });

        request.executeAndWait();
    }

    /**
     * Follows the NEXT paging links of me/albums until none is left, and the shared callback
     * appends each page's albums to one list. A page with an error makes the callback throw a
     * RuntimeException carrying the Graph error message.
     */
    private ArrayList<AlbumVO> fetchAlbums(final AccessToken accessToken) {
        final ArrayList<AlbumVO> albums = new ArrayList<>();
        Bundle params = new Bundle();
        params.putString("fields", "id,count,name,cover_photo,type");
        final String accessTokenStr = accessToken.getToken();
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse fbResponse) {
                if(fbResponse.getError() != null) {
                    throw new RuntimeException(fbResponse.getError().getErrorMessage());
                }

                JSONObject jsonObject = fbResponse.getJSONObject();
                parseAlbums(accessTokenStr, albums, jsonObject);
            }
        };

        GraphRequest request = new GraphRequest(
                accessToken,
                "me/albums",
                params,
                null,
                null
        );
        while (request != null) {
            request.setCallback(callback);
            // The paged request is a new object, so the callback has to be set on it again at the
            // top of the loop; a null next request ends the loop.
            request = request.executeAndWait().getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        }
        return albums;
    }

    /**
     * Each entry in data becomes an AlbumVO, with its name passed as both constructor arguments.
     * An entry whose cover_photo has no id makes getString throw, so that whole album is skipped
     * and not added.
     */
    private void parseAlbums(String accessTokenStr, ArrayList<AlbumVO> albums, JSONObject jsonObject) {
        if(jsonObject == null) return;
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if(jsonArray == null) return;
        for(int i=0; i < jsonArray.length(); i++){
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                String name = json.optString("name");
                AlbumVO album = new AlbumVO(name, name);
                album.id = json.optString("id");
                album.imageCount = json.optInt("count");
                JSONObject coverPhoto = json.optJSONObject("cover_photo");
                album.notes = "";
                if(coverPhoto != null) {
                    // For example, cover photo id 123 gives the graph host followed by
                    // /123/picture?access_token= and the token, which puts the token inside the
                    // URL stored in notes.
                    album.notes = PhotoSourceHosts.graph() + "/" + coverPhoto.getString("id") + "/picture?access_token=" + accessTokenStr;
                }
                albums.add(album);
            } catch (JSONException e) {}
        }
    }

    /**
     * Reloads a single album by id and writes the result into the given object in place; the
     * server's name goes into both type and name.
     */
    private void refreshAlbum(final AccessToken accessToken, final AlbumVO album) {
        final Bundle params = new Bundle();
        params.putString("fields", "id,count,name,cover_photo,type");
        final String accessTokenStr = accessToken.getToken();
        GraphRequest request = new GraphRequest(
                accessToken,
                "/" + album.id,
                params,
                null,
                null
        );
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse pagingResp) {
                JSONObject pagingData = pagingResp.getJSONObject();
                if(pagingResp.getError() != null) {
                    throw new RuntimeException(pagingResp.getError().getErrorMessage());
                }
                // A null body leaves every field of the album as it was.
                if(pagingData == null) return;
                try {
                    album.type = pagingData.optString("name");
                    album.name = album.type;
                    album.id = pagingData.optString("id");
                    album.imageCount = pagingData.optInt("count");
                    JSONObject coverPhoto = pagingData.optJSONObject("cover_photo");
                    album.notes = "";
                    // If cover_photo lacks an id, getString throws after id, name and count were
                    // already updated and notes was cleared, so the album keeps that partial
                    // update.
                    if(coverPhoto != null) {
                        album.notes = PhotoSourceHosts.graph() + "/" + coverPhoto.getString("id") + "/picture?access_token=" + accessTokenStr;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        request.executeAndWait();
    }

    /**
     * Loads at most one page of up to 100 photos. With newAlbum false it continues from the stored
     * pagingResponse, and it returns an empty list if there is none. Once the last page is reached
     * there is no next request, pagingResponse stays as it was, and every later call returns
     * empty.
     */
    private ArrayList<AlbumImageVO> fetchAlbumPhotos(final AccessToken accessToken, final AlbumVO album, final boolean newAlbum) {

        final ArrayList<AlbumImageVO> images = new ArrayList<>();
        // Passed unchanged into every AlbumImageVO built from this page.
        final String targetDir = new AlbumDirectory().getPath();

        final Bundle params = new Bundle();
        params.putString("fields", "id,images,created_time");
        params.putString("limit", String.valueOf(100));

        GraphRequest request = null;
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse fbResponse) {
                JSONObject jsonObject = fbResponse.getJSONObject();
                if(fbResponse.getError() != null) {
                    throw new RuntimeException(fbResponse.getError().getErrorMessage());
                }
                if (jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        try {
                            JSONObject json = jsonArray.getJSONObject(j);
                            // A photo without an images array, or with an unparsable created_time,
                            // is logged and skipped while the rest of the page is still read.
                            JSONArray picUrls = json.getJSONArray("images");
                            if (picUrls.length() > 0) {
                                String id = json.optString("id");
                                String created_time = json.optString("created_time");
                                Date dateCreated = dateFormat.parse(created_time);
                                // Only the first entry of the images array is used as the photo
                                // URL.
                                String url = picUrls.getJSONObject(0).getString("source");
                                images.add(new AlbumImageVO("facebook", id, url, dateCreated, targetDir));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // A new album starts from its first page; otherwise continue after the last loaded page.
        if(newAlbum) {
            request = new GraphRequest(
                    accessToken,
                    "/" + album.id + "/photos",
                    params,
                    null,
                    null
            );
        } else if (pagingResponse != null) {
            request = pagingResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        }
        if (request != null) {
            request.setCallback(callback);
            // Stored only when a request actually ran, so the next call with newAlbum false pages
            // on from here.
            pagingResponse = request.executeAndWait();
        }
        return images;
    }

    /**
     * Pages through me/posts, collecting photo entries that are not already stored. Only posts
     * newer than the latest stored image are requested. When anything new was found, it stores the
     * entries, syncs volumes for the FB_BOOK product and starts their upload. The returned list is
     * the same one that was stored.
     */
    private List<ImageEntry> fetchPosts(final AccessToken accessToken, final PreparingProgressListener listener) {
        final List<ImageEntry> posts = new LinkedList<>();
        // Shared with the parser across all pages, so a photo URL seen on an earlier page is not
        // added again.
        final Set<String> imageUrls = new HashSet<>();
        String userId = accessToken.getUserId();
        final ImageRepository repo = new ImageRepository(userId);
        // The parser checks each image URL against this set, so an entry is skipped when its URL
        // is already in it.
        final Set<String> existingImages = repo.getImageIds();
        final Bundle params = new Bundle();
        // likes.limit(1).summary(true) returns the total like count without listing the likes, and
        // subattachments.limit(42) caps how many photos are read from one multi-photo attachment.
        params.putString("fields", "created_time, message, status_type, from{picture.width(200).height(200)}, place, attachments{media,type, subattachments.limit(42)}, likes.limit(1).summary(true), type, story");
        ImageEntry latestImage = repo.getLatestImage();
        Date latestShotDate = latestImage == null ? null : latestImage.shotDate;
        // Only fetch posts newer than the latest stored image.
        if(latestShotDate != null) params.putString("since", postParser.formatDate(latestShotDate));
        GraphRequest request = new GraphRequest(
                accessToken,
                "me/posts",
                params,
                null,
                null
        );
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse fbResponse) {
                JSONObject jsonObject = fbResponse.getJSONObject();
                if(fbResponse.getError() != null) {
                    // A failed page ends the paging and drops the pages already read, so nothing
                    // is stored and the since filter does not skip the posts that were missed.
                    posts.clear();
                    return;
                }
                postParser.parsePosts(jsonObject, existingImages, posts, imageUrls);
                if(listener != null) {
                    listener.setProgress(posts.size());
                }
            }
        };
        while (request != null) {
            request.setCallback(callback);
            request = request.executeAndWait().getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        }
        // Steps run only for a non-empty list, and in this order: the repository is written before
        // volumes are synced and the upload begins.
        if(!posts.isEmpty()) {
            repo.addImages(posts);
            new VolumeRepository(userId).syncVolumes(ProductType.FB_BOOK);
            new ThirdPartyImageUploader().uploadImages(1, posts);
        }
        return posts;
    }

    /**
     * Sums count over the albums whose type passes isCountableType; an entry that cannot be read
     * is logged and skipped. For example, albums typed profile (10), normal (30), mobile (5) and
     * wall (7) give 5 + 7 = 12.
     */
    private int countAlbumPhotos(JSONObject jsonObject) {
        int count = 0;
        if(jsonObject == null) return count;
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if(jsonArray == null) return count;
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                String type = json.optString("type");
                if(isCountableType(type)) {
                    count += json.optInt("count");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    // Profile and "normal" albums are left out of the photo count.
    private boolean isCountableType(String type) {
        // A missing or empty type is not counted.
        if(TextUtils.isEmpty(type)) {
            return false;
        }
        return !TextUtils.equals("profile", type) && !TextUtils.equals("normal", type);
    }
}
