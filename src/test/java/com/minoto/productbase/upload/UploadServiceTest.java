/*
 * Runs the upload path from the app's entry point. It stores a paid-order project with one photo,
 * calls UploadServiceController.startUploadService, and then drives the AsUploadService that
 * Robolectric recorded as started. Robolectric does not run a started service by itself, so the
 * test builds the service from the recorded intent and calls create and startCommand on it. One
 * backend serves every test in the class, and ShellTestSupport.reset runs before and after each
 * test.
 */
package com.minoto.productbase.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.MediaItem;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.stubs.backend.Store;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

/**
 * After payment the app starts the upload service; the service uploads the paid order's
 * photos to the server and stops itself once nothing is left to send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class UploadServiceTest {

    private static final byte[] PHOTO = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
    /**
     * Static because startBackend starts it once for the whole class and stopBackend stops it
     * after the last test.
     */
    private static BackendServer backend;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ShellTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellTestSupport.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    /** A paid order's project (kind 2, with the order id) with one photo waiting to go up. */
    private long paidOrderPhoto(String orderId, String imageId) throws Exception {
        // TemporaryFolder.newFile fails on a name that already exists, so naming the file after
        // the image id keeps the names distinct.
        File photo = temp.newFile(imageId + ".jpg");
        Files.write(photo.toPath(), PHOTO);
        ASProjectEntity project = new ASProjectEntity();
        project.setParentId(UserSession.getUserId());
        project.setName("local-1");
        project.setPath("guid-1");
        project.setHash("WA_CANVASPRINT");
        project.setTag("album-1");
        project.setAuthor("My canvas");
        project.setTitle("{\"project\":{}}");
        project.setCreatedTime(new Date());
        long projectId = ImageRepository.insertRecord(project);
        // Order id and status are set after insertRecord, because they need the row id it returns.
        ImageRepository.setOrderId(projectId, orderId);
        ImageRepository.setStatus(projectId, 2);

        MediaItem item = new MediaItem();
        item.setProjectId(projectId);
        item.setTemplateId(UserSession.getUserId());
        item.setFilePath(imageId);
        item.setSourcePath(photo.getAbsolutePath());
        item.setMd5(photo.getAbsolutePath());
        item.setThumbPath(photo.getName());
        // Rotation 0 is the status of a task still waiting to go up.
        item.setRotation(0);
        new MediaManager().saveAll(Arrays.asList(item));
        // The project has only this item, so the first id listed belongs to it.
        return new MediaManager().listIdsByProject(projectId).get(0);
    }

    @Test
    public void theStartedServiceUploadsThePaidOrdersPhotosAndStopsWhenDone() throws Exception {
        ShellTestSupport.signIn("hal@example.com", "secret1");
        long taskId = paidOrderPhoto("O-200", "img-200");
        Application app = RuntimeEnvironment.getApplication();

        UploadServiceController.startUploadService(app);
        ShellTestSupport.await(() -> true);
        // getNextStartedService returns and removes the oldest intent recorded by startService, or
        // null when none is recorded.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(AsUploadService.class.getName(), started.getComponent().getClassName());

        // onStartCommand receives flags 0 and start id 1. The built service is kept so its shadow
        // can be polled.
        AsUploadService service = Robolectric.buildService(AsUploadService.class, started)
                .create().startCommand(0, 1).get();

        // The wait ends when the service stops itself, and by then the upload must already be in
        // the backend's store.
        assertTrue(ShellTestSupport.await(() -> shadowOf(service).isStoppedBySelf()));
        Store.Upload stored = backend.getStore().upload("img-200");
        assertNotNull(stored);
        assertArrayEquals(PHOTO, stored.data);
        // Rotation 2 is the done status of the task row.
        assertEquals(2, new MediaManager().findById(taskId).getRotation().intValue());
    }
}
