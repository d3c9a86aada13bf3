package com.minoto.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.matrix.activity.MatrixMainActivity;
import com.minoto.matrix.model.MatrixProject;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.matrix.model.MatrixSpecFactory;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.SpecOnlyProductBase;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


/**
 * J30: starting a new matrix block set saves an empty project for the signed-in user and opens the
 * block list on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixStartTest {

    private static final String SPEC = "<spec version=\"3\"><global><dpi>300</dpi><options/></global><parameters>"
            + "<p id=\"packageNumber\" keyPattern=\"*\"><e key=\"*\" value=\"3\"/></p>"
            + "</parameters></spec>";

    private Activity activity;
    private ProductBase previousBase;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // As the application does at start; test mode sends no events.
        Analytics.init(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
        ProductType.MATRIX_BLOCK.setId("Matrix").setServiceId("Matrix")
                .setProjectHolderClass(MatrixProjectHolder.class).setSpecFactoryClass(MatrixSpecFactory.class);
        previousBase = ProductBase.getInstance();
        ProductBase.setInstance(new SpecOnlyProductBase(SPEC));
        SpecCache.clearSpec(ProductType.MATRIX_BLOCK);

        Layout2 user = new Layout2();
        user.setName("user-17");
        user.setTitle("Jo");
        UserSession.saveUser(user);
    }

    @After
    public void tearDown() {
        SpecCache.clearSpec(ProductType.MATRIX_BLOCK);
        ProductBase.setInstance(previousBase);
    }

    @Test
    public void newSetIsSavedEmptyAndOpensTheBlockList() {
        UIProduct product = new UIProduct();
        product.productType = ProductType.MATRIX_BLOCK;

        new MatrixMakeMediator().createNewProject(product);

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MatrixMainActivity.class.getName(), started.getComponent().getClassName());
        ProductLaunchParams params = new ProductLaunchParams(started);
        assertEquals(ProductType.MATRIX_BLOCK, params.productType);

        MatrixProjectHolder stored = (MatrixProjectHolder) ProjectHolderFactory.getProjectHolder(params.projectUid, ProductType.MATRIX_BLOCK);
        assertNotNull(stored);
        assertEquals(0, ((MatrixProject) stored.project()).pages.size());
        assertEquals("Matrix", stored.project().defaultSpec().get("product"));
    }
}
