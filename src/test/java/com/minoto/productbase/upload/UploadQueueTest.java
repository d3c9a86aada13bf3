/*
 * Runs ImageUploadTask.run directly on the test thread for one stored task, then reads back the
 * MediaItem row it updates: the rotation column holds the task status and sortIndex holds the
 * result code. setUp signs in, writes a small photo file and stores a project with one MediaItem,
 * keeping that item's id as taskId. By default uploads reach the fixture's backend, whose Store
 * records what arrived. uploadHostAnswers redirects only the web host to a loopback HTTP server
 * that gives every request one fixed status and counts attempts. The last test lets UploadSession
 * find and upload the same pending task by itself.
 */
package com.minoto.productbase.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.data.model.MediaItem;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.NetworkEnvironment;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.stubs.backend.Store;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One image of a paid order going up (ImageUploadTask): the stored state it ends in (status 2 and
 * result 200 when the server has the image, status 3 and the failing code otherwise), which codes
 * are tried again and how often, and that the server's CheckUpload, not the upload's own answer,
 * decides success.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {

    /**
     * Stored in the project's remark and sent in the upload record; the broadcast sent when the
     * upload finishes must carry it back.
     */
    private static final String ORDER = "O-100";
    private static final String IMAGE_ID = "img-1";
    private static final byte[] PHOTO = "jpeg bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ProductBaseFixture fixture;
    private HttpServer uploadHost;
    /**
     * Incremented on the HTTP server's handler thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger uploadAttempts = new AtomicInteger();
    /**
     * Listener events in order; each finished upload adds one "done".
     */
    private final List<String> reports = new ArrayList<>();
    private long taskId;
    private File photo;

    private final ImageUploadTask.UploadListener listener = new ImageUploadTask.UploadListener() {
        @Override
        public void onSignInRequired(AsUploadInfo uploadInfo) {
            reports.add("success");
        }

        @Override
        public void onFinished(AsUploadInfo uploadInfo) {
            reports.add("done");
        }
    };

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        fixture.signIn("dan@example.com", "secret1");
        // The forbidden-retry list lives on a shared singleton. Clearing its private field means a
        // test sees a list only after updateConfigValue has loaded one again, not one left by an
        // earlier test.
        Field codes = AsUploadForbiddenRetryCodeList.class.getDeclaredField("mForbiddenRetryUploadCodeList");
        codes.setAccessible(true);
        codes.set(AsUploadForbiddenRetryCodeList.INSTANCE, null);

        photo = temp.newFile("photo.jpg");
        Files.write(photo.toPath(), PHOTO);

        ASProjectEntity project = new ASProjectEntity();
        project.setParentId(UserSession.getUserId());
        project.setName("local-1");
        project.setPath("guid-1");
        project.setHash("WA_CANVASPRINT");
        project.setTag("album-1");
        project.setAuthor("My canvas");
        project.setRemark(ORDER);
        project.setTitle("{\"project\":{}}");
        project.setCreatedTime(new Date());
        long projectId = ImageRepository.insertRecord(project);

        MediaItem item = new MediaItem();
        item.setProjectId(projectId);
        item.setTemplateId(UserSession.getUserId());
        item.setFilePath(IMAGE_ID);
        item.setSourcePath(photo.getAbsolutePath());
        item.setMd5(photo.getAbsolutePath());
        item.setThumbPath("photo.jpg");
        // Rotation 0 leaves the task pending. This is the state UploadSession picks up, and the
        // state the check test restores before uploading again.
        item.setRotation(0);
        new MediaManager().saveAll(Arrays.asList(item));
        // The project holds only this item, so the first id listed is its own.
        taskId = new MediaManager().listIdsByProject(projectId).get(0);
    }

    @After
    public void tearDown() {
        if (uploadHost != null) {
            uploadHost.stop(0);
        }
        fixture.stop();
    }

    /** The upload record as UploadSession builds it from the stored task and project. */
    private AsUploadInfo uploadInfo(String imagePath) {
        Layout2 user = UserSession.getCurrent();
        AsUploadImage image = new AsUploadImage();
        image.setImageId(IMAGE_ID);
        image.setImage(imagePath);
        image.setImageName("photo.jpg");
        AsUploadAlbum album = new AsUploadAlbum();
        album.setId("album-1");
        album.setName("My canvas");
        AsUploadInfo info = new AsUploadInfo().setUserUidpk(user.getId());
        // taskUidpk ties the record to the MediaItem row, which is where the task writes its
        // status and result code.
        info.setTaskUidpk(taskId);
        info.setImageInfo(image);
        info.setAlbumInfo(album);
        info.setOrderId(ORDER);
        info.setProjectId("guid-1");
        info.setUploadModule("WA_CANVASPRINT");
        return info;
    }

    private void upload(String imagePath, List<String> forbidden) {
        // run executes on the current thread, so the upload, its retries and the stored outcome
        // are all done when this returns.
        new ImageUploadTask(fixture.app, uploadInfo(imagePath), forbidden, listener).run();
    }

    private MediaItem task() {
        return new MediaManager().findById(taskId);
    }

    /** Sends image uploads to a host that answers every upload with this HTTP status. */
    private void uploadHostAnswers(final int status) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // host URL; a backlog of 0 uses the system default.
        uploadHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        uploadHost.createContext("/", exchange -> {
            uploadAttempts.incrementAndGet();
            // The body is read in full before answering so the client finishes sending the image.
            exchange.getRequestBody().readAllBytes();
            // A response length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        uploadHost.start();
        // The current environment is saved before it is replaced. The overriding AppInfo forwards
        // to this saved object, because calling getInstance inside it would reach the replacement
        // itself.
        final NetworkEnvironment.AppInfo backend = NetworkEnvironment.getInstance().getInfo();
        final String host = "http://127.0.0.1:" + uploadHost.getAddress().getPort();
        // Only getWebHost changes, so image uploads go to the loopback server while every other
        // host still points at the backend.
        NetworkEnvironment.setInstance(new NetworkEnvironment() {
            @Override
            public AppInfo getInfo() {
                return new AppInfo() {
                    @Override public String getCdnHost() { return backend.getCdnHost(); }
                    @Override public String getBaseUrl() { return backend.getBaseUrl(); }
                    @Override public String getWebHost() { return host; }
                    @Override public String getApiHost() { return backend.getApiHost(); }
                    @Override public String getImageHost() { return backend.getImageHost(); }
                    @Override public String getStatHost() { return backend.getStatHost(); }
                };
            }

            @Override
            public EventTracker getTracker() {
                return EventTracker.NOOP;
            }
        });
    }

    @Test
    public void anUploadedImageIsStoredOnTheServerAndMarkedDone() {
        upload(photo.getAbsolutePath(), new ArrayList<>());

        Store.Upload stored = fixture.backend.getStore().upload(IMAGE_ID);
        assertNotNull(stored);
        assertArrayEquals(PHOTO, stored.data);
        assertEquals(UserSession.getCustomerId(), stored.fields.get("uid"));
        assertEquals("album-1", stored.fields.get("albumId"));
        // Status 2 with result 200 marks the task as done.
        assertEquals(2, task().getRotation().intValue());
        assertEquals(200, task().getSortIndex().intValue());
        assertEquals(Arrays.asList("done"), reports);
        // Robolectric keeps every broadcast sent through the application; the last one must name
        // the finished order.
        List<Intent> broadcasts = shadowOf(fixture.app).getBroadcastIntents();
        assertEquals(ORDER, broadcasts.get(broadcasts.size() - 1).getStringExtra("upload_order_id"));
    }

    @Test
    public void aMissingFileFailsWith609AndIsNotSent() {
        // The path lies in the temporary folder, but no file was ever created there, so there is
        // nothing to read.
        upload(new File(temp.getRoot(), "gone.jpg").getAbsolutePath(), new ArrayList<>());

        // Nothing reaches the server, yet the task still ends as failed with 609 and the listener
        // still reports done.
        assertNull(fixture.backend.getStore().upload(IMAGE_ID));
        assertEquals(3, task().getRotation().intValue());
        assertEquals(609, task().getSortIndex().intValue());
        assertEquals(Arrays.asList("done"), reports);
    }

    @Test
    public void aServerErrorIsTriedThreeTimesBeforeTheTaskFails() throws Exception {
        uploadHostAnswers(500);

        upload(photo.getAbsolutePath(), new ArrayList<>());

        // Against a host that always answers 500 the task gives up after the third attempt and
        // keeps the last code it got.
        assertEquals(3, uploadAttempts.get());
        assertEquals(3, task().getRotation().intValue());
        assertEquals(500, task().getSortIndex().intValue());
        assertEquals(Arrays.asList("done"), reports);
    }

    @Test
    public void tooLargeAndConfiguredCodesAreNotTriedAgain() throws Exception {
        // The configured list loads asynchronously, so the test waits until 609 appears in it.
        AsUploadForbiddenRetryCodeList.instance().updateConfigValue();
        assertTrue(ProductBaseFixture.await(
                () -> AsUploadForbiddenRetryCodeList.instance().getForbiddenRetryUploadCodeList().contains("609")));
        List<String> forbidden = AsUploadForbiddenRetryCodeList.instance().getForbiddenRetryUploadCodeList();
        assertEquals(Arrays.asList("413", "609"), forbidden);

        uploadHostAnswers(413);
        // 413 is sent with an empty forbidden list, yet it is still tried only once, unlike 500 in
        // the test above.
        upload(photo.getAbsolutePath(), new ArrayList<>());
        assertEquals(1, uploadAttempts.get());
        assertEquals(413, task().getSortIndex().intValue());

        // The first server is stopped and the counter reset before a second server, answering 609,
        // replaces it; tearDown stops only the latest server.
        uploadHost.stop(0);
        uploadAttempts.set(0);
        uploadHostAnswers(609);
        // This time the loaded list, which holds 609, is passed in, and that keeps the upload to a
        // single attempt.
        upload(photo.getAbsolutePath(), forbidden);
        assertEquals(1, uploadAttempts.get());
        assertEquals(3, task().getRotation().intValue());
        assertEquals(609, task().getSortIndex().intValue());
    }

    @Test
    public void theServersCheckDecidesSuccessWhateverTheUploadAnswered() throws Exception {
        // A first upload to the backend leaves the image in its store. The row is then set back to
        // status 0 and result 0, so the second run starts as a pending task.
        upload(photo.getAbsolutePath(), new ArrayList<>());
        new MediaManager().setRotation(taskId, 0);
        new MediaManager().setSortIndex(taskId, 0);
        reports.clear();
        uploadHostAnswers(500);

        upload(photo.getAbsolutePath(), new ArrayList<>());

        // One attempt reaches the host answering 500, yet the task ends done with 200, because the
        // backend, which is still reachable, already holds the image.
        assertEquals(1, uploadAttempts.get());
        assertEquals(2, task().getRotation().intValue());
        assertEquals(200, task().getSortIndex().intValue());
        assertEquals(Arrays.asList("done"), reports);
    }

    @Test
    public void theSessionUploadsThePendingTasksOfAnOrderAndStopsWhenNoneIsLeft() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the test reads.
        final boolean[] empty = new boolean[1];
        UploadSession session = new UploadSession(fixture.app, new UploadSession.UploadSessionListener() {
            @Override
            public void onQueueEmpty() {
                empty[0] = true;
            }

            @Override
            public void onUserChanged() {
            }
        });

        // start returns before the queue is worked through, so the test waits for onQueueEmpty.
        session.start();

        assertTrue(ProductBaseFixture.await(() -> empty[0]));
        // Reaching an empty queue also leaves the session destroyed.
        assertTrue(session.isDestroyed());
        assertNotNull(fixture.backend.getStore().upload(IMAGE_ID));
        assertEquals(2, task().getRotation().intValue());
        assertEquals(200, task().getSortIndex().intValue());
    }
}
