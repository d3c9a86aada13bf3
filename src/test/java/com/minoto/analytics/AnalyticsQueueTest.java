/*
 * Checks the local analytics queue through AnalyticsDao. Events tracked with a saved user are
 * stored oldest first, and query(n) returns the oldest n with their first and last ids. A query
 * alone removes nothing, and delete(result) removes that batch. setUp gives each test the
 * application context and calls TestDatabases.forgetEarlierTest before any DAO use.
 */
package com.minoto.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minoto.common.AppContext;
import com.minoto.common.data.TestDatabases;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local analytics queue drains oldest first, one batch at a time, as AnalyticsUploadService does. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsQueueTest {

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        TestDatabases.forgetEarlierTest();
    }

    private static void track(String eventName) {
        AnalyticsTracker.track(new EventBuilder().setEventName(eventName));
    }

    private static String fullName(String eventName) {
        // The expected stored name comes from EventBuilder itself, so the assertions hold whatever
        // the builder adds to the bare event name.
        return new EventBuilder().setEventName(eventName).getFullName();
    }

    @Test
    public void batchesLeaveTheQueueInOrderAndOnlyWhenDeleted() {
        Layout2 user = new Layout2();
        // The saved user's name is what each queued event carries as its user id, checked on the
        // first entry of the batch below.
        user.setName("u-7");
        UserSession.saveUser(user);
        // The app's own start-up events go first, so the queue starts empty here.
        AnalyticsDao.getInstance().delete(AnalyticsDao.getInstance().query(0));
        // Five events, E0 to E4, tracked in this order, so the oldest is E0.
        for (int i = 0; i < 5; i++) {
            track("E" + i);
        }
        assertEquals(5, AnalyticsDao.getInstance().count());

        // A limit of 2 gives the two oldest, E0 and E1, and firstId and lastId are the ids of
        // those two entries, which is the range delete removes.
        AnalyticsDao.QueryResult batch = AnalyticsDao.getInstance().query(2);
        assertEquals(2, batch.entityList.size());
        assertEquals(fullName("E0"), batch.entityList.get(0).getName());
        assertEquals(fullName("E1"), batch.entityList.get(1).getName());
        assertEquals("u-7", batch.entityList.get(0).getUserId());
        assertEquals(batch.entityList.get(0).getId(), batch.firstId);
        assertEquals(batch.entityList.get(1).getId(), batch.lastId);

        // An upload that failed deletes nothing, so the same batch comes again.
        assertEquals(batch.firstId, AnalyticsDao.getInstance().query(2).firstId);

        AnalyticsDao.getInstance().delete(batch);
        assertEquals(3, AnalyticsDao.getInstance().count());

        // With three left, query(0) returns all of them, E2 to E4, so 0 acts here as no limit.
        AnalyticsDao.QueryResult rest = AnalyticsDao.getInstance().query(0);
        assertEquals(3, rest.entityList.size());
        assertEquals(fullName("E2"), rest.entityList.get(0).getName());
        assertEquals(fullName("E4"), rest.entityList.get(2).getName());

        AnalyticsDao.getInstance().delete(rest);
        // Once the queue is empty, even a large limit returns no entities and a null firstId.
        AnalyticsDao.QueryResult empty = AnalyticsDao.getInstance().query(128);
        assertEquals(0, empty.entityList.size());
        assertNull(empty.firstId);
    }
}
