/*
 * Runs the app's importers, fetchers and repositories for Facebook, Instagram and Google Photos
 * against a local PhotoSourceServer that serves a temporary folder. A BackendServer built from the
 * stubs data folder answers the app's own calls. setUp starts both servers on free ports and
 * points PhotoSourceHosts and TestNetwork at them; tearDown clears the Facebook token and the host
 * override before stopping them. Import tests hand an ImportView to a presenter, wait until it is
 * told how the import ended, then read back what ImageRepository and VolumeRepository stored for
 * that user.
 */
package com.minoto.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.common.model.Prefs;
import com.minoto.productbase.album.AlbumVO;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.stubs.photos.PhotoSourceServer;
import com.minoto.timeline.facebook.FacebookFetcher;
import com.minoto.timeline.facebook.FacebookPostParser;
import com.minoto.timeline.facebook.presenter.FacebookImportPresenter;
import com.minoto.timeline.instagram.model.InsAccessToken;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.instagram.presenter.InstagramImportPresenter;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.AlbumRepository;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.activity.InstagramSignInActivityAccess;
import com.minoto.timeline.ui.service.TimelineUpdateService;
import com.minoto.timeline.ui.widget.PreparingProgressListener;
import com.minoto.network.TestNetwork;
import com.facebook.AccessToken;

