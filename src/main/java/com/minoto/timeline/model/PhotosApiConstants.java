package com.minoto.timeline.model;

/**
 * The Google Photos Library API (v1) as GooglePhotosClient calls it: endpoints, request and JSON
 * keys, and the size suffixes appended to a media item's baseUrl. The endpoints follow
 * PhotoSourceHosts, which refreshes them when it changes.
 */
public final class PhotosApiConstants {

    /**
     * GET: the user's albums, {"albums":[{"id","title","coverPhotoBaseUrl","mediaItemsCount"}]}.
     */
    public static String albumsUrl = albumsUrl();
    /**
     * POST {"pageSize","albumId","pageToken"}: media items, {"mediaItems":[{"id","baseUrl","mimeType"}],
     * "nextPageToken"}.
     */
    public static String searchUrl = searchUrl();

    /**
     * The query appended to both endpoints: the app's API key.
     */
    public static final String apiKey = "key=YOUR_GOOGLE_API_KEY";

    public static final String methodGet = "GET";
    public static final String methodPost = "POST";
    public static final String authorizationHeader = "Authorization";
    public static final String bearerPrefix = "Bearer ";

    public static final String albumsKey = "albums";
    public static final String idKey = "id";
    public static final String titleKey = "title";
    public static final String coverPhotoBaseUrlKey = "coverPhotoBaseUrl";
    public static final String mediaItemsCountKey = "mediaItemsCount";
    public static final String mediaItemsKey = "mediaItems";
    public static final String baseUrlKey = "baseUrl";
    public static final String mimeTypeKey = "mimeType";
    public static final String pageSizeKey = "pageSize";
    public static final String albumIdKey = "albumId";
    public static final String pageTokenKey = "pageToken";
    public static final String nextPageTokenKey = "nextPageToken";

    /**
     * Appended to an album cover's baseUrl: a 200 x 200 thumbnail.
     */
    public static final String thumbnailSizeSuffix = "=w200-h200";
    /**
     * Appended to a media item's baseUrl: the photo itself.
     */
    public static final String downloadSuffix = "=d";

    private PhotosApiConstants() {
    }

    static void refresh() {
        albumsUrl = albumsUrl();
        searchUrl = searchUrl();
    }

    private static String albumsUrl() {
        return PhotoSourceHosts.googlePhotos() + "/v1/albums";
    }

    private static String searchUrl() {
        return PhotoSourceHosts.googlePhotos() + "/v1/mediaItems:search";
    }
}
