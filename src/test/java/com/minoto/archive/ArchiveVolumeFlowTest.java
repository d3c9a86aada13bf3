package com.minoto.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.minoto.archive.artbook.model.AtbMakeMediator;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.uilib.LoadingHost;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.uilib.model.common.UIProduct;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An art book from the product list: the volume list (a swipe menu list) opens, and adding a new
 * book asks for the volume's name first while none is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveVolumeFlowTest {

    private ProductBaseFixture fixture;
    private final List<String> loading = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
        fixture.startActivity();
        ArchiveHost.setInstance(new ArchiveHost() {
            @Override
            public LoadingHost getUiHost() {
                return new LoadingHost() {
                    @Override public void showLoading() { loading.add("show"); }
                    @Override public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) { loading.add("show"); }
                    @Override public void dismissLoading() { loading.add("hide"); }
                };
            }

            @Override
            public IntentFactory getIntentFactory() {
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        fixture.backend.stop();
    }

    @Test
    public void aNewArtBookStartsByNamingTheVolume() throws Exception {
        UIProduct product = new UIProduct();
        product.productType = ProductType.ART_BOOK;
        product.makeMediatorClass = AtbMakeMediator.class;

        new ArchiveSelectProductInterceptor().onSelectProduct(product);
        Intent volumes = shadowOf(fixture.activity).getNextStartedActivity();
        assertEquals(ArchiveVolumeActivity.class.getName(), volumes.getComponent().getClassName());

        ActivityController<ArchiveVolumeActivity> controller = Robolectric.buildActivity(ArchiveVolumeActivity.class, volumes);
        controller.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        ArchiveVolumeActivity screen = controller.setup().get();
        assertTrue(ProductBaseFixture.await(() -> loading.contains("hide")));

        SwipeMenuRecyclerView list = screen.findViewById(R.id.recyclerView);
        assertNotNull(list);
        assertEquals(0, list.getAdapter().getItemCount());

        AppContext.setActivity(screen);
        screen.findViewById(R.id.addNewBookButton).performClick();

        Intent naming = shadowOf(screen).getNextStartedActivity();
        assertNotNull(naming);
        assertEquals(ArchiveVolumeNameActivity.class.getName(), naming.getComponent().getClassName());
        assertEquals("Name this volume", naming.getStringExtra("INTENT_EXTRA_ACTIVITY_TITLE"));
        assertEquals("Artist's name", naming.getStringExtra("INTENT_EXTRA_LABEL"));
        assertEquals(AtbMakeMediator.VolumeNameListener.class, naming.getSerializableExtra("INTENT_EXTRA_CALLBACK_CLASS"));
    }
}
