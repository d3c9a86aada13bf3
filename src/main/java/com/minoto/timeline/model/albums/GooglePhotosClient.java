/*
 * Calls the Google Photos REST API with a bearer token and turns the JSON replies into album and
 * image objects. getAlbums issues a GET for the album list, while fetchAlbumImages POSTs a search
 * for one page of media items. Both go through sendRequest, which returns the raw body and throws
 * IllegalStateException on an error status. Image results carry the next page token so callers can
 * request the following page.
 */
package com.minoto.timeline.model.albums;

import android.text.TextUtils;
import android.util.Log;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.album.AlbumDirectory;
import com.minoto.productbase.album.AlbumVO;
import com.minoto.productbase.model.project.AlbumImageVO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.minoto.timeline.model.PhotosApiConstants.*;

public class GooglePhotosClient {
    /**
     * Log tag used for every message in this class.
     */
    String tag = GooglePhotosClient.class.getSimpleName();

    public GooglePhotosClient() {
    }

    /**
     * Returns null when sendRequest throws, as on an error status, and a possibly partial list
     * when only JSON parsing fails.
     */
    public ArrayList<AlbumVO> getAlbums(String accessToken) {
        ArrayList<AlbumVO> list = new ArrayList<>();

        try {
            String url = buildAlbumsUrl();
            String response = sendRequest(url, methodGet, accessToken, "");

            // An empty body returns an empty list, without even the synthetic entry.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jobject = new JSONObject(response);
                    JSONArray plist = jobject.getJSONArray(albumsKey);
                    Log.d(tag, "Received " + plist.length() + " albums");

                    // The first entry is a synthetic "All Photos" album with imageCount -1 and no
                    // id.
                    AlbumVO vo = new AlbumVO("All Photos", "All Photos");
                    vo.imageCount = -1;
                    list.add(vo);

                    for (int i = 0; i < plist.length(); i++) {
                        JSONObject temp1 = plist.getJSONObject(i);
                        String name = temp1.getString(titleKey);
                        AlbumVO vo1 = new AlbumVO(name, name);
                        // The cover URL gets thumbnailSizeSuffix appended, or is null when the
                        // album has no cover.
                        vo1.notes = temp1.isNull(coverPhotoBaseUrlKey) ? null : temp1.getString(coverPhotoBaseUrlKey) + thumbnailSizeSuffix;
                        vo1.id = temp1.getString(idKey);
                        // A missing count becomes 0, and so does one that fails to parse.
                        if (temp1.isNull(mediaItemsCountKey)) {
                            vo1.imageCount = 0;
                        } else {
                            String count = temp1.getString(mediaItemsCountKey);
                            vo1.imageCount = SafeParser.parseIntOrDefault(count, 0);
                        }

                        list.add(vo1);
                    }

                } catch (JSONException e) {
                    // A JSON error keeps the entries added so far and drops the rest.
                    e.printStackTrace();
                }

            }

