package com.minoto.common.data;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the app's static state, which outlives a test in the one process: each test
 * has an application and a database file of its own, and the app's start-up may already be using
 * this test's database on a background thread.
 */
public final class TestDatabases {

    private TestDatabases() {
    }

    /** Drops the non-final static fields of the given classes, as a restart of the app would. */
    public static void resetStatics(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static SQLiteDatabase openDatabase() throws Exception {
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DataManager open = (DataManager) instance.get(null);
        return open == null ? null : open.getLayoutDao().getDatabase();
    }

    /**
     * Waits until the app's start-up work on the io threads (its first requests, and the events
     * they record in the database) has ended, so a test starts from a quiet database.
     */
    public static void awaitStartup() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().startsWith("RxCachedThreadScheduler") && thread.getState() == Thread.State.RUNNABLE;
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /**
     * Lets go of the database and session an earlier test opened, and of the crash handler; this
     * test's own database and session stay open.
     */
    public static void forgetEarlierTest() throws Exception {
        dropCrashHandler();
        awaitStartup();
        SQLiteDatabase db = openDatabase();
        String own = RuntimeEnvironment.getApplication().getDatabasePath("minoto.db").getPath();
        if (db != null && !own.equals(db.getPath())) {
            db.close();
            resetStatics(DataManager.class, UserSession.class);
        }
    }

    /**
     * Drops the crash handler that the app's start-up and sign-in install: it ends the one test
     * process on any uncaught exception, so work an earlier test left running would end every
     * later test with it.
     */
    public static void dropCrashHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null && handler.getClass().getName().startsWith("com.minoto.productbase.CrashReporter")) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** Acts like a restart of the app: the database is closed and read again on the next call. */
    public static void restart() throws Exception {
        awaitStartup();
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            db.close();
        }
        resetStatics(DataManager.class, UserSession.class);
    }
}
