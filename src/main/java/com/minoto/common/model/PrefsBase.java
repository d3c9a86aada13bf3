/*
 * Empty package-private nested classes, each the superclass of one matching Prefs group; they add
 * no fields or methods.
 */
package com.minoto.common.model;

class PrefsBase {
    static class CookiesBase {}
    static class RemoteSpecBase {}
    static class MakerPlanBase {}
    static class RatingBase {}
    static class AbTestBase {}
    static class BookBase {}
    static class LbbBase {}
    static class InstagramBase {}
    static class ArchiveBase {}
    static class MinoToConfigBase {}
    static class AlbumBase {}
    static class CommonBase {}
}