            return list;

        } catch (Exception ex) {
            Log.e(tag, "get google photos Albums", ex);
        }

        // Reached only after an exception, so callers must tell null apart from an empty list.
        return null;
    }

    private String buildAlbumsUrl() {
        return albumsUrl + "?" + apiKey;
    }

    private String buildPhotosUrl() {
        return searchUrl + "?" + apiKey;
    }

    /**
     * Never throws an IOException; it returns whatever body was read, possibly an empty string. An
     * error status throws an IllegalStateException instead. A body is written only for a non-empty
     * json, so GET calls pass "". Setup failures are logged, and the response is still read
     * afterwards.
     */
    private String sendRequest(String urlstring, String method, String accessToken, String json) {
        BufferedWriter bufferedWriter = null;
        StringBuffer str = new StringBuffer();
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlstring);
            con = (HttpURLConnection) url.openConnection();
            try {
                // Every request carries the token as a bearer authorization header and a JSON
                // content type.
                con.setRequestProperty(authorizationHeader, bearerPrefix + accessToken);
                con.setRequestProperty("Content-Type", "application/json");

                // send request
                con.setDoInput(true);

                con.setRequestMethod(method);

                if (!TextUtils.isEmpty(json)) {
                    con.setDoOutput(true);
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
                    bufferedWriter.write(json);
                }
            } catch (Exception ex) {
                // A failure while setting up or writing is only logged; the response code is still
                // requested below.
                Log.e(tag, ex.getMessage());
            } finally {
                // closing flushes the request body before the response is read
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            }

            // response
            int resp = con.getResponseCode();
            Log.d(tag, "Server response: " + resp);

            // For status codes of 400 and above, getInputStream throws, so the error body is read
            // instead and thrown as the failure's message.
            InputStream is = resp < 400 ? con.getInputStream() : con.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String tempLine;
            while ((tempLine = reader.readLine()) != null) {
                str.append(tempLine);
            }
            if (resp >= 400) {
                throw new IllegalStateException("Server response " + resp + ": " + str);
            }

        } catch (IOException e) {
            // An I/O failure is logged and whatever was read so far is returned.
            Log.d(tag, e.getMessage());
        } finally {
            // The connection is released on every exit, including the error-status throw.
            con.disconnect();
        }

        Log.d(tag, str.toString());

        return str.toString();
    }

    /**
     * Returns a failed result instead of throwing; on success the token is null when the reply has
     * no next page, which AlbumRepository treats as the end.
     */
    public AlbumImagesResult fetchAlbumImages(String albumId, String pageToken, int pageSize, String accessToken) {
        ArrayList<AlbumImageVO> list = new ArrayList<>();

        String curPageToken = null;

        try {
            String url = buildPhotosUrl();

            JSONObject params = new JSONObject();

            // pageSize is sent as a string; the album id and page token are added only when
            // non-empty.
            params.put(pageSizeKey, "" + pageSize);
            if (!TextUtils.isEmpty(albumId)) {
                params.put(albumIdKey, albumId);
            }

            if (!TextUtils.isEmpty(pageToken)) {
                params.put(pageTokenKey, pageToken);
            }

            String data = params.toString();

            String response = sendRequest(url, methodPost, accessToken, data);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jobject = new JSONObject(response);
                if (!jobject.isNull(nextPageTokenKey)) {
                    curPageToken = jobject.getString(nextPageTokenKey);
                }

                if (!jobject.isNull(mediaItemsKey)) {
                    JSONArray plist = jobject.getJSONArray(mediaItemsKey);

                    // Every kept image gets the same local album directory path.
                    String albumPath = new AlbumDirectory().getPath();

                    for (int i = 0; i < plist.length(); i++) {
                        JSONObject temp1 = plist.getJSONObject(i);
                        String id = temp1.getString(idKey);
                        String img = temp1.getString(baseUrlKey);
                        String mime = temp1.getString(mimeTypeKey);

                        // Items are filtered by mime type substring, so "image/gif" and
                        // "video/mp4" are both dropped.
                        if (isGifUrl(mime) || isVideoUrl(mime)) continue;

                        // The download URL is baseUrl plus downloadSuffix, tagged with source
                        // "google"; the date is left null.
                        AlbumImageVO vo = new AlbumImageVO("google", id, img + downloadSuffix, null, albumPath);
                        vo.date = null;

                        list.add(vo);
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(tag, "getAlbumsOfGoogle", ex);
            return new AlbumImagesResult(ex);
        }

        // imageCount counts only kept items, so it can fall below pageSize even when more pages
        // follow.
        return new AlbumImagesResult(list, list.size(), curPageToken);
    }

    /**
     * Callers pass the mime type here; empty input counts as not a GIF.
     */
    private static boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.contains("gif");
    }

    private static boolean isVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.contains("video");
    }

    /**
     * Success results carry images, count and token; failure results leave images null and use the
     * throwable's message, or "Unknown error" for a null throwable.
     */
    class AlbumImagesResult {

        public String nextToken;
        public int imageCount;
        public ArrayList<AlbumImageVO> images;
        public boolean successful;
        public String errorMessage;

        public AlbumImagesResult(ArrayList<AlbumImageVO> images, int imageCount, String nextToken) {
            successful = true;
            this.images = images;
            this.imageCount = imageCount;
            this.nextToken = nextToken;
        }

        public AlbumImagesResult(Throwable e) {
            successful = false;
            this.errorMessage = e == null ? "Unknown error" : e.getMessage();
        }
    }
}
