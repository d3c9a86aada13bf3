package com.minoto.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.model.Prefs;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.stubs.photos.PhotoSourceServer;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.ui.TimelineSelectProductInterceptor;
import com.minoto.timeline.ui.activity.InstagramSignInActivityAccess;
import com.minoto.timeline.ui.activity.TimelineLoginActivity;
import com.minoto.timeline.ui.activity.VolumeListActivity;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.network.TestNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * An Instagram book from the product list: the product opens the sign-in step, a signed-in
 * account goes straight to its volume list, which imports the photos and lists the volumes.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineBookFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoSourceServer photos;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TimelineTestSupport.freshDatabase();
        photos = PhotoSourceServer.start(0, TimelineTestSupport.photoFolder(folder.newFolder("photos")));
        PhotoSourceHosts.use(photos.getBaseUrl());
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        TestNetwork.useServer(backend.getBaseUrl());
        TimelineTestSupport.installNavigator(null);
        Analytics.init(true);
    }

    @After
    public void tearDown() {
        PhotoSourceHosts.reset();
        photos.stop();
        backend.stop();
    }

    @Test
    public void instagramBookGoesFromTheProductToTheVolumeList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new InsSession().save(context, InstagramSignInActivityAccess.exchangeCode(PhotoSourceServer.INSTAGRAM_CODE));
        Prefs.InstagramPrefs.setCookies(context, "sessionid=" + PhotoSourceServer.INSTAGRAM_SESSION);

        Activity products = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(products);
        UIProduct product = new UIProduct();
        product.productType = ProductType.INS_BOOK;
        new TimelineSelectProductInterceptor().onSelectProduct(product);

        Intent login = shadowOf(products).getNextStartedActivity();
        assertEquals(TimelineLoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<TimelineLoginActivity> loginController = Robolectric.buildActivity(TimelineLoginActivity.class, login);
        loginController.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        TimelineLoginActivity loginScreen = loginController.create().get();

        Intent volumes = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(VolumeListActivity.class.getName(), volumes.getComponent().getClassName());
        TimelineUser user = (TimelineUser) volumes.getSerializableExtra("EXTRA_TIMELINE_USER");
        assertEquals(PhotoSourceServer.INSTAGRAM_USER_ID, user.id);
        assertEquals(ProductType.INS_BOOK, user.productType());
        assertTrue(loginScreen.isFinishing());

        ActivityController<VolumeListActivity> controller = Robolectric.buildActivity(VolumeListActivity.class, volumes);
        controller.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        VolumeListActivity volumeList = controller.setup().get();
        RecyclerView list = volumeList.findViewById(R.id.recyclerView);
        TimelineTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Six photos make one volume, not yet full, so it cannot be ordered.
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.incompleteTextView).getVisibility());
        assertFalse(((com.minoto.uilib.widget.ZnoCheckBox) row.itemView.findViewById(R.id.checkBox)).isChecked());
    }
}
