package com.minoto.timeline.model;

/**
 * The setting that says where the photo sources are reached: Facebook's Graph API, Instagram and
 * the Google Photos Library API. It starts on the services' own hosts. use(baseUrl) points all
 * three at one replacement server, under baseUrl/graph, baseUrl/instagram and baseUrl/google (the
 * one in stubs/ serves them); a JVM property "photoSources.baseUrl" does the same at start.
 */
public final class PhotoSourceHosts {

    public static final String FACEBOOK_GRAPH = "https://graph.facebook.com";
    public static final String INSTAGRAM = "https://www.instagram.com";
    public static final String GOOGLE_PHOTOS = "https://photoslibrary.googleapis.com";

    private static String graph = FACEBOOK_GRAPH;
    private static String instagram = INSTAGRAM;
    private static String googlePhotos = GOOGLE_PHOTOS;

    static {
        String baseUrl = System.getProperty("photoSources.baseUrl");
        if (baseUrl != null && !baseUrl.isEmpty()) {
            use(baseUrl);
        }
    }

    private PhotoSourceHosts() {
    }

    public static String graph() {
        return graph;
    }

    public static String instagram() {
        return instagram;
    }

    public static String googlePhotos() {
        return googlePhotos;
    }

    /**
     * Points the three sources at the replacement server at baseUrl (no trailing slash).
     */
    public static void use(String baseUrl) {
        graph = baseUrl + "/graph";
        instagram = baseUrl + "/instagram";
        googlePhotos = baseUrl + "/google";
        PhotosApiConstants.refresh();
    }

    /**
     * Back to the services' own hosts.
     */
    public static void reset() {
        graph = FACEBOOK_GRAPH;
        instagram = INSTAGRAM;
        googlePhotos = GOOGLE_PHOTOS;
        PhotosApiConstants.refresh();
    }
}
