/*
 * Drives the main screen's drawer and My Projects with Robolectric against a stub backend that
 * starts once for the class, with shared session and storage state reset before and after each
 * test. storeProject writes project records straight into the local repository under the current
 * user id, so it only gives the signed-in user's projects once signIn has run. openDrawer builds a
 * main activity and opens its drawer through the toolbar, with slide stepping the looper until the
 * drawer settles. firstRow polls the project list and forces a layout so its first row exists as a
 * view. The test follows the intent the drawer item starts into MyProjectActivity and works on
 * that screen alone.
 */
package com.minoto.appbase.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.photobooks.ui.ASMainActivity;
import com.minoto.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/**
 * The main screen's drawer, opened by the toolbar's indicator, leads the signed-in user to
 * My Projects and is closed behind it. My Projects puts the user's draft in the Saved tab with
 * Edit and an ordered project in the Ordered tab with Reorder; deleting the draft, once
 * confirmed, removes it from the device. The drawer lists Sign out only while signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class MyProjectsTest {

    /**
     * Shared by every test in the class: set once in startBackend and stopped in stopBackend, so
     * tests must not stop or replace it.
     */
    private static BackendServer backend;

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
        // Robolectric keeps the dialogs it has shown across tests, so clearing them makes
        // getLatestAlertDialog return this test's delete confirmation and not an earlier one.
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    /**
     * Returns the id insertRecord assigns, which the test keeps to look the record up after
     * deletion; the status decides the tab, with 0 shown under Saved and 2 under Ordered in the
     * test below, and the spec size 5X7 in the XML is what the row prints as 5x7.
     */
    private static long storeProject(String guid, String productType, int status) {
        ASProjectEntity record = new ASProjectEntity();
        record.setProjectGuid(guid);
        record.setCustomerUid(UserSession.getUserId());
        record.setProductType(productType);
        record.setProjectStatus(status);
        record.setProjectXml("{\"project\":{\"spec\":{\"size\":\"5X7\"}}}");
        record.setCreateTime(new Date());
        record.setLastModifyTime(new Date());
        return ImageRepository.insertRecord(record);
    }

    /** The first project row the activity's current tab shows, once it shows one. */
    private static View firstRow(MyProjectActivity activity) throws InterruptedException {
        final View[] row = new View[1];
        assertTrue(ShellTestSupport.await(() -> {
            RecyclerView list = activity.findViewById(R.id.rv_projectList);
            // Returning false makes await poll again, so this waits for the adapter to load
            // asynchronously, and a tab whose data has not arrived yet is not read.
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() < 2) {
                return false;
            }
            // Robolectric lays out nothing on its own, so an exact 1080 x 4000 measure and layout
            // are forced; without them the RecyclerView attaches no children and getChildAt(0)
            // stays null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // The row is handed out through a one-element array because the lambda cannot assign a
            // local variable.
            row[0] = list.getChildAt(0);
            return row[0] != null;
        }));
        return row[0];
    }

    /** Robolectric draws no frames: runs the drawer's slide as its frames would. */
    private static void slide(DrawerLayout drawer) {
        // Twenty 50 ms steps advance the main looper by one second in total, and computeScroll
        // after each lets the drawer's settling scroll move as it would on each frame.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    /** Builds the main screen and opens its drawer by the toolbar's indicator. */
    private static ASMainActivity openDrawer() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and can be clicked.
        ASMainActivity main = Robolectric.buildActivity(ASMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ASMainActivity.class)).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ArrayList<View> indicator = new ArrayList<>();
        // The navigation button is found by its content description because the Toolbar gives it
        // no id; indicator.get(0) throws if nothing matches.
        toolbar.findViewsWithText(indicator, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        indicator.get(0).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return main;
    }

    /**
     * Throws if the id is missing from the row or names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void savedAndOrderedTabsAndAConfirmedDelete() throws Exception {
        // A main screen built before sign-in must hide Sign out in its drawer.
        assertFalse(openDrawer().findViewById(R.id.drawer_sign_out).isShown());
        ShellTestSupport.signIn("projects@example.com", "secret1");
        long draft = storeProject("guid-draft", "PB_LBB_N", 0);
        storeProject("guid-ordered", "WA_CANVASPRINT", 2);

        // A fresh main activity is built after sign-in so its drawer reflects the signed-in state;
        // the first one is not reused.
        ASMainActivity main = openDrawer();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(main.findViewById(R.id.drawer_sign_out).isShown());
        main.findViewById(R.id.drawer_my_projects).performClick();
        slide(drawer);
        // Choosing My Projects must also close the drawer once its slide has been run.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // The intent the drawer item started is popped and used to build the projects screen, as
        // the system would.
        MyProjectActivity activity = Robolectric.buildActivity(MyProjectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        View saved = firstRow(activity);
        assertEquals(ProductType.PB_LBB_N.getTitle(), text(saved, R.id.ztv_productName));
        assertEquals("5x7", text(saved, R.id.ztv_productSize));
        assertEquals("Edit", text(saved, R.id.ztv_editOrReorder));

        activity.findViewById(R.id.ztv_tab_ordered).performClick();
        // Switching tabs reloads the list asynchronously, so the check waits for the canvas title;
        // the checked InterruptedException is rethrown as an AssertionError because the lambda
        // cannot throw it.
        assertTrue(ShellTestSupport.await(() -> {
            try {
                return ProductType.WALL_ART_CANVAS.getTitle().equals(text(firstRow(activity), R.id.ztv_productName));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        View ordered = firstRow(activity);
        assertEquals("Reorder", text(ordered, R.id.ztv_editOrReorder));
        // Ordered rows keep their operation tools visible as well as offering Reorder.
        assertEquals(View.VISIBLE, ordered.findViewById(R.id.zrl_operationToolsContainer).getVisibility());

        activity.findViewById(R.id.ztv_tab_saved).performClick();
        assertTrue(ShellTestSupport.await(() -> {
            try {
                return ProductType.PB_LBB_N.getTitle().equals(text(firstRow(activity), R.id.ztv_productName));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        // Delete opens a confirmation dialog; nothing is removed until its positive button is
        // clicked.
        firstRow(activity).findViewById(R.id.ztv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Removal from the repository may lag the click, so the record id kept from storeProject
        // is polled until it is gone.
        assertTrue(ShellTestSupport.await(() -> ImageRepository.findRecord(draft) == null));
        RecyclerView list = activity.findViewById(R.id.rv_projectList);
        // With the only draft deleted, the Saved list's adapter reports no items at all.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