import io.reactivex.observers.DisposableObserver;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The photo sources of the timeline books and the photo picker (Facebook, Instagram, Google
 * Photos), run by the app's own code against the replacement in stubs/ that serves a folder of
 * photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourcesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoSourceServer photos;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A fresh database each time, so images stored by one test cannot make another test's
        // import find existing photos.
        TimelineTestSupport.freshDatabase();
        // Port 0 picks a free port, and getBaseUrl reports it.
        photos = PhotoSourceServer.start(0, TimelineTestSupport.photoFolder(folder.newFolder("photos")));
        PhotoSourceHosts.use(photos.getBaseUrl());
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        TestNetwork.useServer(backend.getBaseUrl());
        TimelineTestSupport.installNavigator(null);
    }

    @After
    public void tearDown() {
        // The current Facebook token is global state, so it is cleared before the next test.
        AccessToken.setCurrentAccessToken(null);
        PhotoSourceHosts.reset();
        photos.stop();
        backend.stop();
    }

    /** Records what an import screen is told. */
    static class ImportView implements FacebookImportPresenter.FacebookImportView, InstagramImportPresenter.InstagramImportView {
        final List<Integer> progress = new ArrayList<>();
        int max;
        /**
         * Boolean rather than boolean, so null means the import has not finished yet; the tests
         * wait for it to become non-null.
         */
        Boolean imagesExisted;
        String error;
        boolean hidden;
        ProductType tokenInvalid;
        boolean notLoggedIn;

        /**
         * Each call returns a new listener, but every one of them writes into this view's progress
         * list and max.
         */
        @Override public PreparingProgressListener getProgressView() {
            return new PreparingProgressListener() {
                @Override public void setProgress(int value) { progress.add(value); }
                @Override public void setMax(int value) { max = value; }
            };
        }
        @Override public void showError(String message) { error = message; }
        @Override public void onImportFinished(TimelineUser user, boolean imagesExist) { imagesExisted = imagesExist; }
        @Override public void hideProgress() { hidden = true; }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public void onTokenInvalid(ProductType productType) { tokenInvalid = productType; }
        @Override public void onNotLoggedIn() { notLoggedIn = true; }
    }

    /**
     * Collects each entry's caption in stored order.
     */
    private static List<String> filenames(List<ImageEntry> images) {
        List<String> names = new ArrayList<>();
        for (ImageEntry image : images) {
            names.add(image.caption);
        }
        return names;
    }

    @Test
    public void facebookImportStoresThePhotoPostsOfTheSignedInAccount() throws Exception {
        // Uses the server's own token and user id, so its Graph calls are accepted.
        AccessToken.setCurrentAccessToken(new AccessToken(PhotoSourceServer.FACEBOOK_TOKEN, "app",
                PhotoSourceServer.FACEBOOK_USER_ID, Arrays.asList("public_profile", "user_photos", "user_posts")));
        TimelineUser user = new TimelineUser(PhotoSourceServer.FACEBOOK_USER_ID, TimelineUser.SOCIAL_FACEBOOK);
        ImportView view = new ImportView();

        new FacebookImportPresenter(user, view).startImport();
        TimelineTestSupport.waitFor(() -> view.imagesExisted != null);

        assertNull(view.error);
        // The first import finds no stored photos.
        assertFalse(view.imagesExisted);
        assertTrue(view.hidden);
        assertEquals(4, view.max);
        List<ImageEntry> stored = new ImageRepository(PhotoSourceServer.FACEBOOK_USER_ID).getImages();
        // Six photos, in this order, from the photo posts of the account.
        assertEquals(Arrays.asList("STK-D1", "STK-D2", "campaign-books", "campaign-canvas", "design-D1", "design-D2"),
                filenames(stored));
        // The first image's location and width come from the served data.
        assertEquals("Beach", stored.get(0).location);
        assertEquals(300, stored.get(0).image.width);
        // All the stored photos fall into a single volume.
        assertEquals(1, new VolumeRepository(PhotoSourceServer.FACEBOOK_USER_ID).getVolumeEntities().size());

        // The next import finds the stored photos and fetches nothing.
        ImportView again = new ImportView();
        new FacebookImportPresenter(user, again).startImport();
        TimelineTestSupport.waitFor(() -> again.imagesExisted != null);
        assertTrue(again.imagesExisted);
        // Still six after the second import: nothing was fetched again or stored twice.
        assertEquals(6, new ImageRepository(PhotoSourceServer.FACEBOOK_USER_ID).getImages().size());
    }

    @Test
    public void facebookImportWithARefusedTokenStoresNothing() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("expired", "app", "fb-9", Arrays.asList("public_profile")));
        ImportView view = new ImportView();

        new FacebookImportPresenter(new TimelineUser("fb-9", TimelineUser.SOCIAL_FACEBOOK), view).startImport();
        TimelineTestSupport.waitFor(() -> view.imagesExisted != null);

        // The Graph errors end the paging with nothing stored.
        assertFalse(view.imagesExisted);
        // The progress maximum is still 0, so progress was never set up.
        assertEquals(0, view.max);
        assertTrue(new ImageRepository("fb-9").getImages().isEmpty());
    }

    @Test
    public void facebookPostDatesKeepTheirZoneOnADeviceOutsideUtc() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // The JVM default zone is global, so it is changed only inside try and restored in
        // finally, even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            JSONObject page = new JSONObject("{\"data\":[{\"status_type\":\"added_photos\","
                    + "\"created_time\":\"2020-06-01T12:00:00+0000\",\"attachments\":{\"data\":[{\"type\":\"photo\","
                    + "\"media\":{\"image\":{\"src\":\"https://example.com/a.jpg\",\"width\":300,\"height\":200}}}]}}]}");
            // The created_time above has offset +0000 and equals 1591012800000 ms since the epoch.
            // Read as GMT+02:00 local time instead, it would come out 7200000 ms earlier.
            List<ImageEntry> posts = new FacebookPostParser().parsePosts(page, new HashSet<>(), new ArrayList<>(), new HashSet<>());

            // 12:00 UTC, whatever the device's zone.
            assertEquals(1591012800000L, posts.get(0).shotDate.getTime());
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void facebookAlbumsAndTheirPhotosForThePicker() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(PhotoSourceServer.FACEBOOK_TOKEN, "app",
                PhotoSourceServer.FACEBOOK_USER_ID, Arrays.asList("public_profile", "user_photos")));
        FacebookFetcher fetcher = new FacebookFetcher();
        AtomicReference<ArrayList<AlbumVO>> albums = new AtomicReference<>();
        // loadAlbums answers asynchronously; onNext stores the list, and any error fails the test.
        fetcher.loadAlbums(new DisposableObserver<ArrayList<AlbumVO>>() {
            @Override public void onNext(ArrayList<AlbumVO> value) { albums.set(value); }
            @Override public void onError(Throwable e) { throw new AssertionError(e); }
            @Override public void onComplete() { }
        });
        TimelineTestSupport.waitFor(() -> albums.get() != null);

        assertEquals(2, albums.get().size());
        AlbumVO beach = albums.get().get(0);
        assertEquals("Beach", beach.name);
        assertEquals(2, beach.imageCount);
        // The cover URL is built from the photo server's base URL, a Graph picture path and the
        // current access token.
        assertEquals(photos.getBaseUrl() + "/graph/photo-1/picture?access_token=" + PhotoSourceServer.FACEBOOK_TOKEN, beach.notes);

        AtomicReference<AlbumVO> loaded = new AtomicReference<>();
        fetcher.loadAlbumPhotos(beach, true, new DisposableObserver<AlbumVO>() {
            @Override public void onNext(AlbumVO value) { loaded.set(value); }
            @Override public void onError(Throwable e) { throw new AssertionError(e); }
            @Override public void onComplete() { }
        });
        TimelineTestSupport.waitFor(() -> loaded.get() != null);
        assertEquals(2, loaded.get().images.size());
    }

    @Test
    public void instagramSignInThenImportStoresPostsAndTheirSidecarPhotos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The sign-in code is exchanged with the photo server for a token, which is then saved as
        // the current Instagram session.
        InsAccessToken token = InstagramSignInActivityAccess.exchangeCode(PhotoSourceServer.INSTAGRAM_CODE);
        new InsSession().save(context, token);
        // The web session cookie the sign-in page left in the web view.
        Prefs.InstagramPrefs.setCookies(context, "sessionid=" + PhotoSourceServer.INSTAGRAM_SESSION);
        // The saved session reports the server's user id.
        assertEquals(PhotoSourceServer.INSTAGRAM_USER_ID, new InsSession().get().id);

        TimelineUser user = new TimelineUser(PhotoSourceServer.INSTAGRAM_USER_ID, TimelineUser.SOCIAL_INSTAGRAM);
        ImportView view = new ImportView();
        new InstagramImportPresenter(user, view).startImport();
        // The wait also ends on an error or an invalid token, so a failed import cannot hang the
        // test; the asserts then show which outcome came.
        TimelineTestSupport.waitFor(() -> view.imagesExisted != null || view.error != null || view.tokenInvalid != null);

        assertNull(view.error);
        assertFalse(view.imagesExisted);
        List<ImageEntry> stored = new ImageRepository(PhotoSourceServer.INSTAGRAM_USER_ID).getImages();
        assertEquals(6, stored.size());
        // Sidecar photos come from the post page; only the first keeps the post caption.
        List<String> captions = filenames(stored);
        assertTrue(captions.contains("Beach"));
        assertTrue(captions.contains("design-D2"));
        assertEquals(2, countEmpty(captions));
        // Four posts (two albums, two single photos): the fetch and the conversion report half each.
        assertEquals(8, view.max);

        // The update check, as the volume list starts it, reports and stops.
        TimelineUpdateService.start(context, TimelineUser.SOCIAL_INSTAGRAM, PhotoSourceServer.INSTAGRAM_USER_ID);
        // start only records the intent. The service is built from it and run, and the wait ends
        // when it stops itself.
        TimelineUpdateService service = Robolectric.buildService(TimelineUpdateService.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        TimelineTestSupport.waitFor(() -> Shadows.shadowOf(service).isStoppedBySelf());
    }

    /**
     * Counts empty captions; a null caption would throw.
     */
    private static int countEmpty(List<String> captions) {
        int empty = 0;
        for (String caption : captions) {
            if (caption.isEmpty()) {
                empty++;
            }
        }
        return empty;
    }

    @Test
    public void instagramRefusedSessionSignsTheUserOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new InsSession().save(context, InstagramSignInActivityAccess.exchangeCode(PhotoSourceServer.INSTAGRAM_CODE));
        // A session cookie the server does not know makes the import report the token as invalid.
        Prefs.InstagramPrefs.setCookies(context, "sessionid=stale");

        ImportView view = new ImportView();
        new InstagramImportPresenter(new TimelineUser(PhotoSourceServer.INSTAGRAM_USER_ID, TimelineUser.SOCIAL_INSTAGRAM), view).startImport();
        TimelineTestSupport.waitFor(() -> view.tokenInvalid != null || view.error != null);

        assertEquals(ProductType.INS_BOOK, view.tokenInvalid);
        // The refused session is also removed from storage.
        assertNull(new InsSession().get());
    }

    @Test
    public void instagramWithoutASessionAsksForTheSignIn() {
        ImportView view = new ImportView();
        // With no saved session the presenter answers at once, so no wait is needed.
        new InstagramImportPresenter(new TimelineUser("ig-x", TimelineUser.SOCIAL_INSTAGRAM), view).startImport();

        assertTrue(view.notLoggedIn);
    }

    @Test
    public void googlePhotosAlbumsAndPagedAlbumImages() throws Exception {
        AlbumRepository repository = new AlbumRepository();
        // getAlbums runs synchronously and returns the list directly.
        ArrayList<AlbumVO> albums = repository.getAlbums(PhotoSourceServer.GOOGLE_TOKEN);

        assertEquals(3, albums.size());
        assertEquals("All Photos", albums.get(0).name);
        // All Photos comes first, with imageCount -1, ahead of the served albums.
        assertEquals(-1, albums.get(0).imageCount);
        assertEquals("Snow", albums.get(2).name);
        assertEquals(2, albums.get(2).imageCount);
        // Cover URLs carry the Google Photos size suffix =w200-h200.
        assertTrue(albums.get(1).notes.endsWith("=w200-h200"));

        AlbumVO all = albums.get(0);
        all.id = "";
        repository.loadAlbumImages(PhotoSourceServer.GOOGLE_TOKEN, all, true);
        assertEquals(6, all.images.size());
        // Image URLs end in =d, the Google Photos download suffix, and no page token is left once
        // loading is done.
        assertTrue(all.images.get(0).url.endsWith("=d"));
        assertNull(repository.getPageToken());

        AlbumVO snow = albums.get(2);
        repository.loadAlbumImages(PhotoSourceServer.GOOGLE_TOKEN, snow, true);
        assertEquals(2, snow.images.size());

        // A refused token fails the calls instead of answering with nothing.
        assertNull(new AlbumRepository().getAlbums("wrong-token"));
        // With a refused token getAlbums returns null, while loadAlbumImages throws; any exception
        // passes here.
        try {
            repository.loadAlbumImages("wrong-token", snow, true);
            fail();
        } catch (Exception expected) {
        }
    }
}
