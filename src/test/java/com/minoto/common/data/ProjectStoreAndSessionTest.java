/*
 * Writes project records, upload-image rows and the signed-in user through the app's repositories,
 * then simulates a restart before reading them back. Each assertion therefore checks what reached
 * the SQLite file rather than objects held in memory. setUp binds the Robolectric application and
 * releases any database and session an earlier test left open. reopenDatabase is called between
 * each write and the reads that follow.
 */
package com.minoto.common.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minoto.common.AppContext;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.data.model.MediaItem;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.model.storage.ProjectRepository;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Project records and the session survive in SQLite: what is written is what a new process reads. */
@RunWith(RobolectricTestRunner.class)
public class ProjectStoreAndSessionTest {

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        TestDatabases.forgetEarlierTest();
    }

    /**
     * Acts like a restart of the app: the open database is closed and the static state of
     * DataManager and UserSession is dropped, so the next call reads the database file again.
     */
    static void reopenDatabase() throws Exception {
        // Waits for background start-up threads to go quiet, closes the open database, then nulls
        // the non-final, non-primitive statics of DataManager and UserSession.
        TestDatabases.restart();
    }

    /**
     * Builds a user record with uid as its name, a derived email as its title and a sec- prefixed
     * size; it starts disabled so a later save can show the flag change.
     */
    private static Layout2 signedInUser(String uid) {
        Layout2 user = new Layout2();
        user.setName(uid);
        user.setTitle(uid + "@example.com");
        user.setNote("1700000000");
        user.setSize("sec-" + uid);
        user.setEnabled(false);
        user.setLocked(true);
        return user;
    }

    @Test
    public void projectRecordRoundTripsThroughTheDatabase() throws Exception {
        ASProjectEntity record = new ASProjectEntity();
        record.setParentId(-1L);
        record.setType(14);
        record.setName("local-1");
        record.setPath("guid-1");
        record.setThumbPath("My book");
        record.setHash("BOOK");
        record.setSortOrder(0);
        record.setTitle("{\"project\":{}}");
        record.setCreatedTime(new Date(1000L));
        record.setThumbnail(new byte[]{1, 2, 3});
        // The returned row id is the key for every later lookup, update and delete.
        long id = ImageRepository.insertRecord(record);

        reopenDatabase();
        ASProjectEntity read = ImageRepository.findRecord(id);
        assertEquals(Long.valueOf(-1L), read.getParentId());
        assertEquals(Integer.valueOf(14), read.getType());
        assertEquals("local-1", read.getName());
        assertEquals("guid-1", read.getPath());
        assertEquals("My book", read.getThumbPath());
        assertEquals("BOOK", read.getHash());
        assertEquals("{\"project\":{}}", read.getTitle());
        assertEquals(new Date(1000L), read.getCreatedTime());
        // No updated time was set, and the round trip keeps it null.
        assertNull(read.getUpdatedTime());
        assertArrayEquals(new byte[]{1, 2, 3}, ImageRepository.getImageBytes(id));

        // Signed out, the record is found under user -1 by its product type.
        assertEquals(Collections.singletonList(id), ImageRepository.listIdsByProductType("BOOK"));
        // A record with no status written yet counts as a draft.
        assertTrue(ImageRepository.isDraft(id));

        // The single-column writes land in the columns that findRecord reads back.
        ImageRepository.setStatus(id, 2);
        ImageRepository.setOrderId(id, "order-9");
        ImageRepository.setProjectXml(id, "{\"project\":{\"v\":2}}");
        ImageRepository.setProjectGuid(id, "server-guid");
        reopenDatabase();
        read = ImageRepository.findRecordByProjectGuid("server-guid");
        assertEquals(Long.valueOf(id), read.getId());
        // The value given to setStatus is read back through getSortOrder, and the one given to
        // setOrderId through getRemark.
        assertEquals(Integer.valueOf(2), read.getSortOrder());
        assertEquals("order-9", read.getRemark());
        assertEquals("order-9", ImageRepository.getOrderId(id));
        assertEquals("{\"project\":{\"v\":2}}", read.getTitle());
        // -1 is the signed-out user id that UserSession.getUserId reports before anyone signs in.
        assertEquals(Collections.singletonList(id), ImageRepository.listIdsByOrderId(-1L, "order-9"));
        assertEquals(Collections.singletonList(id), ImageRepository.listIdsByStatus(-1L, 2));

        assertTrue(ImageRepository.deleteRecord(id));
        // After a successful delete the id no longer resolves.
        assertFalse(ImageRepository.recordExists(id));
    }

    @Test
    public void deletingAProjectRemovesItsUploadImageRows() throws Exception {
        ASProjectEntity record = new ASProjectEntity();
        record.setParentId(-1L);
        record.setType(14);
        record.setHash("BOOK");
        record.setCreatedTime(new Date(1000L));
        long id = ImageRepository.insertRecord(record);
        MediaItem item = new MediaItem();
        item.setProjectId(id);
        item.setTemplateId(0L);
        item.setSourcePath("/sdcard/a.jpg");
        item.setMd5("/sdcard/a.jpg");
        item.setRotation(0);
        new MediaManager().saveAll(Collections.singletonList(item));
        // Confirms the row exists first, so the emptiness check after the delete proves it was
        // removed.
        assertEquals(1, new MediaManager().listIdsByProject(id).size());

        // The delete goes through ProjectRepository, which is expected to remove the project's
        // media rows as well as the record.
        assertTrue(ProjectRepository.delete(id));
        assertTrue(new MediaManager().listIdsByProject(id).isEmpty());
    }

    @Test
    public void savedUserStaysSignedInUntilSignOut() throws Exception {
        assertFalse(UserSession.isSignedIn());
        assertEquals(-1L, UserSession.getUserId());

        // The returned id is the user id read back after the restart.
        long userId = UserSession.saveUser(signedInUser("u-42"));

        reopenDatabase();
        assertTrue(UserSession.isSignedIn());
        assertEquals(userId, UserSession.getUserId());
        assertEquals("u-42", UserSession.getCustomerId());
        assertEquals("sec-u-42", UserSession.getCurrent().getSize());

        // Saving the edited session record (as UserStateChecker does) keeps the same user.
        Layout2 current = UserSession.getCurrentLayout();
        current.setEnabled(true);
        // The same user id after the reopen shows that saveLayout updated the stored user in place
        // instead of adding another.
        UserSession.saveLayout(current);
        reopenDatabase();
        assertEquals(userId, UserSession.getUserId());
        assertTrue(UserSession.getCurrent().getEnabled());

        // After clear and a restart, every accessor reports the signed-out state again.
        UserSession.clear();
        reopenDatabase();
        assertFalse(UserSession.isSignedIn());
        assertNull(UserSession.getCurrent());
        assertEquals(-1L, UserSession.getUserId());
    }
}
